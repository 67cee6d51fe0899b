/*
 * A counted chat action with the message-recommend icon and title; a click opens the recommend
 * page for the inherited session and user.
 */
package com.qiyukf.desk.ui.chat.actions

import com.qiyukf.desk.R
import app.chat.MessageRecommendHelper

class OpenSessionAction(count: Int) : CountAction(
    R.drawable.qycs_icon_widget_message_recommend_enable,
    R.string.ysf_chat_action_open_recommend,
    count
) {

    override fun onClick() {
        MessageRecommendHelper.openRecommendPage(container.activity, sessionId, userId)
    }
}
