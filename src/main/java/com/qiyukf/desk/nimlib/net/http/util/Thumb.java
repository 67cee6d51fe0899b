/*
 * Thumbnail modes, which NosUtil encodes as the letters x, y and z.
 */
package com.qiyukf.desk.nimlib.net.http.util;

public enum Thumb {
    Internal, // 内嵌缩略图，既能保证图片长宽比，又能够用尺寸参数控制图片大小
    Crop, // 裁剪缩略图，这种图片是真正图片内容的裁剪，其他两种是视觉上的缩略
    External; // 外嵌缩略图，在原图外围填白边，保持长宽比，图片小于指定尺寸，但是能看到大图片全貌
}
