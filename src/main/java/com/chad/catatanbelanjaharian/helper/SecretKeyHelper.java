/*
 * Loads the native kamusinggris library when the class initializes, and exposes its two key
 * getters through static wrappers.
 */
package com.chad.catatanbelanjaharian.helper;

public class SecretKeyHelper {

    static {
        System.loadLibrary("kamusinggris");
    }

    public native static String getKey1();
    public native static String getKey2();

    public static String key1() {
        return getKey1();
    }

    public static String key2() {
        return getKey2();
    }
}
