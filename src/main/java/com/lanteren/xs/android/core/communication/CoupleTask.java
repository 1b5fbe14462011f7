/*
 * Runs coupling with a study as an AsyncTask. The worker first starts an upload of pending results
 * and polls until an EventBus upload event arrives. Unless refresh is set, it then exchanges the
 * couple URL for OAuth tokens. It then downloads the study XML, loads it into the database, and
 * downloads every form plus its manifest media, registering each form with the forms content
 * provider. The volatile running flag, cleared by the cancel paths, is checked between steps. The
 * main-thread event handlers hand the upload outcome to the worker through errorString and
 * uploadFinished. Listeners get progress strings and finally coupleComplete, or onCanceled when
 * cancelled through cancelWithWeb.
 */
package com.lanteren.xs.android.core.communication;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.database.XML2DatabasePopulator;
import com.lanteren.xs.android.core.database.model.Form;
import com.lanteren.xs.android.core.database.model.FormProperty;
import com.lanteren.xs.android.core.listeners.CoupleListener;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.android.core.utils.FileUtil;
import com.lanteren.xs.android.core.utils.TestUtil;
import com.lanteren.xs.android.core.utils.WebUtil;
import com.lanteren.xs.android.core.utils.rest.OAuth2;
import com.lanteren.xs.android.core.utils.rest.RestClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.javarosa.xform.parse.XFormParser;
import org.kxml2.kdom.Element;
import org.raltalor.collect.android.logic.FormDetails;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.raltalor.collect.android.utilities.DocumentFetchResult;
import org.raltalor.collect.android.utilities.FileUtils;
import org.raltalor.collect.android.utilities.WebUtils;

import timber.log.Timber;

/**
 * The String result is empty on success or after cancellation; otherwise it is the error text that
 * onPostExecute passes to every listener.
 */
@SuppressLint("StringFormatMatches")
public class CoupleTask extends AsyncTask<Integer, String, String> {

    private final String TAG = getClass().getSimpleName();
    /**
     * The same id is used to post and to cancel the sync notification, so a second post replaces
     * the first rather than adding another.
     */
    private final static int COUPLETASK_ID = 0;
    /**
     * Manifest elements are compared against this namespace case-insensitively by
     * isXformsManifestNamespacedElement.
     */
    private static final String NAMESPACE_OPENROSA_ORG_XFORMS_XFORMS_MANIFEST = "http://openrosa.org/xforms/xformsManifest";
    /**
     * A HashSet, so registering the same listener twice keeps one entry. Every read and write
     * happens while holding the monitor of this task.
     */
    private Set<CoupleListener> mCoupleListenerList;
    /**
     * Passed as the auth argument to every OpenRosa GET and to the manifest fetch. This class
     * keeps it as the empty string.
     */
    private String mAuth = "";
    /**
     * When true, the token exchange and couple() are skipped and only the study and forms are
     * fetched again. doInBackground unboxes it, so setRefresh must not be given null.
     */
    private Boolean refresh = false;
    /**
     * The file handed to parseStudy after downloadStudy has run.
     */
    private String studyXmlPath;
    private StudyDatabaseHelper dbHelper;
    private Context context;
    /**
     * Read only by coupleWithStudy, so setCoupleURL must have been called before execute unless
     * refresh is true.
     */
    private URL coupleURL;
    private NotificationManager notificationManager;
    /**
     * Written by onCancelled and cancelWithWeb from another thread and read by the worker between
     * steps, hence volatile. A step that is already running finishes before the flag is noticed.
     */
    private volatile boolean running;
    /**
     * Written by the main-thread event handlers before they set the volatile uploadFinished. The
     * worker reads it only after seeing that flag, so the volatile write and read make the string
     * visible.
     */
    private String errorString;
    /**
     * Holds the message of the most recent saveAndPublish call, for getLastProgressUpdate.
     */
    private String lastProgressString;
    /**
     * Set by whichever upload event arrives first and polled by the worker every 100 ms.
     */
    private volatile boolean uploadFinished;
    private EventBus mEventBus;


    public CoupleTask(Context context) {
        // The study file path and database helper come from the application singleton when the
        // task is built, not when it runs.
        studyXmlPath = lanterenXS.getInstance().getRootPath() + "/CurrentStudy.xml";
        dbHelper = lanterenXS.getInstance().getDbHelper();
        // Starts true so that a cancel before or during execution can clear it.
        running = true;
        this.context = context;
        mCoupleListenerList = new HashSet<>();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Executed when task is started.
     */
    @Override
    protected void onPreExecute() {
        // Posts the ongoing sync notification. Every exit path removes it again, through
        // onPostExecute or onCancelled.
        setSyncIndicator(true);
        // Registration happens here, before doInBackground starts the upload, so an upload finish
        // event cannot arrive while no subscriber is registered.
        mEventBus = EventBus.getDefault();
        mEventBus.register(this);
    }

    /**
     * Coupling is running in the background. The steps are:
     * 1: {@link UploadService}
     * 2: {@link #coupleWithStudy(Integer)}
     * a: Authentification with the given Couple Token
     * b: Receive {@link com.lanteren.xs.android.core.utils.rest.RestClient.ProbandInfo} of new Proband
     * c: {@link lanterenXS#couple()}
     * 3: {@link #downloadStudy(Integer)}
     * 4: {@link #parseStudy(String)}
     * 5: {@link #downloadForm()}
     *
     * @param progress
     * @return failed string
     */
    @Override
    protected String doInBackground(Integer... progress) {
        // Returning early still goes through onPostExecute, which removes the notification and
        // unregisters from the bus.
        if (!WebUtil.isOnline(context, 0))
            return "No internet connection available.";

        try {
            // The sync runs on the worker thread before the upload is started.
            lanterenXS.getInstance().sync();
            saveAndPublish("Uploading last results...");
            // The upload result comes back only through the @Subscribe handlers below, which run
            // on the main thread.
            UploadService.start(context);
            // The wait has no time limit. It ends only when an upload event sets uploadFinished or
            // a cancel clears running.
            while (running) {
                Thread.sleep(100);
                if (uploadFinished) {
                    // When the upload reported failures, the task ends here with the error text
                    // as result and no coupling or download step runs.
                    if (errorString != null)
                        return errorString;
                    else
                        break;
                }
            }

            // On cancellation AsyncTask calls onCancelled instead of onPostExecute, so this empty
            // result never reaches the listeners.
            if (!running) return "";

            if (!refresh) {
                this.saveAndPublish("Coupling with Study...");
                // progress[0] is read here and below, so execute must be given at least one
                // Integer.
                coupleWithStudy(progress[0]);
            }
            // Each step is followed by a running check, so after a cancel no later step starts and
            // prepare is never reached.
            if (!running) return "";
            this.saveAndPublish("Downloading Sampling...");
            downloadStudy(progress[0]);
            if (!running) return "";
            this.saveAndPublish("Reading Sampling...");
            parseStudy(studyXmlPath);
            if (!running) return "";
            this.saveAndPublish("Downloading Forms...");
            downloadForm();
            if (!running) return "";

            // Runs only after all earlier steps completed without throwing and without a cancel.
            lanterenXS.getInstance().prepare();
        } catch (Throwable e) {
            // Any Throwable, Errors included, ends the task. Its message becomes the result and
            // may be null.
            Timber.log(Log.ERROR, e, "Exception during coupling");
            return e.getMessage();
        }

        return "";
    }

    /**
     * coupling has been finished.
     *
     * @param result failed string or empty
     */
    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after a normal finish. It undoes the notification, the upload
        // service and the bus registration made in onPreExecute and doInBackground.
        setSyncIndicator(false);
        UploadService.stop(context);
        mEventBus.unregister(this);
        synchronized (this) {  // TODO Is this synchronize needed?
            // Iterating over a copy lets a listener remove itself inside coupleComplete without
            // disturbing the loop.
            for (CoupleListener listener : new ArrayList<>(mCoupleListenerList)) {
                listener.coupleComplete(result);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Clearing running here stops the worker at its next check. Listeners get no
        // coupleComplete on this path; cancelWithWeb notifies them through onCanceled instead.
        this.running = false;
        setSyncIndicator(false);
        UploadService.stop(context);
        mEventBus.unregister(this);
    }

    /**
     * Forward the current step of the coupling to all listeners.
     *
     * @param progress step of coupling
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // Runs on the main thread for each publishProgress call. Only the first string of each
        // update is forwarded.
        synchronized (this) {
            for (CoupleListener listener : mCoupleListenerList) {
                listener.progressUpdate(progress[0]);
            }
        }
    }

    /**
     * get Study credentials and store them: {@link lanterenXS#setProbandInfo}
     *
     * @param progress
     * @throws OAuth2.OAuthFailedException
     * @throws IOException
     * @throws URISyntaxException
     */
    private void coupleWithStudy(Integer progress) throws OAuth2.OAuthFailedException, IOException, URISyntaxException {
        // The device id is sent as the last argument of the token request.
        String deviceName = lanterenXS.getInstance().getDeviceID();
        // Uses the HTTP access shared through the application singleton. cancelWithWeb aborts that
        // same object, which interrupts this request.
        OAuth2.TokenEndpointResponse response =
                OAuth2.getAuthToken(
                        lanterenXS.getInstance().getHttpAccess(),
                        coupleURL.toURI(),
                        "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
                        deviceName);

        // Five fields of the token response become the proband credentials.
        RestClient.ProbandInfo pai = new RestClient.ProbandInfo(response.authToken, response.refreshToken, response.instanceUrl, response.studyId, response.probandId);
        // The credentials are stored before couple() is invoked.
        lanterenXS.getInstance().setProbandInfo(pai);
        lanterenXS.getInstance().couple();
    }

    /**
     * Download the study xml: {@link WebUtil#downloadStudy()}.
     *
     * @param method method
     * @throws Exception download Exception
     */
    private void downloadStudy(Integer method) throws Exception {
        // Any exception propagates to doInBackground and becomes the task result.
        WebUtil.downloadStudy();
    }

    /**
     * @param formName    name used for the file name
     * @param downloadUrl url of the xform, or a local path starting with /storage/
     * @return File of the downloaded xform
     * @throws Exception download Exception
     */
    private File downloadXform(String formName, String downloadUrl) throws Exception {
        // clean up friendly form name...
        String formFileName = formName.replaceAll("[^\\p{L}\\p{Digit}]", " ");
        // Example: "Mood & Sleep (v2)" becomes "Mood   Sleep  v2 " after the first replace, "Mood
        // Sleep v2 " after this one, and "Mood Sleep v2" after the trim.
        formFileName = formFileName.replaceAll("\\p{javaWhitespace}+", " ");
        formFileName = formFileName.trim();

        // write connection to filesystem
        String path = lanterenXS.getInstance().getFormsPath() + File.separator + formFileName + ".xml";
        // Existing files are never overwritten. If "Mood Sleep v2.xml" and "Mood Sleep v2_2.xml"
        // both exist, the new file is "Mood Sleep v2_3.xml".
        File f = new File(path);
        int i = 2;
        while (f.exists()) {
            f = new File(lanterenXS.getInstance().getFormsPath() + File.separator + formFileName + "_" + i + ".xml");
            i++;
        }
        // A URL that begins with /storage/ is treated as a local file and copied. Anything else is
        // downloaded over HTTP.
        if (downloadUrl.startsWith("/storage/")) {
            FileUtil.copyfile(downloadUrl, f.getAbsolutePath());
        } else
            downloadFile(f, downloadUrl);

        // This is the key that Collect will match against.
        String[] projection = new String[]{FormsProviderAPI.FormsColumns.FORM_FILE_PATH};
        // The provider lookup below matches on the MD5 of the bytes just written, so identical
        // content is found even under a different file name.
        String[] selectionArgs = new String[]{FileUtils.getMd5Hash(f)};

        Cursor formCursor = null;
        try {
            formCursor = lanterenXS.getInstance().getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, projection,
                    FormsProviderAPI.FormsColumns.MD5_HASH + "=?", selectionArgs, null);
            if (formCursor != null) {
                if (formCursor.getCount() > 0) {
                    // Should only ever be one...
                    // A form with the same hash already exists, use its file instead
                    formCursor.moveToFirst();

                    // The fresh copy is removed and the registered file is returned instead.
                    // downloadForms then finds that file's existing provider row by path and does
                    // not insert a second one.
                    f.delete();
                    f = new File(formCursor.getString(formCursor.getColumnIndex(FormsProviderAPI.FormsColumns.FORM_FILE_PATH)));
                }
            } else {
                // When the cursor is null, the newly written file is returned as it is.
                Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
            }

        } finally {
            if (formCursor != null)
                formCursor.close();
        }
        // The returned file is either the newly written one or the one already registered with the
        // same hash.
        return f;
    }


    /**
     * Writes the body of an HTTP GET to downloadFile and makes at most two attempts. Attempt 1
     * sets cnt to 1, and a failure continues. Attempt 2 sets cnt to 2, and a failure rethrows.
     */
    private void downloadFile(File downloadFile, String downloadUrl) throws Exception {
        URI uri;
        try {
            // A malformed URL or URI is logged and rethrown at once, with no retry.
            URL url = new URL(downloadUrl);
            uri = url.toURI();
        } catch (MalformedURLException e) {
            Timber.log(Log.ERROR, e);
            throw e;
        } catch (URISyntaxException e) {
            Timber.log(Log.ERROR, e);
            throw e;
        }

        boolean success = false;
        int cnt = 0;
        while (!success && cnt <= 2) {
            cnt++;

            HttpContext localContext = lanterenXS.getInstance().getHttpContext();
            // A fresh client and request are built for every attempt. The HTTP context comes from
            // the application singleton.
            HttpClient httpclient = WebUtils.createHttpClient(30000);
            HttpGet req = WebUtils.createOpenRosaHttpGet(uri, mAuth);

            HttpResponse response = null;
            try {
                response = httpclient.execute(req, localContext);
                int statusCode = response.getStatusLine().getStatusCode();

                // A non-200 status discards the body and throws with the URL, reason phrase and
                // code. The catch below counts this as a failed attempt.
                if (statusCode != HttpStatus.SC_OK) {
                    WebUtils.discardEntityBytes(response);
                    String errorMsg = lanterenXS.getInstance().getString(R.string.file_fetch_failed,
                            downloadUrl, response.getStatusLine().getReasonPhrase(), statusCode);
                    Timber.log(Log.ERROR, errorMsg);
                    throw new Exception(errorMsg);
                }


                // write connection to file
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = response.getEntity().getContent();
                    // FileOutputStream truncates the file, so a retry starts from an empty file
                    // rather than appending.
                    os = new FileOutputStream(downloadFile);

                    byte buf[] = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read reports the end of the stream.
                    while ((len = is.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    os.flush();
                } finally {
                    // Errors while closing are swallowed so that the input stream is still drained
                    // and closed below.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Exception e) {
                        }
                    }
                    if (is != null) {
                        try {
                            // ensure stream is consumed...
                            final long count = 1024L;
                            // Skips 1 KB at a time until skip returns less than requested, so any
                            // unread remainder of the body is consumed before close.
                            while (is.skip(count) == count)
                                ;
                        } catch (Exception e) {
                            // no-op
                        }

                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                }

                // Set only after the whole body was written, which ends the retry loop.
                success = true;
            } catch (Exception e) {
                Timber.log(Log.ERROR, e);
                // The first failure is retried. The second is rethrown to the caller.
                if (cnt != 2)
                    continue;

                throw e;
            }
        }
    }

    /**
     * Returns the newest saveAndPublish message, or null before the first one.
     */
    public String getLastProgressUpdate() {
        return lastProgressString;
    }

    /**
     * One manifest mediaFile entry. downloadManifestAndMediaFiles creates it only when all three
     * values are present and non-empty.
     */
    private static class MediaFile {
        final String filename;
        final String hash;
        final String downloadUrl;

        MediaFile(String filename, String hash, String downloadUrl) {
            this.filename = filename;
            this.hash = hash;
            this.downloadUrl = downloadUrl;
        }
    }


    /**
     * Formats the per-form progress prefix from the 1-based form index and the total count.
     */
    private String getFetchFormString(int formIndex, int downloadSize) {
        return lanterenXS.getInstance().getString(R.string.fetching_form,
                formIndex, downloadSize);
    }

    /**
     * Collects every Form row's properties, downloads them all through downloadForms, and then
     * stores in each row the provider content URI of its registered form. The first form whose
     * outcome is not success stops the method with an exception. Rows updated before that keep
     * their new uri.
     */
    @SuppressLint("UseSparseArrays")
    @TargetApi(11)
    public void downloadForm() throws Exception {

        ArrayList<FormDetails> details = new ArrayList<>();
        // Maps a Form row id to its formID, the key of the result map from downloadForms.
        HashMap<Integer,String> map = new HashMap<>();
        List<Form> list = dbHelper.getFormDao().queryForAll();
        for (Form form : list) {
            HashMap<String, String> map2 = FormProperty.toHashMap(form.getProperties((dbHelper.getFormPropertyDao())));
            // The four values come from the form's property map under the keys name, downloadUrl,
            // manifestUrl and formID. A missing key yields null.
            FormDetails temp = new FormDetails(map2.get("name"), map2.get("downloadUrl"), map2.get("manifestUrl"), map2.get("formID"));
            details.add(temp);
            map.put(form.id,map2.get("formID"));
        }

        HashMap<String, String> result = this.downloadForms(details);

        for (Form form : list) {
            String id = map.get(form.id);
            String outcome = result.get(id);
            // Outcomes are keyed by formID. If two forms share a formID, the later outcome
            // overwrites the earlier, and both rows are judged by it.
            if (!outcome.equals(lanterenXS.getInstance().getString(R.string.success))) {
                Timber.e(outcome);
                throw new Exception("Error during form Download");
            } else {
                //Loading correct uri

                // cursor form collect
                String[] projection = new String[]{FormsProviderAPI.FormsColumns._ID, FormsProviderAPI.FormsColumns.JR_FORM_ID};
                // The provider row is found by its form id field, the value parsed from the form
                // XML at insert time, and not by file path.
                String[] selectionArgs = new String[]{id};
                String selection = FormsProviderAPI.FormsColumns.JR_FORM_ID + "=?";

                Cursor c = lanterenXS.getInstance().getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, projection,
                        selection, selectionArgs, null);
                if (c != null) {
                    if (c.getCount() > 0) {
                        // Should only ever be one...
                        c.moveToLast();
                        // The row's _ID is appended to the content URI, so an _ID of 7 gives
                        // CONTENT_URI/7.
                        Uri result1 = Uri.withAppendedPath(FormsProviderAPI.FormsColumns.CONTENT_URI, c.getString(c.getColumnIndex(FormsProviderAPI.FormsColumns._ID)));
                        form.uri = result1.toString();
                        // Persists the URI to the Form row in the local database.
                        dbHelper.getFormDao().update(form);
                    } else {
                        // A form that downloaded successfully but has no provider row for its id
                        // fails the whole method.
                        c.close();
                        throw new Exception("Error during form Download");
                    }
                    c.close();
                } else {
                    // A null cursor is only logged, and form.uri stays unchanged.
                    Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                }
            }
        }
    }


    /**
     * Only the first list is read. Each form is handled on its own and exceptions are caught, so
     * one failing form does not stop the rest. The result maps formID to the localized success
     * string or to the collected error text.
     */
    private HashMap<String, String> downloadForms(ArrayList<FormDetails>... params) {

        ArrayList<FormDetails> forms = params[0];

        // Together with count this gives progress such as form 2 of 5.
        int totalCount = forms.size();
        int count = 1;

        HashMap<String, String> results = new HashMap<>();

        for (FormDetails details : forms) {
            String message = "";
            // Published before each form, so listeners see which form is being fetched even if it
            // then fails.
            saveAndPublish(getFetchFormString(count, totalCount));
            // this is blocking
            try {
                // get the xml file
                // if we've downloaded a duplicate, this gives us the file
                File tempXml = downloadXform(details.formName, details.downloadUrl);
                // Ends up as the provider URI of the row for tempXml, either the existing row or a
                // newly inserted one.
                Uri uri;

                // cursor form collect
                Cursor c = null;
                try {
                    String[] projection = new String[]{FormsProviderAPI.FormsColumns._ID, FormsProviderAPI.FormsColumns.FORM_FILE_PATH};
                    // Looks up the file by path. When downloadXform returned an already registered
                    // file, this finds that row.
                    String[] selectionArgs = new String[]{tempXml.getAbsolutePath()};
                    String selection = FormsProviderAPI.FormsColumns.FORM_FILE_PATH + "=?";
                    c = lanterenXS.getInstance().getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, projection,
                            selection, selectionArgs, null);
                    if (c != null) {
                        if (c.getCount() > 0) {
                            // This file is already registered, use its uri.
                            c.moveToFirst();
                            uri = Uri.withAppendedPath(FormsProviderAPI.FormsColumns.CONTENT_URI, c.getString(c.getColumnIndex(FormsProviderAPI.FormsColumns._ID)));
                        } else {
                            // Insert this form into the database
                            ContentValues v = new ContentValues();
                            v.put(FormsProviderAPI.FormsColumns.FORM_FILE_PATH, tempXml.getAbsolutePath());
                            // The display name, versions, form id, submission URI and public key
                            // are read from the XML itself and stored in the new row.
                            HashMap<String, String> parsedFields = FileUtils.parseXML(tempXml);
                            v.put(FormsProviderAPI.FormsColumns.DISPLAY_NAME, parsedFields.get(FileUtils.TITLE));

                            v.put(FormsProviderAPI.FormsColumns.MODEL_VERSION, parsedFields.get(FileUtils.MODEL));
                            v.put(FormsProviderAPI.FormsColumns.UI_VERSION, parsedFields.get(FileUtils.UI));
                            v.put(FormsProviderAPI.FormsColumns.JR_FORM_ID, parsedFields.get(FileUtils.FORMID));
                            v.put(FormsProviderAPI.FormsColumns.SUBMISSION_URI, parsedFields.get(FileUtils.SUBMISSIONURI));
                            v.put(FormsProviderAPI.FormsColumns.BASE64_RSA_PUBLIC_KEY, parsedFields.get(FileUtils.BASE64_RSA_PUBLIC_KEY));
                            uri = lanterenXS.getInstance().getContentResolver().insert(FormsProviderAPI.FormsColumns.CONTENT_URI, v);
                        }
                    } else {
                        Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                        uri = null;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // Media are fetched only when a manifest URL is configured. Otherwise the form
                // counts as successful once it is registered.
                if (details.manifestUrl != null) {
                    // Get the mediaPath.
                    String mediaPath = null;
                    try {
                        c = null;
                        // The row's own URI is queried to read the media folder path recorded for
                        // this form.
                        c = lanterenXS.getInstance().getContentResolver().query(uri, null, null, null, null);
                        if (c != null) {
                            if (c.getCount() > 0) {
                                c.moveToFirst();
                                mediaPath = c.getString(c.getColumnIndex(FormsProviderAPI.FormsColumns.FORM_MEDIA_PATH));
                            }
                        } else {
                            Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    if (mediaPath != null) {
                        // A returned error text is appended, so the form is recorded as failed. A
                        // null return keeps it successful.
                        String errorMessage = downloadManifestAndMediaFiles(mediaPath, details, count, totalCount);
                        if (errorMessage != null)
                            message += errorMessage;
                    }
                } else {
                    // A missing manifest is only logged, and the log is skipped while tests run.
                    if (!TestUtil.isRunningTest()) {
                        Timber.log(Log.ERROR, new Exception("No Manifest for: " + details.formID));
                    }
                }
            } catch (SocketTimeoutException se) {
                // A timeout records its own message. Other exceptions record their cause's message
                // when there is a cause.
                message += se.getMessage();
                Timber.log(Log.ERROR, se);
            } catch (Exception e) {
                Timber.log(Log.ERROR, e);
                if (e.getCause() != null) {
                    message += e.getCause().getMessage();
                } else {
                    // If the message is null, string concatenation appends the text "null". The
                    // form is then not empty and counts as failed.
                    message += e.getMessage();
                }
            }

            count++;
            // An empty message means no step failed. downloadForm compares against this same
            // localized success string.
            if (message.equalsIgnoreCase(""))
                message = lanterenXS.getInstance().getString(R.string.success);

            results.put(details.formID, message);
        }

        return results;
    }

    /**
     * Returns null when every listed media file is present with a matching hash or was downloaded.
     * Otherwise it returns the error text of the first problem, and the remaining files are not
     * attempted.
     */
    private String downloadManifestAndMediaFiles(String mediaPath, FormDetails details, int count, int total) {
        if (details.manifestUrl == null)
            return null;

        saveAndPublish(getFetchFormString(count, total) + lanterenXS.getInstance().getString(R.string.form_download_manifest));
        List<MediaFile> files = new ArrayList<>();

        HttpContext localContext = lanterenXS.getInstance().getHttpContext();
        HttpClient httpclient = WebUtils.createHttpClient(30000);
        // Fetches and parses the manifest XML with the shared HTTP context and a new client.
        DocumentFetchResult result = WebUtils.getXmlDocument(details.manifestUrl, localContext, httpclient, mAuth);

        if (result.errorMessage != null) {
            return result.errorMessage;
        }

        // Every validation failure below returns this prefix, naming the manifest URL, followed by
        // its specific reason.
        String errMessage = lanterenXS.getInstance().getString(R.string.access_error, details.manifestUrl);

        // The document is rejected unless the response was flagged as an OpenRosa response.
        if (!result.isOpenRosaResponse) {
            errMessage += lanterenXS.getInstance().getString(R.string.manifest_server_error);
            Timber.log(Log.ERROR, new Exception(errMessage));
            return errMessage;
        }
        // Attempt to parse the xml into a document.
        Element manifestElement = result.doc.getRootElement();
        // The root name must be exactly "manifest", case-sensitive. Child names such as mediaFile
        // are compared case-insensitively.
        if (!manifestElement.getName().equals("manifest")) {
            errMessage += lanterenXS.getInstance().getString(R.string.root_element_error, manifestElement.getName());
            Timber.log(Log.ERROR, new Exception(errMessage));
            return errMessage;
        }

        String namespace = manifestElement.getNamespace();
        if (!isXformsManifestNamespacedElement(manifestElement)) {
            errMessage += lanterenXS.getInstance().getString(R.string.root_namespace_error, namespace);
            Timber.log(Log.ERROR, new Exception(errMessage));
            return errMessage;
        }

        // Get all the elements in the manifest
        int nElements = manifestElement.getChildCount();
        // Text nodes and elements from other namespaces are skipped. Only mediaFile elements in
        // the manifest namespace produce entries.
        for (int i = 0; i < nElements; ++i) {
            if (manifestElement.getType(i) != Element.ELEMENT) {
                // whitespace
                continue;
            }
            Element mediaFileElement = manifestElement.getElement(i);
            if (!isXformsManifestNamespacedElement(mediaFileElement)) {
                // someone else's extension?
                continue;
            }
            String name = mediaFileElement.getName();
            if (name.equalsIgnoreCase("mediaFile")) {
                String filename = null;
                String hash = null;
                String downloadUrl = null;

                // Read all the elements from the node
                int nMediaNodes = mediaFileElement.getChildCount();
                // Reads filename, hash and downloadUrl. An empty value counts as missing, and a
                // repeated tag keeps its last value.
                for (int j = 0; j < nMediaNodes; ++j) {
                    if (mediaFileElement.getType(j) != Element.ELEMENT) {
                        // whitespace
                        continue;
                    }
                    Element child = mediaFileElement.getElement(j);
                    if (!isXformsManifestNamespacedElement(child)) {
                        // someone else's extension?
                        continue;
                    }
                    String tag = child.getName();
                    if (tag.equals("filename")) {
                        filename = XFormParser.getXMLText(child, true);
                        if (filename != null && filename.length() == 0) {
                            filename = null;
                        }
                    } else if (tag.equals("hash")) {
                        hash = XFormParser.getXMLText(child, true);
                        if (hash != null && hash.length() == 0) {
                            hash = null;
                        }
                    } else if (tag.equals("downloadUrl")) {
                        downloadUrl = XFormParser.getXMLText(child, true);
                        if (downloadUrl != null && downloadUrl.length() == 0) {
                            downloadUrl = null;
                        }
                    }
                }

                // One incomplete entry rejects the whole manifest. The index i counts every child
                // node, whitespace included, so the first mediaFile after a leading text node is
                // reported as 1.
                if (filename == null || downloadUrl == null || hash == null) {
                    errMessage += lanterenXS.getInstance().getString(R.string.manifest_tag_error, Integer.toString(i));
                    Timber.log(Log.ERROR, new Exception(errMessage));
                    return errMessage;
                }
                files.add(new MediaFile(filename, hash, downloadUrl));
            }
        }

        Timber.log(Log.INFO, "Downloading " + files.size() + " media files.");
        if (files.size() > 0) {
            // The media folder is created only when there is at least one file to fetch.
            FileUtils.createFolder(mediaPath);

            int media = 0;
            // download media files
            // don't overwrite
            File mediaDir = new File(mediaPath);
            for (MediaFile toDownload : files) {
                // Checked before each file. The text "cancelled" becomes this form's error in the
                // results.
                if (isCancelled()) {
                    return "cancelled";
                }
                media++;
                // Adds a media counter to the form prefix, such as file 3 of 8.
                String msg = getFetchFormString(count, total) + lanterenXS.getInstance().getString(R.string.form_download_res, media, files.size());
                saveAndPublish(msg);
                try {
                    File mediaFile = new File(mediaDir, toDownload.filename);
                    // A filename such as "../x.png" resolves outside the media folder and is
                    // refused. The IOException is caught below and returned as this form's error.
                    if (!isInsideFolder(mediaDir, mediaFile)) {
                        throw new IOException("Media file outside of media folder: " + toDownload.filename);
                    }
                    if (mediaFile.exists()) {
                        // we may have it -- check hash (the manifest hash carries a 4 character prefix)...
                        String hash = FileUtils.getMd5Hash(mediaFile);
                        // The manifest hash carries a four-character prefix before the hex digest,
                        // as in the OpenRosa md5: form, so the first four characters are dropped
                        // before comparing. A hash shorter than four characters throws and is
                        // returned as the error.
                        if (hash.contentEquals(toDownload.hash.substring(4))) {
                            // same file -- no need to download it again
                            Timber.log(Log.INFO, "Skipping media file fetch -- file hashes identical: " + mediaFile.getAbsolutePath());
                            continue;
                        }
                        // A file whose content differs is deleted and then fetched again.
                        mediaFile.delete();
                    }
                    // try to download it...
                    downloadFile(mediaFile, toDownload.downloadUrl);
                } catch (Exception e) {
                    // The first failing file ends the loop. Files later in the manifest are left
                    // unfetched.
                    return e.getLocalizedMessage();
                }
            }
        }
        return null;
    }

    /**
     * Resolves both paths canonically, which removes .. segments and symbolic links, before a
     * prefix test.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            // The trailing separator keeps "/a/media2/x" from matching the folder "/a/media",
            // because the prefix becomes "/a/media/".
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private boolean isXformsManifestNamespacedElement(Element e) {
        return e.getNamespace().equalsIgnoreCase(NAMESPACE_OPENROSA_ORG_XFORMS_XFORMS_MANIFEST);
    }


    /**
     * Throws MalformedURLException for a string that cannot be parsed. The URL is converted to a
     * URI only later, in coupleWithStudy.
     */
    public void setCoupleURL(String coupleURL) throws MalformedURLException {
        this.coupleURL = new URL(coupleURL);
    }

    /**
     * Add listener.
     *
     * @param listener
     */
    public void addCoupledListener(CoupleListener listener) {
        // Uses the same monitor as the notification loops, so a change never overlaps an
        // iteration.
        synchronized (this) {
            mCoupleListenerList.add(listener);
        }
    }

    /**
     * Stops the worker at its next running check, aborts the shared HTTP access so a blocked
     * request returns, tells every listener onCanceled, and then cancels the AsyncTask, which
     * leads to onCancelled rather than onPostExecute.
     */
    public boolean cancelWithWeb(boolean mayInterruptIfRunning) {
        this.running = false;
        lanterenXS.getInstance().getHttpAccess().abort();

        synchronized (this) {
            // A copy is iterated so that listeners may unregister inside onCanceled.
            for (CoupleListener coupleListener : new ArrayList<>(mCoupleListenerList)) {
                coupleListener.onCanceled();
            }
        }
        return super.cancel(mayInterruptIfRunning);
    }

    /**
     * Remove Listener.
     *
     * @param listener
     */
    public void removeCoupleListener(CoupleListener listener) {
        synchronized (this) {
            mCoupleListenerList.remove(listener);
        }
    }

    private void setSyncIndicator(boolean operating) {
        if (!operating) {
            // false only cancels the notification. true builds and posts it.
            notificationManager.cancel(COUPLETASK_ID);
            return;
        }

        Intent intent = new Intent(context, HomeScreenActivity.class);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for the home screen and refreshes its extras
        // on each post.
        final PendingIntent pendingIntent = lanterenXS.getInstance().getPendingIntentToActivity(context, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Uses the channel id stored in the string resources. setOngoing keeps the notification
        // until setSyncIndicator(false) cancels it.
        Notification notification = new NotificationCompat.Builder(context, context.getString(
                R.string.overview_channel_id))
                .setContentTitle("StudyApp Syncing")
                .setContentText("Receiving new configuration...")
                .setContentIntent(pendingIntent)
                .setOngoing(true) // calling setOngoing(true) makes the notification unable to be swiped away
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setTicker(context.getString(R.string.study_update))
                .build();

        notificationManager.notify(COUPLETASK_ID, notification);
    }

    private void saveAndPublish(String progress) {
        // The message is stored before publishing so that getLastProgressUpdate always matches the
        // latest update.
        this.lastProgressString = progress;
        publishProgress(progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadService.UploadFinishEvent event) {
        // A null result counts as a total failure, reported with "All" in place of a count.
        HashMap<String, String> result = event.getResult();
        int failed = 0;

        if (result == null) {
            errorString = context.getString(R.string.last_expedita_data_failed, "All");
            uploadFinished = true;
            return;
        }

        // Each value starting with "Error" counts as a failure, and errorString keeps the last one
        // in iteration order. With 2 failures out of 3, the result is the formatted count line, a
        // newline, and that last error value.
        for (Map.Entry<String, String> entry : result.entrySet()) {
            if (entry.getValue().startsWith("Error")) {
                failed++;
                errorString = entry.getValue();
            }
        }
        if (failed > 0) {
            errorString = context.getString(R.string.last_expedita_data_failed, failed) + "\n" + errorString;
        }
        // Set last so that the worker, after seeing the volatile flag, reads the finished
        // errorString. When no value failed, errorString stays null and the worker goes on to
        // coupling.
        uploadFinished = true;
    }

    /** A failed upload ends the wait like a finished one that reported failures. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadService.UploadFailedEvent event) {
        // Treated the same as a null result: every entry is reported as failed.
        errorString = context.getString(R.string.last_expedita_data_failed, "All");
        uploadFinished = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadService.UploadProgressEvent event) {
        // Upload progress events reuse the task's progress channel, so listeners see upload counts
        // while the worker waits.
        this.saveAndPublish(context.getString(R.string.upload_progress, event.getCurrent(), event.getTotal()));
    }

    /**
     * Loads the study XML into the database through the helper. A failure is logged and rethrown
     * so that doInBackground returns its message.
     */
    public void parseStudy(String studyXmlPath) throws Exception {
        XML2DatabasePopulator xml2Sql = new XML2DatabasePopulator();

        try {
            xml2Sql.Populate(context, studyXmlPath, dbHelper);
        } catch (Exception e) {
            Timber.log(Log.ERROR, e, "Database could not be populated with XML");
            throw e;
        }
    }

    /**
     * Must be called before execute, because doInBackground reads it once before the coupling
     * step.
     */
    public void setRefresh(Boolean refresh) {
        this.refresh = refresh;
    }
}
