/*
 * Runs an external-app task and stores that app's JSON result as this item's answer. init sets the
 * intent action, extra and title for AbstractExternalItem and records the folder of the current
 * form instance. When the app returns, setExternalData zips the content URIs from the "file_uris"
 * extra into a timestamp-named archive in that folder. It then adds the archive name to the JSON
 * from the "data" extra and writes the result into the answer field. init has to run first,
 * because it is where the folder is set.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.utils.CompressUtil
import com.lanteren.xs.android.stdlib.R
import com.lanteren.xs.android.stdlib.itemformats.external.AbstractExternalItem
import java.io.File
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.logic.IFormController

@ItemFormatAnnotation(
    control = "input",
    datatype = "binary+json",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.PresentationItem",
    category = "Development",
    description = "This item starts a Presentation scenario.",
    name = "Presentation Item",
    visibility = Level.ALPHA,
    weight = "30"
)
class PresentationItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) :
    AbstractExternalItem(context, prompt, formController) {

    /**
     * Instance folder with its trailing separator. It stays null until init runs, and
     * setExternalData puts it in front of the zip file name.
     */
    private var mInstanceFolder: String? = null

    @ItemFormatPropertyAnnotation(
        name = "Extra data",
        description = "Additional information that is passed to the Presentation app.",
        defaultValue = "",
        visibility = Level.ALPHA
    )
    /**
     * Copied into abstractExtra during init, so it must be set before init runs.
     */
    var extra =
        ""

    /**
     * The answer must parse as a JSON object, or asJsonObject throws; the zip file name is added
     * under "lanterenXS_File".
     */
    private fun addZipNameToJson(answer: String, dest: String): String {
        val m = JsonParser.parseString(answer).asJsonObject
        m.add("lanterenXS_File", JsonPrimitive(dest))
        return m.toString()
    }

    /**
     * Reads the Uri list stored under "file_uris" in the result intent and zips those content URIs
     * into the file at destPath.
     */
    private fun zipPresentationLogFiles(dataIntent: Intent, destPath: String) {
        val fileUris = dataIntent.getParcelableArrayListExtra<Uri>("file_uris")
        CompressUtil.zipContentUris(context, fileUris, destPath)
    }

    override fun init() {
        abstractIntent = "com.neurobs.presentation.LANTEREN_XS"
        abstractExtra = extra
        abstractTitle = context.getString(R.string.item_presentation_task)
        val formEntryActivity = context as FormEntryActivity
        val path = formEntryActivity.instancePath
        // Keeps everything up to and including the last separator, so "/a/inst/x.xml" becomes
        // "/a/inst/".
        val beforeLastSlash = path.substring(0, formEntryActivity.instancePath.lastIndexOf(File.separator) + 1)
        mInstanceFolder = beforeLastSlash
        super.init()
    }

    override fun setExternalData(intent: Intent) {
        val jsonAnswer = intent.getStringExtra("data")
        // If there is no "data" extra, nothing is zipped and the answer is left unchanged.
        if (jsonAnswer != null) {
            // The name is the current epoch milliseconds plus ".zip", for example
            // "1700000000000.zip". Only this bare name goes into the JSON, while the archive is
            // written to folder plus name.
            val filename = "${System.currentTimeMillis()}.zip"
            zipPresentationLogFiles(intent, mInstanceFolder + filename)
            val answer = addZipNameToJson(jsonAnswer, filename)
            mAnswer!!.setText(answer)
        }
    }
}
