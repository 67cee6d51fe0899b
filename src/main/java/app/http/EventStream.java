/*
 * Runs a background GET and parses the text body into a map from event name to data payload. The
 * GET and the parsing run on ThreadScheduler, then checkEvents runs on the main thread. The two
 * steps communicate through the caller's StatusHolder, which parseEvents sets to 8001 when it sees
 * a logout event.
 */
package app.http;

import android.text.TextUtils;

import app.session.MessageToast;

import app.mainthread.MainThreadScheduler;

import app.api.StatusHolder;

import io.reactivex.exceptions.Exceptions;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Single;

public class EventStream {

    public static Single<Map<String, String>> fetchEvents(String url, StatusHolder statusHolder) {
        return HttpUtils.observeGet(url, statusHolder)
                .map(s -> parseEvents(statusHolder, s))
                .observeOn(MainThreadScheduler.getMainScheduler())
                .doOnSuccess(s -> checkEvents(statusHolder, s));
    }

    private static Map<String, String> parseEvents(StatusHolder statusHolder, String result) throws Exception {
        if (TextUtils.isEmpty(result)) {
            throw Exceptions.propagate(new Throwable());
        } else {
            Map<String, String> eventMap = new HashMap<>();
            // each event arrives as "event:<name>" followed by a "data:<payload>" line
            Pattern pattern = Pattern.compile("event:(\\w+)#data:(.*)");
            // Replacing each newline before "data" joins an event line with its data line, so one
            // regex matches both; '.' stops at the next line break. E.g. "event:msg\ndata:{x}\n"
            // yields msg -> {x}.
            Matcher matcher = pattern.matcher(result.replaceAll("\\ndata", "#data"));
            while (matcher.find()) {
                // A logout event ends the scan; events before it stay in the map, and a later
                // duplicate name overwrites an earlier one.
                if (TextUtils.equals(matcher.group(1), "logout")) {
                    statusHolder.set(8001);
                    break;
                }
                eventMap.put(matcher.group(1), matcher.group(2));
            }
            return eventMap;
        }
    }

    private static void checkEvents(StatusHolder statusHolder, Map eventMap) throws Exception {
        // Fails the Single after calling MessageToast.onLogout when parsing saw a logout, and also
        // when no event matched.
        if (statusHolder.get() == 8001) {
            MessageToast.onLogout(1);
            throw Exceptions.propagate(new Throwable());
        } else if (eventMap.isEmpty()) {
            throw Exceptions.propagate(new Throwable());
        }
    }

}
