/*
 * Collects the Android permissions needed by every registered form. It reads each form file path
 * from the forms content provider and scans each XML file for elements whose appearance attribute
 * names an item format class. It then loads each such class and merges the permissions declared in
 * its ItemFormatAnnotation. The result depends on the order of cursor rows and of tags within each
 * file, because of one removal rule.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.stdlib.itemformats.ChoosePictureItem;
import com.lanteren.xs.android.stdlib.itemformats.PictureItem;

import java.io.FileReader;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class FormUtil {

	private static final String TAG = "FormUtil";

	/**
	 * Returns a set of permissions needed for the available forms.
	 *
	 * @param context the context used to query the forms and load the item formats
	 * @return set of permissions
	 * @throws ExecutionException
	 * @throws InterruptedException
	 * @throws ClassNotFoundException
	 */
	public static Set<String> getFormPermissions(Context context) throws ExecutionException, InterruptedException, ClassNotFoundException {
		// A set, so a permission required by several item formats appears only once.
		Set<String> permissionSet = new HashSet<>();

		String[] projection = {FormsProviderAPI.FormsColumns.FORM_FILE_PATH};
		// Only the file path column is requested. A null cursor is logged, and the method returns
		// an empty set.
		Cursor cursor = context.getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, projection, null, null, null);
		if (cursor != null) {
			String formFilePath;

			try {
			while (cursor.moveToNext()) {
				formFilePath = cursor.getString(cursor.getColumnIndex(FormsProviderAPI.FormsColumns.FORM_FILE_PATH));

				// A form that cannot be read or parsed is logged and skipped; the scan goes on
				// with the next row.
				try (FileReader fileReader = new FileReader(formFilePath)) {
					XmlPullParser xmlPullParser = Xml.newPullParser();
					// With namespaces off, getAttributeValue(null, "appearance") matches the raw
					// attribute name as written in the file.
					xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					xmlPullParser.setInput(fileReader);

					int eventType = xmlPullParser.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_TAG:
								String appearance = xmlPullParser.getAttributeValue(null, "appearance");
								// Only appearances in the item format package are loaded; all
								// other appearance values are ignored.
								if (appearance != null && appearance.startsWith("com.lanteren.xs.android.stdlib.itemformats")) {
									try {
										Class<?> clazz = context.getClassLoader().loadClass(appearance);
										for (Annotation annotation : clazz.getAnnotations()) {
											if (annotation instanceof ItemFormatAnnotation) {
												ItemFormatAnnotation itemFormatAnnotation = (ItemFormatAnnotation) annotation;
												// The removal below works on the whole set. It drops
												// the permission even when an earlier form added it,
												// but a class processed later can add it back.
												permissionSet.addAll(Arrays.asList(itemFormatAnnotation.androidPermissions()));

												// remove the READ_MEDIA_IMAGES permission from the set in two intent-based cases with the photo picker available
												if ((clazz == ChoosePictureItem.class || clazz == PictureItem.class) && new PermissionUtil().isPhotoPickerAvailable(context)) {
													permissionSet.remove("android.permission.READ_MEDIA_IMAGES");
												}
											}
										}
									} catch (ClassNotFoundException e) {
										// A missing class is reported by a toast that shows the
										// name without the package prefix, and parsing continues.
										lanterenXS.getInstance().showToast(context.getString(R.string.error_itemformat_not_found_on_classpath) + appearance.replace("com.lanteren.xs.android.stdlib.itemformats", ""), Toast.LENGTH_LONG);
									}
								}
								break;
						}
						// Advances by one parse event; the loop ends at END_DOCUMENT.
						eventType = xmlPullParser.next();
					}
				} catch (XmlPullParserException | IOException exception) {
					Timber.log(Log.ERROR, exception);
				}
			}
			} finally {
				// Closed in finally, so a runtime exception in the loop still releases the cursor.
				cursor.close();
			}
		} else {
			Timber.log(Log.ERROR, (new NullPointerException("Cursor is null!")));
		}

		return permissionSet;
	}
}
