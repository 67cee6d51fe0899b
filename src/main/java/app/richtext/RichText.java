/*
 * Renders an HTML string into a TextView. from() wraps the string, and the setters store an image
 * getter, link handler and output filter, each returning this for chaining. into() reads those
 * fields at the moment it is called, so set them first. It parses the HTML with a loader-backed
 * image getter and a custom tag handler, replaces the parsed click spans with spans that report to
 * the link handler, trims trailing newlines and applies the filter before setting the text.
 */
package app.richtext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import app.span.ActionClickSpan;
import app.span.ListClickSpan;
import app.span.NamedImageSpan;
import app.span.SingleLinkSpan;

import java.util.ArrayList;
import java.util.List;

public class RichText {
	private ImageGetter imageGetter;

	private LinkHandler linkHandler;

	private OutputFilter outputFilter;

	private String html;

	private String urlTag;

	private RichText(String html) {
		this.html = html;
	}

	public static RichText from(String html) {
		return new RichText(html);
	}

	public RichText setOutputFilter(RichText.OutputFilter filter) {
		this.outputFilter = filter;
		return this;
	}

	public void into(final TextView tv) {
		// Null or empty HTML clears the view rather than leaving old text in place.
		if (TextUtils.isEmpty(this.html)) {
			tv.setText("");
			return;
		}
		ImageLoaderGetter imgGetter = new ImageLoaderGetter();
		CustomTagHandler tagHandler = new CustomTagHandler();
		List<String> imageList = new ArrayList<String>();
		imgGetter.setTextView(tv);
		imgGetter.setImageGetter(imageGetter);
		// The image loader receives the HTML before preprocessing, while the parser below gets the
		// preprocessed text.
		imgGetter.setHtml(html);
		tagHandler.setTextView(tv);
		tagHandler.setImageLoaderGetter(imgGetter);
		// The field keeps the preprocessed HTML, so a second into() on this object starts from
		// that text.
		html= tagHandler.preprocessHtml(html);
		Spanned spanned = Html.fromHtml(html, imgGetter, tagHandler);

		final SpannableStringBuilder spannableStringBuilder;
		if (spanned instanceof SpannableStringBuilder) {
			spannableStringBuilder = (SpannableStringBuilder) spanned;
		} else {
			spannableStringBuilder = new SpannableStringBuilder(spanned);
		}
		imageList.clear();

		// Every image span opens the shared list of image sources at its own position
		ImageSpan[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), ImageSpan.class);
		// j is both the span's index and the slot its URL takes in imageList, because the add runs
		// before the span is built. For example, the third image span, j = 2, adds its URL at
		// index 2.
		for (int j = 0; j < spans.length; j++) {
			ImageSpan span = spans[j];
			String url = span.getSource();
			int start = spannableStringBuilder.getSpanStart(span);
			int end = spannableStringBuilder.getSpanEnd(span);
			imageList.add(url);
			ListClickSpan listSpan = new ListClickSpan(tv.getContext(), imageList, j);
			listSpan.setListener(linkHandler);
			// Clickable spans already covering the image are removed so that only the new span
			// reacts to a tap there.
			ClickableSpan[] clickSpans = spannableStringBuilder.getSpans(start, end, ClickableSpan.class);
			if (clickSpans != null && clickSpans.length != 0) {
				for (ClickableSpan c : clickSpans) {
					spannableStringBuilder.removeSpan(c);
				}
			}
			spannableStringBuilder.setSpan(listSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		NamedImageSpan[] namedImageSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), NamedImageSpan.class);
		for (int j = 0; j < namedImageSpans.length; j++) {
			NamedImageSpan namedImageSpan = namedImageSpans[j];
			int start = spannableStringBuilder.getSpanStart(namedImageSpan);
			int end = spannableStringBuilder.getSpanEnd(namedImageSpan);

			SingleLinkSpan singleLinkSpan = new SingleLinkSpan(tv.getContext(), namedImageSpan.getName());
			singleLinkSpan.setListener(linkHandler);
			// Runs after the image loop, so any ClickableSpan over this range, whichever loop set
			// it, is replaced by the single-link span.
			ClickableSpan[] clickSpans = spannableStringBuilder.getSpans(start, end, ClickableSpan.class);
			if (clickSpans != null && clickSpans.length != 0) {
				for (ClickableSpan c : clickSpans) {
					spannableStringBuilder.removeSpan(c);
				}
			}
			spannableStringBuilder.setSpan(singleLinkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// URLSpan is a ClickableSpan, so URL spans over images were already removed above; only
		// the remaining links are converted here.
		URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
		if (urlSpans != null) {
			for (URLSpan uRLSpan : urlSpans) {
				int start = spannableStringBuilder.getSpanStart(uRLSpan);
				int end = spannableStringBuilder.getSpanEnd(uRLSpan);
				spannableStringBuilder.removeSpan(uRLSpan);
				ActionClickSpan actionSpan = new ActionClickSpan(tv.getContext(), uRLSpan.getURL(), this.urlTag);

				actionSpan.setListener(linkHandler);
				// EXCLUSIVE_INCLUSIVE lets text inserted at the link's end join the link.
				spannableStringBuilder.setSpan(actionSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		// Block tags leave newlines at the end of the parsed text, so "Hi\n\n" is cut to "Hi". The
		// length check stops the loop on an empty builder.
		while (spannableStringBuilder.length() > 0
			&& spannableStringBuilder.charAt(spannableStringBuilder.length() - 1) == '\n') {
			spannableStringBuilder.delete(spannableStringBuilder.length() - 1, spannableStringBuilder.length());
		}

		CharSequence value = spannableStringBuilder;
		if (this.outputFilter != null) {
			value = this.outputFilter.apply(spannableStringBuilder);
		}
		tv.setText(value);
	}

	public RichText setImageGetter(ImageGetter imageGetter) {
		this.imageGetter = imageGetter;
		return this;
	}

	public RichText setLinkHandler(LinkHandler linkHandler) {
		this.linkHandler = linkHandler;
		return this;
	}

	public interface OutputFilter {
		CharSequence apply(SpannableStringBuilder stringBuilder);
	}
}
