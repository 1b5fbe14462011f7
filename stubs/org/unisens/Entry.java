// Stand-in for the Unisens library (org.unisens), which no registry here serves: one data file of a data set,
// written as CSV (sample stamp first, separated by ';').
package org.unisens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public abstract class Entry {
    private final String id;
    private final double sampleRate;
    protected final File file;
    private Writer writer;

    Entry(File folder, String id, double sampleRate) {
        this.id = id;
        this.sampleRate = sampleRate;
        this.file = new File(folder, id.replaceAll("[^A-Za-z0-9_.-]", "_") + ".csv");
    }

    public String getId() {
        return id;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public File getFile() {
        return file;
    }

    protected synchronized void appendLine(String line) throws IOException {
        if (writer == null) {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
        }
        writer.write(line);
        writer.write('\n');
        writer.flush();
    }

    public synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
                // nothing more can be written to it either way
            }
            writer = null;
        }
    }

    abstract String xmlElement();
}
