package de.lanteren;

import de.lanteren.utils.LoggingFormater;

import java.util.logging.Handler;
import java.util.logging.Logger;

/** Prepares a desktop program: its log lines are written with {@link LoggingFormater}. */
public class Bootstrap {

	private static boolean initialized;

	/** Runs once per JVM; later calls do nothing. */
	public static synchronized void initialize() {
		if (initialized)
			return;
		initialized = true;
		for (Handler handler : Logger.getLogger("").getHandlers()) {
			handler.setFormatter(new LoggingFormater());
		}
	}
}
