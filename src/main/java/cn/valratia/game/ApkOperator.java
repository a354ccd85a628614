/*
 * Declares an empty class with no fields or methods.
 */
package cn.valratia.game;

public class ApkOperator {

}
