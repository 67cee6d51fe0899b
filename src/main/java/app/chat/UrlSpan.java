/*
 * Clickable text span that draws its link underlined and opens its URL when tapped. openUrl adds
 * https when the text has no scheme. It sends qiyu-scheme links to command parsing and every other
 * link to the in-app browser, and it swallows any exception along the way.
 */
package app.chat;

import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qiyukf.desk.ui.main.BrowserActivity;

public class UrlSpan extends ClickableSpan {

    private Context context;
    private String url;
    private int linkColor;

    public UrlSpan(Context context, String url, int linkColor) {
        this.url = url;
        this.context = context;
        this.linkColor = linkColor;
    }

    private static void openInBrowser(Context context, Uri uri) {
        BrowserActivity.startUrl(context, uri.toString());
    }

    private static void handleQiyuCommand(Uri uri) {
        String host = uri.getHost();

        // The host is compared case-insensitively; only action.example with a non-empty command
        // parameter gets past the checks here.
        if ("action.example".equals(host.toLowerCase())) {

            String command = uri.getQueryParameter("command");
            if (TextUtils.isEmpty(command)) {
                return;
            }

            // 指令目前只解析，不做处理
            command.toLowerCase();
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(uri.getScheme())) {
                uri = Uri.parse("https://" + url);
            }

            final String scheme = uri.getScheme().toLowerCase();
            if (scheme.equals("qiyu")) {
                handleQiyuCommand(uri);
            } else {
                openInBrowser(context, uri);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onClick(View view) {
        openUrl(this.context, this.url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        // A color of 0 means no custom color, which leaves the color set by the base class.
        if (this.linkColor != 0) {
            ds.setColor(this.linkColor);
        }
    }
}
