/*
 * Static network helpers. They copy HTTP responses into streams or files, download the study
 * definition to a fixed XML path, check whether the device is connected, and queue background
 * device updates through WorkManager. The file download wraps the stream download. Both downloads
 * and the study download share the copy loop. The stream download and the study download both rely
 * on the lanterenXS application instance, for its HTTP context, REST client, strings and error
 * handling.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.tasks.UpdateDeviceWorker;
import com.lanteren.xs.android.core.utils.rest.RestRequest;
import com.lanteren.xs.android.core.utils.rest.RestResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

import timber.log.Timber;

public class WebUtil {
    private static final String TAG = "WebUtil";

    /**
     * Built once when the class loads, from the application root path, so the lanterenXS instance
     * must exist before any WebUtil member is first used.
     */
    private static String studyXmlPath = lanterenXS.getInstance().getRootPath() + "/CurrentStudy.xml";

    /**
     * Reads chunks of up to 4096 bytes until read returns -1 and writes only the bytes actually
     * read. It returns the total count and closes neither stream, so the caller owns both. For
     * example, a 10000-byte input takes three reads of 4096, 4096 and 1808 bytes.
     */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int totalRead = 0;
        int read;
        while(true){
            read = in.read(buffer);
            if (-1 == read)
                break;
            totalRead += read;
            out.write(buffer,0,read);
        }

        return totalRead;
    }

    /**
     * The file stream is handed to the stream overload, which closes it after copying a 200
     * response; the finally here closes it when that overload throws before copying.
     */
    public static void downloadFile(File file, String url) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            downloadFile(out, url);
        } finally {
            // The stream overload may already have closed this stream; calling
            // FileOutputStream.close a second time does nothing.
            out.close();
        }
    }

    /**
     * Fetches the study for the current proband through the synchronous REST client. A failed
     * response is logged, consumed and turned into an exception. A successful body overwrites
     * CurrentStudy.xml.
     */
    public static void downloadStudy() throws Exception{
        RestRequest restRequest = RestRequest.getRequestForStudyDownload(lanterenXS.getInstance().getProbandInfo());
        RestResponse restResponse = lanterenXS.getInstance().getRestClient().sendSync(restRequest);

        if (!restResponse.isSuccess()){
            Timber.log(Log.ERROR, "Could not download Study! " + restResponse.asString());
            restResponse.consume();
            throw new Exception("Could not download Study");
        }

        // FileOutputStream truncates any existing study file. The nested finally blocks close the
        // response stream first and then the file, even when the copy throws.
        OutputStream out = new FileOutputStream(new File(studyXmlPath));
        try {
            InputStream in = restResponse.asStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }
    }

    /**
     * isOnline compares networkType against these two values only, so any other value makes it
     * return false.
     */
    public static final int NETWORK_ANY = 0;
    public static final int NETWORK_WIFI_ONLY = 1;

    public static boolean isOnline(Context context){
        return isOnline(context, NETWORK_ANY);
    }

    /**
     * Enqueues UpdateDeviceWorker as unique work named "updateDevice". REPLACE cancels any pending
     * or running request with that name, so repeated calls leave only one queued. The work waits
     * for a connected network. If it retries, the linear backoff waits 10, then 20, then 30
     * minutes.
     */
    public static void updateDevice(Context context){
        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();
        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(UpdateDeviceWorker.class)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
            .build();
        workManager.enqueueUniqueWork("updateDevice", ExistingWorkPolicy.REPLACE, workRequest);
    }

    /**
     * A null active network gives false in both modes. Example: a connected mobile network returns
     * true for NETWORK_ANY and false for NETWORK_WIFI_ONLY.
     */
    public static boolean isOnline(Context context, int networkType){
        final ConnectivityManager connectivityManager =
                ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        final boolean isWifi = activeNetwork != null &&
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        return (isConnected && networkType == NETWORK_ANY) ||
                (isConnected && networkType == NETWORK_WIFI_ONLY && isWifi);
    }

    public static void downloadFile(OutputStream out, String url) throws Exception{
        URI uri = null;

        try {
            // Going from URL to URI rejects strings that either class cannot parse. Both kinds of
            // parse error are logged and rethrown unchanged.
            uri = new URL(url).toURI();
        } catch (MalformedURLException e) {
            Timber.log(Log.ERROR, e);
            throw e;
        } catch (URISyntaxException e) {
            Timber.log(Log.ERROR, e);
            throw e;
        }

        HttpContext localContext = lanterenXS.getInstance().getHttpContext();
        HttpClient httpclient = org.raltalor.collect.android.utilities.WebUtils.createHttpClient(30000);
        HttpResponse response;
        HttpGet req = org.raltalor.collect.android.utilities.WebUtils.createOpenRosaHttpGet(uri);

        int statusCode;
        try {
            response = httpclient.execute(req, localContext);
            statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 builds a message from a string resource, using the URI,
            // reason phrase and code. It reports that message to the application, then throws it.
            // This happens before the inner try, so this method does not close out in that case.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                String error = lanterenXS.getInstance().getString(2131886351, uri.toString(), response.getStatusLine().getReasonPhrase(), statusCode);
                lanterenXS.getInstance().handleException(new Exception(error));
                throw new Exception(error);
            }

            // This finally closes the caller's output stream as well as the response stream. Close
            // errors are swallowed so they cannot hide an error from the copy.
            InputStream in = null;
            try{
                in = response.getEntity().getContent();
                copy(in, out);
                out.flush();
            }finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
            Timber.log(Log.ERROR, e);
            throw e;
        }
    }
}
