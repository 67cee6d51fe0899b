package com.qiyukf.desk.utils.string;

/**
 * 十六进制文本与字节互转
 */
public class HexDump {

    /**
     * "0a1B" gives {0x0a, 0x1b}. Null or odd-length text gives an empty array.
     */
    public static byte[] restoreBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
