/*
 * Joins or refreshes a study in the background. It checks connectivity, syncs, starts
 * UploadService and waits until an upload-finish event sets uploadFinished. It then optionally
 * authenticates through OAuth2, downloads the study xml and loads it into the database, and
 * downloads every form with its manifest media before calling prepare. Each stage is announced
 * through saveAndPublish, and the volatile running flag, cleared by cancelWithWeb or onCancelled,
 * is checked between stages. Forms are registered with the collect forms provider and their
 * content URIs are written back onto the Form rows. Listeners receive coupleComplete with "" on
 * success or an error message.
 */
package com.lanteren.xs.android.core.tasks;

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

import androidx.core.app.h;

import c.a.a_2;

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

import org.a.b.b_2;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.c_2;
import org.greenrobot.eventbus.i;
import org.javarosa.xform.parse.XFormParser;
import org.raltalor.collect.android.logic.FormDetails;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.raltalor.collect.android.utilities.DocumentFetchResult;
import org.raltalor.collect.android.utilities.FileUtils;
import org.raltalor.collect.android.utilities.WebUtils;

/**
 * {@link AsyncTask} to handle the state transitions and side effects during
 * coupling (joining a new study)
 */
@SuppressLint("StringFormatMatches")
public class CoupleTask extends AsyncTask<Integer, String, String> {

    private final String TAG = getClass().getSimpleName();
    /**
     * Passed as the auth argument to every OpenRosa GET and manifest fetch; nothing in this class
     * assigns it, so it stays "".
     */
    private String mAuth = "";
    /**
     * When true, doInBackground skips coupleWithStudy and only downloads, parses and fetches forms
     * again.
     */
    private Boolean refresh = false;
    private Context context;
    /**
     * File read by parseStudy after the download stage; the path is computed once, when the task
     * object is created, from the application's root path.
     */
    private String studyXmlPath = lanterenXS.getInstance().getRootPath() + "/CurrentStudy.xml";
    private URL coupleURL;
    /**
     * Guarded by synchronized(this) in every add, remove and notify loop; being a HashSet, a
     * listener added twice is called back only once.
     */
    private Set<CoupleListener> mCoupleListenerList;
    private NotificationManager notificationManager;
    /**
     * The same id is used by notify and cancel, so setSyncIndicator(false) removes exactly the
     * notification posted by setSyncIndicator(true).
     */
    private final static int COUPLETASK_ID = 0;
    /**
     * Most recent progress text; stays null until the first saveAndPublish call.
     */
    private String lastProgressString;
    private StudyDatabaseHelper dbHelper = lanterenXS.getInstance().getDbHelper();
    /**
     * Written on the UI thread by cancelWithWeb and onCancelled and read by the background loop,
     * hence volatile.
     */
    private volatile boolean running = true;
    private c_2 mEventBus;
    /**
     * Set by the upload-finish handler and polled every 100 ms by doInBackground; errorString is
     * written before this flag, so the volatile write makes it visible to the polling thread.
     */
    private volatile boolean uploadFinished;
    /**
     * Stays null when every upload succeeded; a non-null value ends doInBackground before any
     * coupling.
     */
    private String errorString;

    /**
     * Compared ignoring case by isXformsManifestNamespacedElement against each manifest element
     * and child.
     */
    private static final String NAMESPACE_OPENROSA_ORG_XFORMS_XFORMS_MANIFEST = "http://openrosa.org/xforms/xformsManifest";


    /**
     * Constructor to initialize context and listeners
     *
     * @param context application context
     */
    public CoupleTask(Context context) {
        super();
        this.context = context;
        this.mCoupleListenerList = new HashSet<>();
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Cancels the current task and aborts the running http access
     */
    public boolean cancelWithWeb(boolean mayInterruptIfRunning) {
        // Cleared first so the upload wait loop and the checks between stages stop even before
        // AsyncTask's cancellation takes effect.
        running = false;
        // Aborts the shared HTTP access so that a request blocking the background thread returns
        // early.
        lanterenXS.getInstance().getHttpAccess().abort();

        // Notify all listeners about the cancellation
        synchronized (this) {
            // Iterates over a copy so a listener can remove itself inside onCanceled without
            // breaking the loop.
            for (CoupleListener l : new ArrayList<CoupleListener>(this.mCoupleListenerList)) {
                l.onCanceled();
            }
        }
        // After this, AsyncTask calls onCancelled instead of onPostExecute, so listeners receive
        // onCanceled but never coupleComplete for this run.
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the notification is visible during the
        // whole upload wait.
        this.setSyncIndicator(true);
        // The task is handed to mEventBus here, before doInBackground starts UploadService;
        // onCancelled and onPostExecute each call mEventBus.b with this.
        mEventBus = c_2.a();
        mEventBus.a(this);
    }

    @Override
    protected void onCancelled() {
        running = false;
        this.setSyncIndicator(false);
        // Stops UploadService as well, since cancellation may arrive while the upload is still
        // running.
        UploadService.stop(context);
        mEventBus.b(this);
    }

    @Override
    protected void onPostExecute(String resultString) {
        // Same cleanup as onCancelled, followed by delivery of the result; resultString is "" on
        // success.
        this.setSyncIndicator(false);
        UploadService.stop(context);
        mEventBus.b(this);
        synchronized (this) {
            // Copy of the set, so a listener may remove itself from inside coupleComplete.
            for (CoupleListener l : new ArrayList<CoupleListener>(this.mCoupleListenerList)) {
                l.coupleComplete(resultString);
            }
        }
    }

    /**
     * Sets the URL used for coupling
     *
     * @param coupleURL url to authenticate against
     * @throws MalformedURLException if the url is not valid
     */
    public void setCoupleURL(String coupleURL) throws MalformedURLException {
        // Must be set before execute whenever refresh is false, because coupleWithStudy calls
        // coupleURL.toURI(); a null URL fails there and the task ends with that exception's
        // message.
        this.coupleURL = new URL(coupleURL);
    }

    /**
     * @param refresh if true, coupling is skipped and only the study is loaded again
     */
    public void setRefresh(Boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Uploads the last results, then calls the respective oauth and download methods
     *
     * @param params the first value is passed on to coupling and study download
     */
    @Override
    protected String doInBackground(Integer... params) {

        // Returned as a normal result, so listeners get it through coupleComplete rather than
        // onCanceled.
        if (!WebUtil.isOnline(context, 0))
            return "No internet connection available.";

        try {

            lanterenXS.getInstance().sync();

            saveAndPublish("Uploading last results...");

            // Pending results are uploaded before coupling; the loop below has no time limit and
            // ends only on cancellation or when the finish event arrives.
            UploadService.start(context);

            while (running) {
                Thread.sleep(100);
                if (uploadFinished) {
                    // An upload error wins over coupling: the task returns the combined message
                    // built by the finish handler.
                    if(this.errorString != null){
                        // upload failed: stop without coupling
                        return this.errorString;
                    }
                    else{
                        break;
                    }
                }

            }

            // "" here is never reported as success, because running is only cleared on
            // cancellation, which routes the end of the task to onCancelled.
            if (!running) return "";

            if (!refresh) {
                saveAndPublish("Coupling with Study...");
                // execute must get at least one Integer; with none, params[0] throws and the catch
                // below returns that exception's message.
                coupleWithStudy(params[0]);
            }

            if (!running) return "";

            saveAndPublish("Downloading Sampling...");
            downloadStudy(params[0]);

            if (!running) return "";

            saveAndPublish("Reading Sampling...");
            parseStudy(studyXmlPath);

            if (!running) return "";

            saveAndPublish("Downloading Forms...");
            downloadForm();

            if (!running) return "";

            // Reached only after every stage succeeded and no cancellation was seen.
            lanterenXS.getInstance().prepare();

            return "";

        } catch (Throwable t) {
            // Any failure, runtime errors and InterruptedException included, becomes the result
            // string; a throwable without a message yields null for coupleComplete.
            a_2.a(6, t, "Exception during coupling", new Object[0]);
            return t.getMessage();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        synchronized (this) {
            for (CoupleListener l : this.mCoupleListenerList) {
                // Each saveAndPublish call passes exactly one string, so values[0] is the whole
                // update.
                l.progressUpdate(values[0]);
            }
        }
    }

    /**
     * @param l {@link CoupleListener} delegate to all the coupling callbacks
     */
    public void addCoupledListener(CoupleListener l) {
        // Locks the task itself, the same monitor used while listeners are notified, so
        // registration never overlaps a notification loop.
        synchronized (this) {
            this.mCoupleListenerList.add(l);
        }
    }

    /**
     * @param l {@link CoupleListener} delegate to all the coupling callbacks
     */
    public void removeCoupleListener(CoupleListener l) {
        synchronized (this) {
            this.mCoupleListenerList.remove(l);
        }
    }

    @i(a = ThreadMode.MAIN)
    public void onEventMainThread(UploadService.UploadFinishEvent uploadFinishEvent) {
        HashMap<String, String> result = uploadFinishEvent.getResult();
        // A missing result map counts as a total failure and is reported with the "All" argument.
        if(result==null){
            errorString = context.getString(R.string.upload_some_failed, "All");
            uploadFinished = true;
            return;
        }
        int countErrors = 0;
        // Only values beginning with "Error" count. Example: {a:"ok", b:"Error x", c:"Error y"}
        // gives countErrors 2, and errorString becomes the upload_some_failed text for 2, a
        // newline and whichever error the HashMap iteration visited last.
        for(Map.Entry<String, String> entry : result.entrySet()){
            if(entry.getValue().startsWith("Error")){
                countErrors++;
                errorString = entry.getValue();
            }
        }
        if(countErrors>0){
            errorString = context.getString(R.string.upload_some_failed, countErrors)+"\n"+errorString;
        }
        uploadFinished = true;
    }

    @i(a = ThreadMode.MAIN)
    public void onEventMainThread(UploadService.UploadProgressEvent uploadProgressEvent) {
        int current = uploadProgressEvent.getCurrent();
        int total = uploadProgressEvent.getTotal();
        // Upload progress is passed to listeners as ordinary progress text, filled from the
        // current and total counts.
        saveAndPublish(context.getString(R.string.sending_items, current, total));
    }

    /**
     * Authenticates the device via oauth with the couple url, stores the
     * resulting proband info and couples with the study
     *
     * @param params integer parameter from the task (not used)
     */
    private void coupleWithStudy(Integer params) throws OAuth2.OAuthFailedException, IOException, URISyntaxException {
        String deviceId = lanterenXS.getInstance().getDeviceID();
        // Failures of the token request propagate to doInBackground's catch and end the task with
        // their message.
        OAuth2.TokenEndpointResponse response = OAuth2.getAuthToken(lanterenXS.getInstance().getHttpAccess(), coupleURL.toURI(),
                "YOUR_OAUTH_CLIENT_ID", "YOUR_OAUTH_CLIENT_SECRET", deviceId);


        RestClient.ProbandInfo probandInfo = new RestClient.ProbandInfo(response.authToken, response.refreshToken, response.instanceUrl, response.studyId, response.probandId);
        // The proband info is stored before couple() runs.
        lanterenXS.getInstance().setProbandInfo(probandInfo);

        lanterenXS.getInstance().couple();
    }

    /**
     * Downloads the study configuration
     *
     * @param params integer parameter from the task (not used)
     * @throws Exception
     */
    private void downloadStudy(Integer params) throws Exception {
        {
            // The Integer parameter is ignored; any failure propagates to doInBackground.
            WebUtil.downloadStudy();
        }
    }

    /**
     * Populates the database with the study xml config
     *
     * @param studyXmlPath path of the study xml file
     * @throws Exception if the database could not be populated
     */
    public void parseStudy(String studyXmlPath) throws Exception {
        XML2DatabasePopulator pop = new XML2DatabasePopulator();

        try {
            pop.Populate(context, studyXmlPath, dbHelper);
        } catch (Exception e) {
            // Rethrown after logging so that doInBackground ends with this exception's message.
            a_2.a(6, e, "Database could not be populated with XML", new Object[0]);
            throw e;
        }
    }

    @SuppressLint("UseSparseArrays")
    @TargetApi(11)
    public void downloadForm() throws Exception {

        // Download the forms and store them into the appropriate location.
        ArrayList<FormDetails> detailsList = new ArrayList<FormDetails>();
        // Maps each Form row's id to the formID found in its properties, so the per-formID results
        // can be matched back to rows.
        HashMap<Object, String> detailsDict = new HashMap<Object, String>();
        List<Form> forms = dbHelper.getFormDao().queryForAll();
        for (Form form : forms) {
            HashMap<String, String> formDict = FormProperty.toHashMap(form.getProperties(dbHelper));
            // The property keys name, downloadUrl, manifestUrl and formID feed FormDetails; a
            // missing key gives a null field.
            detailsList.add(new FormDetails(formDict.get("name"),
                    formDict.get("downloadUrl"),
                    formDict.get("manifestUrl"),
                    formDict.get("formID")));
            detailsDict.put(form.id, formDict.get("formID"));
        }

        // Every form is attempted before any result is checked, so one failure still lets the
        // others download first.
        HashMap<String, String> results = downloadForms(detailsList);

        for (Form form : forms) {
            String id = detailsDict.get(form.id);
            String errormsg = results.get(id);

            // Any result other than the localized success string aborts with a generic message;
            // the detailed text in results is not passed on.
            if (!errormsg.equals(lanterenXS.getInstance().getString(R.string.success)))
                throw new Exception("Error during form Download");

            String[] columnsPropertyValue = {"_id", "jrFormId"};

            // Looks up the provider row registered by downloadForms under this formID; moveToLast
            // picks the last row when several match.
            String selectionPropertyValue = "jrFormId=?";
            String[] selectionArgsPropertyValue = {id};
            Cursor cursor = lanterenXS.getInstance().getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, columnsPropertyValue, selectionPropertyValue,
                    selectionArgsPropertyValue, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToLast();
                    // Stores the provider content URI with the row's _id appended, e.g.
                    // CONTENT_URI/5, on the Form and persists it.
                    form.uri = Uri.withAppendedPath(FormsProviderAPI.FormsColumns.CONTENT_URI, cursor.getString(cursor.getColumnIndex("_id"))).toString();
                    dbHelper.getFormDao().update(form);
                    cursor.close();
                } else {
                    cursor.close();
                    // No registered row means registration failed, so coupling aborts.
                    throw new Exception("Error during form Download");
                }
            } else a_2.a(6, new NullPointerException("Cursor is null!"));
        }


    }

    private void setSyncIndicator(boolean indicate) {
        // Passing false only removes the notification posted under COUPLETASK_ID.
        if (!indicate) {
            // don't show anything
            this.notificationManager.cancel(COUPLETASK_ID);
            return;
        }

        // This is what should happen when we touch the notification.
        Intent notifyIntent = new Intent(context, HomeScreenActivity.class);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras, so
        // a tap opens HomeScreenActivity.
        PendingIntent contentIntent = lanterenXS.getInstance().getPendingIntentToActivity(
                context, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create the notification
        Notification notification = new h.c_2(context,
                context.getString(R.string.notification_channel_only_display))
                .a("lanterenXS Syncing")
                .b("Receiving new configuration...")
                .a(contentIntent)
                .a(true)
                .a(android.R.drawable.stat_notify_sync)
                .b();

        // Attach and show the notification
        this.notificationManager.notify(COUPLETASK_ID, notification);
    }

    /**
     * One mediaFile entry of a manifest; the parser only builds one when filename, hash and
     * downloadUrl are all non-empty.
     */
    private static class MediaFile {
        final String hash;
        final String downloadUrl;
        final String filename;

        /**
         * Argument order is filename, hash, url, which differs from the field order, so callers
         * must follow it.
         */
        MediaFile(String filename, String hash, String downloadUrl) {
            this.filename = filename;
            this.hash = hash;
            this.downloadUrl = downloadUrl;
        }
    }

    /**
     * count is 1-based, so the first form reads as 1 of total.
     */
    private String getFetchFormString(int count, int total) {
        return lanterenXS.getInstance().getString(R.string.couple_fetching_form, count, total);
    }

    /**
     * Downloads the xforms, registers them with the collect forms provider
     * and fetches their media files
     *
     * @param forms the first list holds the details of the forms to download
     * @return result message per formID
     */
    private HashMap<String, String> downloadForms(ArrayList<FormDetails>... forms) {
        // Only the first list is used; callers pass exactly one.
        ArrayList<FormDetails> toDownload = forms[0];
        int total = toDownload.size();
        // Incremented after every form whatever its outcome, so progress advances even past
        // failures.
        int count = 1;

        HashMap<String, String> result = new HashMap<String, String>();
        for (FormDetails fd : toDownload) {

            // publish current progress
            this.saveAndPublish(getFetchFormString(count, total));

            File file = null;
            String message = "";
            try {

                // get the xml file
                // if we've downloaded a duplicate, this gives us the file
                file = downloadXform(fd.formName, fd.downloadUrl);

                // Registers the file with the forms provider unless a row with the same path
                // exists. Because downloadXform may return an already-registered file, the else
                // branch reuses that row's URI.
                Cursor c = null;
                Uri itemUri = null;
                try {
                    String[] columnsFormPath = {"_id", "formFilePath"};
                    String selectionType = "formFilePath=?";
                    String[] selectionTypeArgs = {file.getAbsolutePath()};
                    c = lanterenXS.getInstance().getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, columnsFormPath, selectionType, selectionTypeArgs, null);
                    if (c != null) {
                        if (!(c.getCount() > 0)) {
                            ContentValues v = new ContentValues();
                            v.put("formFilePath", file.getAbsolutePath());
                            // The xform's header is parsed, and its title, versions, form id,
                            // submission URI and public key fill the new provider row.
                            HashMap<String, String> formInfo = FileUtils.parseXML(file);
                            v.put("displayName", formInfo.get(FileUtils.TITLE));
                            v.put("modelVersion", formInfo.get(FileUtils.MODEL));
                            v.put("uiVersion", formInfo.get(FileUtils.UI));
                            v.put("jrFormId", formInfo.get(FileUtils.FORMID));
                            v.put("submissionUri", formInfo.get(FileUtils.SUBMISSIONURI));
                            v.put("base64RsaPublicKey", formInfo.get(FileUtils.BASE64_RSA_PUBLIC_KEY));
                            itemUri = lanterenXS.getInstance().getContentResolver().insert(FormsProviderAPI.FormsColumns.CONTENT_URI, v);
                        } else {
                            c.moveToFirst();
                            itemUri = Uri.withAppendedPath(FormsProviderAPI.FormsColumns.CONTENT_URI, c.getString(c.getColumnIndex("_id")));
                        }
                    } else a_2.a(6, new NullPointerException("Cursor is null!"));
                } finally {
                    if (c != null) c.close();
                }

                Cursor formCursor = null;
                String mediaPath = null;
                if (fd.manifestUrl != null) {
                    try {
                        // Reads formMediaPath of the registered row and uses it as the media
                        // directory for this form.
                        formCursor = lanterenXS.getInstance().getContentResolver().query(itemUri, null, null, null, null);
                        if (formCursor != null) {
                            if (formCursor.getCount() > 0) {
                                formCursor.moveToFirst();
                                mediaPath = formCursor.getString(formCursor.getColumnIndex("formMediaPath"));
                            }
                        } else a_2.a(6, new NullPointerException("Cursor is null!"));
                    } finally {
                        if (formCursor != null) {
                            formCursor.close();
                        }
                    }

                    if (mediaPath != null) {
                        // download media files into mediaDir
                        String mediaError = downloadManifestAndMediaFiles(mediaPath, fd, count, toDownload.size());
                        if (mediaError != null) {
                            // Any media error makes the form's result differ from success, which
                            // makes downloadForm throw.
                            message += mediaError;
                        }
                    }
                } else if (!TestUtil.isRunningTest()) {
                    // manifestUrl == null: only logged
                    Exception e = new Exception("No Manifest for: " + fd.formID);
                    a_2.a(6, e);
                }
            } catch (SocketTimeoutException e) {
                message += e.getMessage();
                a_2.a(6, e);
            } catch (Exception e) {
                // record the cause of any other failure
                a_2.a(6, e);
                // Prefers the cause's message when the exception wraps another.
                if (e.getCause() != null)
                    message += e.getCause().getMessage();
                else
                    message += e.getMessage();
            }

            ++count;
            // An empty message means success and is replaced by the exact localized string that
            // downloadForm compares against.
            if (message.equalsIgnoreCase("")) {
                message = lanterenXS.getInstance().getString(R.string.success);
            }
            // Results are keyed by formID, so two forms with the same formID share one entry and
            // the later one wins.
            result.put(fd.formID, message);
        }
        return result;
    }

    /**
     * Copies or downloads an individual xform into the forms path. If a form
     * with the same md5 hash is already registered, its file is returned instead.
     *
     * @param formName    name of the form, used for the file name
     * @param downloadUrl url from the xformslist or a local path under /mnt/
     * @return File pointed to the file on the android
     * @throws Exception
     */
    private File downloadXform(String formName, String downloadUrl) throws Exception {

        // remove punctuation and whitespace from the form name
        String formNameSafe = formName.replaceAll("[^\\p{L}\\p{Digit}]", " ").replaceAll(
                "\\p{javaWhitespace}+", " ").trim();

        // Picks the first free file name. Example: "My form: v1!" is cleaned to "My form v1"; if
        // My form v1.xml and My form v1_2.xml exist, the result is My form v1_3.xml.
        File f = new File(lanterenXS.getInstance().getFormsPath() + File.separator + formNameSafe + ".xml");
        int i = 2;
        while (f.exists()) {
            f = new File(lanterenXS.getInstance().getFormsPath() + File.separator + formNameSafe + "_" + i++ + ".xml");
        }

        // Paths beginning with /mnt/ are copied from local storage; anything else is fetched over
        // HTTP.
        if (downloadUrl.startsWith("/mnt/")) {
            FileUtil.copyfile(downloadUrl, f.getAbsolutePath());
        } else {
            downloadFile(f, downloadUrl);
        }

        // The new file is not yet registered, so a row with the same md5 belongs to an earlier
        // form. The new copy is then deleted and the registered file is returned, letting
        // downloadForms find the existing row by path.
        String[] columnsFormPath = {"formFilePath"};
        String selectionFormPath = "md5Hash=?";
        String[] selectionFormPathArgs = {FileUtils.getMd5Hash(f)};

        Cursor c = null;
        try {
            c = lanterenXS.getInstance().getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, columnsFormPath, selectionFormPath, selectionFormPathArgs, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    f.delete();
                    f = new File(c.getString(c.getColumnIndex("formFilePath")));
                }
            } else a_2.a(6, new NullPointerException("Cursor is null!"));

        } finally {
            if (c != null) c.close();
        }

        return f;
    }

    /**
     * Downloads a file through http and places it into the specified location
     *
     * @param f           file pointing to a (non-relative) path on the handheld
     * @param downloadUrl any http or https url string
     * @throws Exception
     */
    private void downloadFile(File f, String downloadUrl) throws Exception {
        URI uri;
        try {
            // Converting to URL and then URI rejects malformed input before any request; both
            // errors are logged and rethrown.
            URL u = new URL(downloadUrl);
            uri = u.toURI();
        } catch (MalformedURLException e) {
            a_2.a(6, e);
            throw e;
        } catch (URISyntaxException e) {
            a_2.a(6, e);
            throw e;
        }

        boolean success = false;
        int attempts = 1;
        // At most two attempts. The first check sees 1<=2 and sets attempts to 2, the second sees
        // 2<=2 and sets it to 3, and the third check fails at 3.
        while (!success && attempts++ <= 2) {
            HttpContext localContext = lanterenXS.getInstance().getHttpContext();
            // A fresh client and request are built for each attempt.
            HttpClient httpclient = WebUtils.createHttpClient(30000);
            HttpGet req = WebUtils.createOpenRosaHttpGet(uri, mAuth);

            try {
                HttpResponse response = httpclient.execute(req, localContext);
                int statusCode = response.getStatusLine().getStatusCode();

                // A non-200 status throws inside the try, so the catch below also retries it once.
                if (statusCode != 200) {
                    WebUtils.discardEntityBytes(response);
                    String error = lanterenXS.getInstance().getString(R.string.file_fetch_failed, downloadUrl, response
                            .getStatusLine().getReasonPhrase(), statusCode);
                    a_2.a(6, error, new Object[0]);
                    throw new Exception(error);
                }

                // write connection to file
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = response.getEntity().getContent();
                    // FileOutputStream truncates f, so a retry overwrites whatever a failed
                    // attempt wrote.
                    os = new FileOutputStream(f);
                    byte buf[] = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1.
                    while ((len = is.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    os.flush();
                    // Set only after the whole body was written and flushed; a later failure to
                    // close does not undo it.
                    success = true;
                } finally {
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
                            // Stops when skip returns less than the requested 1024 bytes.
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

            } catch (Exception e) {
                a_2.a(6, e);
                // give up after the last attempt
                if (attempts > 2) {
                    throw e;
                }
            }
        }
    }

    public String getLastProgressUpdate() {
        // Returns null before the first progress update; otherwise the text most recently passed
        // to saveAndPublish.
        return lastProgressString;
    }

    /**
     * Downloads an xml manifest and its respective media set
     *
     * @param mediaDir which specifies the folder to save the media files into
     * @param fd       for formDetails of the current download
     * @param count    which represents the current download
     * @param total    which specifies the last download
     * @return an error message, or null on success
     */
    private String downloadManifestAndMediaFiles(String mediaDir, FormDetails fd, int count, int total) {
        if (fd.manifestUrl == null) {
            // No manifest counts as success and downloads nothing.
            return null;
        }

        saveAndPublish(getFetchFormString(count, total) + lanterenXS.getInstance().getString(R.string.couple_fetching_manifest));

        List<MediaFile> files = new ArrayList<MediaFile>();
        HttpContext localContext = lanterenXS.getInstance().getHttpContext();
        HttpClient httpclient = WebUtils.createHttpClient(30000);
        // A transport or parse error from fetching the manifest is returned unchanged as the
        // form's error.
        DocumentFetchResult result = WebUtils.getXmlDocument(fd.manifestUrl,
                localContext, httpclient, mAuth);

        if (result.errorMessage != null) {
            return result.errorMessage;
        } else {
            // The prefix names the manifest URL; each failed check appends its specific reason
            // before returning.
            String errMessage = lanterenXS.getInstance().getString(R.string.access_error, fd.manifestUrl);
            if (!result.isOpenRosaResponse) {
                errMessage += lanterenXS.getInstance().getString(R.string.manifest_server_error);
                a_2.a(6, new Exception(errMessage));
                return errMessage;
            }

            // Attempt OpenRosa 1.0 parsing
            b_2 manifestElement = result.doc.a();
            // Rejects the document unless manifestElement.c() equals "manifest".
            if (!manifestElement.c().equals("manifest")) {
                errMessage += lanterenXS.getInstance().getString(R.string.root_element_error, manifestElement.c());
                a_2.a(6, new Exception(errMessage));
                return errMessage;
            }
            String namespace = manifestElement.d();
            if (!isXformsManifestNamespacedElement(manifestElement)) {
                errMessage += lanterenXS.getInstance().getString(R.string.root_namespace_error, namespace);
                a_2.a(6, new Exception(errMessage));
                return errMessage;
            }
            int nElements = manifestElement.g();
            // Children failing the node-type or namespace check are skipped rather than treated as
            // errors.
            for (int i = 0; i < nElements; ++i) {
                // 2 is the element node type
                if (manifestElement.j(i) != 2) {
                    // e.g., whitespace (text)
                    continue;
                }
                b_2 mediaFileElement = manifestElement.h(i);
                if (!isXformsManifestNamespacedElement(mediaFileElement)) {
                    // someone else's extension?
                    continue;
                }
                String name = mediaFileElement.c();
                // "mediaFile" matches in any case, while the names of its children must match
                // exactly.
                if (name.equalsIgnoreCase("mediaFile")) {
                    String filename = null;
                    String hash = null;
                    String downloadUrl = null;
                    // don't process descriptionUrl
                    int childCount = mediaFileElement.g();
                    for (int j = 0; j < childCount; ++j) {
                        if (mediaFileElement.j(j) != 2) {
                            // e.g., whitespace (text)
                            continue;
                        }
                        b_2 child = mediaFileElement.h(j);
                        if (!isXformsManifestNamespacedElement(child)) {
                            // someone else's extension?
                            continue;
                        }
                        String qualifiedName = child.c();
                        if (qualifiedName.equals("filename")) {
                            filename = XFormParser.getXMLText(child, true);
                            // Empty text counts as missing, the same as an absent child.
                            if (filename != null && filename.length() == 0) {
                                filename = null;
                            }
                        } else if (qualifiedName.equals("hash")) {
                            hash = XFormParser.getXMLText(child, true);
                            if (hash != null && hash.length() == 0) {
                                hash = null;
                            }
                        } else if (qualifiedName.equals("downloadUrl")) {
                            downloadUrl = XFormParser.getXMLText(child, true);
                            if (downloadUrl != null && downloadUrl.length() == 0) {
                                downloadUrl = null;
                            }
                        }
                    }
                    // One incomplete entry fails the whole manifest; i is the position among all
                    // child nodes, text nodes included, not the count of mediaFile entries.
                    if (filename == null || downloadUrl == null || hash == null) {
                        errMessage += lanterenXS.getInstance().getString(R.string.manifest_tag_error, Integer.toString(i));
                        a_2.a(6, new Exception(errMessage));
                        return errMessage;
                    }
                    files.add(new MediaFile(filename, hash, downloadUrl));
                }
            }
        }

        a_2.a(4, "Downloading " + files.size() + " media files.", new Object[0]);
        if (files.size() > 0) {
            // The media folder is created only when at least one file is listed.
            FileUtils.createFolder(mediaDir);
            File mediaFolder = new File(mediaDir);
            int i = 0;
            for (MediaFile toDownload : files) {
                // Checked before each file; "cancelled" becomes the form's message and so counts
                // as a failure.
                if (isCancelled()) {
                    return "cancelled";
                }
                ++i;
                saveAndPublish(getFetchFormString(count, total) + lanterenXS.getInstance().getString(
                        R.string.couple_fetching_manifest_file, i, files.size()));
                File mediaFile;
                try {
                    mediaFile = new File(mediaFolder, toDownload.filename);
                    // The canonical-path check stops names such as "../x" from writing outside the
                    // media folder.
                    if (!isInsideFolder(mediaFolder, mediaFile)) {
                        throw new IOException("Invalid media file name: " + toDownload.filename);
                    }
                    boolean shouldDownload = !mediaFile.exists();
                    if (!shouldDownload) {
                        String currentFileHash = FileUtils.getMd5Hash(mediaFile);
                        // Only the characters after the first four are compared, e.g. "md5:9f3a"
                        // gives "9f3a"; the comparison is case-sensitive.
                        String downloadFileHash = toDownload.hash.substring(4); // strip the 'md5:' prefix
                        shouldDownload = !currentFileHash.contentEquals(downloadFileHash);
                        if (shouldDownload) {
                            // if the file already exists but has a different hash, clear it
                            mediaFile.delete();
                        }
                    }
                    if (shouldDownload) {
                        downloadFile(mediaFile, toDownload.downloadUrl);
                    } else {
                        a_2.a(4, "Skipping media file fetch -- file hashes identical: " + mediaFile.getAbsolutePath(), new Object[0]);
                    }
                } catch (Exception e) {
                    // The first failing file stops the remaining downloads for this form.
                    return e.getLocalizedMessage();
                }
            }
        }
        return null;
    }

    /**
     * Must match http://openrosa.org/xforms/xformsManifest
     *
     * @param element xml node which might have the manifest namespace
     * @return whether the element is in the manifest namespace
     */
    private boolean isXformsManifestNamespacedElement(b_2 element) {
        // Compares element.d() ignoring case, so a namespace spelled in a different case still
        // matches.
        String ns = element.d();
        return ns.equalsIgnoreCase(NAMESPACE_OPENROSA_ORG_XFORMS_XFORMS_MANIFEST);
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links before comparison.
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending a separator blocks prefix siblings. Example: for base /data/media, the target
        // /data/media2/x is rejected because it does not start with "/data/media/".
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void saveAndPublish(String newString) {
        // Stored before publishing, so getLastProgressUpdate matches what listeners were last
        // sent.
        this.lastProgressString = newString;
        this.publishProgress(this.lastProgressString);
    }


}
