package de.lanteren;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts external programs from a command line: words are split at blanks, and a part in double
 * quotes stays one word (without its quotes), so paths with blanks can be passed.
 */
public class CommandExecutor {

	/** Starts the command in the current folder and returns without waiting. */
	public static Process execute(String command) throws IOException {
		return execute(null, command);
	}

	/** Starts the command in the current folder; with waitFor, returns when it has ended. */
	public static Process execute(String command, boolean waitFor) throws IOException {
		Process process = execute(null, command);
		if (waitFor) {
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return process;
	}

	/** Starts the command in the given folder (the current one when null) and returns without waiting. */
	public static Process execute(String workingDirectory, String command) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(split(command)).inheritIO();
		if (workingDirectory != null)
			builder.directory(new File(workingDirectory));
		return builder.start();
	}

	static List<String> split(String command) {
		List<String> words = new ArrayList<>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false;
		boolean inWord = false;
		for (char c : command.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				inWord = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (inWord)
					words.add(word.toString());
				word.setLength(0);
				inWord = false;
			} else {
				word.append(c);
				inWord = true;
			}
		}
		if (inWord)
			words.add(word.toString());
		return words;
	}
}
