/*
 * Shows recommended-message rows in a RecyclerView, where each row's type picks one of five holder
 * layouts, and lets the user send or ignore a pending recommendation. onBindViewHolder fills each
 * holder from dataList and wires the action row's buttons to onSendClick and onIgnoreClick, which
 * both go through sendStatus. sendStatus posts the chosen status as JSON, then either drops the
 * recommendation's rows from dataList and notifies the view, or hands those rows to the listener.
 * dataList is shared mutable state: binding looks back at earlier rows, and removal counts back
 * from the action row's position.
 */
package app.recommend

import com.bumptech.glide.Glide
import android.content.Context
import com.qiyukf.desk.ui.chat.activity.recommend.MessageRecommendFragment.OnRecommendChangeListener
import com.qiyukf.desk.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session2.PrefsStore
import com.google.gson.Gson
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.BaseCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.recommend.MessageRecommendHolderData
import com.qiyukf.rpcinterface.response.recommend.MessageRecommendSendRequest
import com.qiyukf.rpcinterface.services.QiyukfApi
import okhttp3.MediaType
import okhttp3.RequestBody
import util2.TimeUtil
import util2.ToastUtil

/**
 * dataList is changed in place by sendStatus; userId is sent as a string in every request; when
 * hideDivider is true the action row does not look at the row above it.
 */
class MessageRecommendAdapter(
    private var dataList:ArrayList<MessageRecommendHolderData>,
    private var userId:Long,
    private var listener: OnRecommendChangeListener?,
    private var hideDivider:Boolean
):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The row's own type value is the view type, so the when in onCreateViewHolder picks the
     * layout from it.
     */
    override fun getItemViewType(position: Int): Int {
        return dataList[position].type
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 0, 1, 2 and 4 map to the text, image, image-text and action layouts; every other
        // value, 3 included, gets the image-text-image layout.
        return when(viewType){
            0 -> {
                TextViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_recommend_text,parent,false))
            }
            1 -> {
                ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_recommend_image,parent,false))
            }
            2 -> {
                ImageTextViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_recommend_image_text,parent,false))
            }
            4 -> {
                ActionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_recommend_action,parent,false))
            }
            else -> {
                ImageTextImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_recommend_image_text_image,parent,false))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dataList[position]
        // Dispatch is by holder class, which onCreateViewHolder chose from the row's type.
        if(holder is TextViewHolder){
            holder.textView?.text = data.topContent
        }else if(holder is ActionViewHolder){
            val tvSendTime = holder.timeView
            val tvAlreadyAck = holder.ackLabel
            val tvOpTime = holder.sendTimeView
            val tvIgnore = holder.ignoreButton
            val tvSend = holder.sendButton
            // The label reads "Message time:" followed by msgCreateTime formatted with the given
            // pattern.
            tvSendTime?.text = "消息时间：" + TimeUtil.formatMillis(
                data.msgCreateTime,
                "yyyy-MM-dd HH:mm:ss"
            )
            // Holders are recycled, so the label is hidden first in case another row left it
            // showing; only the check further down turns it back on.
            tvAlreadyAck?.visibility = View.GONE
            // Status 0 is a pending recommendation, so ignore and send are offered; any other
            // status shows only the formatted kefuOpTime.
            if(data.status == 0){
                tvOpTime?.visibility = View.GONE
                tvIgnore?.visibility = View.VISIBLE
                tvSend?.visibility = View.VISIBLE
                tvSend?.isEnabled = true
                // These lambdas capture this bind's position, so after a removal later rows must
                // be rebound for their captured indexes to match dataList again.
                tvIgnore?.setOnClickListener { view ->
                    onIgnoreClick(this,data,position,view)
                }

                tvSend?.setOnClickListener { view ->
                    onSendClick(this,data,position,view)
                }

                // When the row just above has type 3, the ack label shows and send is disabled
                // while ignore stays usable; with hideDivider true the check short-circuits and
                // dataList is not read.
                if(!hideDivider && dataList[position-1].type == 3){
                    tvAlreadyAck?.visibility = View.VISIBLE
                    tvSend?.isEnabled = false

                }

            }else{
                tvOpTime?.visibility = View.VISIBLE
                tvIgnore?.visibility = View.GONE
                tvSend?.visibility = View.GONE
                tvAlreadyAck?.visibility = View.GONE
                tvOpTime?.text = "发送时间：" + TimeUtil.formatMillis(
                    data.kefuOpTime,
                    "yyyy-MM-dd HH:mm:ss"
                )
            }

        }else if(holder is ImageViewHolder){
            // A row directly under a text row (type 0) hides its divider and uses a plain white
            // background; at position 0 the look-back is skipped, so index -1 is never read.
            if(position != 0 && dataList[position - 1].type == 0){
                holder.dividerView?.visibility = View.GONE
                holder.contentFrame?.setBackgroundResource(R.color.color_ffffff)
            }else{
                holder.dividerView?.visibility = View.VISIBLE
                holder.contentFrame?.setBackgroundResource(R.drawable.draw_rect_shape)
            }
            // The context comes from the view itself, and loadImage returns early if either is
            // null.
            loadImage(holder.imageView?.context,holder.imageView,data.picUrl)

        }else if (holder is ImageTextViewHolder){
            if(position != 0 && dataList[position - 1].type == 0){
                holder.dividerView?.visibility = View.GONE
                holder.contentFrame?.setBackgroundResource(R.color.color_ffffff)
            }else{
                holder.dividerView?.visibility = View.VISIBLE
                holder.contentFrame?.setBackgroundResource(R.drawable.draw_rect_shape)
            }
            loadImage(holder.imageView?.context,holder.imageView,data.picUrl)
            holder.titleView?.text = data.title
            holder.descView?.text = data.desc

        }else if (holder is ImageTextImageViewHolder){
            if(position != 0 && dataList[position - 1].type == 0){
                holder.dividerView?.visibility = View.GONE
                holder.contentFrame?.setBackgroundResource(R.color.color_ffffff)
            }else{
                holder.dividerView?.visibility = View.VISIBLE
                holder.contentFrame?.setBackgroundResource(R.drawable.draw_rect_shape)
            }
            loadImage(holder.leftImageView?.context,holder.leftImageView,data.picUrl)
            holder.titleView?.text = data.title
            // Both images in this layout load the same picUrl.
            loadImage(holder.rightImageView?.context,holder.rightImageView,data.picUrl)

        }
    }

    /**
     * Loads url into view with Glide, doing nothing when context or view is null.
     */
    private fun loadImage(context: Context?, view: ImageView?, url: String?){
        if (context == null || view == null) {
            return
        }
        // Only a null url falls back to the fixed default image address; an empty string is passed
        // on unchanged.
        val tmpUrl = if(url == null){
            "https://cdn.example/operation/0622d98367d777bdf6f73e4b28d471bf"
        }else{
            url
        }

        // Glide shows the loading drawable while fetching and loadfail3 if the load fails.
        Glide.with(context)
            .load(tmpUrl)
            .placeholder(R.drawable.loading)
            .error(R.drawable.loadfail3)
            .into(view)
    }

    /**
     * Status "2" means ignore; the "Ignored" toast appears as soon as the request is queued,
     * without waiting for the server.
     */
    private fun onIgnoreClick(adapter: MessageRecommendAdapter, data: MessageRecommendHolderData, position: Int, view: View){
        adapter.sendStatus(data, "2",position)
        ToastUtil.showShort("已忽略")
    }

    /**
     * Status "1" means send; the "Sent successfully" toast likewise appears before any response
     * arrives.
     */
    private fun onSendClick(adapter: MessageRecommendAdapter, data: MessageRecommendHolderData, position: Int, view: View){
        adapter.sendStatus(data, "1",position)
        ToastUtil.showShort("发送成功")
    }


    /**
     * Posts status for data's uid and msgId, then updates the list: ignored rows are removed here,
     * sent rows are passed to the listener. position must be the action row's index in dataList.
     */
    private fun sendStatus(data: MessageRecommendHolderData, status: String?, position:Int){
        val callback = SendCallback()
        val service: QiyukfApi =
            RPCApiFactory.create(QiyukfApi::class.java)
        val req = MessageRecommendSendRequest()
        req.userId = userId.toString()
        req.uid = data.uid
        req.msgId = data.msgId
        req.status = status


        // Gson serialises the request, which is sent as a UTF-8 JSON body together with the stored
        // token.
        val json = Gson().toJson(req)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        // enqueue runs the call asynchronously, so every step below runs before any reply comes
        // back.
        service.sendMsgRecommend(body, PrefsStore.getTokenValue()).enqueue(callback)

        // The listener hears of one removal for either status.
        listener?.onItemRemoved(1)

        // Gathers this recommendation's rows: the action row and the one above it, plus the row
        // two above when removeItemCount is 3.
        val list = ArrayList<MessageRecommendHolderData>()
        if(data.removeItemCount == 3){
            list.add(dataList[position - 2])
        }
        list.add(dataList[position - 1])
        list.add(dataList[position])

        if(status == "2"){
            dataList.removeAll(list)

            // The removed block ends at position; e.g. position 5 with removeItemCount 3 gives
            // startIndex 3, so rows 3 to 5 are reported removed and every row from 3 onward is
            // rebound so its click lambdas get its new position.
            val startIndex = position - data.removeItemCount + 1
            notifyItemRangeRemoved(startIndex,data.removeItemCount)
            notifyItemRangeChanged(startIndex,dataList.size-startIndex)

            // Only an emptied list is reported back through onDataUpdated.
            if(dataList.isEmpty()){
                listener?.onDataUpdated(dataList)
            }


        }else{
            // For a send, dataList is left unchanged and the gathered rows go to the listener.
            listener?.onResultSubmitted(list)
        }

    }

    /**
     * All response handling comes from BaseCallback; this subclass adds no members.
     */
    private class SendCallback:  BaseCallback<QiyukfApiBase<Boolean>>()

    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        @JvmField
        val textView: TextView? = itemView.findViewById(R.id.tv_content)
    }

    /**
     * timeView shows the message time, sendTimeView the operation time, and ackLabel the notice
     * shown when sending is disabled.
     */
    class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        @JvmField
        val timeView: TextView? = itemView.findViewById(R.id.tv_send_time1)
        @JvmField
        val sendTimeView : TextView? = itemView.findViewById(R.id.tv_send_time2)
        @JvmField
        val ignoreButton: TextView? = itemView.findViewById(R.id.tv_ignore)
        @JvmField
        val sendButton: TextView? = itemView.findViewById(R.id.tv_send_msg)
        @JvmField
        val ackLabel: TextView? = itemView.findViewById(R.id.tv_already_ack)
    }

    /**
     * dividerView and contentFrame are switched by the row above, as are the matching fields in
     * the two holders below.
     */
    class ImageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        @JvmField
        val imageView : ImageView? = itemView.findViewById(R.id.iv_image)
        @JvmField
        val dividerView : View? = itemView.findViewById(R.id.divider)
        @JvmField
        val contentFrame: FrameLayout? = itemView.findViewById(R.id.content_frame)
    }

    class ImageTextViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        @JvmField
        val imageView : ImageView? = itemView.findViewById(R.id.iv_image_text)
        @JvmField
        val titleView: TextView? = itemView.findViewById(R.id.tv_title)
        @JvmField
        val descView: TextView? = itemView.findViewById(R.id.tv_desc)
        @JvmField
        val dividerView : View? = itemView.findViewById(R.id.divider_image_text)
        @JvmField
        val contentFrame: FrameLayout? = itemView.findViewById(R.id.content_frame_image_text)
    }

    /**
     * Left and right images sit around a single title, with no description view.
     */
    class ImageTextImageViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        @JvmField
        val leftImageView : ImageView? = itemView.findViewById(R.id.iv_image_left)
        @JvmField
        val titleView: TextView? = itemView.findViewById(R.id.tv_image_text_image_title)
        @JvmField
        val rightImageView : ImageView? = itemView.findViewById(R.id.iv_image_right)
        @JvmField
        val dividerView : View? = itemView.findViewById(R.id.divider_image_text_image)
        @JvmField
        val contentFrame: FrameLayout? = itemView.findViewById(R.id.content_frame_image_text_image)
    }
}
