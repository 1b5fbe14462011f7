/*
 * Drives a form-filling screen. onCreate resolves the form, and an optional existing instance,
 * from the intent's content URI and loads it on a background FormLoaderTask. loadingComplete then
 * hands the resulting controller to FormEntryService and shows the first screen. Buttons, the back
 * key, horizontal flings and advance callbacks all go through showNextView or showPreviousView:
 * these save the current screen's answers into the controller, move its event cursor, and call
 * createView, which builds or reuses an ODKView and passes it through onInitialized to showView
 * for animated display. Reaching the end of the form starts saveDataToDisk, whose SaveToDiskTask
 * reports back through savingComplete. When the intent's "save" extra is true, a flow node reached
 * through the host application is told about user interaction, completion and timeout pausing.
 */
package org.raltalor.collect.android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.databinding.FormEntryBinding;
import com.lanteren.xs.android.core.forms.QuestionWidget;
import com.lanteren.xs.android.core.sampling.screen.ActiveScreens;
import com.lanteren.xs.android.core.services.formentry.FormEntryService;
import com.lanteren.xs.android.core.services.formentry.IFormEntryBinder;
import com.lanteren.xs.android.core.ui.CircleIndicator;
import com.lanteren.xs.android.core.utils.AndroidBug5497Workaround;
import com.lanteren.xs.android.stdlib.itemformats.IPausable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryController;
import org.javarosa.form.api.FormEntryPrompt;
import org.javarosa.model.xform.XFormsModule;
import org.raltalor.collect.android.listeners.AdvanceToNextListener;
import org.raltalor.collect.android.listeners.FormLoaderListener;
import org.raltalor.collect.android.listeners.FormSavedListener;
import org.raltalor.collect.android.listeners.OnInitializedListener;
import org.raltalor.collect.android.logic.IFormController;
import org.raltalor.collect.android.logic.PropertyManager;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.raltalor.collect.android.provider.InstanceProviderAPI;
import org.raltalor.collect.android.tasks.ComplexWidgetInitializationTask;
import org.raltalor.collect.android.tasks.FormLoaderTask;
import org.raltalor.collect.android.tasks.SaveToDiskTask;
import org.raltalor.collect.android.utilities.FileUtils;
import org.raltalor.collect.android.views.ODKView;

import timber.log.Timber;

/**
 * FormEntryActivity is responsible for displaying questions, animating
 * transitions between
 * questions, and allowing the user to enter data.
 */
public class FormEntryActivity extends AppCompatActivity
        implements Animation.AnimationListener, FormLoaderListener, FormSavedListener,
        AdvanceToNextListener, GestureDetector.OnGestureListener, OnInitializedListener, ServiceConnection {

    // Request codes for returning data from specified intent.
    public static final int IMAGE_CAPTURE = 1;
    public static final int BARCODE_CAPTURE = 2;
    public static final int AUDIO_CAPTURE = 3;
    public static final int VIDEO_CAPTURE = 4;
    public static final int LOCATION_CAPTURE = 5;
    public static final int HIERARCHY_ACTIVITY = 6;
    /**
     * Besides real chooser results, the PickVisualMedia launcher registered in onCreate reports
     * its picks under this code, so they take the same path as the other choosers.
     */
    public static final int IMAGE_CHOOSER = 7;
    public static final int AUDIO_CHOOSER = 8;
    public static final int VIDEO_CHOOSER = 9;
    /**
     * This is the only request code whose cancellation still writes an answer: onActivityResult
     * stores CANCELED_JSON under the "value" extra into the current view.
     */
    public static final int EXTERNAL_CAPTURE = 10;
    public static final int VIDEO_PLAYER = 11;
    /**
     * A result for this code only rebuilds the current screen; no answer is written.
     */
    public static final int PERMISSION_REQUEST = 12;

    // Custom cancellation message
    public static final String CANCELED_JSON = "{\"canceled\": true}";
    /**
     * Extra key read from a LOCATION_CAPTURE result; its string goes to the view's setBinaryData.
     */
    public static final String LOCATION_RESULT = "LOCATION_RESULT";
    // Saved-state key marking whether a new form has to be loaded
    private static final String NEWFORM = "newform";
    /**
     * Saved-state key for mFormPath, restored in onCreate.
     */
    public static final String KEY_FORMPATH = "formpath";
    /**
     * Saved-state key for mErrorMessage; when it is restored non-null, onCreate shows the error
     * dialog and skips loading entirely.
     */
    public static final String KEY_ERROR = "error";
    /**
     * Passed as evaluateConstraints when the end of the form is reached, so the final save checks
     * constraints; onDestroy also reuses it and its negation as AsyncTask.cancel arguments.
     */
    private final static boolean EXIT = true;
    /**
     * Flags for saveAnswersForCurrentScreen and saveDataToDisk: with evaluation a failed
     * constraint blocks the move; without it answers are stored unchecked.
     */
    private static final boolean EVALUATE_CONSTRAINTS = true;
    private static final boolean DO_NOT_EVALUATE_CONSTRAINTS = false;
    /**
     * Registered in onCreate, as registerForActivityResult has to happen before the activity is
     * started.
     */
    public ActivityResultLauncher pickMediaRequester;
    /**
     * Runtime simple class name, added to ActiveScreens in onResume and removed in onPause.
     */
    private final String TAG = getClass().getSimpleName();
    // Paths containing form and instances
    private String mFormPath;
    /**
     * Null means a blank form; loadingComplete then derives a new instance path from mFormPath and
     * the current time.
     */
    private String mInstancePath;
    // Animations for view transitions
    private Animation mInAnimation;
    private Animation mOutAnimation;
    // Current content view
    View mCurrentView;
    // Overall root layout for form elements on one page
    RelativeLayout mRelativeLayout;
    /**
     * Read from the intent's "allowBack" extra; it gates the back key and the reappearance of the
     * back button in createView.
     */
    private boolean allowBack = true;
    /**
     * Holds the single dialog currently owned by the screen, so onPause can dismiss it and
     * onResume can show it again.
     */
    private AlertDialog mAlertDialog;
    /**
     * Null until loadingComplete; the navigation methods return early while it is null.
     */
    private IFormController mFormController;
    /**
     * Once set by createErrorDialog it is written to the saved state, so a recreated activity
     * shows the error instead of loading.
     */
    private String mErrorMessage;
    // Holds the current task that is loading a form
    private FormLoaderTask mFormLoaderTask;
    // Holds the current task that is saving a form
    private SaveToDiskTask mSaveToDiskTask;
    /**
     * Set in onServiceConnected and cleared on disconnect; when non-null, loadingComplete hands
     * the controller over directly instead of binding again.
     */
    private IFormEntryBinder currentBinder;
    // Set once loadingComplete has bound the service; onDestroy unbinds it then.
    private boolean serviceBound;
    ScrollView mScrollView;
    ImageButton backButton;
    ImageButton forwardButton;
    CircleIndicator circleIndicator;
    LinearLayout progress;
    FloatingActionButton scrollIndicatorFAB;
    /**
     * Read from the "showPageIndicator" extra; loadingComplete shows the circle indicator only
     * when this is true and the form has no visibility rules.
     */
    private boolean showPageIndicator = false;

    /**
     * Decides whether the shown view can be reused for the given prompts. It returns false for a
     * null view, a non-ODKView, or a different prompt count (3 prompts against 2 fails before the
     * loop). Otherwise it compares the questions pairwise in order with equals, and any single
     * mismatch makes the result false.
     */
    private boolean isEqualView(FormEntryPrompt[] f, View v) {
        if(v == null){
            return false;
        }
        if(!(v instanceof ODKView)){
            return false;
        }
        ODKView view = (ODKView) v;

        boolean isEqual = true;
        if(f.length != view.getQuestionPrompts().length){
            return false;
        }
        for(int i=0; i<view.getQuestionPrompts().length; i++){
            isEqual = isEqual & (f[i].getQuestion().equals(view.getQuestionPrompts()[i].getQuestion()));
        }
        return isEqual;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the window and action bar, installs JavaRosa support, then either restores an
        // error, adopts a retained task, or starts loading. Intent-driven settings are applied
        // last.
        super.onCreate(savedInstanceState);

        // register service to keep GUI-objects
        startService(new Intent(this, FormEntryService.class));

        // media picker results are delivered through onActivityResult
        pickMediaRequester = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                result -> {
                    Uri uri = result;
                    onActivityResult(IMAGE_CHOOSER, uri != null ? RESULT_OK : RESULT_CANCELED, uri != null ? new Intent().setData(uri) : null);
                });

        // Window flags come from the host application, and the screen is kept on while a form is
        // being filled.
        host().setWindowFlags(getWindow());
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        FormEntryBinding binding = FormEntryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // initialize action bar elements
        View mActionBar = getLayoutInflater().inflate(2131492892,
                null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(mActionBar);
        // The parent exists only after setCustomView has run, so these steps must stay in this
        // order; zero insets and padding let the custom view fill the toolbar.
        Toolbar parent = (Toolbar) mActionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);
        // onNavButtonClick compares clicked view ids against the same two ids used here for the
        // back and forward buttons.
        backButton = mActionBar.findViewById(2131296391);
        forwardButton = mActionBar.findViewById(2131296668);
        circleIndicator = mActionBar.findViewById(2131296765);

        mRelativeLayout = binding.rl;

        scrollIndicatorFAB = binding.scrollIndicatorGroup;
        mScrollView = binding.formScrollview;

        progress = binding.formEntryProgress;

        // hide the scroll indicator while the progress bar is shown
        progress.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (progress.getVisibility() == View.VISIBLE) {
                scrollIndicatorFAB.setVisibility(View.GONE);
            }
        });

        // The keyboard-resize workaround is applied only when the host reports kiosk mode.
        if (host().isKioskMode()) {
            AndroidBug5497Workaround.assistActivity(this);
        }

        mAlertDialog = null;
        mCurrentView = null;
        mInAnimation = null;
        mOutAnimation = null;

        // Load JavaRosa modules. needed to restore forms.
        new XFormsModule().registerModule();

        // needed to override rms property manager
        org.javarosa.core.services.PropertyManager.setPropertyManager(new PropertyManager(getApplicationContext(), getIntent()));

        // Stays true unless the saved state carries NEWFORM, which onSaveInstanceState writes as
        // false every time.
        boolean newForm = true;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_FORMPATH)) {
                mFormPath = savedInstanceState.getString(KEY_FORMPATH);
            }
            if (savedInstanceState.containsKey(NEWFORM)) {
                newForm = savedInstanceState.getBoolean(NEWFORM, true);
            }
            if (savedInstanceState.containsKey(KEY_ERROR)) {
                mErrorMessage = savedInstanceState.getString(KEY_ERROR);
            }
        }

        // If mErrorMessage was initialized, then there is an error and we cannot
        // continue to load
        // the form
        if (mErrorMessage != null) {
            // create error dialog
            createErrorDialog(mErrorMessage);
            return;
        }

        // Check to see if this is a screen flip or a new form load
        Object data = getLastNonConfigurationInstance();
        if (data instanceof FormLoaderTask) {
            mFormLoaderTask = (FormLoaderTask) data;
        } else if (data instanceof SaveToDiskTask) {
            mSaveToDiskTask = (SaveToDiskTask) data;
        } else if (data == null) {
            // When the state is not new and a controller is present, the current screen is rebuilt
            // and the rest of setup is skipped.
            if (!newForm) {
                if (mFormController != null) {
                    refreshCurrentView();
                    return;
                }
            }
            // Otherwise state is cleared and loading starts. A true result means the activity is
            // finishing or showing an error, so the remaining setup is skipped.
            mFormController = null;
            mInstancePath = null;
            if (loadForm())
                return;
        }
        allowBack = getIntent().getBooleanExtra("allowBack", true);
        showPageIndicator = getIntent().getBooleanExtra("showPageIndicator", false);

        final String orientation = getIntent().getStringExtra("orientation");
        // A null or "Free" value leaves the orientation unspecified, and "Portrait" or "Landscape"
        // fix it. Any other string keeps the currently requested orientation.
        if (orientation == null || orientation.equals("Free")) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            int defaultOrientation = getRequestedOrientation();
            if (orientation.equals("Portrait"))
                defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else if (orientation.equals("Landscape"))
                defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setRequestedOrientation(defaultOrientation);
        }

        setupScrollIndicator();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FORMPATH, mFormPath);
        outState.putBoolean(NEWFORM, false);
        outState.putString(KEY_ERROR, mErrorMessage);
    }

    /**
     * Dispatches by view id: the back button id goes back and the forward button id goes forward.
     * Any other id is ignored.
     */
    public void onNavButtonClick(View view) {
        int id = view.getId();
        if (id == 2131296391) {
            showPreviousView();
        } else if (id == 2131296668) {
            showNextView();
        }
    }

    /**
     * Shown by loadForm when the intent's "timeout" extra is true. The dialog cannot be cancelled,
     * and its only button sends a user-interaction notification to the flow node and clears
     * mAlertDialog.
     */
    private void createTimeoutDialog() {
        DialogInterface.OnClickListener onSaveClickListener = (dialog, i) -> {
            this.sendNotification(false, true);
            mAlertDialog = null;
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
                .setIcon(2131231001)
                .setTitle(getString(2131886367))
                .setMessage(getString(2131886366))
                .setCancelable(false)
                .setPositiveButton(getString(2131886649),
                        onSaveClickListener);

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    /**
     * Shows an error dialog that finishes the activity when confirmed.
     */
    private void createErrorDialog(String errorMsg) {

        // Stored so the error survives saved state and can be recreated in onResume; only the
        // positive button finishes the activity.
        mErrorMessage = errorMsg;
        DialogInterface.OnClickListener errorListener = (dialog, i) -> {
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    FormEntryActivity.this.finish();
                    break;
            }
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, 2131951628);
        alertDialogBuilder
                .setIcon(2131231001)
                .setTitle(getString(2131886339))
                .setMessage(errorMsg)
                .setCancelable(false)
                .setPositiveButton(getString(2131886649),
                        errorListener);

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    /**
     * Updates the navigation controls before building the screen for the given event. The back
     * button slides out at the beginning of the form and slides back in once past it, but only
     * when allowBack is true. At the end of the form the forward icon changes; otherwise it
     * follows the locale's layout direction, where 0 is left-to-right.
     */
    private void createView(int event, AnimationType what) {

        if (mFormController.isBeginOfForm()) {
            if (backButton.getVisibility() == View.VISIBLE) {
                animBackButton(AnimationType.RIGHT, false);
            }
        } else {
            if (backButton.getVisibility() == View.INVISIBLE && allowBack) {
                animBackButton(AnimationType.LEFT, true);
            }
        }

        if (mFormController.isEndOfForm()) {
            forwardButton.setImageDrawable(ContextCompat.getDrawable(this, 2131230986));
        } else {
            boolean isLeftToRight = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 0;
            forwardButton.setImageDrawable(ContextCompat.getDrawable(this, isLeftToRight ? 2131230953 : 2131230951));
        }

        switch (event) {
            case FormEntryController.EVENT_QUESTION:
            case FormEntryController.EVENT_GROUP:
                // When the prompts are unchanged, as after a media result refresh, the existing
                // view's widgets are resumed instead of rebuilt, so their state is kept.
                if (isEqualView(mFormController.getQuestionPrompts(), mCurrentView)) {
                    // the screen did not change, reuse the current view
                    ((ODKView) mCurrentView).resumeWidgets(this);
                    ODKView odkView = (ODKView) mCurrentView;
                    onInitialized(odkView, what);
                    break;
                }

                ODKView odkv = null;
                // should only be a group here if the event_group is a field-list
                try {
                    odkv = new ODKView(this, mFormController.getQuestionPrompts(),
                            mFormController.getGroupsForCurrentIndex(), mFormController);
                    Timber.log(Log.INFO, "created view for group");
                } catch (RuntimeException e) {
                    createErrorDialog(e.getMessage());
                    Timber.log(Log.ERROR, e);
                    e.printStackTrace();
                    // show an empty view instead of the failed one
                    onInitialized(new View(this),
                            what);
                    return;
                }

                // Makes a "clickable" button for the different special widgets.
                // See the ODKView code for how these work
                for (QuestionWidget qw : odkv.getWidgets()) {
                    if (!qw.getPrompt().isReadOnly()) {
                        registerForContextMenu(qw);
                    }
                }

                // show the scroll indicator while there is content below the visible area
                odkv.addOnLayoutChangeListener((view, i, i1, i2, i3, i4, i5, i6, i7) -> {
                    if (mScrollView.canScrollVertically(1)
                            || mScrollView.canScrollVertically(-1)) {
                        int oldestPosition = view.getBottom();
                        int currentPosition = mScrollView.getHeight() + mScrollView.getScrollY();
                        int differenceDP = oldestPosition - currentPosition;
                        if (differenceDP > 0) {
                            scrollIndicatorFAB.show();
                        } else {
                            scrollIndicatorFAB.hide();
                        }
                    } else {
                        scrollIndicatorFAB.hide();
                    }
                });

                // The progress bar stays visible until onInitialized hides it.
                progress.setVisibility(View.VISIBLE);

                // Complex widgets are initialized by ComplexWidgetInitializationTask, which calls
                // onInitialized when done. The forward button stays disabled until then, so the
                // user cannot advance mid-initialization.
                if (odkv.hasComplexWidgets()) {
                    forwardButton.setEnabled(false);
                    ComplexWidgetInitializationTask cwit = new ComplexWidgetInitializationTask();
                    cwit.setOdkView(odkv);
                    cwit.setType(what);
                    cwit.setListener(this);
                    cwit.execute();
                } else {
                    onInitialized(odkv, what);
                }
                break;
            // The end of the form builds no view here; showNextView handles that event by saving.
            case FormEntryController.EVENT_END_OF_FORM:
                // nothing to show at the end of the form
                break;
            // Other events are only logged, and the current screen stays as it is.
            default:
                Timber.log(Log.ERROR, new IllegalArgumentException("Attempted to create a view that does not exist."));
                Timber.log(Log.ERROR, "Could not show item " + mFormController.getFormIndex().getReference().toString());
        }
    }

    public void showView(View newView, final AnimationType from) {
        // A null view is treated as an empty form: the answers are saved without constraints,
        // which may start a disk save or finish the activity.
        if (newView == null) {
            Timber.log(Log.WARN, "View is empty. Probably empty form.");
            saveDataToDisk(DO_NOT_EVALUATE_CONSTRAINTS); // save data to disk
            return;
        }
        switch (from) {
            case RIGHT: // it is a new view for the next question
                mInAnimation = AnimationUtils.loadAnimation(this,
                        2130772026);
                mOutAnimation = AnimationUtils.loadAnimation(this,
                        2130772027);
                break;
            case LEFT: // it is a new view for the previous question
                mInAnimation = AnimationUtils.loadAnimation(this,
                        2130772029);
                mOutAnimation = AnimationUtils.loadAnimation(this,
                        2130772030);
                break;
            case FADE: // it is a fade in for a new view
                mInAnimation = AnimationUtils.loadAnimation(this,
                        2130771999);
                mOutAnimation = AnimationUtils.loadAnimation(this,
                        2130772000);
                break;
        }

        // The old view is removed before the new one is added, so mRelativeLayout holds one screen
        // at a time.
        if (mCurrentView != null) {
            if (host().useAnimations()) mCurrentView.startAnimation(mOutAnimation);
            mRelativeLayout.removeView(mCurrentView);
        }

        // The listener callbacks are empty, so animations drive no further logic.
        if (host().useAnimations()) mInAnimation.setAnimationListener(this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mCurrentView = newView;
        mRelativeLayout.addView(mCurrentView, lp);
        // Posted so the scroll to the top happens after the new view has been laid out.
        mScrollView.post(() -> mScrollView.fullScroll(ScrollView.FOCUS_UP));
        if (host().useAnimations()) mCurrentView.startAnimation(mInAnimation);

        // ODKViews take focus. A single IPausable widget is enough for the OR to report a paused
        // timeout to the flow node. Non-ODK views, such as the empty view shown after an error,
        // hide the soft keyboard instead.
        if (mCurrentView instanceof ODKView) {
            ((ODKView) mCurrentView).setFocus(this);
            // Looking for widget(s) which require to pause the timer while filling out
            boolean timeoutPaused = false;
            for (QuestionWidget questionWidget : ((ODKView) mCurrentView).getWidgets()) {
                timeoutPaused |= (questionWidget instanceof IPausable);
            }
            // tell the flow node whether the timeout has to be paused
            enableTimeout(timeoutPaused);
        } else {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mCurrentView.getWindowToken(), 0);
        }
    }

    /**
     * Sends the timeoutPaused flag to the flow node only when the intent's "save" extra is true
     * (default true). The node id comes from the "ID" extra, defaulting to -1.
     */
    private void enableTimeout(boolean timeoutPaused) {
        if (getIntent().getBooleanExtra("save", true)) {
            int nodeID = getIntent().getIntExtra("ID", -1);

            Intent i = host().getIntentToFlowNode(this, nodeID);
            i.putExtra("timeoutPaused", timeoutPaused);
            startService(i); // send pause timeout notification
        }
    }

    /**
     * Chooses the slide animation from the direction and whether the button appears, with the
     * default case sharing LEFT's hide animation. INVISIBLE rather than GONE keeps the layout
     * space and matches the INVISIBLE check in createView.
     */
    private void animBackButton(AnimationType leftOrRight, boolean show) {
        // show or hide the back button with a slide animation
        Animation alpha;
        switch (leftOrRight) {
            case RIGHT:
                alpha = AnimationUtils.loadAnimation(this, show
                        ? 2130772026
                        : 2130772027);
                break;
            case LEFT:
                alpha = AnimationUtils.loadAnimation(this, show
                        ? 2130772029
                        : 2130772030);
                break;
            default:
                alpha = AnimationUtils.loadAnimation(this,
                        2130772030);
        }

        backButton.startAnimation(alpha);
        backButton.setVisibility((show ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * These empty callbacks only satisfy Animation.AnimationListener; showView registers this
     * activity but reacts to nothing.
     */
    @Override
    public void onAnimationEnd(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Starts loading the form referenced by the intent's data URI.
     *
     * @return true if loading was aborted and onCreate should stop
     */
    public boolean loadForm() {
        // A missing URI sends the user to the host's home screen and finishes. An instance URI
        // must match exactly one instance row; its jrFormId must then match exactly one form row,
        // whose formFilePath is used. A form URI must match exactly one row. Any other content
        // type is an error. Every failure shows an error dialog and returns true.
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();

            if (uri == null) {
                Intent intent2 = host().getHomeScreenIntent(this);
                startActivity(intent2);
                finish();
                return true;
            }

            String contentType = getContentResolver().getType(uri);
            Cursor c;
            if (contentType.equals("vnd.android.cursor.item/vnd.odk.instance")) {
                // get the formId and version for this instance...
                // FormId: jrFormId
                // FilePath: instanceFilePath
                c = managedQuery(uri, null, null, null, null);
                if (c == null) {
                    createErrorDialog("Cursor is null!");
                    Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                    return true;
                } else if (c.getCount() != 1) {
                    createErrorDialog("Bad URI: " + uri);
                    return true;
                } else {
                    c.moveToFirst();
                    mInstancePath = c.getString(c.getColumnIndex("instanceFilePath"));

                    String jrformid = c.getString(
                            c.getColumnIndex("jrFormId"));
                    String[] selectionArgs = {jrformid};

                    // LIKE treats % and _ in the id as wildcards, so several rows can match; the
                    // count checks below reject zero or more than one.
                    c = managedQuery(FormsProviderAPI.FormsColumns.CONTENT_URI, null,
                            "jrFormId like ?", selectionArgs, null);
                    if (c == null) {
                        Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                        createErrorDialog("Cursor is null!");
                        return true;

                    } else if (c.getCount() == 1) {
                        c.moveToFirst();
                        mFormPath = c.getString(
                                c.getColumnIndex("formFilePath"));
                    } else if (c.getCount() < 1) {
                        createErrorDialog("Parent form does not exist");
                        return true;
                    } else if (c.getCount() > 1) {
                        createErrorDialog("More than one possible parent form");
                        return true;
                    }
                }
            } else if (contentType.equals("vnd.android.cursor.item/vnd.odk.form")) {
                // get the formId and version for this blank form...
                // FormId: jrFormId
                // FilePath: formFilePath

                c = managedQuery(uri, null, null, null, null);
                if (c == null) {
                    createErrorDialog("Cursor is null!");
                    Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                    return true;
                } else if (c.getCount() != 1) {
                    createErrorDialog("Bad URI: " + uri);
                    return true;
                } else {
                    c.moveToFirst();
                    mFormPath = c.getString(c.getColumnIndex("formFilePath"));
                }
            } else {
                Timber.log(Log.ERROR, new IllegalArgumentException("unrecognized URI"));
                createErrorDialog("unrecognized URI: " + uri);
                return true;
            }

            // The randomization extras default to false and 0 and are handed to the loader
            // unchanged.
            boolean isRandomized = getIntent().getBooleanExtra("isRandomized", false);
            int countOfRandomItems = getIntent().getIntExtra("countOfRandomItems", 0);
            mFormLoaderTask = new FormLoaderTask(mInstancePath, isRandomized,
                    countOfRandomItems);
            // Runs on the thread-pool executor rather than the serial one used for saves. The
            // result arrives in loadingComplete or loadingError.
            mFormLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mFormPath);
            progress.setVisibility(View.VISIBLE);

            if (getIntent().getBooleanExtra("timeout", false)) {
                createTimeoutDialog();
            }
        }
        return false;
    }

    /**
     * A click on the indicator scrolls to the bottom. The scroll listener repeats the layout
     * listener's check from createView against the scroll view's last child, hiding the indicator
     * once the bottom is visible.
     */
    public void setupScrollIndicator() {
        scrollIndicatorFAB.setOnClickListener(v -> {
            mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN));
        });

        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int oldestPosition = mScrollView.getChildAt(mScrollView.getChildCount() - 1).getBottom();
            int currentPosition = mScrollView.getHeight() + mScrollView.getScrollY();
            int differenceDP = oldestPosition - currentPosition;
            if (differenceDP <= 0) {
                scrollIndicatorFAB.hide();
            } else {
                scrollIndicatorFAB.show();
            }
        });
    }

    @Override
    public void loadingComplete(IFormController lfc) {

        // Registers the controller, derives an instance path for blank forms, hands both to the
        // service, restores the saved language, moves to the first event and then draws it.
        progress.setVisibility(View.GONE);

        mFormController = lfc;

        // For a blank form loaded from ".../forms/survey.xml", the prefix is "survey" (between the
        // last '/' and the last '.'). The folder is "<instances>/survey_<time>" and the file
        // "survey_<time>.xml". The path must have a '.' after its last '/'. If the folder cannot
        // be created, mInstancePath stays null.
        if (mInstancePath == null) {
            final String DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss";
            final SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            final String time = df.format(Calendar.getInstance().getTime());
            final String prefix = mFormPath.substring(mFormPath.lastIndexOf('/') + 1, mFormPath.lastIndexOf('.'));
            final String instanceString = host().getInstancesPath() + File.separator + prefix + "_" + time;
            if (FileUtils.createFolder(instanceString)) {
                mInstancePath = instanceString + File.separator + prefix + "_" + time + ".xml";
                Timber.tag("LOADING");
                Timber.log(Log.ERROR, mInstancePath);
            }
        }

        // hand the form controller over to the service, binding to it first if needed
        if (currentBinder == null) {
            Intent intent = new Intent(this, FormEntryService.class);
            bindService(intent, this, Context.BIND_IMPORTANT);
            serviceBound = true;
        } else {
            currentBinder.addNewFormController(mFormController, mInstancePath, getIntent().getData().toString());
        }

        // The saved language comes from the forms row whose formFilePath matches, and is empty
        // when there is no single row. If setLanguage throws, the controller's language read
        // beforehand is set again.
        if (mFormController.getLanguages() != null) {
            String defaultLanguage = mFormController.getLanguage();

            String[] selectionArgs = {mFormPath};
            Cursor c = managedQuery(FormsProviderAPI.FormsColumns.CONTENT_URI, null,
                    "formFilePath=?", selectionArgs, null);
            String savedLanguage = "";
            if (c == null) {
                Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
            } else if (c.getCount() == 1) {
                c.moveToFirst();
                savedLanguage = c.getString(c.getColumnIndex("language"));
            }
            try {
                mFormController.setLanguage(savedLanguage);
            } catch (Exception e) {
                mFormController.setLanguage(defaultLanguage);
            }
        }

        // The controller starts before the first event, so it is stepped once to give
        // refreshCurrentView something to show.
        mFormController.stepToNextEvent(true);

        boolean containsVisibilityRules = mFormController.containsVisibilityRules();

        // With visibility rules present, the requested indicator is replaced by a toast. Otherwise
        // it gets one dot per form element and starts at position 0.
        circleIndicator.setVisibility(showPageIndicator && !containsVisibilityRules ? View.VISIBLE : View.GONE);

        if (showPageIndicator && containsVisibilityRules) {
            host().showToast(getString(2131886245), Toast.LENGTH_LONG);
        }


        if (circleIndicator.getVisibility() == View.VISIBLE) {
            circleIndicator.createIndicators(mFormController.getFormLength());
            circleIndicator.setNextPosition(0);
        }

        refreshCurrentView();
    }

    @Override
    public void loadingError(String errorMsg) {
        // A null message is replaced by a string resource, so the dialog always has text.
        progress.setVisibility(View.GONE);
        if (errorMsg != null) {
            createErrorDialog(errorMsg);
        } else {
            createErrorDialog(getString(2131886365));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with RESULT_CANCELED are dropped, except EXTERNAL_CAPTURE, which records a
        // cancellation answer. The other results are written into the current view and saved
        // without constraints. Media captures and choosers also rebuild the screen, hierarchy and
        // permission results only rebuild it, and unknown codes are ignored.
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_CANCELED) {
            if (requestCode == EXTERNAL_CAPTURE) {
                intent = new Intent();
                intent.putExtra("value", CANCELED_JSON);
                ((ODKView) mCurrentView).setBinaryData(intent);
                saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
            }
            return;
        }

        switch (requestCode) {
            case LOCATION_CAPTURE:
                String sl = intent.getStringExtra(LOCATION_RESULT);
                ((ODKView) mCurrentView).setBinaryData(sl);
                saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
                break;
            case HIERARCHY_ACTIVITY:
                // We may have jumped to a new index in hierarchy activity, so refresh
                refreshCurrentView();
                break;
            case IMAGE_CAPTURE:
            case AUDIO_CAPTURE:
            case VIDEO_CAPTURE:
            case IMAGE_CHOOSER:
            case AUDIO_CHOOSER:
            case VIDEO_CHOOSER:
                ((ODKView) mCurrentView).setBinaryData(intent);
                saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
                refreshCurrentView();
                break;
            case BARCODE_CAPTURE:
            case EXTERNAL_CAPTURE:
            case VIDEO_PLAYER:
                ((ODKView) mCurrentView).setBinaryData(intent);
                saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
                break;
            case PERMISSION_REQUEST:
                refreshCurrentView(); // reload the view after the permission request
                break;
        }
    }

    /**
     * Refreshes the current screen.
     */
    public void refreshCurrentView() {
        // Steps back to the event that starts the current screen, then rebuilds it with a fade.
        // For example, from a question inside a field-list group it steps back until the group
        // event itself. New-repeat prompts, repeat events and non-field-list groups are also
        // stepped over.
        int event = mFormController.getEvent();

        // step back to the start of the current screen: skip repeat prompts, repeats,
        // groups that are no field-list and questions inside a field-list
        while (event == FormEntryController.EVENT_PROMPT_NEW_REPEAT
                || (event == FormEntryController.EVENT_GROUP
                && !mFormController.indexIsInFieldList())
                || (event == FormEntryController.EVENT_REPEAT)
                || (mFormController.indexIsInFieldList() && event != FormEntryController.EVENT_GROUP)) {
            event = mFormController.stepToPreviousEvent();
        }

        createView(event, AnimationType.FADE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (allowBack) {
                    showPreviousView();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True for any group event, not only field-lists, as long as a controller is loaded.
     */
    private boolean currentPromptIsQuestion() {
        return (mFormController != null
                && (mFormController.getEvent() == FormEntryController.EVENT_QUESTION || mFormController.getEvent() == FormEntryController.EVENT_GROUP));
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // minimum swipe distance of a quarter inch in each direction
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int xBorder = (int) (metrics.xdpi * 0.25);
        int yBorder = (int) (metrics.ydpi * 0.25);

        if (mCurrentView instanceof ODKView
                && ((ODKView) mCurrentView).suppressFlingGesture(e1, e2, velocityX, velocityY)) {
            return false;
        }

        if (Math.abs(e1.getX() - e2.getX()) > xBorder
                && Math.abs(e1.getY() - e2.getY()) < yBorder ||
                // next: horizontal fling is much better than any nested verticals
                Math.abs(e1.getX() - e2.getX()) > xBorder * 2) {
            if (velocityX > 0) {
                FormEntryActivity.this.showPreviousView();
            } else {
                FormEntryActivity.this.showNextView();
            }
            return true;
        }
        Timber.log(Log.ERROR, e1.toString());
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mCurrentView.cancelLongPress();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent mv) {
        return super.dispatchTouchEvent(mv);
    }

    /**
     * Attempts to save an answer to the specified index.
     *
     * @param evaluateConstraints whether the constraints of the question are checked
     * @return status as determined in FormEntryController
     */
    public int saveAnswer(IAnswerData answer, FormIndex index, boolean evaluateConstraints) {
        // With constraints, the controller's status is returned; without them, the answer is
        // stored and ANSWER_OK is reported whatever it holds.
        if (evaluateConstraints) {
            return mFormController.answerQuestion(index, answer);
        } else {
            mFormController.saveAnswer(index, answer);
            return FormEntryController.ANSWER_OK;
        }
    }

    /**
     * Saves the answers of the current screen into the form controller.
     *
     * @return false if the current view holds no answers or a constraint was violated
     */
    private boolean saveAnswersForCurrentScreen(boolean evaluateConstraints) {
        // only try to save if the current event is a question or a field-list group
        // and the current view is an ODKView
        if (mFormController == null
                || !(mFormController.getEvent() == FormEntryController.EVENT_QUESTION || (mFormController
                .getEvent() == FormEntryController.EVENT_GROUP
                && mFormController.indexIsInFieldList()))) {
            return true;
        }

        if (!(mCurrentView instanceof ODKView)) {
            return false;
        }

        ODKView odkv = (ODKView) mCurrentView;
        LinkedHashMap<FormIndex, IAnswerData> answers = odkv.getAnswers();

        // get all the data and store it in mFormController
        for (FormIndex index : answers.keySet()) {
            // Within a group, you can only save for question events
            if (mFormController.getEvent(index) == FormEntryController.EVENT_QUESTION) {
                int saveStatus = saveAnswer(answers.get(index), index, evaluateConstraints);
                if (evaluateConstraints && (saveStatus != FormEntryController.ANSWER_OK)) {
                    createConstraintToast(
                            mFormController.getQuestionPrompt(index).getConstraintText(),
                            saveStatus
                    );
                    if (index.getNextLevel() != null) {
                        ((ODKView) mCurrentView)
                                .highlightWidgetWithId(index.getNextLevel().getLocalIndex());
                    }
                    return false;
                }
            } else {
                Timber.log(Log.WARN,
                        "Attempted to save an index referencing something other than a question: "
                                + index.getReference());
                Timber.log(Log.ERROR,
                        new IllegalArgumentException(
                                "Attempted to save an index referencing something other than a question: "
                                        + index.getReference()));
            }
        }

        // The checked save is the one made when advancing, so the widgets are released. Other
        // saves only pause them, which lets createView resume a reused view.
        if (evaluateConstraints) {
            ((ODKView) mCurrentView).destroyWidgets(this);
        } else {
            ((ODKView) mCurrentView).pauseWidgets();
        }

        return true;
    }

    /**
     * Saves the current answers and writes the instance to disk. If the intent
     * disables saving, the activity finishes instead.
     */
    private boolean saveDataToDisk(boolean evaluateConstraints) {
        // lock screen to keep it from rotating...
        lockScreenOrientation();
        if (!saveAnswersForCurrentScreen(evaluateConstraints)) {
            Toast.makeText(this, getString(2131886368),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (getIntent().getBooleanExtra("save", true)) {
            mSaveToDiskTask = new SaveToDiskTask(getContentResolver(), getIntent().getData(), true, evaluateConstraints, "", mFormController, mInstancePath);
            mSaveToDiskTask.setFormSavedListener(this);
            mSaveToDiskTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            progress.setVisibility(View.VISIBLE);
            unlockScreenOrientation();
        } else { // no save -> send notification and finish here (no callback)
            sendNotification(true, false);
            finish();
        }
        return true;
    }

    private void finishReturnInstance() {
        // For PICK or EDIT callers, the instance row matching mInstancePath supplies the content
        // URI returned as RESULT_OK, and completion is announced. If no row is found, no result is
        // set. Every path then stops the service entry and finishes.
        String action = getIntent().getAction();
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_EDIT.equals(action)) {
            // caller is waiting on a picked form
            String[] selectionArgs = {mInstancePath};
            if (mInstancePath != null) {
                final Cursor c = managedQuery(InstanceProviderAPI.InstanceColumns.CONTENT_URI, null,
                        "instanceFilePath=?", selectionArgs, null);
                if (c != null) {
                    if (c.getCount() > 0) {
                        // should only be one...
                        c.moveToFirst();
                        final Uri instanceUri = Uri.withAppendedPath(InstanceProviderAPI.InstanceColumns.CONTENT_URI,
                                c.getString(c.getColumnIndex("_id")));
                        setResult(RESULT_OK, new Intent().setData(instanceUri));
                    }
                } else {
                    Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                }
            } else {
                Timber.log(Log.ERROR, new NullPointerException("mInstancePath was null in finishReturnInstance!"));
            }
            sendNotification(true, false);
        }
        stopFormEntryService();
        finish();
    }

    /**
     * Shows the message belonging to a failed save status.
     */
    private void createConstraintToast(String constraintText, int saveStatus) {
        // Required-but-empty answers always get a fixed string, and violated constraints without
        // their own text get a default. Any other status shows the given text unchanged.
        if (saveStatus == FormEntryController.ANSWER_REQUIRED_BUT_EMPTY) {
            constraintText = getString(2131886150);
        } else if (saveStatus == FormEntryController.ANSWER_CONSTRAINT_VIOLATED
                && constraintText == null) {
            constraintText = getString(2131886149);
        }
        showCustomToast(constraintText);
    }

    private void showCustomToast(String message) {
        // A short custom toast centred on screen, with the message in the inflated layout's text
        // view.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(2131493128, null);

        TextView text = layout.findViewById(2131296879);
        text.setText(message);

        Toast customToast = new Toast(this);
        customToast.setView(layout);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.show();
    }

    /**
     * Goes back one screen. Answers are saved without constraints, so a screen with invalid
     * answers never blocks going back. Nothing happens while no form is loaded.
     */
    private void showPreviousView() {
        if (mFormController == null) return;
        if (currentPromptIsQuestion()) {
            saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
        }

        // The indicator moves back before the controller is stepped.
        if (circleIndicator.getVisibility() == View.VISIBLE) {
            circleIndicator.setNextPosition(circleIndicator.getLastPosition() - 1);
        }

        if (mFormController.getEvent() != FormEntryController.EVENT_BEGINNING_OF_FORM) {
            int event = mFormController.stepToPreviousEvent();

            // If one step back lands on the beginning of the form, the controller steps forward
            // again and the current screen stays. Otherwise it keeps stepping back until it
            // reaches a question, a field-list group with prompts, or the beginning. For example,
            // from Q2 past a plain group G, it skips G, lands on Q1 and slides in from the left.
            if (mFormController.getEvent() == FormEntryController.EVENT_BEGINNING_OF_FORM) {
                // stepped onto the beginning of the form: step forward again
                // and keep the current view
                mFormController.stepToNextEvent(DO_NOT_EVALUATE_CONSTRAINTS);
            } else {
                // step back to the previous question or non-empty field-list
                while (event != FormEntryController.EVENT_BEGINNING_OF_FORM
                        && event != FormEntryController.EVENT_QUESTION
                        && (event != FormEntryController.EVENT_GROUP
                        || !mFormController.indexIsInFieldList()
                        || mFormController.getQuestionPrompts().length == 0)) {
                    event = mFormController.stepToPreviousEvent();
                }
                createView(event, AnimationType.LEFT);
            }
        }
    }

    private void unlockScreenOrientation() {
        // Switches to sensor-driven orientation once the save task has started.
        setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_SENSOR));
    }

    private void lockScreenOrientation() {
        // Any orientation other than portrait, including undefined, is locked as landscape.
        final int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void advance() {
        showNextView();
    }

    public void next() {
        showNextView();
    }

    /**
     * Advances to the next screen. If the current screen's answers fail their constraints, nothing
     * moves. Otherwise the controller steps forward until it reaches something that can be shown.
     * The end of the form saves and may finish. A new-repeat prompt returns without building a
     * view. A question builds a view. A group builds a view only if it is a field-list with at
     * least one prompt. Repeats and repeat junctures are stepped over. Nothing happens while no form
     * is loaded.
     */
    private void showNextView() {
        if (mFormController == null) return;
        if (currentPromptIsQuestion()) {
            if (!saveAnswersForCurrentScreen(EVALUATE_CONSTRAINTS)) {
                // the answers could not be saved, stay on this screen
                return;
            }
        }

        // The indicator moves forward only after the answers have been saved successfully.
        if (circleIndicator.getVisibility() == View.VISIBLE) {
            circleIndicator.setNextPosition(circleIndicator.getLastPosition() + 1);
        }

        if (mFormController.getEvent() != FormEntryController.EVENT_END_OF_FORM) {
            int event;
            do {
                // The steps use true as the stepToNextEvent argument. Cases that break keep the
                // loop going, so repeats, junctures, empty or non-field-list groups and unknown
                // events are all stepped over.
                event = mFormController.stepToNextEvent(true);

                switch (event) {
                    case FormEntryController.EVENT_END_OF_FORM:
                        // EXIT is true, so the final save evaluates constraints and can stop on a
                        // failed one.
                        saveDataToDisk(EXIT); // save data to disk...
                        return;
                    // A new-repeat prompt returns with the previous view still on screen.
                    case FormEntryController.EVENT_PROMPT_NEW_REPEAT:
                        return;
                    case FormEntryController.EVENT_QUESTION:
                        createView(event, AnimationType.RIGHT);
                        return;
                    case FormEntryController.EVENT_GROUP:
                        // we only get these for "field-list"s
                        if (mFormController.indexIsInFieldList() && mFormController.getQuestionPrompts().length != 0) {
                            createView(event, AnimationType.RIGHT);
                            return;
                        }
                        break;
                    case FormEntryController.EVENT_REPEAT:
                        Timber.log(Log.INFO, "repeat: " + mFormController.getFormIndex().getReference());
                        break;
                    case FormEntryController.EVENT_REPEAT_JUNCTURE:
                        Timber.log(Log.INFO, "repeat juncture: " + mFormController.getFormIndex().getReference());
                        // skip repeat junctures until we implement them
                        break;
                    default:
                        Timber.log(Log.WARN, "JavaRosa added a new EVENT type and didn't tell us... shame on them.");
                        break;
                }
            } while (event != FormEntryController.EVENT_END_OF_FORM);
        }
    }

    @Override
    public void onInitialized(View v, AnimationType t) {
        // Posted to the UI thread, so the ComplexWidgetInitializationTask callback can call it as
        // well as createView. It re-enables the forward button that createView disabled.
        runOnUiThread(() -> {
            forwardButton.setEnabled(true);
            progress.setVisibility(View.GONE);
            showView(v, t);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
        ActiveScreens.getInstance().add(TAG);

        if (mFormLoaderTask != null) {
            progress.setVisibility(View.VISIBLE);
            mFormLoaderTask.setFormLoaderListener(this);
            if (mFormController != null && mFormLoaderTask.getStatus() == AsyncTask.Status.FINISHED) {
                progress.setVisibility(View.GONE);
                refreshCurrentView();
            }
        } else if (mFormController != null) {
            refreshCurrentView();
        }

        if (mSaveToDiskTask != null) {
            progress.setVisibility(View.VISIBLE);
            mSaveToDiskTask.setFormSavedListener(this);
        }

        if (mErrorMessage != null) {
            if (mAlertDialog != null && !mAlertDialog.isShowing()) {
                createErrorDialog(mErrorMessage);
            }
        }
    }

    @Override
    protected void onPause() {
        dismissDialogs();
        // keep the answers unless a save is already running
        if ((mSaveToDiskTask == null
                || mSaveToDiskTask.getStatus() != AsyncTask.Status.RUNNING)
                && mCurrentView != null
                && currentPromptIsQuestion()) {
            saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
        }
        ActiveScreens.getInstance().remove(TAG);
        super.onPause();
    }

    private void dismissDialogs() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached first so tasks that outlive the activity do not call back into
        // it. Only finished tasks are cancelled here, and only the loader is also destroyed.
        if (mFormLoaderTask != null) {
            mFormLoaderTask.setFormLoaderListener(null);
            if (mFormLoaderTask.getStatus() == AsyncTask.Status.FINISHED) {
                mFormLoaderTask.cancel(EXIT);
                mFormLoaderTask.destroy();
            }
        }

        if (mSaveToDiskTask != null) {
            mSaveToDiskTask.setFormSavedListener(null);
            if (mSaveToDiskTask.getStatus() == AsyncTask.Status.FINISHED) {
                mSaveToDiskTask.cancel(!EXIT);
            }
        }

        if (mCurrentView instanceof ODKView) {
            ((ODKView) mCurrentView).destroyWidgets(this);
        }

        // Unbinds only if loadingComplete bound the service.
        if (serviceBound) {
            unbindService(this);
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every finish path, including error dialogs and finishReturnInstance, also removes the
        // task.
        super.finishAndRemoveTask();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (mCurrentView != null && mCurrentView instanceof ODKView) {
            ((ODKView) mCurrentView).resizeWidgets();
        }
    }

    @Override
    public void savingComplete(int saveStatus) {
        switch (saveStatus) {
            case 1:
            case 2:
                refreshCurrentView();
                showNextView();
                progress.setVisibility(View.GONE);
                break;
            case 501:
                Toast.makeText(this, getString(2131886368),
                        Toast.LENGTH_LONG).show();
                progress.setVisibility(View.GONE);
                break;
            case 504:
                // finishes the save and stops the form entry
                finishReturnInstance();
                break;
        }
    }

    /**
     * Asks the FormEntryService to stop handling this form without saving it;
     * called from finishReturnInstance()
     */
    private void stopFormEntryService() {
        Intent i = new Intent(this, FormEntryService.class);
        i.putExtra("FORM_ENTRY_SERVICE_SAVE", false);
        // The URL extra is the same intent data string under which the controller was registered
        // with the service.
        i.putExtra("FORM_ENTRY_SERVICE_URL", getIntent().getData().toString());
        startService(i);
    }

    /**
     * LEFT is used when going back, RIGHT when going forward and FADE when rebuilding the current
     * screen.
     */
    public enum AnimationType {
        LEFT, RIGHT, FADE
    }

    /**
     * The application this screen runs in, which provides what the form engine needs from it.
     */
    private FormEntryHost host() {
        // The cast requires the Application to implement FormEntryHost; otherwise it throws
        // ClassCastException.
        return (FormEntryHost) getApplication();
    }

    /**
     * Null until loadForm or loadingComplete provides a path.
     */
    public String getInstancePath() {
        return mInstancePath;
    }

    /**
     * Null until loadingComplete has run.
     */
    public IFormController getFormController() {
        return mFormController;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof IFormEntryBinder) {
            this.currentBinder = (IFormEntryBinder) binder;
            currentBinder.addNewFormController(mFormController, mInstancePath,
                    getIntent().getData().toString());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the binder cleared, a later loadingComplete binds to the service again.
        this.currentBinder = null;
    }

    @Override
    public void onUserInteraction() {
        sendNotification(false, true);
    }

    private void sendNotification(Boolean surveyComplete, Boolean userInteraction) {
        // Sent only when the intent's "save" extra is true; the node id comes from "ID",
        // defaulting to -1.
        if (getIntent().getBooleanExtra("save", true)) {
            int nodeID = getIntent().getIntExtra("ID", -1);
            Intent i = host().getIntentToFlowNode(this, nodeID);
            i.putExtra("surveyComplete", surveyComplete);
            i.putExtra("userInteraction", userInteraction);
            startService(i);
        }
    }
}
