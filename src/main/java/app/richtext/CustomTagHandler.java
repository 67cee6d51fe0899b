package app.richtext;

import android.text.Editable;
import android.text.Html;
import android.widget.TextView;

import org.xml.sax.XMLReader;

/**
 * Prepares rich-text markup for Html.fromHtml: the plain line breaks of the server's text become
 * <br>, which Html otherwise drops. Tags Html does not know are left out.
 */
class CustomTagHandler implements Html.TagHandler {

    private TextView textView;
    private ImageLoaderGetter imageLoaderGetter;

    void setTextView(TextView textView) {
        this.textView = textView;
    }

    void setImageLoaderGetter(ImageLoaderGetter imageLoaderGetter) {
        this.imageLoaderGetter = imageLoaderGetter;
    }

    String preprocessHtml(String html) {
        return html.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    }
}
