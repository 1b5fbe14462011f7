package com.lanteren.xs.android.core.informedconsent.contract;

import com.lanteren.xs.android.core.BasePresenter;
import com.lanteren.xs.android.core.BaseView;

/**
 * Walks through the study's algorithms, one sensor-coupling screen each. Java, so that Kotlin callers reach the
 * actual algorithm id both as a property and by its getter and setter.
 */
public interface InformedConsentCoupleSensorsContract {

    interface View extends BaseView<Presenter> {
        void navigateTo(int algorithmId, boolean isLastAlgorithm);
    }

    interface Presenter extends BasePresenter {
        boolean hasNextAlgorithm();

        /** Shows the next algorithm's screen; false when there is none left. */
        boolean navigateToNextAlgorithm();

        void dropSensorTables();

        void moveToPrevious();

        int getNextAlgorithmId();

        int getActualAlgorithmId();

        void setActualAlgorithmId(int actualAlgorithmId);
    }
}
