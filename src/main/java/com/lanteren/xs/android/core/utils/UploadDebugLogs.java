/*
 * Sends every regular file in the debug logs folder in one multipart request and deletes those
 * files after the server accepts it. run() returns true when there was nothing to send or the
 * upload succeeded. It returns false on an I/O error or a non-success response, in which case the
 * files stay for a later call.
 */
package com.lanteren.xs.android.core.utils;

import android.util.Log;
import android.webkit.MimeTypeMap;

import timber.log.Timber;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.utils.rest.RestRequest;
import com.lanteren.xs.android.core.utils.rest.RestResponse;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class UploadDebugLogs {

    protected static final String TAG = UnisensLogger.class.getSimpleName();

    public static boolean run() {
        String debugPath = lanterenXS.getInstance().getDebugLogsPath();

        File directory = new File(debugPath);
        File[] allFiles = directory.listFiles();
        // listFiles() returns null when the folder is missing or can't be listed, which counts as
        // nothing to upload.
        if (allFiles == null) {
            // no files for upload
            return true;
        }
        // Sorted by path, so parts are added in name order.
        Arrays.sort(allFiles);

        List<File> uploadFiles = new ArrayList<File>();
        for (File f : allFiles) {
            // Subfolders are skipped and never deleted.
            if (f.isFile()) {
                uploadFiles.add(f);
            }
        }

        if (uploadFiles.size() == 0) {
            return true;
        }

        MimeTypeMap mime = MimeTypeMap.getSingleton();

        MultipartEntity me = new MultipartEntity();
        for (int i = 0; i < uploadFiles.size(); i++) {

            File f = uploadFiles.get(i);

            String name = f.getName();
            int lastDot = name.lastIndexOf(".");
            // Example: "trace.txt" gives "txt"; a name with no dot gives an empty extension, and
            // any extension without a known type falls through to application/octet-stream.
            String extension = (lastDot != -1) ? name.substring(lastDot + 1) : "";
            String contentType = mime.getMimeTypeFromExtension(extension);

            if (contentType != null) {
                FileBody fb = new FileBody(f, contentType);
                me.addPart(f.getName(), fb);
                Timber.log(Log.INFO, "added recognized filetype (" + contentType + ") " + f.getName());
            } else {
                contentType = "application/octet-stream";
                FileBody fb = new FileBody(f, contentType);
                me.addPart(f.getName(), fb);
                Timber.log(Log.WARN, "added unrecognized file (" + contentType + ") " + f.getName());
            }
        }

        RestRequest request = RestRequest.getRequestForUploadDebugLogs(lanterenXS.getInstance().getProbandInfo(), me);
        RestResponse response;
        try {
            response = lanterenXS.getInstance().getRestClient().sendSync(request);
            // The response is consumed before isSuccess() is checked; only its status is used
            // afterwards.
            response.consume();
        } catch (IOException io) {
            return false;
        }

        if (!response.isSuccess()) {
            return false;
        }

        // delete files from device
        for (File f : uploadFiles) {
            f.delete();
        }
        return true;
    }
}
