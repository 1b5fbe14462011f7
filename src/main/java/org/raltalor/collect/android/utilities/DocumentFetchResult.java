package org.raltalor.collect.android.utilities;

import org.kxml2.kdom.Document;

/** What fetching an XML document gave: the parsed document, or an error message and the HTTP status. */
public class DocumentFetchResult {
    public final String errorMessage;
    public final int responseCode;
    public final Document doc;
    /** Whether the server answered with the X-OpenRosa-Version header. */
    public final boolean isOpenRosaResponse;

    public DocumentFetchResult(String errorMessage, int responseCode) {
        this.errorMessage = errorMessage;
        this.responseCode = responseCode;
        this.doc = null;
        this.isOpenRosaResponse = false;
    }

    public DocumentFetchResult(Document doc, boolean isOpenRosaResponse) {
        this.errorMessage = null;
        this.responseCode = 0;
        this.doc = doc;
        this.isOpenRosaResponse = isOpenRosaResponse;
    }
}
