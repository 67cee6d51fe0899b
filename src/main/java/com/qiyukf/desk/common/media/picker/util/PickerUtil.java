/*
 * Formats a byte count as a short size string in 1024-based steps, showing zero or negative counts
 * as 0B.
 */
package com.qiyukf.desk.common.media.picker.util;

import java.math.BigDecimal;

public class PickerUtil {

    public static String getFileSizeString(long fileSize){
        if (fileSize<=0){
            return "0B";
        }
        String size;
        double dout;
        if (fileSize < 1024){
            size = fileSize+"B";
        }else if (fileSize>=1024 && fileSize<1024*1024){
            dout = (double)fileSize * 1.0/(1024);
            // Rounds half up to a whole number, so 1536 bytes gives 1.5, which becomes 2K.
            BigDecimal bd = new BigDecimal(dout).setScale(0, BigDecimal.ROUND_HALF_UP );
            size = (int) bd.doubleValue() + "K";
        }else if (fileSize>=1024*1024 && fileSize<1024*1024*1024){
            dout = (double)fileSize * 1.0/(1024*1024);
            BigDecimal bd = new BigDecimal(dout).setScale(1, BigDecimal.ROUND_HALF_UP );
            size = bd.doubleValue() + "M";
        }else {
            dout = (double)fileSize * 1.0/(1024*1024*1024);
            // Two decimals from 1024^3 bytes up, but the double drops trailing zeros, so
            // 1610612736 bytes prints as 1.5GB.
            BigDecimal bd = new BigDecimal(dout).setScale(2, BigDecimal.ROUND_HALF_UP );
            size = bd.doubleValue() + "GB";
        }
        return size;
    }
}
