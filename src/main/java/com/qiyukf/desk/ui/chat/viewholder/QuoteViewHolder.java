/*
 * Text message row that also shows a quoted message. bindContent stores the QuoteNotification
 * attachment before the parent bind runs, then resets the quote preview views. By the quoted
 * message's type string, it then shows an image thumbnail or a caption line with a click action.
 * Quoted files are cached at a path derived from the MD5 of their url, and downloaded through
 * DownloadRegistry when absent. The file is then opened in FileDownloadActivity through a file
 * message built for the current session.
 */
package com.qiyukf.desk.ui.chat.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.protocol.notification.QuoteNotification;
import com.qiyukf.desk.ui.chat.activity.info.FileDownloadActivity;
import com.qiyukf.desk.ui.chat.activity.message.UrlImagePreviewActivity;
import com.qiyukf.desk.ui.chat.activity.message.WatchVideoActivity;
import com.qiyukf.desk.ui.main.staff.fragment.ContentFragment;
import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.rpccommon.http.download.DownloadTaskListener;
import com.qiyukf.rpccommon.http.download.DownloadRegistry;
import com.qiyukf.rpccommon.http.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;

import app.crypto.Md5Util;
import app.util2.ImageUrlUtil;

import com.qiyukf.common.util.JsonUtils;

import app.chat.TextSpans;

import org.json.JSONObject;

import util2.ToastUtil;

public class QuoteViewHolder extends TextMessageViewHolder {
    private TextView quoteText2;
    private View quoteContainer;
    private ImageView quoteImage;
    /**
     * Set at the start of each bindContent; setTextContent and the click handlers read it.
     */
    private QuoteNotification quoteAttachment;

    private TextView quoteSubText;

    /**
     * 下载引用消息中的文件
     */
    private void downloadQuoteFile(String url, final String localPath, final String fileName) {
        // An empty url or a null path shows the download-failed toast instead of starting a task.
        if (TextUtils.isEmpty(url) || localPath == null) {
            ToastUtil.showShortRes(R.string.download_fail);
            return;
        }

        // Only success is handled: the file at localPath is opened through openDownloadedFile.
        DownloadTaskListener listener = new DownloadTaskListener() {
            @Override
            public void onTotalSize(DownloadTask task, long totalSize) {
            }

            @Override
            public void onProgress(DownloadTask task, long downloadSize) {
            }

            @Override
            public void onSuccess(DownloadTask task) {
                // 下载成功，打开文件
                openDownloadedFile(fileName, new File(localPath));
            }

            @Override
            public void onStart(DownloadTask task) {
            }

            @Override
            public void onFail(DownloadTask task, String errorMsg) {
            }

            @Override
            public void onCancel(DownloadTask task) {
            }
        };
        
        // The task writes to localPath, the same path getLocalFilePath gives for this url, so a
        // later click finds the file and opens it without downloading.
        DownloadTask downloadTask = new DownloadTask(url, localPath, listener);
        DownloadRegistry.getInstance().addTask(downloadTask);
    }
    
    /**
     * 获取本地文件路径
     */
    private String getLocalFilePath(String url) {
        // The file name is the MD5 of the url, so each url maps to one fixed cache path in the
        // file storage area.
        return FileStorage.getWritePath(Md5Util.md5String(url), StorageType.TYPE_FILE);
    }
    
    /**
     * 打开下载后的文件
     */
    private void openDownloadedFile(String fileName, File file) {
        // 创建一个文件消息对象用于打开文件
        IMMessage fileMessage = MessageBuilder.createFileMessage(
                message.getSessionId(), 
                message.getSessionType(), 
                file, fileName);
        
        // 使用FileDownloadActivity打开文件
        FileDownloadActivity.start(context, fileMessage);
    }

    @Override
    protected void setTextContent(TextView textView) {
        // For msgType 1, the notification's own content string is rendered through TextSpans;
        // other types use the parent's text rendering.
        if (quoteAttachment.getMsgType() == 1) {
            String content = quoteAttachment.getContentStr();
            textView.setText(TextSpans.toSpannable(context, content));
        } else {
            super.setTextContent(textView);
        }
    }

    @Override
    protected void bindContent() {
        // Stored before the parent bind runs, so quoteAttachment already belongs to this message
        // during it.
        quoteAttachment = (QuoteNotification) message.getAttachment();
        super.bindContent();
        // The sub text, its click handling and the image are reset first, because rows are
        // recycled; only the branch for this type shows them again.
        quoteSubText.setVisibility(View.GONE);
        quoteSubText.setOnClickListener(null);
        quoteSubText.setClickable(false);
        quoteImage.setVisibility(View.GONE);

        // The switch is on the quoted message's type string. An unknown type shows neither sub
        // text nor image.
        switch (quoteAttachment.getQuoteMessage().getType()) {
            case "image":
                quoteImage.setVisibility(View.VISIBLE);
                // The image url is the "url" field of the quoted content's JSON. Tapping opens a
                // one-image preview starting at index 0.
                String url = JsonUtils.getString(JsonUtils.parse(quoteAttachment.getQuoteMessage().getContent()), "url");
                ImageLoader.loadWithPlaceholder(url, quoteImage);
                quoteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> url_list = new ArrayList<>(1);
                        url_list.add(url);
                        UrlImagePreviewActivity.launch(context, url_list, 0);
                    }
                });
                break;
            case "audio":
                quoteSubText.setVisibility(View.VISIBLE);
                quoteSubText.setText(context.getString(R.string.tip_audio));
                break;
            case "custom":
                quoteSubText.setVisibility(View.VISIBLE);
                String custTitle = JsonUtils.getString(JsonUtils.parse(quoteAttachment.getQuoteMessage().getContent()), "title");
                String custDesc = JsonUtils.getString(JsonUtils.parse(quoteAttachment.getQuoteMessage().getContent()), "desc");

                String custSubtitle;
                // Content containing "orderId" anywhere, by a plain substring test, gets the first
                // card label; other content gets the second. The title is preferred over desc, and
                // with neither, the label shows alone.
                if (quoteAttachment.getQuoteMessage().getContent().contains("orderId")) {
                    if (!(custTitle == null)) {
                        custSubtitle = context.getString(R.string.tip_card_msg1) + custTitle;
                    } else if (!(custDesc == null)) {
                        custSubtitle = context.getString(R.string.tip_card_msg1) + custDesc;
                    } else {
                        custSubtitle = context.getString(R.string.tip_card_msg1);
                    }
                } else {
                    if (!(custTitle == null)) {
                        custSubtitle = context.getString(R.string.tip_card_msg) + custTitle;
                    } else if (!(custDesc == null)) {
                        custSubtitle = context.getString(R.string.tip_card_msg) + custDesc;
                    } else {
                        custSubtitle = context.getString(R.string.tip_card_msg);
                    }
                }
                quoteSubText.setText(custSubtitle);
                break;
            case "video":
                quoteSubText.setVisibility(View.VISIBLE);
                // The caption is the video label followed by the name. Tapping plays the video
                // only when its url is non-empty.
                String videoName = JsonUtils.getString(JsonUtils.parse(quoteAttachment.getQuoteMessage().getContent()), "name");
                String videoUrl = JsonUtils.getString(JsonUtils.parse(quoteAttachment.getQuoteMessage().getContent()), "url");
                quoteSubText.setText(context.getString(R.string.video) + videoName);
                quoteSubText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(videoUrl)) {
                            // Plays the quoted video from its url; nothing opens without one.
                            WatchVideoActivity.start(context, videoUrl);
                        }
                    }
                });
                break;
            case "file":
                quoteSubText.setVisibility(View.VISIBLE);
                // Name and url come from the quoted JSON. The caption joins the file label and the
                // name.
                String fileName = JsonUtils.getString(JsonUtils.parse(quoteAttachment.getQuoteMessage().getContent()), "name");
                String fileUrl = JsonUtils.getString(JsonUtils.parse(quoteAttachment.getQuoteMessage().getContent()), "url");
                quoteSubText.setText(context.getString(R.string.file) + fileName);
                quoteSubText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Both url and name are required. An existing local file opens
                            // directly. Otherwise it is downloaded to the same path and opened on
                            // success. Any exception shows a failure toast.
                            if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(fileName)) {
                                String localPath = getLocalFilePath(fileUrl);
                                File file = new File(localPath);
                                
                                if (file.exists()) {
                                    // 文件已存在，直接打开
                                    openDownloadedFile(fileName, file);
                                } else {
                                    // 文件不存在，需要下载
                                    downloadQuoteFile(fileUrl, localPath, fileName);
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.showShortRes(R.string.download_fail);
                        }
                    }
                });
                break;
            case "richtext":
                quoteSubText.setVisibility(View.VISIBLE);
                // legacyContent is preferred. When it is empty, the "content" field is used
                // instead. The text passes through ImageUrlUtil.convert, and newlines become
                // spaces, so "a\nb" shows as "a b".
                JSONObject richContentJso = JsonUtils.parse(quoteAttachment.getQuoteMessage().getContent());
                String formatLegacy = JsonUtils.getString(richContentJso, "legacyContent");
                if (TextUtils.isEmpty(formatLegacy)) {
                    formatLegacy = JsonUtils.getString(richContentJso, "content");
                    formatLegacy = ImageUrlUtil.convert(formatLegacy);
                    formatLegacy = ImageUrlUtil.convert(formatLegacy);
                } else {
                    formatLegacy = ImageUrlUtil.convert(formatLegacy);
                }
                String cleanText = formatLegacy.replace("\n", " ");
                quoteSubText.setText(cleanText);
                quoteSubText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case "text":
                quoteSubText.setVisibility(View.VISIBLE);
                // The raw content is shown. Tapping adds a ContentFragment over
                // android.R.id.content on the back stack, which requires context to be a
                // FragmentActivity.
                quoteSubText.setText(quoteAttachment.getQuoteMessage().getContent());
                quoteSubText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentActivity activity = (FragmentActivity) context;
                        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ContentFragment.newInstance(quoteAttachment.getQuoteMessage().getType(), quoteAttachment.getQuoteMessage().getContent())).addToBackStack(null).commit();
                    }
                });
                break;
            case "cardMessage":
                quoteSubText.setVisibility(View.VISIBLE);
                // Card messages show a fixed label, with no data taken from the quoted content.
                quoteSubText.setText(context.getString(R.string.tip_card_msg));
                break;
            default:
        }
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        LinearLayout quoteContent = findViewById(R.id.quote_content);
        quoteText2 = findViewById(R.id.quote_text2);
        quoteImage = findViewById(R.id.quote_image);
        quoteContainer = findViewById(R.id.quote_container);
        quoteSubText = findViewById(R.id.quote_sub_text);

        quoteContent.setVisibility(View.VISIBLE);
    }
}
