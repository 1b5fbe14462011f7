package org.raltalor.collect.android.tasks;

import android.os.AsyncTask;

import org.javarosa.core.model.FormDef;
import org.javarosa.core.model.IFormElement;
import org.javarosa.core.model.instance.FormInstance;
import org.javarosa.core.model.instance.InstanceInitializationFactory;
import org.javarosa.core.model.instance.TreeElement;
import org.javarosa.form.api.FormEntryController;
import org.javarosa.form.api.FormEntryModel;
import org.javarosa.xform.parse.XFormParser;
import org.javarosa.xform.util.XFormUtils;
import org.raltalor.collect.android.listeners.FormLoaderListener;
import org.raltalor.collect.android.logic.FormController;
import org.raltalor.collect.android.logic.IFormController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses the XForm at the given path, fills in the saved instance if there is one, and hands the
 * ready form controller to the listener (or the error message).
 */
public class FormLoaderTask extends AsyncTask<String, String, IFormController> {

    private final String mInstancePath;
    private final boolean mIsRandomized;
    private final int mCountOfRandomItems;
    private FormLoaderListener mStateListener;
    private String mErrorMsg;

    /**
     * @param instancePath       a saved instance to continue, or null for a new one
     * @param isRandomized       whether the form's top-level items are shown in random order
     * @param countOfRandomItems how many of the shuffled items are shown; 0 or less shows all
     */
    public FormLoaderTask(String instancePath, boolean isRandomized, int countOfRandomItems) {
        mInstancePath = instancePath;
        mIsRandomized = isRandomized;
        mCountOfRandomItems = countOfRandomItems;
    }

    @Override
    protected IFormController doInBackground(String... path) {
        String formPath = path[0];
        try {
            FormDef formDef;
            try (InputStream is = new FileInputStream(formPath)) {
                formDef = XFormUtils.getFormFromInputStream(is);
            }
            if (mIsRandomized) {
                randomizeItems(formDef);
            }
            File instanceFile = mInstancePath == null ? null : new File(mInstancePath);
            if (instanceFile != null && instanceFile.exists()) {
                FormInstance saved = XFormParser.restoreDataModel(Files.readAllBytes(instanceFile.toPath()), null);
                TreeElement root = formDef.getInstance().getRoot().deepCopy(true);
                root.populate(saved.getRoot(), formDef);
                formDef.getInstance().setRoot(root);
                formDef.initialize(false, new InstanceInitializationFactory());
            } else {
                formDef.initialize(true, new InstanceInitializationFactory());
            }
            return new FormController(new FormEntryController(new FormEntryModel(formDef)));
        } catch (Exception e) {
            mErrorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
            return null;
        }
    }

    private void randomizeItems(FormDef formDef) {
        List<IFormElement> items = new ArrayList<>(formDef.getChildren());
        Collections.shuffle(items);
        if (mCountOfRandomItems > 0 && mCountOfRandomItems < items.size()) {
            items = new ArrayList<>(items.subList(0, mCountOfRandomItems));
        }
        formDef.setChildren(items);
    }

    @Override
    protected void onPostExecute(IFormController formController) {
        synchronized (this) {
            if (mStateListener != null) {
                if (formController == null) {
                    mStateListener.loadingError(mErrorMsg);
                } else {
                    mStateListener.loadingComplete(formController);
                }
            }
        }
    }

    public void setFormLoaderListener(FormLoaderListener sl) {
        synchronized (this) {
            mStateListener = sl;
        }
    }

    /**
     * Drops the listener so that a finished task holds nothing of the activity.
     */
    public void destroy() {
        setFormLoaderListener(null);
    }
}
