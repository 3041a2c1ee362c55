package dallavan.com.videoplayer.util;

public class StringUtils {

    /**
     * True when the names are equal ignoring case, or equal after removing spaces. The
     * space-stripped comparison is case-sensitive.
     */
    public static boolean equalsIgnoreCaseAndSpaces(String name1, String name2) {
        if (name1.toLowerCase().equals(name2.toLowerCase())) {
            return true;
        } else if (name1.replace(" ", "").equals(name2.replace(" ", ""))) {
            return true;
        }
        return false;
    }
}
