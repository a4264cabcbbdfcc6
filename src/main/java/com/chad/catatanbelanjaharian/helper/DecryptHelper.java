/*
 * Restores a string by undoing a swap pattern over its chars, then dividing each char by half the
 * length.
 */
package com.chad.catatanbelanjaharian.helper;

public class DecryptHelper {
    public static String decrypt(String apiKey) {
        char[] apiKeyChars = apiKey.toCharArray();
        // sedang diterjemahkan
        for (int i = (apiKeyChars.length - 1); i >= 0; i--) {
            // Order matters: going from the end down, each index i trades places with i/2.
            char tmp = apiKeyChars[i / 2];
            apiKeyChars[i / 2] = apiKeyChars[i];
            apiKeyChars[i] = tmp;
        }

        for (int i = 0; i < apiKeyChars.length; i++) {
            // A one-char input makes the divisor zero, which throws.
            apiKeyChars[i] = (char) (apiKeyChars[i] / (apiKeyChars.length / 2));
        }

        apiKey = "";
        for (int i = 0, len = apiKeyChars.length; i < len; i++) {
            apiKey += apiKeyChars[i];
        }

        return apiKey;
    }
}
