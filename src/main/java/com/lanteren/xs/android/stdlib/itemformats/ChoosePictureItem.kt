/*
 * Lets the user pick an image, copies it into the form instance's folder under a new timestamped
 * .jpg name, and stores that file name as the answer. init takes the folder from the
 * FormEntryActivity's instance path and builds the choose card and a hidden error text. It adds a
 * preview ImageView only when the prompt already holds an answer. Tapping the card launches the
 * system photo picker or an ACTION_GET_CONTENT chooser and raises mWaitingForData, which
 * isWaitingForBinaryData reports. setBinaryData then copies the result, deletes the old picture
 * and records the new name. mInstanceFolder and mBinaryName together build every file path used
 * here.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.cardview.widget.CardView

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.core.utils.FileUtil
import com.lanteren.xs.android.core.utils.StorageUtils
import com.lanteren.xs.android.stdlib.R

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
 * Lets the user choose a picture and displays the chosen picture.
 */
@ItemFormatAnnotation(name = "Choose Picture", description = "Choose a picture.", category = "Multimedia", control = "upload", datatype = "binary", appearance = "com.lanteren.xs.android.stdlib.itemformats.ChoosePictureItem", mediatype = "image/*", visibility = Level.ALPHA, weight = "20", androidPermissions = [Manifest.permission.READ_MEDIA_IMAGES])
@SuppressLint("ViewConstructor")
class ChoosePictureItem(context: Context?, prompt: FormEntryPrompt?, formController: IFormController?) : ItemFormat(context, prompt, formController), IBinaryWidget {
    /**
     * Card that starts picking. It is disabled and hidden for read-only prompts, and several
     * methods dereference it with !!, so they must not run before init.
     */
    private var mChoosePicture: CardView? = null
    /**
     * Image Display
     */
    private var mImageView: ImageView? = null
    /**
     * Error-Message
     */
    private var mErrorTextView: TextView? = null
    /**
     * Answer
     */
    private var mBinaryName: String? = null
    /**
     * Folder of the current instance. Used to save any
     * chosen pictures
     */
    private var mInstanceFolder: String? = null
    /**
     * Set to true when a picker is launched. init resets it to false, and so does setBinaryData
     * after a successful copy or a failed one.
     */
    private var mWaitingForData = false

    /**
     * Title of the choose picture card
     */
    private var cardTitleView: TextView? = null

    /**
     * Deletes the file of the chosen picture
     */
    private fun deleteMedia() {
        // remove the file
        val file = File(mInstanceFolder + File.separator + mBinaryName)
        // mInstanceFolder already ends with a separator, so the path holds a doubled separator. If
        // mBinaryName is null the path ends in "null", and the failed delete is only logged.
        if (!file.delete()) {
            Timber.log(Log.ERROR, "Failed to delete " + file)
        }
    }

    override fun cancelLongPress() {
        super.cancelLongPress()
        // Throws if called before init has created the card. mImageView may legitimately be
        // absent.
        mChoosePicture!!.cancelLongPress()
        mImageView?.cancelLongPress()
    }

    override fun clearAnswer() {
        // Runs before mBinaryName is cleared, because deleteMedia builds its path from that name.
        deleteMedia()
        mBinaryName = null
        // mImageView exists only if an answer was present when init ran, hence the null-safe call.
        mImageView?.setImageBitmap(null)
        mErrorTextView!!.visibility = GONE
        cardTitleView!!.setText(R.string.all_answer_choose_image)
    }

    override fun getAnswer(): IAnswerData? {
        // The answer is the bare file name, resolved against mInstanceFolder wherever it is read
        // back.
        return if (mBinaryName != null) {
            StringData(mBinaryName.toString())
        } else {
            null
        }
    }

    override fun getPermissionsOfItemFormat(): List<String> {
        // With the photo picker available no runtime permission is requested; otherwise the
        // superclass list is returned.
        return if (permissionUtil.isPhotoPickerAvailable(context!!)) {
            emptyList()
        } else {
            super.getPermissionsOfItemFormat()
        }
    }

    override fun setFocus(context: Context) {
        // Hide the soft keyboard if it's showing.
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses this view's window token to dismiss the keyboard.
        inputManager.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        mChoosePicture!!.setOnLongClickListener(l)
        mImageView?.setOnLongClickListener(l)
    }

    override fun init() {
        super.init()
        mWaitingForData = false
        // The host context must be a FormEntryActivity, or this cast throws.
        val activity = context as FormEntryActivity
        val instancePath = activity.instancePath
        // Keeps the trailing separator: for "/a/inst/f.xml" the folder is "/a/inst/". With no
        // separator, lastIndexOf gives -1 and the folder becomes empty.
        mInstanceFolder = instancePath.substring(0, instancePath.lastIndexOf(File.separator) + 1)
        orientation = VERTICAL

        // setup choose button
        val params = TableLayout.LayoutParams()
        val errorTextView = TextView(context)
        // Shown only when a stored answer file exists but cannot be decoded into a bitmap.
        errorTextView.text = "Selected file is not a valid image"
        mErrorTextView = errorTextView

        // use this to start the activity
        val choosePicture = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_choose_picture, null) as CardView

        val titleView = choosePicture.findViewById<TextView>(R.id.choose_media_card_text_view)
        titleView.setText(R.string.all_answer_choose_image)
        // answerFontSize is treated as dip units.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toFloat())
        cardTitleView = titleView

        // Read-only prompts get a disabled card, which init hides further down.
        choosePicture.isEnabled = !mPrompt.isReadOnly
        choosePicture.layoutParams = params

        choosePicture.setOnClickListener(OnClickListener {
            mErrorTextView!!.visibility = GONE
            // The photo-picker branch raises the flag before launching and returns early. Its
            // result is delivered through the activity's pickMediaRequester.
            if (permissionUtil.isPhotoPickerAvailable(choosePicture.context)) {
                mWaitingForData = true
                val formEntryActivity = choosePicture.context as FormEntryActivity
                formEntryActivity.pickMediaRequester.launch(PickVisualMediaRequest(PickVisualMedia.ImageOnly))
                return@OnClickListener
            }
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.type = "image/*"
            try {
                val mediaActivity = choosePicture.context as Activity
                // Request code 7. The flag is set only after the launch succeeds, so a missing
                // handler leaves it false and shows a toast.
                mediaActivity.startActivityForResult(i, 7)
                mWaitingForData = true
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                        choosePicture.context,
                        choosePicture.context.getString(R.string.activity_not_found, "choose image"),
                        Toast.LENGTH_SHORT).show()
            }
        })
        mChoosePicture = choosePicture

        addView(choosePicture)
        addView(mErrorTextView)
        if (mPrompt.isReadOnly) {
            mChoosePicture!!.visibility = GONE
        }
        mErrorTextView!!.visibility = GONE
        // Any existing answer is the stored file name, and its presence decides whether a preview
        // is built.
        mBinaryName = mPrompt.answerText
        // Only add the imageView if the user has chosen a picture
        if (mBinaryName != null) {
            mImageView = ImageView(getContext())

            val wm = getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val metrics = DisplayMetrics()
            // The screen's height and width are passed as the bounds for decoding the rotated
            // bitmap.
            display.getMetrics(metrics)
            val imagePath = mInstanceFolder + File.separator + mBinaryName
            val imgFile = File(imagePath)
            if (imgFile.exists()) {
                val bitmap = FileUtils.getBitmapRotated(imagePath, metrics.heightPixels, metrics.widthPixels)
                // An undecodable file shows the error text, and the view still receives the null
                // bitmap.
                if (bitmap == null) {
                    mErrorTextView!!.visibility = VISIBLE
                }
                mImageView!!.setImageBitmap(bitmap)
            } else {
                // A missing file still adds an empty preview view, so it can be tapped.
                mImageView!!.setImageBitmap(null)
            }
            mImageView!!.setAdjustViewBounds(true)
            mImageView!!.setOnClickListener(OnClickListener {
                val i = Intent("android.intent.action.VIEW")
                val projection = arrayOf(
                    MediaStore.Images.Media._ID
                )

                val columnIndex: String
                var c: Cursor? = null
                try {
                    // The media store is searched for a row whose _data equals folder plus name,
                    // with no extra separator because the folder already ends in one. If no row
                    // matches, the tap does nothing.
                    c = getContext().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=?", arrayOf<String?>(mInstanceFolder + mBinaryName), null)
                    if (c != null) {
                        if (c.count > 0) {
                            c.moveToFirst()

                            // The row's _ID is appended to the external images URI to build the
                            // content URI that the viewer opens.
                            columnIndex = c.getString(c.getColumnIndex(MediaStore.Images.Media._ID))
                            val baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            i.setDataAndType(Uri.withAppendedPath(baseUri, columnIndex), "image/*")

                            Timber.log(Log.INFO, "setting view path to: " + Uri.withAppendedPath(baseUri, columnIndex))

                            try {
                                getContext().startActivity(i)
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(getContext(), getContext().getString(R.string.activity_not_found, "view image"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                            // A null cursor is only logged, and the finally block still runs.
                            Timber.log(Log.ERROR, NullPointerException("Cursor is null!"))
                        }
                } finally {
                    // The cursor is closed on every path, including when starting the viewer
                    // fails.
                    c?.close()
                }
            })
            val params2 = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // Margins are 2dp on the left and right, 8dp on top and 0 on the bottom.
            params2.setMargins(DisplayUtil.dp2px(2f, context), DisplayUtil.dp2px(8f, context), DisplayUtil.dp2px(2f, context), 0)
            mImageView!!.layoutParams = params2

            addView(mImageView)
        }
    }

    override fun isWaitingForBinaryData(): Boolean {
        return mWaitingForData
    }

    override fun setBinaryData(intent: Any?) {
        // A null result changes nothing, and mWaitingForData keeps its current value.
        if (intent != null) {
            // The name comes from the current milliseconds, for example 12345 gives "12345.jpg".
            // The extension is .jpg whatever the source type.
            val destImage = mInstanceFolder + File.separator + System.currentTimeMillis() + ".jpg"
            val destinationFile = File(destImage)

            // Copy the file
            if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)) {
                val contentResolver: ContentResolver = context.contentResolver
                try {
                    // From Android Q on, the content URI is opened read-only and the descriptor is
                    // closed by use. A null data URI throws inside the try and is handled like any
                    // copy failure.
                    contentResolver.openFileDescriptor((intent as Intent).data!!, "r").use { fileDescriptor ->
                        if (fileDescriptor != null) {
                            // A null descriptor skips the copy silently, yet the new name is still
                            // recorded below.
                            FileUtil.copyMediaFromExternalStorageToInternalForQ(fileDescriptor, destinationFile)
                        }
                    }
                } catch (e: Exception) {
                    Timber.log(Log.ERROR, e, "Could not copy file")
                    mWaitingForData = false
                    return
                }
            } else {
                // Before Q the URI is resolved to a file path and copied directly. Only
                // IOException is caught here.
                val sourceImagePath = StorageUtils.getPath(context, (intent as Intent).data)
                val source = File(sourceImagePath)

                try {
                    FileUtil.copyFile(source, destinationFile)
                } catch (e: IOException) {
                    Timber.log(Log.ERROR, e, "Could not copy file")
                    mWaitingForData = false
                    return
                }

            }

            // The previous picture is deleted only once the new copy has been made.
            if (mBinaryName != null) {

                // delete the current picture
                deleteMedia()
            }

            // The answer switches to the new file only after the copy succeeds. This method does
            // not update the preview or the card title.
            mBinaryName = destinationFile.name
            mWaitingForData = false
        }
    }
}
