/*
 * Starts external viewer programs whose command paths are read from system preferences under this
 * package's node. The keys are unisens_viewer, data_analyzer and unisens_plot, and each lookup
 * returns null when its key is absent. main runs Bootstrap, opens the data analyzer on a folder
 * and then exits. Launch errors are printed and do not propagate.
 */
package de.lanteren.launcher;

import de.lanteren.Bootstrap;
import de.lanteren.CommandExecutor;
import de.lanteren.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

public class Launcher {
	
	public static String getUnisensViewer() {
		return Preferences.systemNodeForPackage(Launcher.class).get("unisens_viewer", null);
	}
	
	public static void openInUnisensViewer(String unisensFile) {
		try {
			// The command line is recorded before it runs, exactly as it is built for execution.
			TextUtil.record(getUnisensViewer() + " \"" + unisensFile + "\"");
			
			CommandExecutor.execute(getUnisensViewer() + " \"" + unisensFile + "\"");
				
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String getDataAnalyzer() {
		String analyzer = Preferences.systemNodeForPackage(Launcher.class).get("data_analyzer", null);
		// Quotes are stripped so the value can be used as a File path and re-quoted when the
		// command is built.
		if (analyzer != null)
			return analyzer.replace("\"", "");
		return analyzer;
	}
	
	public static void openInDataAnalyzer(String unisensFolder) {
		try {
			// The analyzer runs in its own folder: a stored path C:\tools\a.exe gives working
			// directory C:\tools and the command "C:\tools\a.exe" followed by the quoted folder.
			CommandExecutor.execute(new File(getDataAnalyzer()).getParent(), "\"" + getDataAnalyzer() + "\" \"" + unisensFolder + "\"");
				
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String getUnisensPlot() {
		return Preferences.systemNodeForPackage(Launcher.class).get("unisens_plot", null);
	}
	
	private static void openInUnisensPlot(String unisensFile) {
		try {
			TextUtil.record(unisensFile);
			CommandExecutor.execute(Preferences.systemNodeForPackage(Launcher.class).get("unisens_plot", null) + " \"" + unisensFile + "\"", true);
				
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) throws InterruptedException {
		Bootstrap.initialize();
		
		// The folder comes from the first argument; without one, the developer's test folder.
		openInDataAnalyzer(args.length > 0 ? args[0] : "C:\\Dokumente und Einstellungen\\user\\Desktop\\Messung\\aufzug\\bin");
		
		// Exits explicitly once the launch call returns.
		System.exit(0);
	}
}
