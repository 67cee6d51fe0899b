/*
 * JSON bean carrying two arrays, chat sessions and staff sessions, exposed as lists.
 */
package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionAndTransferList implements JsonBean {

    public List<ChatSession> getSessionList() {

        // A null array gives a fresh, modifiable empty list; otherwise Arrays.asList returns a
        // fixed-size view backed by the array, where add or remove throw.
        if (sessionList == null) {
            return new ArrayList<>();
        }
        return Arrays.asList(sessionList);
    }

    public List<StaffSession> getTransferList() {
        if (transferList == null) {
            return new ArrayList<>();
        }

        return Arrays.asList(transferList);
    }

    @JsonField("sessionList")
    private ChatSession[] sessionList;

    @JsonField("transferList")
    private StaffSession[] transferList;
}
