/*
 * Holds a single mutable static base host string shared across the process.
 */
package com.nordetia.jubaosdk.shell.cashier.config;

public class SdkConfig {
    public static String baseHost = "";
}
