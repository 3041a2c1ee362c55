package dallavan.com.videoplayer.util;

import java.util.Locale;

/**
 * The Utility class to format the duration of the songs and videos
 * 
 */
public class DurationFormatter {

	/**
	 * Formats a duration in milliseconds as mm:ss, or as hh:mm:ss when it
	 * has hours, using the default Locale
	 */
	public static String formatDuration(long duration) {
		long ms = duration % 1000;
		long sec = (duration / 1000) % 60;
		long mn = (duration / 60000) % 60;
		// Hours wrap at 24. For example, 3,725,000 ms gives "01:02:05", and 25 hours give
		// "01:00:00".
		long hr = (duration / 3600000) % 24;
		Locale locale = Locale.getDefault();
		if (hr == 0)
			return String.format(locale, "%02d:%02d", mn, sec);
		else
			return String.format(locale, "%02d:%02d:%02d", hr, mn, sec);
	}
}
