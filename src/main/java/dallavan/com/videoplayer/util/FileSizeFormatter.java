/*
 * Turns a byte count into a two-decimal string in Kb, Mb or Gb by dividing by powers of 1024.
 */
package dallavan.com.videoplayer.util;

import java.text.DecimalFormat;

public class FileSizeFormatter {
    public static String formatFileSize(long size) {
        String fileSize = "";
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        float floatSize = size;
        // Sizes under 1024 * 1024 bytes all show in Kb, so 512 bytes gives "0.50 Kb" and 1536
        // gives "1.50 Kb"; the decimal separator follows the default locale.
        if (floatSize < 1024f * 1024f) {
            fileSize = decimalFormat.format(floatSize / 1024f);
            fileSize += " Kb";
        } else if (floatSize < 1024f * 1024f * 1024f) {
            fileSize = decimalFormat.format(floatSize / (1024f * 1024f));
            fileSize += " Mb";
        } else if (floatSize < 1024f * 1024f * 1024f * 1024f) {
            fileSize = decimalFormat.format(floatSize / (1024f * 1024f * 1024f));
            fileSize += " Gb";
        }
        // Sizes of 1024^4 bytes or more match no branch and return the empty string set at the
        // start.
        return fileSize;
    }
}
