/*
 * Shows one image, picked at random from a media-store folder, in a WebView and stores that
 * image's name as the answer. To avoid repeats, the names already shown are kept as a JSON list in
 * a Variable. That Variable is either the shared one named by usedImagesVariableName or a
 * per-label one, and the list resets once every image has been used. init creates the WebView and
 * the Gson setup that initComplexFunctionality depends on. That method reuses the image named by
 * an earlier answer if it can still be found, otherwise it picks a new one; it then copies the
 * image to a cache file and loads that file through a small HTML page.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.utils.ThreadUtil
import com.lanteren.xs.android.core.utils.ToastUtil
import com.lanteren.xs.android.stdlib.R
import org.raltalor.collect.android.activities.FormEntryHost
import com.lanteren.xs.android.core.utils.queryAllFromExternalStorageForMediaTypeAndPath
import com.lanteren.xs.android.core.utils.queryFirstFromExternalStorageForMediaTypeAndPath
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.reflect.Type
import java.util.Random
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

@ItemFormatAnnotation(
    control = "input",
    datatype = "string",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.RandomPictureItem",
    category = "Output",
    description = "Displays an image randomly from an directory on the sdcard.",
    name = "Display Random Image",
    readonly = "true",
    visibility = Level.DEVELOPER,
    weight = "30",
    androidPermissions = ["com.lanteren.xs.android.permission.REMOVABLE_STORAGE", "android.permission.READ_MEDIA_IMAGES"]
)
class RandomPictureItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) :
    ItemFormat(context, prompt, formController) {

    private var mImageDisplay: WebView? = null

    @ItemFormatPropertyAnnotation(
        name = "Image Folder Path",
        visibility = Level.DEVELOPER,
        description = "Path to images on sdcard.",
        validation = "required:true"
    )
    /**
     * Passed with !! to both media queries, so a null value throws there.
     */
    var folderPath: String? = ""

    @ItemFormatPropertyAnnotation(
        name = "Already Shown Images Mutable Value Name",
        visibility = Level.DEVELOPER,
        description = "Mutable value name which stores already shown images." +
                " Use only if there is more than one random picture item which all should be randomized stratified as one entity.",
        validation = "required:false"
    )
    /**
     * When null or empty, a per-item variable named "UsedImages" plus the label is used instead.
     */
    var usedImagesVariableName: String? = ""

    /**
     * Name and content Uri of the current image; the name becomes the answer.
     */
    private var randomImageFile: Pair<String, Uri>? = null

    /**
     * The path depends only on the label, so items with the same label write to the same cache
     * file.
     */
    private val cacheFilePath = "${(context.applicationContext as FormEntryHost).cachePath}/random_${label}.jpg"

    /**
     * Both fields are assigned in init, so getNextRandomImage must not run before init.
     */
    private lateinit var gson: Gson
    private lateinit var collectionType: Type

    private fun getNextRandomImage(): Pair<String, Uri>? {
        val usedImagesVariable = if (usedImagesVariableName != null && usedImagesVariableName!!.isNotEmpty()) {
            Variable.getOrCreateVariable(usedImagesVariableName!!, "String", "[]")!!
        } else {
            Variable.getOrCreateVariable("UsedImages$label", "String", "[]")!!
        }
        // A newly created variable holds "[]", which parses to an empty list.
        val list: MutableList<String> = gson.fromJson(usedImagesVariable.value, collectionType)

        val allImages = context.contentResolver.queryAllFromExternalStorageForMediaTypeAndPath(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folderPath!!)

        // Works on a copy, so allImages stays whole and can be used to refill the set on reset.
        val availableImages = allImages.clone() as HashMap<String, Uri>
        list.forEach {
            availableImages.remove(it)
        }
        // Example: the folder holds a, b and c, and the list is [a, b, c]. All three are removed,
        // so the list is cleared, all three become available again, and after the pick the list is
        // stored as one name, such as [b].
        if (availableImages.isEmpty()) {
            list.clear()
            availableImages.putAll(allImages)
        }

        // The set can only still be empty here when the folder has no images, which leads to null.
        if (availableImages.isNotEmpty()) {
            // Picks uniformly among the entries that have not been used.
            val randomKeyValuePair = availableImages.entries.toList()[Random().nextInt(availableImages.size)]
            list.add(randomKeyValuePair.key)
            // Saved at once, so the next item sharing this variable sees the pick.
            usedImagesVariable.value = gson.toJson(list)
            return Pair(randomKeyValuePair.key, randomKeyValuePair.value)
        }
        return null
    }

    /**
     * Looks up a single image by file name in the folder and returns null when it is not found.
     */
    private fun getRandomImageByName(filename: String): Pair<String, Uri>? {
        return context.contentResolver.queryFirstFromExternalStorageForMediaTypeAndPath(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folderPath!!, filename)
    }

    override fun getAnswer(): IAnswerData? {
        return if (randomImageFile != null) StringData(randomImageFile!!.first)
        else null
    }

    /**
     * Hides the view but keeps randomImageFile, so getAnswer still returns the last image name.
     */
    override fun clearAnswer() {
        mImageDisplay?.visibility = View.INVISIBLE
    }

    /**
     * Hides the soft keyboard, since this item takes no typed input.
     */
    override fun setFocus(context: Context) {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun setOnLongClickListener(listener: View.OnLongClickListener?) {}

    override fun init() {
        super.init()
        hasComplexFunctionality = true

        mImageDisplay = WebView(context).also {
            it.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            // Lets the WebView load the cache image through its file URI.
            it.settings.allowFileAccess = true
            it.visibility = VISIBLE
        }

        gson = Gson()
        // The TypeToken keeps the generic list type, so Gson parses the stored JSON into a list of
        // strings.
        collectionType = object : TypeToken<MutableList<String?>?>() {}.type

        addView(mImageDisplay)
    }

    override fun initComplexFunctionality() {
        super.initComplexFunctionality()

        val previousAnswer = mPrompt.answerValue?.let{mPrompt.answerText}
        // When an earlier answer exists, the same image is shown again and the used list is left
        // alone. If that image is gone or there was no answer, a new random pick is made.
        val nextImage = (if (previousAnswer == null) null else getRandomImageByName(previousAnswer))
            ?: getNextRandomImage()
        this.randomImageFile = nextImage

        if (nextImage != null) {
            // Copies the image through a read-only file descriptor into the cache file. The !!
            // throws if the resolver returns no descriptor.
            context.contentResolver.openFileDescriptor(nextImage.second, "r")!!.use { pfd ->
                FileOutputStream(cacheFilePath).use { out -> FileInputStream(pfd.fileDescriptor).copyTo(out) }
            }
            val html =
            "<body style=\"margin: 0; padding: 0\"><img align=\"middle\" src=\"${File(cacheFilePath).toURI()}\" width=\"100%\"></body>"
            // WebView calls run on the main thread. The cache is cleared because the cache path is
            // reused, and a stale copy could otherwise be shown.
            ThreadUtil.runOnMainThread {
                mImageDisplay!!.clearCache(true)
                mImageDisplay!!.loadDataWithBaseURL(
                    "",
                    html,
                    "text/html",
                    "utf-8",
                    "")
            }
        }

        if (nextImage == null) {
            ToastUtil.showToast(context.applicationContext, context.getString(R.string.error_no_image_found), 1)
        }
    }

    override fun destroy(context: Context) {
        super.destroy(context)
        // Removes the copied image when the item is destroyed.
        File(cacheFilePath).delete()
    }
}
