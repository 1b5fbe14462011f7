/*
 * Starts Launcher in a separate JVM on the test's classpath. Its system preferences root is a
 * temporary folder holding a prefs.xml whose data_analyzer entry is the quoted path of a shell
 * script. The script writes its working directory and first argument to seen.txt. The test checks
 * that the analyzer ran in its own folder and received the data folder path.
 */
package de.lanteren.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs Launcher.main as the README does, with system preferences naming a data analyzer script. */
public class LauncherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensTheFolderInTheConfiguredDataAnalyzer() throws Exception {
        // Both folder names contain a space, exercising the quoting of the analyzer path and its
        // argument.
        File tools = tmp.newFolder("my tools");
        File unisens = tmp.newFolder("unisens data");
        File seen = new File(tmp.getRoot(), "seen.txt");
        File analyzer = new File(tools, "analyze.sh");
        // The script writes to a .part file and then renames it, so seen.txt appears only once it
        // is complete.
        Files.write(analyzer.toPath(), ("#!/bin/sh\n{ pwd; echo \"$1\"; } > '" + seen + ".part'\nmv '" + seen + ".part' '" + seen + "'\n")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(analyzer.setExecutable(true));
        File prefs = new File(tmp.getRoot(), "prefs/.systemPrefs/de/lanteren/launcher/prefs.xml");
        prefs.getParentFile().mkdirs();
        Files.write(prefs.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
                + "<!DOCTYPE map SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">\n<map MAP_XML_VERSION=\"1.0\">\n"
                + "  <entry key=\"data_analyzer\" value=\"&quot;" + analyzer + "&quot;\"/>\n</map>\n").getBytes(StandardCharsets.UTF_8));

        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.util.prefs.systemRoot=" + new File(tmp.getRoot(), "prefs"),
                "-cp", System.getProperty("java.class.path"), Launcher.class.getName(), unisens.getPath())
                .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "out.txt")).start();
        process.waitFor();
        // The analyzer's output is awaited separately from the launcher's exit, polling up to 100
        // times 100 ms, about ten seconds.
        for (int i = 0; i < 100 && !seen.exists(); i++) {
            Thread.sleep(100);
        }

        List<String> lines = Files.readAllLines(seen.toPath());
        // Canonical paths are compared because pwd and the temporary folder may spell the same
        // directory differently.
        assertEquals(tools.getCanonicalPath(), new File(lines.get(0)).getCanonicalPath());
        assertEquals(unisens.getPath(), lines.get(1));
    }
}
