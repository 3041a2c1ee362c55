/*
 * Matches two names either case-insensitively or with spaces removed, but not both at once: "My
 * Video" and "myvideo" do not match.
 */
package dallavan.com.videoplayer.util;

public class StringUtils {

    public static boolean equalsIgnoreCaseAndSpaces(String name, String otherName) {
        if (name.toLowerCase().equals(otherName.toLowerCase())) {
            return true;
        } else if (name.replace(" ", "").equals(otherName.replace(" ", ""))) {
            return true;
        }
        return false;
    }
}
