package util;

/** Conversions between number types. */
public final class NumberConversions {

	private NumberConversions() {
	}

	public static double toDouble(final long value) {
		return value;
	}
}
