/*
 * Serializable holder for two address strings, with toString formatting both for display or
 * logging.
 */
package com.qiyukf.unicorn.api.privatization;

import java.io.Serializable;

public class UnicornAddress implements Serializable {

    public String defaultUrl;
    public String daUrl;

    @Override
    public String toString() {
        return "defaultUrl:" + defaultUrl + ", daUrl" + daUrl;
    }
}
