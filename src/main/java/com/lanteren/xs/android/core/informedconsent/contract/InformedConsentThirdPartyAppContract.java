package com.lanteren.xs.android.core.informedconsent.contract;

import com.lanteren.thirdparty.ThirdPartyInitialData;
import com.lanteren.xs.android.core.BasePresenter;
import com.lanteren.xs.android.core.BaseView;
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription;

/**
 * Walks through the third-party apps a study uses, one screen each. Java, so that Kotlin callers reach the actual
 * description both as a property and by its getter and setter.
 */
public interface InformedConsentThirdPartyAppContract {

    interface View extends BaseView<Presenter> {
        void navigateTo(String thirdPartyAppDescriptionInJson, boolean isLastApp);
    }

    interface Presenter extends BasePresenter {
        ThirdPartyDescription<? extends ThirdPartyInitialData> getActualAppDescription();

        void setActualAppDescription(ThirdPartyDescription<? extends ThirdPartyInitialData> appDescription);

        ThirdPartyDescription<? extends ThirdPartyInitialData> getNextAppDescription();

        boolean hasNextAppDescription();

        void moveToPreviousAppDescription();

        /** Shows the next app's screen; false when there is none left. */
        boolean navigateToNextAppDescription();
    }
}
