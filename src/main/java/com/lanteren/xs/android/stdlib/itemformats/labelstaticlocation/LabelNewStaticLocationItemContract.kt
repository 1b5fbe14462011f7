/*
 * Pairs a Presenter and a View through BasePresenter and BaseView, so each side knows the other
 * only by its interface. The presenter takes earlier answers as JSON and returns the answer
 * string; the view's methods take the locations, times, tags and button states to show.
 */
package com.lanteren.xs.android.stdlib.itemformats.labelstaticlocation

import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.core.database.model.StaticLocation
import com.lanteren.xs.android.core.ui.LanterenTag
import java.util.Date

/**
 * The item that labels recorded static locations (view) and what steps through them (presenter).
 */
interface LabelNewStaticLocationItemContract {

    interface Presenter : BasePresenter {
        fun addAnsweredLocationsFromJson(json: String)
        fun updateUiWithData()
        fun setNameToCurrentLocation(name: String)
        fun addTag(tagName: String)
        fun setTags()
        fun goToNextLocation()
        fun goToPreviousLocation()
        /**
         * The result is nullable, so a caller must handle a missing answer.
         */
        fun getAnswerStringAndSaveIfRequired(required: Boolean): String?
        fun mapIsReady()
    }

    interface View : BaseView<Presenter> {
        fun buildLabelStaticLocationUi()
        fun showNoStaticLocationToLabelView()
        fun addTimeToLabel(date: Date)
        fun updateButtons(hasNextLocation: Boolean, hasPreviousLocation: Boolean)
        /**
         * The location is nullable, so the view must handle having none to show.
         */
        fun showCurrentLocation(staticLocation: StaticLocation?)
        fun setTagsToTagView(tags: MutableSet<LanterenTag>)
    }
}
