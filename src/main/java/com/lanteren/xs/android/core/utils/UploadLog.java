package com.lanteren.xs.android.core.utils;

import android.util.Log;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.utils.rest.RestClient;
import com.lanteren.xs.android.core.utils.rest.RestRequest;
import com.lanteren.xs.android.core.utils.rest.RestResponse;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;

import java.io.File;
import java.io.IOException;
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

    /** True when nothing waits or the upload succeeded; false when the request failed. */
    public static boolean run() {
        RestClient.ProbandInfo probandInfo = lanterenXS.getInstance().getProbandInfo();
        File[] files = UnisensLogger.getUntransmittedLogFiles();
        if (probandInfo == null || files.length == 0) {
            return true;
        }
        Unisens unisens = UnisensLogger.getDataSet();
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
        // Closed first, so that what is logged next goes into new files rather than into the deleted ones.
        unisens.closeAll();
        for (File f : files) {
            f.delete();
        }
        return true;
    }
}
