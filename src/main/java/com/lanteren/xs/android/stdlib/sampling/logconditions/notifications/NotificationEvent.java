package com.lanteren.xs.android.stdlib.sampling.logconditions.notifications;

/**
 * A notification was posted: by which package, and how long its text is (the text itself is not kept).
 */
public class NotificationEvent {
    private final String packageName;
    private final int textLength;

    public NotificationEvent(String packageName, int textLength) {
        this.packageName = packageName;
        this.textLength = textLength;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTextLength() {
        return textLength;
    }
}
