// Stand-in for the Unisens library (org.unisens), which no registry here serves: an entry of events (type, comment).
package org.unisens;

import java.io.File;
import java.io.IOException;

public class EventEntry extends Entry {

    EventEntry(File folder, String id, double sampleRate) {
        super(folder, id, sampleRate);
    }

    public void append(Event event) throws IOException {
        appendLine(event.getSampleStamp() + ";" + clean(event.getType()) + ";" + clean(event.getComment()));
    }

    private static String clean(String text) {
        return text == null ? "" : text.replace(';', ',').replace('\n', ' ');
    }

    @Override
    String xmlElement() {
        return "<eventEntry id=\"" + getId() + "\" sampleRate=\"" + getSampleRate() + "\"><csvFileFormat separator=\";\"/></eventEntry>";
    }
}
