/*
 * Base form question widget that reads the Android permissions listed on the concrete subclass's
 * ItemFormatAnnotation. During init it warns the user with a long toast if any of them is not
 * granted. The check only informs: init still completes, and no permission is requested here.
 */
package com.lanteren.xs.android.core.forms

import android.content.Context
import android.widget.Toast
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.core.utils.ToastUtil
import org.javarosa.form.api.FormEntryPrompt
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.raltalor.collect.android.logic.IFormController

/**
 * Form item that checks the Android permissions declared in its [ItemFormatAnnotation].
 */
abstract class ItemFormat(
    context: Context?,
    p: FormEntryPrompt?,
    formController: IFormController?
) : QuestionWidget(context, p, formController), KoinComponent {

    val permissionUtil: PermissionUtil by inject()

    protected val TAG: String

    open fun getPermissionsOfItemFormat(): List<String> {
        // The annotation is read from the runtime subclass. A missing annotation and an empty
        // permission array both yield an empty list.
        return this::class.java.getAnnotation(ItemFormatAnnotation::class.java)?.androidPermissions?.let {
            if (it.isEmpty()) arrayListOf() else it.asList()
        } ?: arrayListOf()
    }

    open fun hasPermissions(): Boolean {
        getPermissionsOfItemFormat().run {
            // With no declared permissions, the widget counts as permitted without consulting
            // permissionUtil.
            if (isNotEmpty()) {
                if (!permissionUtil.hasPermissions(this, context)) {
                    return false
                }
            }
        }
        return true
    }

    override fun init() {
        super.init()
        if (!hasPermissions()) {
            ToastUtil.showToast(context.applicationContext,
                "You invoked a used Permission! We need that Permission to guarantee the Function of the study.",
                Toast.LENGTH_LONG
            )
        }
    }

    init {
        TAG = this::class.java.simpleName
    }
}
