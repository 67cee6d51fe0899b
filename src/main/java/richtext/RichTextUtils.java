package richtext;

import android.text.Html;

/**
 * 富文本(HTML)转纯文本
 */
public class RichTextUtils {

    public static String toPlainText(String richText) {
        if (richText == null) {
            return null;
        }
        return Html.fromHtml(richText, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
