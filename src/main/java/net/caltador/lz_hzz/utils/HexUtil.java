/*
 * Converts between byte arrays and uppercase hex text, two characters per byte, so
 * toByte(toHex(b)) gives back the same bytes.
 */
package net.caltador.lz_hzz.utils;

/**
 * 字节数组与十六进制字符串互转，每字节两位(大写)
 */
public class HexUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            // The mask drops the sign bits that the shift copies in for negative bytes, so 0xA5
            // (-91) gives indices 10 and 5, which is "A5".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] toByte(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
