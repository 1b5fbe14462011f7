/*
 * Builds objects by class name through the context's class loader, then fills their fields by
 * reflection from string key/value pairs. Create instantiates the class, calls setProperties, and
 * gives PresenterItemFormat instances their presenter. Failures are shown to the user as toasts
 * and logged; Create then returns null, while setProperties skips to the next property.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.forms.PresenterItemFormat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map.Entry;

import timber.log.Timber;

public class ObjectCreator {

	private final String TAG = getClass().getSimpleName();

	/**
	 * With paramTypes, the public constructor matching those types is called with paramsVal;
	 * otherwise the no-arg constructor is used. Any Throwable yields null plus a toast with the
	 * simple class name, so "a.b.PictureItem" is shown as "PictureItem".
	 */
	public static <T> T Create(Context context, String type, HashMap<String, String> properties, Class[] paramTypes, Object[] paramsVal) {
		try {
			T result;
			Class<?> clazz = context.getClassLoader().loadClass(type);
			if (paramTypes != null) {
				Constructor constructor = clazz.getConstructor(paramTypes);
				result = (T) constructor.newInstance(paramsVal);
			} else {
				result = (T) clazz.newInstance();
			}
			setProperties(context, result, properties);
			// Runs after the properties are set, so the presenter is obtained from a fully
			// configured object using the application context.
			if (result instanceof PresenterItemFormat) {
				((PresenterItemFormat) result).setPresenter(((PresenterItemFormat) result).getPresenter(context.getApplicationContext()));
			}
			return result;
		} catch (Throwable t) {
			Timber.log(Log.ERROR, t, "Exception creating the class for type: " + type + " " + t.getMessage());
			ToastUtil.INSTANCE.showToast(context.getApplicationContext(), context.getString(R.string.error_itemformat_not_found_on_classpath) + type.substring(type.lastIndexOf(".") + 1).trim(), Toast.LENGTH_LONG);
			return null;
		}
	}

	public static <T> T Create(Context context, String type, HashMap<String, String> properties) {
		return Create(context, type, properties, null, null);

	}

	/**
	 * Each key is first looked up as a public field, which includes inherited ones. If that fails
	 * it is looked up as a field declared on the class itself, made accessible. An unknown key is
	 * toasted and skipped, and the remaining entries are still applied in HashMap order.
	 */
	public static void setProperties(Context context, Object object, HashMap<String, String> properties) throws Exception {
		if (properties != null) {
			for (Entry<String, String> entry : properties.entrySet()) {
				String key = entry.getKey();
				String strVal = entry.getValue();
				Field field;
				try {
					try {
						field = object.getClass().getField(key);
					} catch (NoSuchFieldException e) {
						field = object.getClass().getDeclaredField(key);
						field.setAccessible(true);
					}
				} catch (Throwable t) {
					Timber.log(Log.ERROR, t, "ObjectCreator", "Class Field " + key + " not found");
					ToastUtil.INSTANCE.showToast(context.getApplicationContext(), context.getString(R.string.error_itemformat_not_found_on_classpath) + key, Toast.LENGTH_LONG);
					continue;
				}

				try {
					// The string is converted to the field's declared type. A conversion or
					// assignment failure is logged and toasted, and leaves the field unchanged.
					Object value = ObjectConverter.convert(strVal, field.getType());
					field.set(object, value);
				} catch (Throwable t) {
					Timber.log(Log.ERROR, t);
					Timber.log(Log.ERROR, "ObjectCreator", "Conversion failed");
					ToastUtil.INSTANCE.showToast(context.getApplicationContext(), context.getString(R.string.error_itemformat_not_found_on_classpath) + key, Toast.LENGTH_LONG);
				}
			}
		}
	}

}
