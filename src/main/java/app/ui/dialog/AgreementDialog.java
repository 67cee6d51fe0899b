/*
 * Shows a title-less agreement dialog whose message holds two tappable links, each opening a URL
 * in BrowserActivity, and reports which of its two buttons closed it. The chained setters may be
 * called before show(). Views are found and links built only in onCreate, and each URL is read
 * when its link is tapped, so a URL set after showing still works. Back presses are swallowed and
 * outside touches ignored, so only the buttons close it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.BrowserActivity;

import app.color.ColorResolver;

public class AgreementDialog extends Dialog implements View.OnClickListener {

    /**
     * Reported for the OK button; ConfirmDialog uses the opposite numbers, where OK gives 0.
     */
    public static int confirmResult = 1;
    public static int cancelResult = 0;
    private String privacyUrl;
    private String serviceUrl;
    private ResultListener listener;
    private Context context;
    private Button okButton;
    private Button cancelButton;
    private TextView messageView;

    public AgreementDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        this.context = context;
    }

    /**
     * Makes the agreement_desc text clickable; it needs messageView, so it runs at the end of
     * onCreate.
     */
    private void setupLinks() {
        String str = getContext().getResources().getString(R.string.agreement_desc);
        SpannableString spannableString = new SpannableString(str);
        // the two links sit at fixed character ranges of the agreement text
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.startUrl(context, privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Blue underlined text marks each span as a link. setSpan ends are exclusive, so
                // each span covers six characters (76 to 81, then 83 to 88), and these offsets
                // must match the wording of agreement_desc.
                ds.setColor(ColorResolver.getColor(context, R.color.qiyu_color_blue_ff));
                ds.setUnderlineText(true);
            }
        }, 76, 82, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.startUrl(context, serviceUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ColorResolver.getColor(context, R.color.qiyu_color_blue_ff));
                ds.setUnderlineText(true);
            }
        }, 83, 89, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes taps on the text to the spans' onClick; without it the links
        // draw but do nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(spannableString);
    }

    public AgreementDialog setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    public AgreementDialog setServiceUrl(String url) {
        this.serviceUrl = url;
        return this;
    }

    public AgreementDialog setPrivacyUrl(String url) {
        this.privacyUrl = url;
        return this;
    }

    @Override
    public void onBackPressed() {
        Log.d("onBackPressed", "onBackPressed");
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying. Any view other than okButton counts as a cancel, so
        // cancelButton reports 0.
        dismiss();
        if (listener != null) {
            listener.onResult(v == okButton ? confirmResult : cancelResult);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsd_common_agreement_dialog);
        cancelButton = findViewById(R.id.cancel_button);
        okButton = findViewById(R.id.ok_button);
        messageView = findViewById(R.id.agreement_message);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setupLinks();
    }

    public interface ResultListener {
        void onResult(int result);
    }
}
