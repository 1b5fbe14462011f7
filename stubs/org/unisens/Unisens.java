// Stand-in for the Unisens library (org.unisens), which no registry here serves: a data set in one folder, its
// entries as CSV files and unisens.xml naming them.
package org.unisens;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class Unisens {
    private final File folder;
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private String comment = "";
    private long timestampStart;

    public Unisens(String path) throws IOException {
        folder = new File(path);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + path);
        }
    }

    public String getPath() {
        return folder.getAbsolutePath();
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getTimestampStart() {
        return timestampStart;
    }

    public void setTimestampStart(long timestampStart) {
        this.timestampStart = timestampStart;
    }

    public synchronized Entry getEntry(String id) {
        return entries.get(id);
    }

    public synchronized ValuesEntry createValuesEntry(String id, String[] channelNames, DataType dataType, double sampleRate) {
        ValuesEntry entry = new ValuesEntry(folder, id, channelNames, dataType, sampleRate);
        // An id already in use silently replaces the earlier entry in this stub, whereas the
        // Unisens library throws DuplicateIdException for it.
        entries.put(id, entry);
        return entry;
    }

    public synchronized EventEntry createEventEntry(String id, double sampleRate) {
        EventEntry entry = new EventEntry(folder, id, sampleRate);
        // As with values entries, a repeated id here overwrites the earlier entry rather than
        // raising DuplicateIdException as Unisens does.
        entries.put(id, entry);
        return entry;
    }

    public synchronized void closeAll() {
        for (Entry entry : entries.values()) {
            entry.close();
        }
    }

    /** Writes unisens.xml, naming every entry. */
    public synchronized void save() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<unisens xmlns=\"http://www.unisens.org/unisens2.0\" version=\"2.0\" timestampStart=\"")
                .append(timestampStart).append("\" comment=\"").append(comment.replace("\"", "&quot;").replace("<", "&lt;")).append("\">\n");
        for (Entry entry : entries.values()) {
            xml.append("  ").append(entry.xmlElement()).append('\n');
        }
        Files.write(new File(folder, "unisens.xml").toPath(), xml.append("</unisens>\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}
