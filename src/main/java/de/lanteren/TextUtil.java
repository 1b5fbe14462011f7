package de.lanteren;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Text helpers for the desktop programs' logs. */
public class TextUtil {

	private static final Logger LOGGER = Logger.getLogger("de.lanteren");

	/** Writes the text to the log. */
	public static void record(String text) {
		LOGGER.log(Level.INFO, text);
	}

	/**
	 * Describes the frame at the given depth of the current thread's stack (0 is getStackTrace, 1 this
	 * method, 2 its caller, ...) as "Class.method(File:line)"; empty when the stack is not that deep.
	 */
	public static String describeCaller(int depth) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		if (depth < 0 || depth >= stack.length)
			return "";
		return stack[depth].toString();
	}
}
