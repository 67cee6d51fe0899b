/*
 * Builds a vertical list for an A2UI file block. It holds an optional label header, one inflated
 * row per attachment whose url is an http or https link with a host, a notice when no row was
 * rendered, and an optional hint. Each row's name, MIME type and icon come from the attachment
 * JSON and its url. Clicking opens images in a preview screen, videos in the video player, and
 * anything else in the in-app browser. All image rows of one view share a single preview list that
 * grows as rows are added.
 */
package com.qiyukf.desk.ui.a2ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.message.UrlImagePreviewActivity;
import com.qiyukf.desk.ui.chat.activity.message.WatchVideoActivity;
import com.qiyukf.desk.ui.main.BrowserActivity;
import com.qiyukf.desk.utils.file.FileTypeIcons;
import com.qiyukf.desk.widget.imageview.ImageLoader;

import fileutil.FileSizeFormat;

import com.qiyukf.logmodule.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import util2.ScreenUtil;
import util2.ToastUtil;

/** A2UI file container: reuses the card attachment list and routes clicks to existing viewers. */
final class A2uiUploadView extends LinearLayout {

    /**
     * label and hint must be non-null because their length is read directly. attachments may be
     * null, which leaves only the no-file notice.
     */
    A2uiUploadView(Context context, String label, String hint, JSONArray attachments, A2uiTheme theme,
                   boolean hasTitle) {
        super(context);
        setOrientation(VERTICAL);

        int attachmentCount = 0;
        if (label.length() > 0) {
            TextView labelView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.aicard_file_header, this, false);
            labelView.setText(label);
            labelView.setTextColor(theme.getTextMinor());
            addView(labelView);
        }

        ArrayList<String> previewPaths = new ArrayList<>();
        if (attachments != null) {
            for (int i = 0; i < attachments.length(); i++) {
                JSONObject attachment = attachments.optJSONObject(i);
                if (attachment == null) {
                    continue;
                }
                String url = attachment.optString("url", "").trim();
                if (!isHttpUrl(url)) {
                    continue;
                }
                // A row that throws while rendering is logged and skipped and does not count
                // toward attachmentCount. So a block whose every row fails still shows the no-file
                // notice.
                try {
                    addAttachment(attachment, url, previewPaths, theme, hasTitle);
                    attachmentCount++;
                } catch (Exception e) {
                    Logger.log("A2uiUploadView", "attachment render failed");
                }
            }
        }
        if (attachmentCount == 0) {
            addNoticeText(context.getString(R.string.no_file), theme);
        }

        if (hint.length() > 0) {
            addNoticeText(hint, theme);
        }
    }

    private void addAttachment(JSONObject attachment, String url, ArrayList<String> previewPaths,
            A2uiTheme theme, boolean hasTitle) {
        Uri uri = Uri.parse(url);
        String pathLastSegment = uri.getLastPathSegment();
        // An explicit JSON null name counts as empty. A blank name falls back to the url's last
        // path segment, and then to a generic file label.
        String name = attachment.isNull("name") ? "" : attachment.optString("name", "");
        if (name.trim().length() == 0) {
            name = pathLastSegment != null ? pathLastSegment : "";
        }
        if (name.length() == 0) {
            name = getContext().getString(R.string.rich_text_file);
        }
        // The MIME type comes from the name's extension first, then from the url's last segment.
        // So a row named report whose url ends in a.png is still treated as an image.
        String mimeType = getMimeType(name);
        if (mimeType.length() == 0) {
            mimeType = getMimeType(pathLastSegment);
        }
        boolean isImage = mimeType.startsWith("image/");
        boolean isVideo = mimeType.startsWith("video/");

        View row = LayoutInflater.from(getContext())
                .inflate(R.layout.aicard_file_attachment, this, false);
        ImageView icon = row.findViewById(R.id.file_icon);
        // With a title present, the icon gets a white backing.
        if (hasTitle) {
            icon.setBackgroundColor(Color.WHITE);
        }
        TextView nameView = row.findViewById(R.id.file_name);
        TextView sizeView = row.findViewById(R.id.file_size);
        nameView.setText(name);
        nameView.setTextColor(theme.getText());

        // A missing or non-positive size hides the size line instead of showing zero.
        long size = attachment.optLong("size", 0);
        sizeView.setVisibility(size <= 0 ? GONE : VISIBLE);
        if (size > 0) {
            sizeView.setText(FileSizeFormat.format(size));
        }
        sizeView.setTextColor(theme.getTextMinor());

        if (isImage) {
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadWithPlaceholder(url, icon);
        } else {
            icon.setImageResource(isVideo ? R.drawable.file_video : FileTypeIcons.getIconRes(name));
        }

        // previewIndex is read before this url is appended, so it is this image's position in
        // previewPaths: rows image, file, image give the images 0 and 1. The list is shared and
        // keeps growing, so a click passes every image of the view, including ones added after
        // this row. Non-image rows capture an index that openAttachment ignores.
        int previewIndex = previewPaths.size();
        row.setOnClickListener(v -> openAttachment(url, isImage, isVideo, previewPaths, previewIndex));
        addView(row);

        if (isImage) {
            previewPaths.add(url);
        }
    }

    private void addNoticeText(String text, A2uiTheme theme) {
        TextView hintView = new TextView(getContext());
        hintView.setText(text);
        hintView.setTextSize(13);
        hintView.setTextColor(theme.getTextMinor());
        LayoutParams hintParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = ScreenUtil.dpToPx(4.0F);
        addView(hintView, hintParams);
    }

    private static boolean isHttpUrl(String value) {
        try {
            URI uri = new URI(value);
            return ("https".equalsIgnoreCase(uri.getScheme())
                    || "http".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null && uri.getHost().length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes the text after the last dot, lowercased with Locale.ROOT, and asks MimeTypeMap.
     * scan.JPG becomes jpg, which maps to image/jpeg. A null name, no dot or an unknown extension
     * gives "".
     */
    private static String getMimeType(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "";
    }

    /**
     * A launch that throws is logged and reported with a generic failure toast instead of crashing
     * the click.
     */
    private void openAttachment(String url, boolean isImage, boolean isVideo,
                                ArrayList<String> previewPaths, int previewIndex) {
        try {
            if (isImage) {
                UrlImagePreviewActivity.launch(getContext(), previewPaths, previewIndex);
            } else if (isVideo) {
                WatchVideoActivity.start(getContext(), url);
            } else {
                BrowserActivity.startUrl(getContext(), url);
            }
        } catch (Exception e) {
            Logger.log("A2uiUploadView", "cannot open attachment");
            ToastUtil.showResource(R.string.toast_failure);
        }
    }
}
