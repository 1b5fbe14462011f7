/*
 * Shows the study server's messages page for the current participant in a web view and resets the
 * unread count through the presenter. The presenter is built from the app's participant info and
 * the study repository, handed in through setPresenter, and then asked for the participant info
 * that forms the page URL. It is started and stopped with the activity's visibility.
 */
package com.lanteren.xs.android.core.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.contract.MessageContract
import com.lanteren.xs.android.core.activities.presenter.MessagePresenter
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.repository.StudyRepository
import com.lanteren.xs.android.core.databinding.MessageBinding
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.android.core.utils.rest.RestClient

/**
 * Shows the participant's messages page of the study server (opened from the new-messages
 * notification) and marks the messages read.
 */
class MessageActivity : AppCompatActivity(), MessageContract.View {

    companion object {
        /**
         * Builds the page address from the participant info. For example, instanceUrl I, studyId 4
         * and probandId 7 give I/studies/4/probands/7/messages.
         */
        fun messagesUrl(info: RestClient.ProbandInfo) =
            "${info.instanceUrl}/studies/${info.studyId}/probands/${info.probandId}/messages"
    }

    private lateinit var presenter: MessageContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = MessageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.messages_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Must come before the page load, which reads the participant info back from the
        // presenter.
        setPresenter(MessagePresenter(lanterenXS.getInstance().probandInfo, getFromDatabaseScope(StudyRepository::class.java)))
        // The page lies under the instance URL, so the web view sends the participant's token with it.
        binding.webViewMessage.loadUrl(messagesUrl(presenter.getProbandInfo()))
        // Runs once per creation, as soon as loading starts, not when the page has finished
        // loading.
        presenter.resetAmountOfUnreadMessages()
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onStop() {
        presenter.stop()
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow only closes this screen; it does not navigate to a parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setPresenter(presenter: MessageContract.Presenter) {
        this.presenter = presenter
    }
}
