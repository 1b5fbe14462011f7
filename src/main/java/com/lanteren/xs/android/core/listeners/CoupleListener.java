package com.lanteren.xs.android.core.listeners;

/** Told by a CoupleTask of its progress and its end. */
public interface CoupleListener {

    /** The coupling ended: an empty string on success, else the error to show. */
    void coupleComplete(String error);

    /** The step the coupling is at. */
    void progressUpdate(String message);

    /** The coupling was cancelled. */
    void onCanceled();
}
