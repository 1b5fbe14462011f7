/*
 * Builds objects by class name through reflection and fills their public fields from a string map,
 * converting each value to the field's type with ObjectConverter. Create loads the class with the
 * context's class loader, calls the given constructor or the no-argument one, then hands the
 * object to setProperties. A failure in Create is logged to Crashlytics, shown as a toast and
 * turns into a null result; a failure on one field in setProperties is logged and shown, and the
 * remaining fields are still set.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Database2ObjectPopulator<T> {
	private final String TAG = getClass().getSimpleName();
	private Context context = null;

	public Database2ObjectPopulator(Context c, String name) {
		context = c;
	}

	public T Create(String type, HashMap<String, String> properties) {
		return Create(type, properties, null, null);
	}

	@SuppressWarnings("unchecked")
	public T Create(String type, HashMap<String, String> properties,
			Class[] constructorTypes, Object[] constructorValues) {
		T t = null;
		try {
			
			// Initialize class
			@SuppressWarnings("rawtypes")
			Class c = context.getClassLoader().loadClass(type);
			// constructorTypes and constructorValues must agree in length and order; with null
			// types the no-argument constructor is used and the values are ignored.
			if (constructorTypes != null)
				t = (T) c.getConstructor(constructorTypes).newInstance(constructorValues);
			else
				t = (T) c.newInstance();
			setProperties(t, properties);
		} catch (Throwable e) {
		    Crashlytics.log(Log.ERROR,TAG, "Exception creating the class for type: "+ 
							type+" "+e.getMessage());
			lanterenXS
					.getInstance()
					.showToast(
							context.getString(R.string.object_population_failure)
									+ type.substring(type.lastIndexOf(".") + 1)
											.trim(), Toast.LENGTH_LONG);
			t = null;
		}
		return t;
	}

	public void setProperties(Object extractor, HashMap<String, String> properties) {
		// A null map leaves the object unchanged.
		if(properties==null) return;
		
		Set<Entry<String, String>> set = properties.entrySet();
		Iterator<Entry<String, String>> it = set.iterator();
		
		// HashMap iteration order is unspecified, so fields are set in no fixed order.
		while (it.hasNext()) {

			Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			
			//extract information
			Field f = null;
			try {
				// getField finds only public fields, inherited ones included; a missing key is
				// reported and skipped.
				f = extractor.getClass().getField(key);
			} catch (Throwable e) {
				Crashlytics.log(Log.ERROR,"Database2ObjectPopulator", 
									"Class Field " + key + " not found");
				lanterenXS
						.getInstance()
						.showToast(
								context.getString(R.string.object_population_failure)
										+ key, Toast.LENGTH_LONG);
				continue;
			}
			try {
				// If conversion or assignment throws, the field keeps its previous value and the
				// loop goes on.
				f.set(extractor, ObjectConverter.convert(value, f.getType()));
			} catch (Throwable e) {
				Crashlytics.log(Log.ERROR, "Database2ObjectPopulator", "Conversion failed");
				lanterenXS
						.getInstance()
						.showToast(
								context.getString(R.string.object_population_failure)
										+ key, Toast.LENGTH_LONG);
			}
		}
	}

}
