package app.time;

import util.NumberConversions;

/**
 * Defines methods for converting the time.
 * 
 */
public abstract class TimeConversions {
	
	/**
	 * Converts from milliseconds to seconds.
	 */
	public static final double toSeconds(final long milliseconds) {
		// Double division keeps fractions: 1500 milliseconds gives 1.5 seconds.
		return NumberConversions.toDouble(milliseconds) / 1000D;
	}

}
