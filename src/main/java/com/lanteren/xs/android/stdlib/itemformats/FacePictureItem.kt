/*
 * Lets a form item take a photo with the camera or pick an image from another app, and stores only
 * the image's file name as the answer. Once permissions are granted, initWithPermissions builds
 * the capture and choose buttons, an error label and, when an answer already exists, a scaled
 * preview that opens a viewer when tapped. Each button launches an activity for a result and sets
 * mWaitingForData; setBinaryData then takes the result, resolves it to a file path and keeps that
 * file's name. mBinaryName is the shared state: getAnswer reports it, and clearAnswer or a
 * replacing setBinaryData removes the matching media-store row first. mInstanceFolder must be set
 * by initWithPermissions before deleteMedia or the preview lookup runs.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.utils.GingerbreadUtil
import com.lanteren.xs.android.stdlib.R
import org.raltalor.collect.android.activities.FormEntryHost

import java.io.File

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.logic.IFormController
import org.raltalor.collect.android.utilities.FileUtils

import timber.log.Timber

@ItemFormatAnnotation(category = "Deprecated", datatype = "binary", control = "upload", appearance = "com.lanteren.xs.android.stdlib.itemformats.FacePictureItem", name = "Face Picture", description = "Take a picture of the participant with the front camera.", androidPermissions = [Manifest.permission.CAMERA], mediatype = "image/*", visibility= Level.DEVELOPER, weight = "1010")
class FacePictureItem(context: Context, prompt: FormEntryPrompt, formController: IFormController): OneTimePermissionItemFormat(context, prompt, formController), IBinaryWidget {

    /**
     * These views stay null until initWithPermissions runs, so the overrides below use safe calls
     * on them.
     */
    private var mCaptureButton: Button? = null
    private var mChooseButton: Button? = null
    private var mErrorTextView: TextView? = null
    /**
     * Created only when an answer already existed at initialisation, so it can stay null for the
     * widget's whole life.
     */
    private var mImageView: ImageView? = null

    /**
     * File name of the current answer, without a directory; null means the item has no answer.
     */
    private var mBinaryName: String? = null
    /**
     * Directory of the instance file, including its trailing separator.
     */
    private var mInstanceFolder: String? = null
    /**
     * True from a successful activity launch until setBinaryData receives the result.
     */
    private var mWaitingForData = false

    /**
     * Finds the media-store row whose DATA column equals folder plus name, for example "/sd/inst/"
     * and "a.jpg" giving "/sd/inst/a.jpg", and deletes that row by its id URI. mBinaryName is
     * cleared even when no row matched, and a null cursor is logged rather than thrown.
     */
    private fun deleteMedia() {
        // delete from media provider
        var del = 0
        var c: Cursor? = null
        try {
            c = context.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.ImageColumns._ID),
                    MediaStore.Images.ImageColumns.DATA + "=?", arrayOf(mInstanceFolder + mBinaryName), null)
            if(c != null) {
                if (c.count > 0) {
                    // If several rows share the path, only the first is deleted.
                    c.moveToFirst()
                    val id = c.getString(
                            c.getColumnIndex(MediaStore.Images.ImageColumns._ID))
                    val deleteUri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    Timber.i("attempting to delete: " + deleteUri)
                    del = context.contentResolver.delete(deleteUri, null, null)
                }
            } else {
                Timber.e(NullPointerException("Cursor is null!"))
            }
        } finally {
            // The cursor is closed in finally, so a failing query or delete still releases it.
            c?.close()
        }
        // clean up variables
        mBinaryName = null

        Timber.i("Deleted " + del + " rows from media content provider")
    }


    /**
     * Resolves a picker result to a file path. Content URIs are queried with every column, and the
     * DATA column of the first row is read. An empty cursor returns null, and a null cursor is
     * logged and also gives null.
     */
    private fun getPathFromUri(uri: Uri): String? {
        // A file URI skips the content resolver and its path is used directly.
        if ("file" == uri.scheme) {
            return uri.path
        }

        val column = MediaStore.Images.Media.DATA

        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, null, null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex(column))
                } else {
                    return null
                }
            } else {
                Timber.e(NullPointerException("Cursor is null!"))
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Passes the cancel on to each child view that has been created.
     */
    override fun cancelLongPress() {
        super.cancelLongPress()
        mCaptureButton?.cancelLongPress()
        mChooseButton?.cancelLongPress()
        mImageView?.cancelLongPress()
    }

    /**
     * deleteMedia has to run while mBinaryName still holds the name. It also clears the name, so
     * getAnswer returns null afterwards.
     */
    override fun clearAnswer() {
        deleteMedia()
        mImageView?.setImageBitmap(null)
        mErrorTextView?.visibility = View.GONE
        mCaptureButton?.text = context.getString(R.string.capture_image)
    }

    /**
     * The answer is the bare file name, not the full path.
     */
    override fun getAnswer(): IAnswerData? {
        return if (mBinaryName != null) StringData(mBinaryName!!) else null
    }

    /**
     * Example: an instancePath of "/sd/inst/f_1/f_1.xml" gives mInstanceFolder "/sd/inst/f_1/". A
     * path with no separator gives index -1 + 1 = 0, so the folder is an empty string.
     */
    override fun initWithPermissions() {
        // Rebuilding the views drops any launch that was still pending.
        mWaitingForData = false
        // get constants
        val instanceFolder = (context as FormEntryActivity).instancePath
        mInstanceFolder = instanceFolder.substring(0,
                instanceFolder.lastIndexOf(File.separator) + 1)

        orientation = LinearLayout.VERTICAL

        // A single params object is shared by both buttons, so they get the same margins.
        val params = TableLayout.LayoutParams()
        params.setMargins(7, 5, 7, 5)

        mErrorTextView = TextView(context)
        mErrorTextView!!.text = context.getString(R.string.file_missing)

        // setup capture button
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mCaptureButton = inflater.inflate(R.layout.simple_button, null) as Button
        mCaptureButton!!.text = context.getString(R.string.capture_image)
        mCaptureButton!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                answerFontSize.toFloat())
        mCaptureButton!!.setPadding(20, 20, 20, 20)
        // Read-only prompts also have both buttons hidden further down.
        mCaptureButton!!.isEnabled = !mPrompt.isReadOnly
        mCaptureButton!!.layoutParams = params


        mCaptureButton!!.setOnClickListener {
            mErrorTextView!!.visibility = View.GONE // fire intent and expect result
            val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // EXTRA_OUTPUT makes the camera app write the photo to the host's temporary image path
            // instead of returning it in the result.
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File((context.applicationContext as FormEntryHost).tmpImagePath)))
            try {
                // request code for image capture
                (it.context as Activity).startActivityForResult(i, 1)
                // The flag is set only after a successful launch, so a missing camera app leaves
                // the widget not waiting.
                mWaitingForData = true
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(it.context, it.context.getString(
                        R.string.activity_not_found, "image capture"), Toast.LENGTH_SHORT).show()
            }
        }

        // choose button
        mChooseButton = inflater.inflate(R.layout.simple_button, null) as Button
        mChooseButton!!.text = context.getString(R.string.choose_image)
        mChooseButton!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                answerFontSize.toFloat())
        mChooseButton!!.setPadding(20, 20, 20, 20)
        mChooseButton!!.isEnabled = !mPrompt.isReadOnly
        mChooseButton!!.layoutParams = params

        mChooseButton!!.setOnClickListener {
            mErrorTextView!!.visibility = View.GONE
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.type = "image/*"

            // fire intent
            try {
                // request code for image chooser
                (it.context as Activity).startActivityForResult(i, 7)
                mWaitingForData = true
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(it.context, it.context.getString(
                        R.string.activity_not_found, "choose image"), Toast.LENGTH_SHORT).show()
            }
        }

        addView(mCaptureButton)
        addView(mChooseButton)
        addView(mErrorTextView)

        if (mPrompt.isReadOnly)
        {
            mCaptureButton?.visibility = View.GONE
            mChooseButton?.visibility = View.GONE
        }
        // The error label stays hidden unless a stored image fails to decode.
        mErrorTextView?.visibility = View.GONE

        // retrieve answer from data model and update ui
        mBinaryName = mPrompt.answerText
        if (mBinaryName != null) {
            mImageView = ImageView(context)
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            // The screen size bounds the decoded bitmap so that a full-resolution photo is not
            // loaded into memory.
            val screenWidth = display.width
            val screenHeight = display.height
            // Only add an image to the screen if we have a media object.
            val f = File(mInstanceFolder + File.separator + mBinaryName)
            // A missing file leaves an empty image view. The error label is shown only when an
            // existing file fails to decode.
            if (f.exists()) {
                val bmp = FileUtils.getBitmapScaledToDisplay(f, screenHeight,
                        screenWidth)

                if (bmp == null) {
                    // Loading failed, show an error
                    mErrorTextView!!.visibility = View.VISIBLE
                }

                mImageView?.setImageBitmap(bmp)
            } else {
                mImageView?.setImageBitmap(null)
            }

            if(mImageView != null) {
                mImageView!!.setPadding(10, 10, 10, 10)
                mImageView!!.adjustViewBounds = true

                // Set up an OnClickListener to launch an intent to view the file if
                // the user clicks on it.
                mImageView!!.setOnClickListener {
                    // On tap, the image is looked up in the media store by the same path match as
                    // deleteMedia. If no row matches, the tap does nothing.
                    val i = Intent("android.intent.action.VIEW")
                    var c: Cursor? = null
                    try {
                        c = mImageView!!.context
                                .contentResolver
                                .query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        arrayOf(MediaStore.Images.ImageColumns._ID),
                                        MediaStore.Images.ImageColumns.DATA + "=?",
                                        arrayOf(mInstanceFolder + mBinaryName), null)
                        if(c != null) {
                            if (c.count > 0) {
                                c.moveToFirst()
                                val id = c
                                        .getString(c
                                                .getColumnIndex(MediaStore.Images.ImageColumns._ID))
                                val instance_uri = Uri.withAppendedPath(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                                Timber.i("setting view path to: " + instance_uri)
                                // Viewing goes through the media-store content URI, not the raw
                                // file path.
                                i.setDataAndType(instance_uri, "image/*")

                                try {
                                    mImageView!!.context.startActivity(i)
                                } catch (e: ActivityNotFoundException) {
                                    Toast.makeText(
                                            mImageView!!.context,
                                            mImageView!!.context.getString(
                                                    R.string.activity_not_found,
                                                    "view image"), Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            Timber.e(NullPointerException("Cursor is null!"))
                        }
                    } finally {
                        c?.close()
                    }
                }
            }

            GingerbreadUtil.forceLowerCaseTitleOnButton(mCaptureButton, mChooseButton)

            addView(mImageView)
        }
    }

    /**
     * Reports whether a launched capture or pick is still waiting for its result.
     */
    override fun isWaitingForBinaryData(): Boolean {
        return mWaitingForData
    }

    /**
     * Takes the finished capture or pick. Any current answer's media row is deleted first, and
     * then the new file's name becomes the answer.
     */
    override fun setBinaryData(binaryuri: Any?) {
        // when replacing an answer. remove the current media.
        mBinaryName?.let { deleteMedia() }

        // The URI must resolve to a path. A null result makes the next line throw.
        // The chooser returns an Intent with the picture's URI; the camera returns none and has
        // written the picture to the temporary image path.
        val binaryPath = if (binaryuri is Intent) getPathFromUri(binaryuri.data!!) else (context.applicationContext as FormEntryHost).tmpImagePath
        val source = File(binaryPath!!)
        // Only the last path segment is kept, for example "/sd/tmp/tmp.jpg" gives "tmp.jpg".
        mBinaryName = source.name
        Timber.i("Setting current answer to " + source.name)
        // Clearing the flag marks the pending launch as satisfied.
        mWaitingForData = false
    }

    /**
     * No child view takes focus; this only hides the keyboard, using this widget's window token.
     */
    override fun setFocus(context: Context) {
        // Hide the soft keyboard if it's showing.
        val inputManager = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(windowToken, 0)

    }

    /**
     * The listener is attached to each created child instead of this layout, so the image view
     * gets it only if it exists at this point.
     */
    override fun setOnLongClickListener(l: OnLongClickListener) {
        mCaptureButton?.setOnLongClickListener(l)
        mChooseButton?.setOnLongClickListener(l)
        mImageView?.setOnLongClickListener(l)
    }
}
