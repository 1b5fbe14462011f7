/*
 * Prepares a remote analysis call for StartAnalysisWorker. The node's properties become
 * WorkManager input data, optionally with a JSON map of variable values. init can first extend the
 * URL with participant metadata. When the worker reports SUCCEEDED, onChanged copies each returned
 * JSON entry into the shared Variables store and then fires the trigger. The same mUrl feeds both
 * the request input and the unique worker name, so rewriting it in init changes both.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.net.Uri
import androidx.work.Data
import androidx.work.WorkInfo
import com.google.gson.Gson
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.tasks.StartAnalysisWorker
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import org.json.JSONObject
import timber.log.Timber

@FlowNodeAnnotation(
    name = "Start Analysis",
    description = "This action will trigger a analysis on a remote server.",
    weight = "2050",
    category = "Advanced",
    visibility = Level.DEVELOPER)
class StartAnalysisAction : AbstractRestResponseAction<StartAnalysisWorker>() {

    @FlowNodePropertyAnnotation(name = "URL",
                                description = "URL to call for analysis.",
                                defaultValue = "",
                                validation = "pattern: \"url\"",
                                visibility = Level.DEVELOPER)
    var mUrl: String? = ""

    @FlowNodePropertyAnnotation(
        name = "Add Participant metadata to request.",
        description = "Add Participant metadata to request.",
        defaultValue = "false",
        validation = "required:true, boolean:true",
        visibility = Level.DEVELOPER)
    var addMetadata: Boolean? = false

    @FlowNodePropertyAnnotation(
        name = "Number of retries.",
        description = "Indicates how often the analysis should be retried if there are errors.",
        defaultValue = "5",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    /**
     * Sent as NUMBER_OF_RETRIES; inputData dereferences it with !!, so it must be non-null
     * whenever inputData is read.
     */
    var retryNum: Int? = 0

    @FlowNodePropertyAnnotation(
        name = "Mutable values.",
        description = "List of mutable value names, which should be sent as JSON (separated by ';')",
        defaultValue = "",
        validation = "",
        visibility = Level.DEVELOPER)
    var mutableValueList: String? = ""

    private val gson = Gson()

    /**
     * Looks up each ';'-separated name in the shared Variables store, and a name with no variable
     * or no value maps to an empty string. For example "a;b", with a set to 1 and b unknown, gives
     * {"a":"1","b":""}. LinkedHashMap keeps list order, and a name listed twice appears once.
     */
    private val mutableValuesJSON: String
        get() {
            val values = LinkedHashMap<String, String>()
            for (value in mutableValueList?.split(";") ?: emptyList()) {
                values[value] = Variables.getInstance()[value]?.value ?: ""
            }
            return gson.toJson(values)
        }

    override val inputData: Data
        get() {
            val dataBuilder =
                Data.Builder().putString("URL", mUrl).putInt("NUMBER_OF_RETRIES", retryNum!!)
            // The MUTABLE_VALUES key is added only for a non-null, non-empty list.
            if (mutableValueList != null && mutableValueList!!.isNotEmpty()) {
                dataBuilder.putString("MUTABLE_VALUES", mutableValuesJSON)
            }
            return dataBuilder.build()
        }

    /**
     * A null URL yields an empty worker name.
     */
    override val uniqueWorkerName: String
        get() = mUrl ?: ""

    override fun init() {
        super.init()
        if (addMetadata == true) {

            // Appends server, studyId and participantId as query parameters after any parameters
            // already present, and stores the result back in mUrl.
            val component = Uri.parse(mUrl).buildUpon()
            val proband = lanterenXS.getInstance().probandInfo
            component
                .appendQueryParameter("server", proband.instanceUrl.toString())
                .appendQueryParameter("studyId", proband.studyId).appendQueryParameter("participantId", proband.probandId)

            mUrl = component.build().toString()
        }
    }

    override fun onChanged(value: WorkInfo?) {
        Timber.e("$id received new status $value")

        if (value != null && value.state == WorkInfo.State.SUCCEEDED) {
            // Each output value is a JSON object whose first key names the variable to set
            value.outputData.keyValueMap.values.forEach {
                val obj = JSONObject(it as String)
                // Only the first key of each object is read, its value is taken as a string, and
                // further keys are ignored.
                val name = obj.keys().next() as String

                val variable = Variables.getInstance()[name]
                if (variable != null) {
                    variable.value = obj.getString(name)
                } else {
                    // Unknown names are registered as new non-flagged String variables rather than
                    // dropped.
                    Variables.getInstance().put(name, Variable(name, obj.getString(name), "String", false))
                }
            }
            // Fires only after all output entries are stored; null and any state other than
            // SUCCEEDED are ignored.
            super.trigger()
        }
    }
}
