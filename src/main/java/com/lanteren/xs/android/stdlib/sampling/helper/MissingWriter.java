/*
 * Records a missed flow task as a finished form result. start builds a small XML document whose
 * root and form id are "missing". It holds the reason and, when trigger info is given, the
 * trigger's name, counter, time and zone. The document goes into a new folder under the instances
 * path and is then registered with the instance provider as complete. If the write fails, the
 * error is logged and no row is inserted.
 */
package com.lanteren.xs.android.stdlib.sampling.helper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.TriggerInfo;

import org.raltalor.collect.android.activities.FormEntryHost;
import org.raltalor.collect.android.provider.InstanceProviderAPI;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

/**
 * Writes a result that says a task of the flow went unanswered (the reason, e.g. "No response", and the trigger that
 * set it off) as a complete instance, so that it is uploaded with the form results.
 */
public class MissingWriter {

    public static final String FORM_ID = "missing";

    public static void start(Context context, String reason, TriggerInfo triggerInfo) {
        // The timestamp, down to milliseconds, names both the folder and the file, so two entries
        // written within the same second still differ.
        String name = FORM_ID + "_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new java.util.Date());
        // The application context is cast to FormEntryHost to get the instances directory. Each
        // entry gets its own folder, which mkdirs creates.
        File file = new File(((FormEntryHost) context.getApplicationContext()).getInstancesPath(), name + "/" + name + ".xml");
        file.getParentFile().mkdirs();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + FORM_ID + " id=\"" + FORM_ID + "\">");
        element(xml, "reason", reason);
        if (triggerInfo != null) {
            element(xml, FlowNode.TRIGGER_NAME, triggerInfo.name);
            element(xml, FlowNode.TRIGGER_COUNTER, String.valueOf(triggerInfo.counter));
            // A missing trigger date gives an empty element rather than no element.
            element(xml, FlowNode.TRIGGER_DATETIME, triggerInfo.date == null ? "" : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(triggerInfo.date));
            element(xml, FlowNode.TRIGGER_TIMEZONE, String.valueOf(triggerInfo.zoneId));
        }
        xml.append("</" + FORM_ID + ">\n");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(xml.toString());
        } catch (IOException e) {
            Timber.log(Log.ERROR, e, "Could not write the missing entry");
            return;
        }
        ContentValues values = new ContentValues();
        // The reason doubles as the display name, so the instance list shows text such as "No
        // response".
        values.put(InstanceColumns.DISPLAY_NAME, reason);
        values.put(InstanceColumns.INSTANCE_FILE_PATH, file.getAbsolutePath());
        values.put(InstanceColumns.JR_FORM_ID, FORM_ID);
        values.put(InstanceColumns.STATUS, InstanceProviderAPI.STATUS_COMPLETE);
        values.put(InstanceColumns.LAST_STATUS_CHANGE_DATE, System.currentTimeMillis());
        context.getContentResolver().insert(InstanceColumns.CONTENT_URI, values);
    }

    private static void element(StringBuilder xml, String name, String value) {
        // Escapes &, < and > in element text, starting with & so the entities added afterwards are
        // not escaped again. A null value gives an empty element.
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }
}
