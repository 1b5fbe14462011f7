package com.lanteren.xs.android.core.informedconsent.views

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanteren.movisensgattlib.attributes.EnumSensorLocation
import com.lanteren.movisensgattlib.attributes.SensorLocation
import com.lanteren.smartgattlib.attributes.EnumGender
import com.lanteren.smartgattlib.attributes.Gender
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.triggeralgorithm.annotation.ParameterValueType
import com.jakewharton.rxbinding2.widget.RxAdapterView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 *  The AlgorithmParameterView view can create a visual representation of a list of [AlgorithmVariables][AlgorithmVariable]. In order to
 *  do this, information about whether the variable is a sensor value or needs to be defined by the participant are stored in the
 *  AlgorithmVariable - object.
 *  Gender and sensor location values get represented by a Spinner - View, other sensor values by a text input,
 *  while the display of participant-defined parameters is left to the [ParameterValueType]
 *  by applying the correct inputType. Parameters of type time are handled by showing a time picker in order to have one standard time format.
 */
class AlgorithmParameterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set by buildAlgorithmUI and required to be non-null by collectAlgorithmValues.
     */
    private var variables: List<AlgorithmVariable>? = null
    val validationObservables: ArrayList<Observable<Boolean>> = ArrayList()
    /**
     * Used both to parse stored times and to write picked ones, so a picked value reads back
     * unchanged, e.g. "07:30".
     */
    private val simpleDateFormat = SimpleDateFormat("HH:mm")

    private fun buildUiForParticipantDefinedParameter(inflater: LayoutInflater, i: Int, variable: AlgorithmVariable) {
        val textInputLayout = getTextInputLayout(inflater, i, variable)
        val inputEditText = textInputLayout.editText!!
        inputEditText.setText(variable.variableValue)
        validationObservables.add(RxTextView.textChanges(inputEditText)
                .map { charSequence -> validateParticipantDefinedValue(variable, textInputLayout, charSequence) })
        addView(textInputLayout)
    }

    private fun buildUiForSensorValue(inflater: LayoutInflater, i: Int, variable: AlgorithmVariable) {
        // Only the gender and sensor location characteristics get a spinner; any other sensor
        // characteristic gets a text field.
        if (variable.charUUID == Gender.CHARACTERISTIC.uuid || variable.charUUID == SensorLocation.CHARACTERISTIC.uuid) {
            val v = inflater.inflate(R.layout.spinner_template, null) as ConstraintLayout
            val spinner = v.findViewById<Spinner>(R.id.sensor_locations)
            v.findViewById<TextView>(R.id.spinner_text).text = variable.description
            setUpSpinner(i, spinner, variable)
            // A spinner always has an item selected, so it always counts as valid.
            validationObservables.add(RxAdapterView.itemSelections(spinner)
                    .map { true }
                    .observeOn(AndroidSchedulers.mainThread()))
            addView(v)
        } else {
            // Sensor text fields take the index plus 100 as id, like spinners, while participant
            // fields use the plain index; ids stay distinct only while there are at most 100
            // variables.
            val textInputLayout = getTextInputLayout(inflater, i + 100, variable)
            val editText = textInputLayout.editText!!
            validationObservables.add(RxTextView.textChanges(editText)
                    .map { charSequence -> validateSensorValue(variable, textInputLayout, charSequence) })
            // A missing value shows as an empty field, which the validator reports as required.
            val value = variable.variableValue ?: ""
            textInputLayout.editText!!.setText(value)
            addView(textInputLayout)
        }
    }

    private fun setUpSpinner(i: Int, spinner: Spinner, algVar: AlgorithmVariable) {
        spinner.tag = algVar.variableName
        // the last enum value is not offered in the spinner
        if (algVar.charUUID == Gender.CHARACTERISTIC.uuid) {
            val values: List<EnumGender> = EnumGender.values().toList()
            spinner.adapter = ArrayAdapter(context,
                    android.R.layout.simple_spinner_dropdown_item, values.subList(0, values.size - 1))
            algVar.variableValue?.let {
                // The stored gender value is used as the spinner position directly, e.g. "1"
                // selects the second entry; a non-numeric value throws NumberFormatException.
                spinner.setSelection(it.toInt())
            }
        } else {
            val values: List<EnumSensorLocation> = EnumSensorLocation.values().toList()
            spinner.adapter = ArrayAdapter(context,
                    android.R.layout.simple_spinner_dropdown_item, values.subList(0, values.size - 1))
            algVar.variableValue?.let {
                // Sensor location values are one above their spinner position, e.g. a stored "3"
                // selects the entry at position 2.
                spinner.setSelection(it.toInt() - 1)
            }
        }
        spinner.id = i + 100
    }

    private fun validateSensorValue(variable: AlgorithmVariable, textInputLayout: TextInputLayout, charSequence: CharSequence?): Boolean {
        val validateRule = SensorValueInstantiationValidateRule(variable)
        return if (charSequence == null || charSequence.toString().isEmpty()) {
            // Empty input is rejected before the rule runs, with an error that names the variable.
            textInputLayout.error = String.format(context.getString(R.string.required_input_field), variable.variableName)
            false
        } else {
            if (!validateRule.validate(charSequence.toString())) {
                textInputLayout.error = validateRule.getErrorMessage()
                false
            } else {
                textInputLayout.error = null
                true
            }
        }
    }

    private fun validateParticipantDefinedValue(variable: AlgorithmVariable, textInputLayout: TextInputLayout, charSequence: CharSequence?): Boolean {
        return if (charSequence == null || charSequence.toString().isEmpty()) {
            textInputLayout.error = String.format(context.getString(R.string.required_input_field),
                    variable.variableName)
            false
        } else {
            textInputLayout.error = null
            true
        }
    }

    /**
     * A new algorithm UI can be built by calling buildAlgorithmUI with the [List] of [AlgorithmVariable]s.
     */
    fun buildAlgorithmUI(variables: List<AlgorithmVariable>) {
        this.variables = variables
        // Old fields and results are dropped so both match only the variables passed in.
        removeAllViews()
        validationObservables.clear()
        val inflater = LayoutInflater.from(context)
        for (i in variables.indices) {
            val variable = variables[i]
            if (variable.charUUID == null) {
                buildUiForParticipantDefinedParameter(inflater, i, variable)
            } else {
                buildUiForSensorValue(inflater, i, variable)
            }
        }
        // An empty variable list adds no children, so the view is hidden.
        if (childCount == 0) visibility = View.GONE else visibility = View.VISIBLE
    }

    /**
     * Returns a list of parameters that can be created from the current [AlgorithmParameterView] state.
     * Values are either collected from the Spinner Views or the TextInputLayout Views,
     * depending on the View that is stored under the [AlgorithmVariable] - tag.
     */
    fun collectAlgorithmValues(algorithm: Algorithm): List<AlgorithmVariable> {
        val parameters = ArrayList<AlgorithmVariable>()
        // buildAlgorithmUI must have run first, otherwise this throws.
        for (variable in variables!!) {
            // Views are found by their variableName tag, so names must be unique; the first match
            // wins, and if no view matches the value is empty.
            val view = findViewWithTag<View>(variable.variableName)
            val value: String = when {
                view is TextInputEditText -> view.text!!.toString()
                view is Spinner -> {
                    when {
                        // without a characteristic UUID, a Spinner yields an empty string
                        variable.charUUID == null -> ""
                        // the value of the selected enum entry is stored
                        variable.charUUID == SensorLocation.CHARACTERISTIC.uuid -> {
                            (view.selectedItem as EnumSensorLocation).value.toString()
                        }
                        variable.charUUID == Gender.CHARACTERISTIC.uuid -> {
                            (view.selectedItem as EnumGender).value.toString()
                        }
                        else -> ""
                    }
                }
                else -> ""
            }
            // New objects bound to the given algorithm are returned; the stored variables are not
            // changed.
            val param = AlgorithmVariable(variable.variableName, variable.description, value, variable.type, variable.charUUID, algorithm)
            parameters.add(param)
        }
        return parameters
    }

    /**
     * Modal enabling or disabling of view. Applies to all children and their direct children.
     */
    fun enableInput(enabled: Boolean) {
        for (i in 0 until childCount) {
            // set the child view's state, if it's a viewgroup, also set it on all children of the child itself
            getChildAt(i).isEnabled = enabled
            val child = getChildAt(i)
            // Only one level below each child is reached; deeper descendants keep their enabled
            // state.
            if (child is ViewGroup) {
                for (j in 0 until child.childCount) {
                    (child as ViewGroup).getChildAt(j).isEnabled = enabled
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun getTextInputLayout(inflater: LayoutInflater, i: Int, variable: AlgorithmVariable): TextInputLayout {
        // Inflated without a parent; the caller attaches it with addView.
        val textInputLayout = inflater.inflate(R.layout.shortcut_algorithm_parameter, null) as TextInputLayout
        textInputLayout.hint = variable.description
        val inputEditText = textInputLayout.editText
        if (inputEditText != null) {
            inputEditText.tag = variable.variableName
            // Callers pass the plain index for participant fields and the index plus 100 for
            // sensor fields.
            inputEditText.id = i
            when (variable.type) {
                ParameterValueType.INTEGER -> inputEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                ParameterValueType.DOUBLE -> inputEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                ParameterValueType.TIME -> {
                    inputEditText.setOnTouchListener { view: View, motionEvent: MotionEvent ->
                        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                            val calendar = Calendar.getInstance()
                            try {
                                // A missing or unparsable value leaves the picker at the current
                                // time; only the hour and minute of the parsed time are read.
                                variable.variableValue?.let { calendar.time = simpleDateFormat.parse(it) }
                            } catch (e: ParseException) {
                            }
                            // The final true opens the picker in 24-hour mode, matching "HH:mm".
                            TimePickerDialog(view.context, { _, hour, minute ->
                                val calendar1 = Calendar.getInstance()
                                calendar1[Calendar.HOUR_OF_DAY] = hour
                                calendar1[Calendar.MINUTE] = minute
                                // E.g. hour 9, minute 5 is written as "09:05", the same format the
                                // parse above reads.
                                inputEditText.setText(simpleDateFormat.format(calendar1.time))
                            }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true).show()
                        }
                        // Returning true consumes every touch, so tapping the field opens the
                        // picker instead of placing a cursor.
                        true
                    }
                }
                else -> {
                }
            }
        }
        return textInputLayout
    }
}
