package com.lanteren.xs.android.core.informedconsent.activity;


/**
 * Static helpers for an InformedConsentActivityInterface; no instances are kept.
 */
public abstract class InformedConsentActivityUtil {

    //region Extension-Functions InformedConsentActivityUtil
    public static void clearConsentNotRequired(InformedConsentActivityInterface activity, boolean notRequired) {
    }
    //endregion

    //region Extension-Getter-Setter InformedConsentActivityUtil

    /** @brief Retrieve if this activity currently doesn't require an informed consent.
     *
     *  @details By default an informed consent is always required.
     */
    public static boolean isConsentNotRequired(InformedConsentActivityInterface activity) {
        // Always false, so every caller treats consent as required whatever was passed to the
        // setter.
        return false;
    }

    public static void setConsentNotRequired(InformedConsentActivityInterface activity, boolean notRequired) {
        throw new kotlin.NotImplementedError("An operation is not implemented: " + "not implemented");
    }
    //endregion
}
