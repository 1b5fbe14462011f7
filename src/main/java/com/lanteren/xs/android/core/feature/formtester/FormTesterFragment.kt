/*
 * Lists every loaded form as a row in a RecyclerView and opens the tapped form for editing in
 * another activity. The presenter is injected through setPresenter before the fragment resumes.
 * onViewCreated sets up the list layout, onResume starts the presenter and builds the adapter
 * once, and onStop stops the presenter.
 */
package com.lanteren.xs.android.core.feature.formtester

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import by.kirich1409.viewbindingdelegate.viewBinding
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.FormTesterFragmentBinding
import com.lanteren.xs.android.core.databinding.ItemFormBinding

open class FormTesterFragment : Fragment(R.layout.form_tester_fragment), FormTesterContract.View {
    private val binding by viewBinding(FormTesterFragmentBinding::bind)
    private lateinit var presenter: FormTesterContract.Presenter

    override fun onResume() {
        super.onResume()
        // presenter is lateinit, so setPresenter must already have run or this line throws.
        presenter.start()

        binding.root.run {
            // The adapter is built only on the first resume. Later resumes keep the same list,
            // which was fixed when the presenter was constructed.
            if (adapter == null) {
                adapter = FormAdapter(presenter.getForms())
            }
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root of this binding is the RecyclerView itself. The cast below assumes its item
        // animator is a SimpleItemAnimator. Turning off change animations stops rebound rows from
        // cross-fading.
        binding.root.run {
            layoutManager = LinearLayoutManager(activity)

            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
    }

    override fun setPresenter(presenter: FormTesterContract.Presenter) {
        this.presenter = presenter
    }

    private inner class FormAdapter(private val forms: List<FormData>) : RecyclerView.Adapter<ViewHolder>() {

        override fun getItemCount(): Int = forms.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = forms[position]
            holder.binding.formName.text = presenter.getFormName(data)

            holder.itemView.setOnClickListener {
                // Each row asks whichever activity handles ACTION_EDIT for the form's URI to open
                // it as a new task, passing "save" as false.
                val intent = Intent(Intent.ACTION_EDIT, Uri.parse(data.uri))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("save", false)
                startActivity(intent)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemFormBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    private inner class ViewHolder(val binding: ItemFormBinding) : RecyclerView.ViewHolder(binding.root)
}
