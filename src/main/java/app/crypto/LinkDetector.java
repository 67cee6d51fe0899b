package app.crypto;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web links in text.
 */
public final class LinkDetector {

    public static final Pattern urlPattern = Patterns.WEB_URL;

    /**
     * A link's place in the text and the address it opens.
     */
    public static final class LinkRange {
        public final int start;
        public final int end;
        public final String url;

        LinkRange(int start, int end, String url) {
            this.start = start;
            this.end = end;
            this.url = url;
        }
    }

    /**
     * Every link in the text, in order; with addScheme a link written without one ("www.a.com")
     * opens as "http://www.a.com".
     */
    public static List<LinkRange> findLinks(String text, boolean addScheme) {
        List<LinkRange> ranges = new ArrayList<>();
        if (text == null) {
            return ranges;
        }
        Matcher matcher = urlPattern.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            String lower = url.toLowerCase(Locale.US);
            if (addScheme && !lower.startsWith("http://") && !lower.startsWith("https://") && !lower.contains("://")) {
                url = "http://" + url;
            }
            ranges.add(new LinkRange(matcher.start(), matcher.end(), url));
        }
        return ranges;
    }
}
