/*
 * Lets the participant name the stored static locations that have no name yet, one at a time.
 * start loads every location from the DAO, keeps the unnamed ones as the list to step through, and
 * fills the tag pool from the names that already exist. addAnsweredLocationsFromJson brings back
 * an earlier answer, and updateUiWithData then clamps index and draws the current location. Edits
 * from the view go into labels, keyed by location id, and getAnswerStringAndSaveIfRequired stores
 * them in the database.
 */
package com.lanteren.xs.android.stdlib.itemformats.labelstaticlocation

import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.model.StaticLocation
import com.lanteren.xs.android.core.ui.LanterenTag
import org.json.JSONArray
import org.json.JSONObject

/**
 * Steps through the static locations that have no name yet (the ones the "Log Static Location"
 * block recorded) and keeps the tags chosen for each, joined by ";". The tags offered are the names
 * the stored locations already have, and the ones added here. The answer is a JSON array of the
 * labelled locations (id, name, latitude, longitude, radius); giving it stores the names.
 */
class LabelNewStaticLocationItemPresenter(
    private val view: LabelNewStaticLocationItemContract.View,
    private val dao: Dao<StaticLocation, Int>
) : LabelNewStaticLocationItemContract.Presenter {

    private val locations = mutableListOf<StaticLocation>()
    /**
     * Maps a location id to its tags joined by ";". An id with no entry counts as unlabelled.
     */
    private val labels = linkedMapOf<Int, String>()
    /**
     * Keeps insertion order, so tags appear in the order they were first found. As a set, it lists
     * a name used by several locations only once.
     */
    private val tags = linkedSetOf<String>()
    private var index = 0
    /**
     * Until mapIsReady sets this, showCurrent skips the map. mapIsReady then draws the current
     * location itself.
     */
    private var mapReady = false

    private val current: StaticLocation?
        get() = locations.getOrNull(index)

    override fun start() {
        val all = dao.queryForAll()
        locations.clear()
        locations.addAll(all.filter { it.name.isNullOrEmpty() })
        // A stored name such as "home;work" gives the two tags home and work. Empty pieces from
        // ";;" or a trailing ";" are dropped.
        all.mapNotNull { it.name }.flatMap { it.split(SEPARATOR) }.filter { it.isNotEmpty() }.forEach { tags.add(it) }
    }

    override fun stop() {
    }

    override fun addAnsweredLocationsFromJson(json: String) {
        val answered = JSONArray(json)
        for (i in 0 until answered.length()) {
            val entry = answered.getJSONObject(i)
            val id = entry.getInt("id")
            val name = entry.getString("name")
            labels[id] = name
            name.split(SEPARATOR).filter { it.isNotEmpty() }.forEach { tags.add(it) }
            // Labelled locations already have a name, so start left them out of the list. They are
            // loaded by id here so they can be shown again.
            if (locations.none { it.id == id }) {
                dao.queryForId(id)?.let { locations.add(it) }
            }
        }
        locations.sortBy { it.id }
    }

    override fun updateUiWithData() {
        if (locations.isEmpty()) {
            view.showNoStaticLocationToLabelView()
            return
        }
        // Clamps index after the list has changed size. For example, index 3 with 2 locations
        // becomes 1.
        index = index.coerceIn(0, locations.size - 1)
        view.buildLabelStaticLocationUi()
        showCurrent()
    }

    private fun showCurrent() {
        current?.time?.let { view.addTimeToLabel(it) }
        updateButtons()
        if (mapReady) {
            view.showCurrentLocation(current)
        }
    }

    private fun updateButtons() {
        // The first flag is whether a next location exists, the second whether a previous one
        // does. With 3 locations at index 0, that is (true, false).
        view.updateButtons(index < locations.size - 1, index > 0)
    }

    override fun setNameToCurrentLocation(name: String) {
        val location = current ?: return
        // An empty name unlabels the location, so it no longer counts toward the answer.
        if (name.isEmpty()) labels.remove(location.id) else labels[location.id] = name
        updateButtons()
    }

    override fun addTag(tagName: String) {
        if (tags.add(tagName)) {
            view.setTagsToTagView(mutableSetOf(LanterenTag(tagName)))
        }
    }

    override fun setTags() {
        // The current label, split on ";", decides which tags are checked. With no current
        // location or no label, nothing is checked.
        val checked = current?.let { labels[it.id] }?.split(SEPARATOR) ?: emptyList()
        view.setTagsToTagView(tags.map { LanterenTag(it, it in checked) }.toMutableSet())
    }

    override fun goToNextLocation() {
        if (index < locations.size - 1) {
            index++
            showCurrent()
        }
    }

    override fun goToPreviousLocation() {
        if (index > 0) {
            index--
            showCurrent()
        }
    }

    /**
     * Null while nothing is labelled, or, for a required question, while a location has no label.
     */
    override fun getAnswerStringAndSaveIfRequired(required: Boolean): String? {
        val labelled = locations.filter { labels.containsKey(it.id) }
        // With 3 locations and 2 labelled, a required question returns null, while an optional one
        // answers with the 2.
        if (labelled.isEmpty() || required && labelled.size < locations.size) {
            return null
        }
        val answer = JSONArray()
        for (location in labelled) {
            // The name is written back before the JSON is built, so asking for the answer also
            // saves it.
            location.name = labels[location.id]
            dao.update(location)
            answer.put(JSONObject()
                .put("id", location.id)
                .put("name", location.name)
                .put("latitude", location.latitude)
                .put("longitude", location.longitude)
                .put("radius", location.radius.toDouble()))
        }
        return answer.toString()
    }

    override fun mapIsReady() {
        mapReady = true
        if (current != null) {
            view.showCurrentLocation(current)
        }
    }

    companion object {
        private const val SEPARATOR = ";"
    }
}
