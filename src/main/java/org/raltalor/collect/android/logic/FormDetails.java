package org.raltalor.collect.android.logic;

/**
 * A form the study names for download: its name, where the XForm and its media manifest lie, and
 * its form id.
 */
public class FormDetails {
    public final String formName;
    public final String downloadUrl;
    public final String manifestUrl;
    public final String formID;

    public FormDetails(String formName, String downloadUrl, String manifestUrl, String formID) {
        this.formName = formName;
        this.downloadUrl = downloadUrl;
        this.manifestUrl = manifestUrl;
        this.formID = formID;
    }
}
