/*
 * Renders a bubble that quotes an earlier message. bindContent reads the quote from the message's
 * ext JSON, draws it through QuoteMessageHelper and wires taps on the quote image and the quote
 * text. An image tap opens a one-item URL preview. A text tap dispatches on the quote type to a
 * video player, a file page or a content fragment. Files are kept under a path derived from a hash
 * of their URL, so a quoted file already on disk opens without downloading again. initContentViews
 * must run before bindContent because both quote views are lateinit.
 */
package app.chat.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.qiyukf.desk.R
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder
import com.qiyukf.desk.nimlib.session.KefuMessage
import com.qiyukf.desk.protocol.notification.QuoteMessageNotification
import com.qiyukf.desk.ui.chat.activity.info.FileDownloadActivity
import com.qiyukf.desk.ui.chat.activity.message.UrlImagePreviewActivity
import com.qiyukf.desk.ui.chat.activity.message.WatchVideoActivity
import com.qiyukf.desk.ui.chat.viewholder.TextMessageViewHolder
import com.qiyukf.desk.ui.main.staff.fragment.ContentFragment
import com.qiyukf.rpccommon.http.download.DownloadTaskListener
import com.qiyukf.rpccommon.http.download.DownloadRegistry
import com.qiyukf.rpccommon.http.download.DownloadTask
import java.io.File
import com.qiyukf.desk.util.storage.FileStorage
import com.qiyukf.desk.util.storage.StorageType
import app.crypto.Md5Util
import app.chat.QuoteMessageHelper
import app.json.JsonConverter

// 功能：引用消息气泡
class QuoteMessageViewHolder : TextMessageViewHolder() {

    private lateinit var quoteTextView: TextView
    private lateinit var quoteImageView: ImageView

    override fun setTextContent(textView: TextView?) {
        // An empty body on a KefuMessage takes the bubble text from the quote in the raw attach
        // string instead. A parse failure is printed and leaves the text view as it was, without
        // falling back to the parent.
        if (TextUtils.isEmpty(message.content) && message is KefuMessage) {
            try {
                val ext = JSON.parseObject((message as KefuMessage).getAttachStr(false))
                val quote =
                    JsonConverter.fromJson<QuoteMessageNotification.QuoteMessage>(ext, QuoteMessageNotification.QuoteMessage::class.java)
                textView?.text =  quote.content
                return
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }
        super.setTextContent(textView)
    }

    override fun bindContent() {
        // A missing or malformed ext fails here, before any view is bound.
        val ext = JSON.parseObject(message.ext).getJSONObject("quoteMessage")
        val quote = JsonConverter.fromJson<QuoteMessageNotification.QuoteMessage>(ext, QuoteMessageNotification.QuoteMessage::class.java)
        QuoteMessageHelper.bindQuote(context, quote, quoteTextView, quoteImageView)
        // Listeners are set again on each bind, so a recycled holder acts on the current message's
        // quote.
        quoteImageView.setOnClickListener {
            previewQuoteImage(quote, this, it)
        }
        quoteTextView.setOnClickListener {
            openQuoteContent(quote, this, it)
        }
        super.bindContent()
    }

    // 功能：预览引用图片
    // @参数 quote 当前引用对象
    // @参数 holder 当前 holder
    // @参数 view 当前 view
    private fun previewQuoteImage(
        quote: QuoteMessageNotification.QuoteMessage,
        holder: QuoteMessageViewHolder,
        view: View
    ) {
        val type = quote.type
        // The helper derives a preview URL from type and content. An empty result means there is
        // nothing to show, and the tap does nothing.
        val urlPath = QuoteMessageHelper.toPreviewText(type, quote.content)
        if (TextUtils.isEmpty(urlPath)) {
            return
        }
        val imagePathList = ArrayList<String?>(1)
        imagePathList.add(urlPath)
        // Index 0 selects the single image in the list.
        UrlImagePreviewActivity.launch(holder.context, imagePathList, 0)
    }

    // 功能：打开引用内容
    // @参数 quote 当前引用对象
    // @参数 holder 当前 holder
    // @参数 view 当前 view
    private fun openQuoteContent(
        quote: QuoteMessageNotification.QuoteMessage,
        holder: QuoteMessageViewHolder,
        view: View
    ) {
        val type = quote.type
        // Any type other than video, file, text or richtext is ignored.
        when (type) {
            "video" -> {
                // For video and file quotes, content is itself a JSON string holding url, and for
                // files also name.
                val url = JSON.parseObject(quote.content).getString("url")
                if (!TextUtils.isEmpty(url)) {
                    WatchVideoActivity.start(holder.context, url)
                }
            }

            "file" -> {
                val fileUrl = JSON.parseObject(quote.content).getString("url")
                val fileName = JSON.parseObject(quote.content).getString("name")
                // Both url and name must be present; otherwise the tap is ignored.
                if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(fileName)) {
                    val targetPath = holder.getDownloadPath(fileUrl)
                    val targetFile = File(targetPath)
                    // The same URL always yields the same path, so a file fetched by an earlier
                    // tap is reused.
                    if (targetFile.exists()) {
                        holder.sendFileMessage(targetFile, fileName)
                        return
                    }
                    holder.downloadAndSendFile(fileUrl, targetPath, fileName)
                }
            }

            "text", "richtext" -> {
                // This cast throws if the holder's context is not a FragmentActivity.
                val fragmentActivity = holder.context as FragmentActivity
                val fragmentManager = fragmentActivity.supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                // The fragment is added over the activity's root content view and pushed on the
                // back stack, so Back removes it.
                fragmentTransaction.add((android.R.id.content), ContentFragment.newInstance(type, quote.content)).addToBackStack(null).commit()
            }
        }
    }

    // 功能：下载文件后打开
    // @参数 url 下载地址
    // @参数 localPath 本地路径
    // @参数 fileName 文件名
    private fun downloadAndSendFile(url: String, localPath: String, fileName: String) {
        // Only onSuccess acts. A failed or cancelled download ends silently.
        val task = DownloadTask(url, localPath, object : DownloadTaskListener {
            override fun onSuccess(task: DownloadTask) {
                sendFileMessage(File(localPath), fileName)
            }

            override fun onProgress(task: DownloadTask, offset: Long) {}

            override fun onFail(task: DownloadTask, error: String) {}

            override fun onCancel(task: DownloadTask) {}

            override fun onTotalSize(task: DownloadTask, totalSize: Long) {}

            override fun onStart(task: DownloadTask) {}
        })
        // The registry runs the task, and this method returns at once.
        DownloadRegistry.getInstance().addTask(task)
    }

    // 功能：计算文件下载路径
    // @参数 url 文件地址
    private fun getDownloadPath(url: String): String {
        // The stored file is named by a hash of the URL, not by its real name; the real name
        // travels separately as fileName.
        return FileStorage.getWritePath(Md5Util.md5String(url), StorageType.TYPE_FILE)
    }

    // 功能：用本地文件生成文件消息并打开文件详情页
    // @参数 file 本地文件
    // @参数 fileName 文件名
    private fun sendFileMessage(file: File, fileName: String) {
        // Builds a file message in this message's session from the local file. Nothing here sends
        // it; it is only handed to the file page.
        val fileMessage =
            MessageBuilder.createFileMessage(message.sessionId, message.sessionType, file, fileName)
        FileDownloadActivity.start(context, fileMessage)
    }

    // 功能：引用消息不提供撤回操作
    override fun showRecallAction(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.sobot_item_quote_message
    }

    /**
     * Besides the two quote views, this sets the inherited contentText, bubbleLayout, subText and
     * subTextContainer from the quote layout.
     */
    override fun initContentViews() {
        quoteTextView = findViewById(R.id.message_quote_text)
        quoteImageView = findViewById(R.id.message_quote_iv)
        contentText = findViewById(R.id.sobot_message_item_text)
        bubbleLayout = findViewById(R.id.sobot_message_item_bubble)
        subText = findViewById(R.id.sobot_message_item_sub_text)
        subTextContainer = findViewById(R.id.sobot_message_item_sub_text_container)
    }
}
