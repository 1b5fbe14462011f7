/*
 * Implements the message presenter. It returns the info given at construction and writes a zero
 * unread count through the study repository. Start and stop do nothing.
 */
package com.lanteren.xs.android.core.activities.presenter

import com.lanteren.xs.android.core.activities.contract.MessageContract
import com.lanteren.xs.android.core.database.model.repository.StudyRepository
import com.lanteren.xs.android.core.utils.rest.RestClient

class MessagePresenter(
    private val probandInfo: RestClient.ProbandInfo,
    private val studyRepository: StudyRepository
) : MessageContract.Presenter {

    override fun getProbandInfo(): RestClient.ProbandInfo {
        return probandInfo
    }

    override fun resetAmountOfUnreadMessages() {
        // This writes zero rather than decrementing, so any number of unread messages is cleared
        // in one call.
        studyRepository.setAmountOfUnreadMessages(0)
    }

    override fun start() {
        // no-op.
    }

    override fun stop() {
        // no-op.
    }
}
