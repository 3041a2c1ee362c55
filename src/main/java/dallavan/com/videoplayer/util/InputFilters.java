/*
 * Restricts typed or pasted text in name fields to letters, digits, underscores, hyphens and
 * spaces.
 */
package dallavan.com.videoplayer.util;

import android.text.InputFilter;

public class InputFilters {
    public static InputFilter nameFilter = (source, start, end, dest, dstart, dend) -> {
        for (int j = start; j < end; j++) {
            if (Character.isLetterOrDigit(source.charAt(j)) ||
                    Character.toString(source.charAt(j)).equals("_") ||
                    Character.toString(source.charAt(j)).equals("-") ||
                    Character.toString(source.charAt(j)).equals(" ")) {

            } else {
                // One bad character drops the whole inserted chunk, so pasting "ab/c" inserts
                // nothing. Returning null keeps the input as typed.
                return "";
            }
        }
        return null;
    };
}
