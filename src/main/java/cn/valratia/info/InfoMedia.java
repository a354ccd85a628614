/*
 * Plain public holder for an index, size, width and height.
 */
package cn.valratia.info;

public class InfoMedia {
    public int index;
    public int size;
    public int width;
    public int height;
}
