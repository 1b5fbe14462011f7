package com.lanteren.xs.android.core.utils;

import android.util.Log;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.utils.rest.RestClient;
import com.lanteren.xs.android.core.utils.rest.RestRequest;
import com.lanteren.xs.android.core.utils.rest.RestResponse;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.unisens.Unisens;

import timber.log.Timber;

/**
 * Uploads the log files of the study's Unisens data set that wait to be sent, with the data set's unisens.xml, in
 * one multipart request (one part per file) and deletes them once the server took them.
 */
public class UploadLog {

    /** True when nothing waits or the upload succeeded; false when it failed (its files wait in the outbox). */
    public static boolean run() {
        RestClient.ProbandInfo probandInfo = lanterenXS.getInstance().getProbandInfo();
        File[] files = UnisensLogger.getUntransmittedLogFiles();
        if (probandInfo == null || files.length == 0) {
            return true;
        }
        Unisens unisens = UnisensLogger.getDataSet();
        // Moved into the outbox first and closed only then: a writer that still has its file open ends in the moved
        // file, the next line starts a new file at the old path, so nothing logged during the request is deleted
        // unsent. A file that waits in the outbox from a failed upload gets the newly moved part appended.
        File outbox = new File(unisens.getPath(), "outbox");
        outbox.mkdir();
        for (File f : files) {
            File waiting = new File(outbox, f.getName());
            if (!f.equals(waiting)) {
                f.renameTo(waiting.exists() ? new File(outbox, f.getName() + ".new") : waiting);
            }
        }
        unisens.closeAll();
        try {
            for (File f : outbox.listFiles((dir, name) -> name.endsWith(".new"))) {
                try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(
                        new File(outbox, f.getName().substring(0, f.getName().length() - 4)), true)) {
                    FileUtil.copy(in, out);
                }
                f.delete();
            }
        } catch (IOException e) {
            Timber.log(Log.ERROR, e, "Log upload failed");
            return false;
        }
        files = outbox.listFiles();
        Arrays.sort(files);
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("unisens.xml", new FileBody(new File(unisens.getPath(), "unisens.xml")));
        for (File f : files) {
            entity.addPart(f.getName(), new FileBody(f));
        }
        try {
            RestResponse response = lanterenXS.getInstance().getRestClient()
                    .sendSync(RestRequest.getRequestForUploadLogs(probandInfo, entity));
            if (!response.isSuccess()) {
                Timber.log(Log.ERROR, "Log upload failed (" + response.getStatusCode() + "): " + response.asString());
                return false;
            }
            response.consume();
        } catch (IOException e) {
            Timber.log(Log.ERROR, e, "Log upload failed");
            return false;
        }
        for (File f : files) {
            f.delete();
        }
        return true;
    }
}
