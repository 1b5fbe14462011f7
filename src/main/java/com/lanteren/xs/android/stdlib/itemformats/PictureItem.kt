/*
 * A form item that takes a photo with the device camera and stores the photo's file name as the
 * item's answer. Tapping the capture card launches an image-capture intent that writes to one
 * fixed temporary jpg path. When the host passes the result to setBinaryData, that temporary file
 * is copied into the form instance's folder under a timestamped name. mWaitingForData marks a
 * capture as pending from a successful launch until setBinaryData runs. initWithPermissions must
 * run before clearAnswer, because clearAnswer dereferences the views it creates.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.core.utils.FileUtil
import com.lanteren.xs.android.core.utils.StorageUtils
import com.lanteren.xs.android.stdlib.R
import org.raltalor.collect.android.activities.FormEntryHost

import java.io.File
import java.io.IOException

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.logic.IFormController
import org.raltalor.collect.android.utilities.FileUtils

import timber.log.Timber

/**
 * PictureItem is the ItemFormat that integrates the Camera into forms.
 */
@ItemFormatAnnotation(category = "Multimedia", control = "upload", datatype = "binary", mediatype = "image/*", appearance = "com.lanteren.xs.android.stdlib.itemformats.PictureItem", description = "Take a picture.", name = "Take Picture", visibility = Level.BETA, androidPermissions = [Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES], weight = "20")
class PictureItem : OneTimePermissionItemFormat, IBinaryWidget {
    /**
     * Computed when the object is constructed, so context must be non-null, and on N and newer its
     * application context must be a FormEntryHost, or construction throws. Every capture reuses
     * this same ".../tmp.jpg" file, which is overwritten each time.
     */
    private val imagePath: String = (if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.N)) {
        (context!!.applicationContext as FormEntryHost).tmpImagePath
    } else {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
    }) + "/tmp.jpg"
    private var mErrorTextView: TextView? = null
    private var mCaptureButton: CardView? = null
    private var cardTitleView: TextView? = null
    private var mBinaryName: String? = null
    private var mInstanceFolder: String? = null
    private var mImageView: ImageView? = null
    private var mWaitingForData = false

    constructor(context: Context?, prompt: FormEntryPrompt?, formController: IFormController?) : super(context, prompt, formController)

    /**
     * The path is built as instance folder + separator + file name. If mBinaryName is null the
     * path ends in "null", the delete returns false and only an error is logged.
     */
    private fun deleteMedia() {
        // get the file path and delete the file
        val f = File(mInstanceFolder + File.separator + mBinaryName)
        val deleted = f.delete()
        if (!deleted) {
            Timber.log(Log.ERROR, "Failed to delete $f")
        }
    }

    override fun cancelLongPress() {
        super.cancelLongPress()
        mCaptureButton?.cancelLongPress()
        mImageView?.cancelLongPress()
    }

    /**
     * The image view stays in the layout but is blanked, and the card title goes back to its
     * initial text. Because mBinaryName is null afterwards, getAnswer returns null.
     */
    override fun clearAnswer() {
        // remove the file
        deleteMedia()
        mBinaryName = null

        // reset buttons
        mImageView?.setImageBitmap(null)
        mErrorTextView!!.setVisibility(View.GONE)
        cardTitleView!!.setText(R.string.take_picture)

    }

    /**
     * Only the bare file name is stored, and it is resolved against mInstanceFolder whenever it is
     * read or deleted.
     */
    override fun getAnswer(): IAnswerData? =
        if (mBinaryName != null) {
            StringData(mBinaryName)
        } else null

    /**
     * When the system photo picker is available, no runtime permissions are requested; otherwise
     * the superclass's list is used.
     */
    override fun getPermissionsOfItemFormat(): List<String> {
            val permissionUtil = permissionUtil
            val context = context
            return if (permissionUtil.isPhotoPickerAvailable(context!!)) {
                listOf()
            } else super.getPermissionsOfItemFormat()
        }

    /**
     * Resets any pending capture, builds the capture card and error text, and restores a
     * previously saved picture.
     */
    override fun initWithPermissions() {
        mWaitingForData = false
        val activity = context as FormEntryActivity
        // Keeps the instance file's directory with its trailing separator; for example
        // "/a/inst/f1/f1.xml" becomes "/a/inst/f1/".
        mInstanceFolder = activity.instancePath.substring(0, activity.instancePath.lastIndexOf(File.separator) + 1)
        orientation = VERTICAL
        val params = TableLayout.LayoutParams()
        val errorText = TextView(context)
        errorText.text = errorText.context.getString(R.string.image_unavailable)
        mErrorTextView = errorText
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val pickButton = inflater.inflate(R.layout.card_layout_launch, null) as CardView
        val titleText = pickButton.findViewById<TextView>(R.id.title_text)
        titleText.setText(R.string.take_picture)
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toFloat())
        cardTitleView = titleText
        // A read-only prompt disables the card here and hides it entirely further down.
        pickButton.isEnabled = !mPrompt.isReadOnly
        pickButton.layoutParams = params
        pickButton.setOnClickListener {
            if (!FileUtil.sdCardPresent()) {
                Toast.makeText(pickButton.context, "SD Card is required", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            mErrorTextView!!.visibility = View.GONE
            val uri: Uri?
            uri = if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.N)) {
                FileProvider.getUriForFile(
                    pickButton.context,
                    "com.lanteren.xs.android.core.utils.file.LanterenFileProvider",
                    File(imagePath)
                )
            } else {
                Uri.fromFile(File(imagePath))
            }
            val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            try {
                (pickButton.context as Activity).startActivityForResult(i, 1)
                // Set only after the launch succeeds, so a missing camera app leaves the item not
                // waiting.
                mWaitingForData = true
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(pickButton.context, pickButton.context.getString(
                    R.string.activity_not_found,
                    "image capture"
                ), Toast.LENGTH_SHORT).show()
            }
        }
        mCaptureButton = pickButton
        addView(pickButton)
        addView(errorText)
        if (mPrompt.isReadOnly) {
            mCaptureButton!!.visibility = GONE
        }
        mErrorTextView!!.visibility = View.GONE

        // Only add the imageView if the user has taken a picture
        mBinaryName = mPrompt.answerText
        if (mBinaryName != null) {
            val imageView = ImageView(getContext())
            mImageView = imageView
            val windowManager = getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val dm = DisplayMetrics()
            display.getMetrics(dm)
            val imageFile = mInstanceFolder + File.separator + mBinaryName
            // A missing file gives an empty image with no error text. A file that exists but
            // yields no bitmap shows the "image unavailable" text.
            if (File(imageFile).exists()) {
                val bmp = FileUtils.getBitmapRotated(imageFile, dm.heightPixels, dm.widthPixels)
                if (bmp == null) {
                    mErrorTextView!!.visibility = View.VISIBLE
                }
                imageView.setImageBitmap(bmp)
            } else {
                imageView.setImageBitmap(null)
            }
            imageView.adjustViewBounds = true
            val layout = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layout.setMargins(DisplayUtil.dp2px(2f, context), DisplayUtil.dp2px(8f, context), DisplayUtil.dp2px(2f, context), 0)
            imageView.layoutParams = layout
            addView(imageView)
        }
    }

    override fun isWaitingForBinaryData(): Boolean {
        return mWaitingForData
    }

    /**
     * Both branches read the same temporary path, and any content of the intent argument is not
     * used. The old picture is deleted only after the copy succeeds, so an IOException keeps the
     * previous answer and file.
     */
    override fun setBinaryData(intent: Any?) {
        // The previous picture is deleted once the new one is stored, so only one image per item
        // stays in the instance folder.
        val sourceFile: File
        if (intent == null) {
            // Open the default tmp picture
            sourceFile = File(imagePath)
        } else {
            val uri = Uri.fromFile(File(imagePath))
            val absolutePath = StorageUtils.getPath(context, uri)
            sourceFile = File(absolutePath)
        }
        // The file is named from the current time in milliseconds, for example 12345 gives
        // "12345.jpg".
        val destFile = File(mInstanceFolder + File.separator + System.currentTimeMillis() + ".jpg")
        try {
            FileUtil.copyFile(sourceFile, destFile)
            // The temporary file is removed so that the next capture starts fresh.
            sourceFile.delete()
            if (mBinaryName != null) {
                // when you take a new picture, delete the old one
                deleteMedia()
            }
            mBinaryName = destFile.name
        } catch (e: IOException) {
            Timber.log(Log.ERROR, e, "Could not copy file")
        }
        // The flag is cleared even when the copy fails, so the item does not stay pending.
        mWaitingForData = false
    }

    /**
     * The item has no text input, so taking focus only hides the soft keyboard.
     */
    override fun setFocus(context: Context) {
        val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * The listener goes to the child views; a child that has not been created yet is skipped, and
     * no later call attaches the listener to it.
     */
    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        mCaptureButton?.setOnLongClickListener(l)
        mImageView?.setOnLongClickListener(l)
    }
}
