/*
 * Lets a participant attach tag names to stored static locations, one location at a time, shown on
 * a map. A presenter holds the list of locations and builds the answer. init, and resume after
 * clearing all views, hands any previous JSON answer to the presenter and asks it to update the
 * UI. The overrides of the contract's View side below receive those UI calls, since getPresenter
 * passes this item to the presenter. They build the layout, show an empty-state text, draw the
 * current location, set the time label, tags and button states. Checking tags writes the joined
 * names to the current location. The next and previous buttons move the presenter's position, then
 * clear and reload the tags. The map arrives asynchronously, and onMapReady informs the presenter.
 * getAnswer wraps the presenter's string as StringData, or returns null.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.StaticLocation
import com.lanteren.xs.android.core.forms.PresenterItemFormat
import com.lanteren.xs.android.core.ui.LanterenTag
import com.lanteren.xs.android.core.ui.LanterenTagView
import com.lanteren.xs.android.stdlib.itemformats.labelstaticlocation.LabelNewStaticLocationItemContract
import com.lanteren.xs.android.stdlib.itemformats.labelstaticlocation.LabelNewStaticLocationItemPresenter
import com.lanteren.xs.android.stdlib.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

@ItemFormatAnnotation(appearance = "com.lanteren.xs.android.stdlib.itemformats.LabelNewStaticLocationItem", category = "Geo", control = "input", weight = "30",
        datatype = "string", description = "Label new static locations which were recorded by 'Log Static Location' block", name = "Label Static Locations ", visibility = Level.DEVELOPER)
class LabelNewStaticLocationItem(context: Context, private val formEntryPrompt: FormEntryPrompt, formController: IFormController) :
        PresenterItemFormat<LabelNewStaticLocationItemContract.Presenter>(context, formEntryPrompt, formController)
        , OnMapReadyCallback, LabelNewStaticLocationItemContract.View {


    @ItemFormatPropertyAnnotation(name = "Allow Multi Tag Selection", defaultValue = "false", validation = "required:true,  boolean:true", visibility = Level.DEVELOPER,
            description = "If this value is true, a participant can select multiple tags to describe the location." +
                    " If not, only one tag at a time can be selected.")
    /**
     * Null at construction; the init block below sets it. tagView treats null as false.
     */
    var allowMultipleTags: Boolean? = null

    @ItemFormatPropertyAnnotation(name = "Allow Adding Tags", defaultValue = "false", validation = "required:true,  boolean:true", visibility = Level.DEVELOPER,
            description = "If this value is true, a participant can add new tags if there is no tag which fits him." +
                    " If not, only tags can be used which are specified in 'Log Static Location'.")
    var addNewTags: Boolean? = null

    /**
     * Runs after the property initializers above and stores the working values. Only one tag can
     * be selected at a time, and adding new tags is allowed, which differs from the annotation
     * default for addNewTags.
     */
    init {
        allowMultipleTags = false
        addNewTags = true
    }

    /**
     * The views below are assigned in buildLabelStaticLocationUi; every later use goes through a
     * safe call.
     */
    private var nextButton : Button?= null
    private var previousButton : Button? = null
    private var timeLabel :TextView?= null
    private var tagView : LanterenTagView? = null
    /**
     * Set only in onMapReady; until then showCurrentLocation draws nothing.
     */
    private var map : GoogleMap? = null

    override fun init() {
        super.init()
        // The stored answer is handed to the presenter before updateUiWithData, so already
        // labelled locations are known when the UI is filled.
        val previousAnswers: String? = formEntryPrompt.answerText
        previousAnswers?.let {
            presenter.addAnsweredLocationsFromJson(it)
        }

        presenter.updateUiWithData()
    }

    override fun buildLabelStaticLocationUi() {

        val inflater = LayoutInflater.from(context)
        val inflatedView : ConstraintLayout = inflater.inflate(R.layout.item_label_static_location, null) as ConstraintLayout

        this.nextButton = inflatedView.findViewById(R.id.ITEM_LABEL_STATIC_WIFI_NEXT)
        this.previousButton = inflatedView.findViewById(R.id.ITEM_LABEL_STATIC_WIFI_PREVIOUS)
        this.timeLabel = inflatedView.findViewById(R.id.ITEM_LABEL_STATIC_WIFI_TIME)
        this.tagView = inflatedView.findViewById(R.id.ITEM_LABEL_STATIC_TAG_VIEW)

        // The tag view must exist in the layout; if it is missing, this throws.
        tagView!!.let {
            it.setAddMode(addNewTags ?: false)
            it.setMultipleTagsAllowed(allowMultipleTags ?: false)
            // The Boolean argument is ignored; the checked set is read again from the tag view on
            // every change.
            it.setHasCheckedTagsListener { _: Boolean ->
                val checkedTags = tagView?.checkedTags
                // Example: checked tags "home" and "work" give "home;work". When there is no
                // checked set, an empty string is still passed on.
                val tagsString = if(checkedTags != null) checkedTags.joinToString(";") {it.name} else ""
                presenter.setNameToCurrentLocation(tagsString)
            }

            it.setAddTagListener { tagName: String ->
                presenter.addTag(tagName)
            }

        }

        // Called after the listeners are attached, so the tag view is fully configured before tags
        // are set.
        presenter.setTags()

        // No map fragment is created when no AppCompatActivity is found in the context chain. In
        // that case onMapReady never fires and map stays null.
        getActivity()?.let {
            val mapFragment: SupportMapFragment = SupportMapFragment()
            val fragTransaction = it.supportFragmentManager.beginTransaction()
            fragTransaction.add(R.id.ITEM_LABEL_STATIC_WIFI_MAP, mapFragment, "mapFragment")
            fragTransaction.commit()
            mapFragment.getMapAsync(this)
        }

        this.nextButton?.let {
            // The presenter moves first, then the old tags are cleared and setTags fills the tag
            // view for the new location. The previous button follows the same order.
            it.setOnClickListener() {
                presenter.goToNextLocation()
                tagView?.clearAllTags()
                presenter.setTags()
            }
        }

        this.previousButton?.let {
            it.setOnClickListener() {
                presenter.goToPreviousLocation()
                tagView?.clearAllTags()
                presenter.setTags()
            }
        }

        addView(inflatedView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun clearAnswer() {
    }

    /**
     * Long clicks are ignored: the override is empty and does not call super.
     */
    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
    }

    /**
     * Removes every child, including the map container. A layout only comes back if
     * buildLabelStaticLocationUi or showNoStaticLocationToLabelView runs again.
     */
    override fun resume() {
        removeAllViews()
        if (formEntryPrompt.answerText != null) {
            val previousAnswers: String? = formEntryPrompt.answerText
            previousAnswers?.let {
                presenter.addAnsweredLocationsFromJson(it)
            }
        }

        presenter.updateUiWithData()
    }

    override fun getAnswer(): IAnswerData? {
      // The required flag is passed on so the presenter decides whether to save; a null string
      // yields a null answer.
      val locations =   presenter.getAnswerStringAndSaveIfRequired(mPrompt.isRequired())
       locations?.let {
         return  StringData(locations)
       }
        return null
    }

    override fun setFocus(context: Context?) {
    }


    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // Lets the presenter draw the current location now that map is set.
        presenter.mapIsReady()
    }

    override fun showNoStaticLocationToLabelView() {
        // Added alongside any existing children without removing them.
        val textView = TextView(context)
        textView.setText(textView.context.getString(R.string.no_locations_to_label))
        this.addView(textView);
    }

    override fun addTimeToLabel(date: Date) {
        timeLabel?.let {
            // Full weekday name, two-digit day, full month name and 24-hour time, in the device
            // locale.
            val fmt = SimpleDateFormat("EEEE, dd. MMMM HH:mm", Locale.getDefault())
            it.text = fmt.format(date)
        }
    }

    /**
     * Next is hidden when there is no later location. Otherwise it is shown but enabled only while
     * a tag is checked; for example, hasNext true with no checked tag gives a visible but disabled
     * button. INVISIBLE keeps the button's space in the layout.
     */
    override fun updateButtons(hasNextLocation: Boolean, hasPreviousLocation: Boolean) {

        if (!hasNextLocation) {
            this.nextButton?.let { it.visibility = View.INVISIBLE }
        } else {

            this.nextButton?.let {
                val isEnabled: Boolean = tagView?.hasCheckedTags() ?: false
                it.isEnabled = isEnabled
                it.isClickable = isEnabled
                it.visibility = View.VISIBLE
            }

        }

        this.previousButton?.setVisibility(if (hasPreviousLocation) View.VISIBLE else View.INVISIBLE)
    }


    override fun showCurrentLocation(staticLocation: StaticLocation?) {
        map?.let {
            // Clears the previous marker and circle before drawing.
            it.clear()

            // A null location falls back to 0,0 with a null title and a 100 m circle radius, since
            // CircleOptions radius is in metres.
            val latitude = staticLocation?.latitude ?: 0.0
            val longitude = staticLocation?.longitude ?: 0.0
            val latLng = LatLng(latitude, longitude)

            it.addMarker(MarkerOptions().position(latLng).title(staticLocation?.name))

            it.addCircle(CircleOptions().center(latLng)
                    .strokeColor(resources.getColor(R.color.stdlibBlack))
                    .fillColor(resources.getColor(R.color.stdlibCircleColor)).strokeWidth(3f).radius(staticLocation?.radius?.toDouble() ?: 100.0))
            moveCameraAndZoomIn(it, latLng)
        }
    }

    override fun setTagsToTagView(tags:MutableSet<LanterenTag>) {

        tagView?.addTags(tags)
    }

    private fun moveCameraAndZoomIn(map: GoogleMap, latLng: LatLng) {
        // Zooms to level 16 first, then centres on the location as a separate camera move.
        map.moveCamera(CameraUpdateFactory.zoomTo(16f))
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    /**
     * Walks the ContextWrapper chain through baseContext and returns the first AppCompatActivity.
     * It returns null once a non-wrapper context is reached.
     */
    private fun getActivity(): AppCompatActivity? {
        var context: Context = context
        while (context is ContextWrapper) {
            if (context is AppCompatActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }


    /**
     * Builds the presenter with this item as its view and the static location DAO from the
     * application's database helper.
     */
    override fun getPresenter(application: Context): LabelNewStaticLocationItemContract.Presenter {
        // The application context must be lanterenXS; any other type throws ClassCastException.
        val dao: Dao<StaticLocation, Int> = (application as lanterenXS).dbHelper.staticLocationDao
        return LabelNewStaticLocationItemPresenter(this@LabelNewStaticLocationItem, dao)
    }
}
