/*
 * Adds up the bytes of a file, or of a directory tree by recursion. The total is converted to B,
 * KB, MB or GB in steps of 1024 and rounded half-up to two decimals. An unknown sizeType is
 * treated as bytes, and a missing path or null yields 0.
 */
package net.caltador.lz_hzz.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件大小
 */
public class FileSizeUtil {

    /** 1:B 2:KB 3:MB 4:GB */
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * 文件或文件夹(含子文件)的大小，按sizeType换算，保留两位小数。不存在时为0。
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = filePath == null ? 0 : getSize(new File(filePath));
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                value = size / 1024d;
                break;
            case SIZETYPE_MB:
                value = size / (1024d * 1024);
                break;
            case SIZETYPE_GB:
                value = size / (1024d * 1024 * 1024);
                break;
            case SIZETYPE_B:
            default:
                value = size;
                break;
        }
        // Example: 1536 bytes as SIZETYPE_KB gives 1.5. 1,000,000 bytes as SIZETYPE_MB is 0.9537,
        // which rounds to 0.95.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static long getSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            // listFiles returns null for a directory that cannot be read, which then counts as 0
            // bytes.
            if (files != null) {
                for (File f : files) {
                    size += getSize(f);
                }
            }
            return size;
        }
        return file.length();
    }
}
