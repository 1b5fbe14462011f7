/*
 * Groups the message screen's contract: the presenter supplies participant info and clears the
 * unread count, and the view is typed to that presenter.
 */
package com.lanteren.xs.android.core.activities.contract

import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.core.utils.rest.RestClient

class MessageContract {
    interface Presenter : BasePresenter {
        fun getProbandInfo(): RestClient.ProbandInfo
        fun resetAmountOfUnreadMessages()
    }

    interface View : BaseView<Presenter>
}
