/*
 * Fetches message recommendations for a chat session over Retrofit and splits them by status into
 * pending (0) and selected (1) lists. It also sends chosen recommendations into the chat as text,
 * image, link-card or mini-program messages. Both fetch paths build the same API call with the
 * stored token and hand the body to handleRecommendResponse, which updates the session's pending
 * count in SessionManager2 before it notifies any listener. requestRecommend runs with no listener
 * and passes countOnly as true. fetchRecommend is bound to an Activity and reports null lists on
 * failure. Sending goes through the container's proxy, and images are first downloaded to a file
 * by Glide.
 */
package app.chat

import android.app.Activity
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MiniAppCardAttachment
import com.qiyukf.desk.protocol.notification.GoodsOrderCardNotification
import com.qiyukf.desk.ui.chat.activity.recommend.MessageRecommendActivity
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpccommonlib.callback.BaseCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.recommend.MessageRecommendHolderData
import com.qiyukf.rpcinterface.response.recommend.MessageRecommendResponse
import com.qiyukf.rpcinterface.response.recommend.MessageRecommendResponse.RecommendMessage
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.session.SessionManager2
import app.session2.PrefsStore
import app.container.ChatContainer
import retrofit2.Call
import retrofit2.Response
import java.io.File

object MessageRecommendHelper {

    /**
     * Receives two status-filtered views of the same response. Either list can be null when the
     * response has no result or list, or when fetchRecommend's request failed.
     */
    interface RecommendResultListener {
        fun onPendingList(data: List<RecommendMessage>?)
        fun onSelectedList(data: List<RecommendMessage>?)
    }

    private fun sendImageRecommend(ct: ChatContainer, recommendData: MessageRecommendHolderData) {
        // The image message is built only after Glide finishes downloading the file, so sending is
        // asynchronous. If the download fails, onResourceReady is not called and nothing is sent.
        Glide.with(ct.context)
            .download(recommendData.picUrl)
            .into(object : SimpleTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    val message = MessageBuilder.createImageMessage(ct.session.id, ct.sessionType, resource)
                    ct.proxy.sendMessage(message, false)
                }
            })
    }

    private fun sendLinkCard(item: MessageRecommendHolderData, ct: ChatContainer) {
        val card = GoodsOrderCardNotification()
        card.title = item.title
        card.desc = item.desc
        // A null picUrl falls back to a fixed default picture, so the card always carries an image
        // URL.
        card.picture =
            item.picUrl ?: "https://images.example/operation/0622d98367d777bdf6f73e4b28d471bf"
        card.url = item.url
        card.showCustomMsg = "1"

        val message = MessageBuilder.createCustomMessage(ct.session.id, ct.sessionType, card)
        ct.proxy.sendMessage(message, false)
    }

    private fun sendMiniProgramCard(item: MessageRecommendHolderData, ct: ChatContainer) {
        val attachment = MiniAppCardAttachment()
        attachment.msgType = "miniprogrampage"
        attachment.title = item.title
        attachment.pagePath = item.page
        attachment.appid = item.appid
        attachment.thumbMediaId = item.thumbMediaId
        // thumbUrl and headImg both take the same picture URL, with the same fallback as link
        // cards.
        attachment.thumbUrl =
            item.picUrl ?: "https://images.example/operation/0622d98367d777bdf6f73e4b28d471bf"
        attachment.headImg =
            item.picUrl ?: "https://images.example/operation/0622d98367d777bdf6f73e4b28d471bf"
        attachment.msgId = item.msgId

        val message = MessageBuilder.createCustomMessage(ct.session.id, ct.sessionType, attachment)
        ct.proxy.sendMessage(message, false)
    }

    fun onRecommendResponse(
        sessionId: Long,
        response: QiyukfApiBase<MessageRecommendResponse>,
        listener: RecommendResultListener?
    ) {
        handleRecommendResponse(sessionId, response, listener, false)
    }

    /**
     * Only a response whose code is 200 does anything; any other code leaves the count and the
     * listener untouched. The pending count is the number of items with status 0, or 0 when the
     * result or list is null, so statuses [0, 1, 0] give 2. countOnly is passed to
     * updateRecommendCount unchanged. Items with a status other than 0 or 1 reach neither list.
     */
    fun handleRecommendResponse(
        sessionId: Long,
        response: QiyukfApiBase<MessageRecommendResponse>,
        listener: RecommendResultListener?,
        countOnly: Boolean
    ) {
        if (response.code == 200) {
            val result = response.result
            val list = result?.list
            val pendingCount = list?.count { it.status == 0 } ?: 0
            SessionManager2.instance().updateRecommendCount(sessionId, pendingCount, countOnly)

            listener?.onPendingList(list?.filter { it.status == 0 })
            listener?.onSelectedList(list?.filter { it.status == 1 })
        }
    }

    fun requestRecommend(sessionId: Long, userId: Long) {
        RPCApiFactory.create(QiyukfApi::class.java)
            .getMsgRecommend(userId, PrefsStore.getTokenValue())
            .enqueue(object : BaseCallback<QiyukfApiBase<MessageRecommendResponse>>() {
                override fun onResponse(
                    call: Call<QiyukfApiBase<MessageRecommendResponse>>,
                    response: Response<QiyukfApiBase<MessageRecommendResponse>>?
                ) {
                    // The HTTP call must succeed and carry a body, otherwise the response is
                    // dropped silently. No listener is given, so only the session count changes.
                    if (response != null && response.isSuccessful && response.body() != null) {
                        handleRecommendResponse(sessionId, response.body()!!, null, true)
                    }
                }
            })
    }

    /**
     * Sends the first item according to its type: 0 as its topContent text, 1 as an image, 2 as a
     * link card and 3 as a mini-program card. Any other type sends nothing. The list must not be
     * empty, since list[0] is read without a check.
     */
    fun sendRecommendMessages(container: ChatContainer, list: List<MessageRecommendHolderData>) {
        when (list[0].type) {
            0 -> {
                val dataText = MessageBuilder.createTextMessage(container.session.id, container.sessionType, list[0].topContent)
                container.proxy.sendMessage(dataText, false)
            }
            1 -> sendImageRecommend(container, list[0])
            2 -> sendLinkCard(list[0], container)
            3 -> sendMiniProgramCard(list[0], container)
        }

        // The second item is sent only when the list has more than two entries, so a two-item list
        // sends just the first. A type-0 second item has no branch here.
        if (list.size > 2) {
            when (list[1].type) {
                1 -> sendImageRecommend(container, list[1])
                2 -> sendLinkCard(list[1], container)
                3 -> sendMiniProgramCard(list[1], container)
            }
        }
    }

    /**
     * Sets the count directly with countOnly false, the same flag onRecommendResponse passes after
     * a fetch.
     */
    fun setRecommendCount(sessionId: Long, pendingCount: Int) {
        SessionManager2.instance().updateRecommendCount(sessionId, pendingCount, false)
    }

    /**
     * Unlike requestRecommend, this path uses an Activity-bound callback and reports through the
     * listener via onRecommendResponse, with countOnly false.
     */
    fun fetchRecommend(
        activity: Activity,
        sessionId: Long,
        userId: Long,
        listener: RecommendResultListener?
    ) {
        RPCApiFactory.create(QiyukfApi::class.java)
            .getMsgRecommend(userId, PrefsStore.getTokenValue())
            .enqueue(object : ActivityCallback<QiyukfApiBase<MessageRecommendResponse>>(activity) {
                override fun onResponse(response: QiyukfApiBase<MessageRecommendResponse>) {
                    onRecommendResponse(sessionId, response, listener)
                }

                // After a failed request both listener methods get null, so listeners must accept
                // null.
                override fun onFinish(call: Call<QiyukfApiBase<MessageRecommendResponse>>, hasError: Boolean) {
                    super.onFinish(call, hasError)
                    if (hasError) {
                        listener?.onPendingList(null)
                        listener?.onSelectedList(null)
                    }
                }

                // Overridden empty, so server errors on this request show no message.
                override fun showServerErrorMsg(context: Context) {}
            })
    }

    fun openRecommendPage(activity: Activity, sessionId: Long, userId: Long) {
        // The target's argument order is userId first, then sessionId.
        MessageRecommendActivity.start(activity, userId, sessionId)
    }
}
