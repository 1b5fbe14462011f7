package com.lanteren.xs.android.core.utils;

import android.util.Log;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.utils.rest.RestClient;
import com.lanteren.xs.android.core.utils.rest.RestRequest;
import com.lanteren.xs.android.core.utils.rest.RestResponse;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import timber.log.Timber;

/**
 * Uploads the Unisens log files waiting in the logs folder in one multipart request (one part per
 * file) and deletes them once the server took them.
 */
public class UploadLog {

    /** True when nothing waits or the upload succeeded; false when the request failed. */
    public static boolean run() {
        RestClient.ProbandInfo probandInfo = lanterenXS.getInstance().getProbandInfo();
        File[] files = new File(lanterenXS.getInstance().getLogsPath()).listFiles(File::isFile);
        if (probandInfo == null || files == null || files.length == 0) {
            return true;
        }
        Arrays.sort(files);
        MultipartEntity entity = new MultipartEntity();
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
