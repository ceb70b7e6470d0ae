/*
 * Formats a byte count in binary (1024-based) units, with exactly two fraction digits from one
 * kibibyte upward.
 */
package com.selvalio.vaporstore2.client.impl.utils;

import java.text.NumberFormat;

public class FileSizeUtils {

    /**
     * These are doubles so that dividing a long size keeps the fraction: 1536 / KB gives 1.5,
     * shown as "1.50 KiB".
     */
    public static final double KB = 1024, MB = 1024 * KB, GB = 1024 * MB, TB = 1024 * GB, PB = 1024 * TB;

    public static String formatFileSize(long size) {

        if (size < KB) {
            return size + " B";
        }

        // The default-locale number format decides the decimal and grouping separators.
        NumberFormat fmt = NumberFormat.getNumberInstance();
        fmt.setMaximumFractionDigits(2);
        fmt.setMinimumFractionDigits(2);

        if (size >= PB) {
            return fmt.format(size / PB) + " PiB";
        } else if (size >= TB) {
            return fmt.format(size / TB) + " TiB";
        } else if (size >= GB) {
            return fmt.format(size / GB) + " GiB";
        } else if (size >= MB) {
            return fmt.format(size / MB) + " MiB";
        } else {
            return fmt.format(size / KB) + " KiB";
        }
    }

}
