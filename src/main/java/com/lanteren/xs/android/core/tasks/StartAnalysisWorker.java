/*
 * Runs one HTTP POST as a WorkManager job, taking the URL, an optional JSON body and a retry limit
 * from the input data. On a 200 response, the body is parsed as a JSON object and its top-level
 * entries become the output data. An unparsable body fails the job outright, while a non-200
 * status or an I/O error retries until the attempt count passes the limit. The client's connection
 * manager is shut down in every case.
 */
package com.lanteren.xs.android.core.tasks;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class StartAnalysisWorker extends Worker {

    public static final String NUMBER_OF_RETRIES = "NUMBER_OF_RETRIES";
    public static final String URL = "URL";
    public static final String MUTABLE_VALUES = "MUTABLE_VALUES";

    public StartAnalysisWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        String myUrl = getInputData().getString(URL);
        // With the default 0, the first attempt may still request one retry, and the second
        // attempt ends in failure.
        Integer retries = getInputData().getInt(NUMBER_OF_RETRIES, 0);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(myUrl);
        String mutableValues = getInputData().getString(MUTABLE_VALUES);
        // Without MUTABLE_VALUES, the POST has no body and no Content-Type header.
        if (mutableValues != null) {
            httpPost.setEntity(new StringEntity(mutableValues, "UTF-8"));
            httpPost.setHeader("Content-Type", "application/json");
        }

        HttpResponse response;
        try {
            response = httpclient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                StringBuilder sb = new StringBuilder();
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String currentLine;
                // readLine drops line breaks. JSON allows raw line breaks only as whitespace
                // between tokens, so the joined text parses the same.
                while ((currentLine = bufferedReader.readLine()) != null) {
                    sb.append(currentLine);
                }
                bufferedReader.close();
                Data outputData = convertJsonToOutputData(sb.toString());
                // A body that isn't a JSON object fails without a retry, unlike the non-200 and
                // I/O cases.
                if (outputData == null) {
                    return ListenableWorker.Result.failure();
                }
                return ListenableWorker.Result.success(outputData);
            } else {
                Timber.e(EntityUtils.toString(response.getEntity()));
                return getStatusByRetry(retries);
            }
        } catch (IOException e) {
            // Network and read errors, including those raised while streaming the body, follow the
            // same retry rule as a non-200 status.
            return getStatusByRetry(retries);
        } finally {
            // Runs after every return above, releasing the client's connections whether or not the
            // request succeeded.
            httpclient.getConnectionManager().shutdown();
        }
    }

    private Data convertJsonToOutputData(String inputAsString) {
        Data.Builder builder = new Data.Builder();
        try {
            JSONObject inputAsJson = new JSONObject(inputAsString);
            Iterator<String> keys = inputAsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each top-level pair is stored under its key as a one-key JSON object, e.g. "a": 3
                // becomes {"a":3}, the form StartAnalysisAction reads.
                builder.putString(key, new JSONObject().put(key, inputAsJson.get(key)).toString());
            }
        } catch (JSONException e) {
            Timber.e(e);
            // null tells doWork to fail the job.
            return null;
        }
        return builder.build();
    }

    private ListenableWorker.Result getStatusByRetry(Integer retries) {
        // WorkManager makes a new worker for each attempt: with retries = 2, run attempts 0, 1 and 2
        // take this branch; the fourth attempt takes the other.
        if (getRunAttemptCount() <= retries) {
            return ListenableWorker.Result.retry();
        } else {
            return ListenableWorker.Result.failure();
        }
    }
}
