package com.privalio.mian.utils;

import java.io.File;
import java.text.DecimalFormat;

public class GetFileSizeUtil {

    private static final GetFileSizeUtil INSTANCE = new GetFileSizeUtil();

    public static GetFileSizeUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Bytes of a file, or of everything inside a folder.
     */
    public long getFileSize(File f) {
        if (!f.isDirectory()) {
            return f.length();
        }
        long size = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Two decimals in the largest unit that keeps the value at 1 or more, e.g. "1.50MB", "0.00B".
     */
    public String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
