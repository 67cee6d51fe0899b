/*
 * Builds random strings of lowercase letters using Math.random.
 */
package com.qiyukf.module.log.encrypt.utils;

public class KeyWordsUtil {

    private static String alphabet = "abcdefghijklmnopqrstuvwxyz";

    private static int getRandom(int count) {
        // Returns 0 through count inclusive; with count 25 the product lies in [0, 26), so
        // truncation gives an index from 0 to 25.
        return (int) (Math.random() * (count + 1));
    }

    public static String getRandomString(int length) {
        StringBuffer sb = new StringBuffer();
        int len = alphabet.length();
        for (int i=0;i<length;i++){
            sb.append(alphabet.charAt(getRandom(len - 1)));
        }
        return sb.toString();
    }
}
