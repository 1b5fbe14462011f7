package com.lanteren.xs.android.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.chip.Chip
import com.lanteren.xs.android.core.databinding.LanterenTagViewBinding

/**
 * Tags as checkable chips (one or several checked at a time), and in add mode a field and a button
 * for a new tag, which go to the add-tag listener.
 */
class LanterenTagView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    // Chips need the Material Components attributes, which the app's AppCompat theme lacks.
    private val binding = LanterenTagViewBinding.inflate(
        LayoutInflater.from(ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Bridge)),
        this, true)
    private var hasCheckedTagsListener: ((Boolean) -> Unit)? = null
    private var addTagListener: ((String) -> Unit)? = null

    init {
        setAddMode(false)
        binding.addTag.setOnClickListener {
            val name = binding.newTagText.text.toString().trim()
            if (name.isNotEmpty()) {
                binding.newTagText.text = null
                addTagListener?.invoke(name)
            }
        }
    }

    val checkedTags: Set<LanterenTag>
        get() = chips().filter { it.isChecked }.map { LanterenTag(it.text.toString(), true) }.toSet()

    fun setAddMode(addMode: Boolean) {
        binding.addTagsLayout.visibility = if (addMode) View.VISIBLE else View.GONE
    }

    fun setMultipleTagsAllowed(allowed: Boolean) {
        binding.chipGroup.isSingleSelection = !allowed
    }

    fun setHasCheckedTagsListener(listener: (Boolean) -> Unit) {
        hasCheckedTagsListener = listener
    }

    fun setAddTagListener(listener: (String) -> Unit) {
        addTagListener = listener
    }

    fun hasCheckedTags(): Boolean = chips().any { it.isChecked }

    /**
     * Adds a chip for each tag whose name is not shown yet (checked as the tag says).
     */
    fun addTags(tags: MutableSet<LanterenTag>) {
        val shown = chips().map { it.text.toString() }
        for (tag in tags) {
            if (tag.name in shown) continue
            val chip = Chip(binding.chipGroup.context)
            chip.text = tag.name
            chip.isCheckable = true
            binding.chipGroup.addView(chip)
            chip.isChecked = tag.checked
            chip.setOnCheckedChangeListener { _, _ -> hasCheckedTagsListener?.invoke(hasCheckedTags()) }
        }
    }

    fun clearAllTags() {
        binding.chipGroup.removeAllViews()
    }

    private fun chips(): List<Chip> =
        (0 until binding.chipGroup.childCount).map { binding.chipGroup.getChildAt(it) }.filterIsInstance<Chip>()
}
