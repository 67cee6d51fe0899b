/*
 * Thumbnail modes that NosUrlUtil encodes as the codes x, y and z.
 */
package com.qiyukf.rpccommon.http.util;

public enum ThumbMode {
    Internal, Crop, External,
}
