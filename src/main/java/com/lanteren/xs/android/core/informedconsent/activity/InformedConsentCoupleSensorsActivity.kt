/*
 * Runs the couple-sensors step of informed consent, one navigation destination per algorithm, with
 * a presenter built over the study database's algorithm DAO deciding which algorithm comes next.
 * The accept button asks the presenter to advance; the presenter answers through navigateTo, which
 * pushes the next destination and switches the button icon. Back asks the presenter to step back
 * and pops the stack, and when nothing is left to pop it drops the sensor tables and closes. The
 * current algorithm id survives recreation through the saved-state bundle.
 */
package com.lanteren.xs.android.core.informedconsent.activity

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.studyDatabaseHelperFromScope
import com.lanteren.xs.android.core.databinding.ActivityInformedConsentNestedHostBinding
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorsContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorFragmentArgs
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorFragmentDirections
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentCoupleSensorsPresenter

internal class InformedConsentCoupleSensorsActivity :
    AppCompatActivity(),
    InformedConsentCoupleSensorsContract.View,
    InformedConsentActivityInterface {

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityInformedConsentNestedHostBinding.inflate(layoutInflater)
    }

    /**
     * Replaced by setPresenter whenever that is called after onCreate.
     */
    private lateinit var presenter: InformedConsentCoupleSensorsContract.Presenter // assigned in onCreate
    override var enableBackPress = true
        set(value) {
            field = value
            // backPress must already be assigned, which happens in onCreate, so this setter is
            // only usable after that.
            backPress.isEnabled = value
        }
    private lateinit var backPress: OnBackPressedCallback

    /**
     * View callback: adds one couple-sensor destination on top of the stack, and isLastAlgorithm
     * turns the accept icon into the finish icon.
     */
    override fun navigateTo(algorithmId: Int, isLastAlgorithm: Boolean) {
        Navigation.findNavController(this, R.id.injection_nav_host_fragment).navigate(
            InformedConsentCoupleSensorFragmentDirections.actionCoupleSensor(algorithmId, isLastAlgorithm)
        )
        updateAcceptToFinishButton(isLastAlgorithm)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.informedConsentAcceptButton.setOnClickListener { triggerNavigation() }

        val dao = studyDatabaseHelperFromScope().algorithmDao
        presenter = InformedConsentCoupleSensorsPresenter(this, dao)

        // On recreation the saved id is handed to the presenter instead of asking for the next
        // one, so a rotation keeps the participant on the same algorithm.
        val actualAlgorithmId =
            if (savedInstanceState != null && savedInstanceState.containsKey("actualId")) {
                savedInstanceState.getInt("actualId").also { presenter.setActualAlgorithmId(it) }
            } else {
                presenter.getNextAlgorithmId()
            }

        val arguments = InformedConsentCoupleSensorFragmentArgs(actualAlgorithmId)
        val navController = Navigation.findNavController(this, R.id.injection_nav_host_fragment)
        // Passing the args bundle to setGraph gives the start destination its algorithm id.
        navController.setGraph(R.navigation.nav_graph_couple_sensors, arguments.toBundle())

        backPress = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                presenter.moveToPrevious()
                // The icon is reset to "next" before popping, so the screen shown after going back
                // never offers finish.
                updateAcceptToFinishButton(false)

                // popBackStack returns false only at the start destination, so back from the first
                // algorithm removes the sensor tables and closes the activity.
                if (!navController.popBackStack()) {
                    // if the navController cannot go back, we assume that its the first couple algorithm
                    presenter.dropSensorTables()
                    finish()
                }
            }
        }
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPress)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("actualId", presenter.getActualAlgorithmId())
    }

    override fun triggerNavigation() {
        // A false result from the presenter means there is no further algorithm, so the flow ends
        // here.
        if (!presenter.navigateToNextAlgorithm()) {
            finish()
        }
    }

    /**
     * Shows the finish icon instead of the next icon on the accept button if [showFinish] is set.
     */
    override fun updateAcceptToFinishButton(showFinish: Boolean) {
        binding.informedConsentAcceptButton.setImageResource(
            if (showFinish) {
                R.drawable.ic_baseline_done_24
            } else {
                R.drawable.ic_chevron_right_white_24dp
            }
        )
    }

    override fun setPresenter(presenter: InformedConsentCoupleSensorsContract.Presenter) {
        this.presenter = presenter
    }
}
