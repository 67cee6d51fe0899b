/*
 * Holds static entry points that take a main meeting info result and an alert message.
 */
package app.util;

import app.event.AlertMessage;
import app.meeting.MainMeetingInfo;

public class ResultHandlers {

    public static void handleNotice(MainMeetingInfo result) {
    }

    public static void handleAlert(final AlertMessage message) {
    }
}
