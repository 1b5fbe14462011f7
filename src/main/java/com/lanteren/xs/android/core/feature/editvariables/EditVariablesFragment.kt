/*
 * Lists sampling variables in a RecyclerView that a toolbar SearchView filters by name, and opens
 * a dialog to change a variable's value. onResume builds the adapter from presenter.allVariables.
 * Each change to the search text goes to the adapter's Filter, which matches against the
 * unfiltered list and publishes a sorted result into the displayed list. Confirming the dialog
 * passes the typed text to the presenter and rebinds only that row.
 */
package com.lanteren.xs.android.core.feature.editvariables

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.FragmentEditVariablesBinding
import com.lanteren.xs.android.core.databinding.ItemVariableBinding
import com.lanteren.xs.android.core.fragments.EditVariableDialogFragment
import com.lanteren.xs.android.core.sampling.variables.Variable

import by.kirich1409.viewbindingdelegate.viewBinding

import java.util.ArrayList
import java.util.Locale

/**
 * Shows all sampling variables in a searchable list and lets the user edit their values.
 */
class EditVariablesFragment : Fragment(R.layout.fragment_edit_variables), EditVariablesContract.View {

    /**
     * The layout's root view is the RecyclerView itself, so the adapter, layout manager and
     * animator are all set on binding.root.
     */
    private val binding: FragmentEditVariablesBinding by viewBinding(FragmentEditVariablesBinding::bind)
    /**
     * Assigned only through setPresenter, which must run before onResume, because reading a
     * lateinit property that has not been set throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: EditVariablesContract.Presenter

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search, menu)

        val item = menu.findItem(R.id.menu_item_search)
        (item.actionView as SearchView).apply {
            this.imeOptions = EditorInfo.IME_ACTION_DONE
            this.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves the SearchView to do its default submit action, because
                // filtering already happens on every text change.
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // The cast relies on onResume having already installed a VariableAdapter;
                    // filtering runs asynchronously and the list updates when publishResults runs.
                    val adapter = (binding.root.adapter as VariableAdapter)
                    adapter.filter.filter(newText)
                    return false
                }

            })
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
        with(binding.root) {
            // The adapter is built once per view, so a later onResume keeps the existing adapter,
            // its current filter and its snapshot of presenter.allVariables.
            if (adapter == null) {
                adapter = VariableAdapter(presenter.allVariables)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        val accLayoutManager = LinearLayoutManager(activity)
        binding.root.layoutManager = accLayoutManager
        (binding.root.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    /**
     * variables is the unfiltered source, which is only read; filteredList holds the rows
     * currently shown.
     */
    inner class VariableAdapter(private val variables: List<Variable>) : RecyclerView.Adapter<ViewHolder>(), Filterable {

        private var filteredList: ArrayList<Variable>

        init {
            // Copy the variables so that filtering does not change the original list
            filteredList = ArrayList(variables)
            if (filteredList.size > 1) {
                // The sort ignores case: for example, [beta, Alpha, gamma] becomes [Alpha, beta,
                // gamma].
                filteredList.sortBy { it.name.lowercase(Locale.getDefault()) }
            }
        }

        private fun onItemClick(variable: Variable) {
            val fragment = EditVariableDialogFragment().apply {
                this.variableName = variable.name
                this.variableValue = variable.value
            }

            fragment.also { dialog ->
                dialog.positiveDialogListener = {
                    dialog.dialog?.let {
                        presenter.setValueToVariable(variable, it.findViewById<EditText>(R.id.edit_variable_text).text.toString())
                        // Only this row is rebound; it shows the value the shown presenter wrote
                        // into the same Variable object.
                        notifyItemChanged(filteredList.indexOf(variable))
                    }

                }
            }.show(requireActivity().supportFragmentManager, "EDIT_VARIABLES_FRAGMENT")
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Filter runs this on a worker thread, so it reads only variables and leaves
                 * filteredList to publishResults on the UI thread.
                 */
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val filterResults = FilterResults()
                    // A null or empty query returns every variable, so clearing the search
                    // restores the full list; for example, the query "TEMP" matches a name such as
                    // "cpu_temp".
                    if (constraint != null && constraint.isNotEmpty()) {
                        val tempList = variables.filter {
                            it.name.contains(constraint.toString(), ignoreCase = true)
                        }
                        filterResults.values = tempList
                    } else {
                        filterResults.values = variables
                    }
                    return filterResults
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    // Clearing is safe even when results hold variables itself, because
                    // filteredList is a separate ArrayList.
                    filteredList.clear()
                    @Suppress("UNCHECKED_CAST")
                    filteredList.addAll(results?.values as Collection<Variable>)
                    if (filteredList.size > 1) {
                        // Lowercasing makes the order ignore case, matching the initial order.
                        filteredList.sortBy { it.name.lowercase(Locale.getDefault()) }
                    }

                    // Any number of rows can appear or disappear, so the whole data set is
                    // reported as changed.
                    notifyDataSetChanged()
                }
            }
        }

        override fun getItemCount(): Int {
            return filteredList.size
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            filteredList[position].let { variable ->
                viewHolder.binding.variableName.text = variable.name
                viewHolder.binding.variableValue.text = variable.value
                // Rows are recycled, so the listener is replaced on every bind to capture the
                // variable now bound.
                viewHolder.itemView.setOnClickListener {
                    onItemClick(variable)
                }
            }
        }

        /**
         * attachToRoot is false because the RecyclerView attaches the row view itself.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) = ViewHolder(
                ItemVariableBinding.inflate(LayoutInflater.from(viewGroup.context),
                        viewGroup,
                        false))
    }

    override fun setPresenter(presenter: EditVariablesContract.Presenter) {
        this.presenter = presenter
    }

    inner class ViewHolder(val binding: ItemVariableBinding) : RecyclerView.ViewHolder(binding.root)

}
