/*
 * Runs as a WorkManager worker that sends each form instance whose status is not "submitted" to
 * the server as a multipart request, then records the outcome in the instance provider. doWork()
 * calls upload(), which walks the query cursor and calls uploadOneSubmission() for each row. That
 * method either marks the row submitted and deletes it, or marks it submissionFailed through
 * logError(). Results travel back as a map from instance id to a user message, and any message
 * starting with "Error: " turns the whole run into retry or failure. Input data switches EventBus
 * progress, failure and finish events on or off, and decides whether a failed run asks to be
 * retried.
 */
package com.lanteren.xs.android.core.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.android.core.utils.UploadLog;
import com.lanteren.xs.android.core.utils.rest.RestRequest;
import com.lanteren.xs.android.core.utils.rest.RestResponse;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.greenrobot.eventbus.EventBus;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;

import timber.log.Timber;

public class UploadRunnable extends Worker {

    /**
     * Input-data key; when absent, events are posted (default true).
     */
    public static final String ENABLE_EVENTS = "enable_events";
    /**
     * Input-data key; when absent, a failed run returns failure rather than retry.
     */
    public static final String ENABLE_RETRY = "enable_retry";
    public static final String CURRENT_PROGRESS_CURRENT = "current_progress_current";
    public static final String CURRENT_PROGRESS_TOTAL = "current_progress_total";

    private static final String TAG = UploadRunnable.class.getSimpleName().toUpperCase();
    /**
     * Marks a result message as an error: upload() stops at the first such message, and doWork()
     * scans for it to choose between success and rd.
     */
    private static final String ERROR_PREFIX = "Error: ";
    private EventBus mEventBus = EventBus.getDefault();
    private final boolean enableRetry;
    private final boolean enableEvents;


    public UploadRunnable(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        enableRetry = workerParams.getInputData().getBoolean(ENABLE_RETRY, false);
        enableEvents = workerParams.getInputData().getBoolean(ENABLE_EVENTS, true);
    }


    /**
     * Uploads all instances that are not submitted yet, stopping at the first error.
     */
    private HashMap<String, String> upload() {
        // Maps instance id to the message for that instance; successful instances stay in the map
        // next to the single error that ends the loop.
        HashMap<String, String> afailedInstances = new HashMap<>();

        // When UploadLog.run() returns false, no instance is queried and an error entry is
        // returned, so doWork() returns rd.
        if (!UploadLog.run()) {
            if (enableEvents) {
                mEventBus.post(new UploadService.UploadFailedEvent());
            }
            afailedInstances.put("", ERROR_PREFIX + "Upload log failed");
            return afailedInstances;
        }

        String selection = "status!=?";
        String[] selectionArgs = {"submitted"};
        Cursor cursor = null;
        try {
            // Selects every instance row whose status differs from "submitted", so rows left as
            // submissionFailed are tried again on the next run.
            cursor = lanterenXS.getInstance().getContentResolver().query(InstanceColumns.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor == null) {
                Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
            } else if (cursor.getCount() > 0) {

                // Rewinds to before the first row so the following moveToNext() lands on row 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {

                    // A stop request returns the partial map; doWork() checks isStopped() itself
                    // and returns rd, so these partial results never reach the finish event.
                    if (isStopped()) {
                        return afailedInstances;
                    }

                    if (enableEvents) {
                        // Position is zero-based, so with 3 rows the events read 1/3, 2/3, 3/3.
                        mEventBus.post(new UploadService.UploadProgressEvent(cursor.getPosition() + 1, cursor.getCount()));
                    }

                    String instanceFile = cursor.getString(cursor.getColumnIndex("instanceFilePath"));
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    Uri toUpdate = Uri.withAppendedPath(InstanceColumns.CONTENT_URI, id);
                    Pair<String, String> res = uploadOneSubmission(id, instanceFile, toUpdate);
                    afailedInstances.put(res.first, res.second);
                    // Stops at the first failed instance; the remaining rows wait for the next
                    // run.
                    if (res.second.startsWith(ERROR_PREFIX)) break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return afailedInstances;
    }


    /**
     * Upload the submission file and the attachments of an instance to the server
     *
     * file does not exist or upload failed: set status to submissionFailed
     * success: set status to submitted and delete the instance
     *
     *
     * @param instanceId id of the instance (usually _id obtained directly from Cursor ContentProvider)
     * @param instanceFile path of the instance xml
     * @param toUpdate Uri for the instance in InstanceColumns, format: Uri.withAppendedPath(InstanceColumns.CONTENT_URI, id);
     *
     * @return Pair with id of instance and a message do display to the user
     */
    private Pair<String, String> uploadOneSubmission(String instanceId, String instanceFile, Uri toUpdate) {
        // This single ContentValues is also passed to logError(), which puts the failure status
        // into it before updating the row.
        ContentValues cv = new ContentValues();

        File instanceXml = new File(instanceFile);

        // use submission.xml instead of instance xml
        File submissionXml = new File(instanceXml.getParentFile(), "submission.xml");
        if (submissionXml.exists()) {
            Timber.tag(TAG).d("submission.xml will be uploaded instead of " + instanceXml.getAbsolutePath());
        } else {
            submissionXml = instanceXml;
        }

        // Because submissionXml falls back to instanceXml, this passes when either file exists;
        // when neither does, the else branch marks the row submissionFailed.
        if (instanceXml.exists() || submissionXml.exists()) {
            File[] allFiles = instanceXml.getParentFile().listFiles();
            List<File> uploadFiles = new ArrayList<File>();
            for (File f : allFiles) {
                String fileName = f.getName();
                // Attachments are every other entry in the instance folder except hidden names;
                // when submission.xml is present, the instance xml is left out entirely, so the
                // server only receives the submission file.
                if (!fileName.startsWith(".") && !fileName.equals(instanceXml.getName()) && !fileName.equals(submissionXml.getName())) {
                    uploadFiles.add(f);
                }
            }

            MultipartEntity me = new MultipartEntity();
            FileBody fb = new FileBody(submissionXml);
            // The main document goes under this fixed part name; each attachment below uses its
            // own file name as its part name.
            me.addPart("xml_submission_file", fb);

            Timber.log(Log.DEBUG, "added xml_submission_file: " + submissionXml.getName());
            for (File f : uploadFiles) {
                fb = new FileBody(f);
                me.addPart(f.getName(), fb);
                Timber.log(Log.DEBUG, "added file " + f.getName());
            }

            Timber.log(Log.DEBUG, "Submitting entity length: " + me.getContentLength());

            RestRequest request = RestRequest.getRequestForUploadResults(lanterenXS.getInstance().getProbandInfo(), me);
            RestResponse response = null;
            try {
                try {
                    response = lanterenXS.getInstance().getRestClient().sendSync(request);
                } catch (InterruptedIOException i) {
                    Pair<String, String> cancelled = logError(instanceId, toUpdate, cv, "Upload cancelled!");
                    if (enableEvents) {
                        mEventBus.post(new UploadService.UploadFailedEvent());
                    }
                    return cancelled;
                } catch (IOException io) {
                    Pair<String, String> failed = logError(instanceId, toUpdate, cv, io.getMessage());
                    if (enableEvents) {
                        mEventBus.post(new UploadService.UploadFailedEvent());
                    }
                    return failed;
                }
            } finally {
                try {
                    // Only a successful response is consumed here; a failed response keeps its
                    // body so asString() below can read the server message.
                    if (response != null && response.isSuccess()) response.consume();
                } catch (IOException io) {
                    Timber.log(Log.ERROR, "Could not consume upload response.");
                }
            }

            // Reached when sendSync returned null without throwing.
            if (response == null) {
                Pair<String, String> noResponse = logError(instanceId, toUpdate, cv, "No response");
                if (enableEvents) {
                    mEventBus.post(new UploadService.UploadFailedEvent());
                }
                return noResponse;
            }

            // Unlike the I/O failures, this path posts no UploadFailedEvent; the row is still
            // marked submissionFailed, and the message ends with the status, e.g. "body text
            // (403)".
            if (!response.isSuccess()) {
                String message;
                try {
                    message = response.asString();
                } catch (IOException io) {
                    message = "Response can't be returned as string";
                    Timber.e(io);
                }
                return logError(instanceId, toUpdate, cv, message + " (" + response.getStatusCode() + ")");
            }

            Timber.log(Log.DEBUG, "Upload successful");

            Pair<String, String> toReturn = new Pair<>(instanceId, lanterenXS.getInstance().getString(R.string.success));

            // The status is set before the delete, so if the delete throws, the row is at least no
            // longer matched by the status!="submitted" query.
            cv.put("status", "submitted");
            lanterenXS.getInstance().getContentResolver().update(toUpdate, cv, null, null);


            // delete the instance
            try {
                // The same Uri as toUpdate, rebuilt from the id.
                Uri deleteForm = Uri.withAppendedPath(InstanceColumns.CONTENT_URI, instanceId);

                lanterenXS.getInstance().getContentResolver().delete(deleteForm, null, null);

            } catch (Exception ex) {
                Timber.log(Log.ERROR, ex, "Exception during delete of: " + instanceId + " exception: " + ex.toString());
            }

            return toReturn;
        } else {
            // This literal starts with the same text as ERROR_PREFIX, so upload() stops here and
            // doWork() returns rd.
            Pair<String, String> toReturn = new Pair<>(instanceId,
                    "Error: Results file did not exist, try again!");
            cv.put("status", "submissionFailed");
            lanterenXS.getInstance().getContentResolver().update(toUpdate, cv, null, null);

            Timber.log(Log.ERROR, new Exception("Instance and submission file for id does not exist!"));
            return toReturn;
        }
    }


    /**
     * Shared failure path: it logs the text, prefixes it with ERROR_PREFIX so callers treat it as
     * an error, and marks the row submissionFailed using the caller's ContentValues.
     */
    private Pair<String, String> logError(String instanceId, Uri toUpdate, ContentValues cv, String errorString) {
        Timber.log(Log.ERROR, "Error during upload: " + errorString);
        Pair<String, String> toReturn = new Pair<>(instanceId, ERROR_PREFIX + errorString);
        cv.put("status", "submissionFailed");
        lanterenXS.getInstance().getContentResolver().update(toUpdate, cv, null, null);
        return toReturn;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Timber.i("Executed " + getId());
        // Chosen once: retry lets WorkManager reschedule the work, while failure ends it; every
        // non-success exit below returns this value.
        ListenableWorker.Result rd = enableRetry ? ListenableWorker.Result.retry() : ListenableWorker.Result.failure();

        try {
            HashMap<String, String> results = upload();

            if (isStopped()) {
                return rd;
            }

            // Any error message, including the one from a failed UploadLog.run(), blocks both the
            // finish event and success.
            for (String toastText : results.values()) {
                if (toastText.startsWith(ERROR_PREFIX)) {
                    return rd;
                }
            }
            // With no pending instances the map is empty, so the run succeeds and posts a finish
            // event carrying an empty map.
            if (enableEvents) {
                mEventBus.post(new UploadService.UploadFinishEvent(results));
            }
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            Timber.log(Log.ERROR, e);
        }
        return rd;
    }

}
