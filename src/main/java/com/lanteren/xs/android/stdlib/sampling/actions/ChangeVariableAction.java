/*
 * When its source turns true, applies set, increment or decrement to a named value held in the
 * Variables registry. init creates the value with "0" if it is absent. Increment and decrement
 * work on whole numbers using long arithmetic, or on timestamps in "yyyy-MM-dd HH:mm" form shifted
 * by an HH:mm span or by a number of seconds. A current value of any other form only shows a
 * warning toast. Successors are triggered after every true state, whatever the operation.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import android.widget.Toast;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.utils.ToastUtil;
import com.lanteren.xs.android.stdlib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This flow node can change a mutable value.
 *
 */
@FlowNodeAnnotation(name = "Change Mutable Value", category = "Advanced", description = "This action can change a mutable value.", weight = "2007", visibility = Level.ALPHA)
public class ChangeVariableAction extends Action {

	/**
	 * Resolved once in init; the cached Variable is used after that.
	 */
	@FlowNodePropertyAnnotation(name = "Mutable Value", description = "Name of the mutable value", defaultValue = "Counter", validation = "required:true, pattern: \"label\"", visibility = Level.ALPHA)
	public String variable = "Counter";

	@FlowNodePropertyAnnotation(name = "Operation", description = "Operation to perform (set, increment, decrement)", defaultValue = "increment", validation = "required:true, oneOf: [\"set\", \"increment\", \"decrement\"]", visibility = Level.ALPHA)
	public String operation = "increment";

	@FlowNodePropertyAnnotation(name = "Value", description = "Value of the operation (If operation='set' the mutable value is changed to this value. "
			+ "If operation='increment/decrement' the variable is changed by this amount).", defaultValue = "1", validation = "required:true", visibility = Level.ALPHA)
	public String value = "1";

	private Variable mutableValue = null;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat hmDateFormat;

	@Override
	public void init() {
		mutableValue = Variables.getInstance().get(variable);
		// US locale keeps the digits and separators fixed regardless of the device language.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		hmDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
		if (mutableValue == null) {
			// A missing value is created as the String "0", so the first increment starts from
			// zero.
			mutableValue = Variables.getInstance().put(variable, new Variable(variable, "0", "String", false));
		}
	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean state) {
		if (state) {
			// Operations are trimmed and matched case-insensitively; an unknown operation changes
			// nothing but still triggers.
			if (operation.trim().equalsIgnoreCase("set")) {
				mutableValue.setValue(value);
			} else if (operation.trim().equalsIgnoreCase("increment")) {
				if (checkIfNumber(mutableValue.getValue())) {
					// Example: a current value of "7" with value "3" gives "10". The value itself
					// must be a whole number, otherwise Long.parseLong throws
					// NumberFormatException.
					Long v = Long.parseLong(mutableValue.getValue()) + Long.parseLong(value);
					mutableValue.setValue(v.toString());
				} else if (checkIfDate(mutableValue.getValue())) {
					incrementOrDecrementDate(true);
				} else {
					// The toast names the variable and shows the Variable object itself.
					ToastUtil.INSTANCE.showToast(getContext(), String.format(getContext().getString(R.string.moXS_Warning_Variable_NotANumber), variable, mutableValue), Toast.LENGTH_LONG);
				}
			} else if (operation.trim().equalsIgnoreCase("decrement")) {
				if (checkIfNumber(mutableValue.getValue())) {
					Long v = Long.parseLong(mutableValue.getValue()) - Long.parseLong(value);
					mutableValue.setValue(v.toString());
				} else if (checkIfDate(mutableValue.getValue())) {
					incrementOrDecrementDate(false);
				} else {
					ToastUtil.INSTANCE.showToast(getContext(), String.format(getContext().getString(R.string.moXS_Warning_Variable_NotANumber), variable, mutableValue), Toast.LENGTH_LONG);
				}
			}
			trigger();
		}
	}

	/**
	 * Accepts any text that Long.parseLong accepts, such as "0042" or "-5"; "1.5" and "" are
	 * rejected.
	 */
	private boolean checkIfNumber(String value) {
		try {
			Long.parseLong(value);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * SimpleDateFormat.parse(String) reads from the start of the text and may ignore trailing
	 * characters, so "10:30"-style text alone fails but a full timestamp passes.
	 */
	private boolean checkIfDate(String value) {
		try {
			dateFormat.parse(value);
		} catch (ParseException pe) {
			return false;
		}
		return true;
	}

	/**
	 * n sets the direction. A value of "01:30" shifts the time by 90 minutes, while "45" fails the
	 * HH:mm parse and shifts it by 45 seconds. The stored form keeps only minutes, so 10:00 plus
	 * 45 seconds is stored as "10:00". A value that fits neither form makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private void incrementOrDecrementDate(boolean increment) {
		try {
			int n = (increment) ? 1 : -1;
			Date date = dateFormat.parse(mutableValue.getValue());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			try {
				// "01:30" parses to 01:30 on the epoch day in the default zone, so reading it back
				// in the same zone gives hour 1 and minute 30.
				Date date2 = hmDateFormat.parse(value);
				Calendar c = Calendar.getInstance();
				c.setTime(date2);
				cal.add(Calendar.MINUTE, c.get(Calendar.MINUTE) * n);
				cal.add(Calendar.HOUR, c.get(Calendar.HOUR_OF_DAY) * n);
			} catch (ParseException e) {
				cal.add(Calendar.SECOND, n * Integer.parseInt(value));
			}
			// If the stored timestamp no longer parses, the outer catch leaves the value
			// unchanged.
			mutableValue.setValue(dateFormat.format(cal.getTime()));
		} catch (ParseException pe) {
		}
	}

}
