package app.worksheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Which flow actions a worksheet node offers (approve, reject, sign, reassign, custom
 * actions) and the re-check made before an action is sent.
 */
public class FlowActionUtilsTest {

    private static final String BUTTONS = "\"buttonInfo\":["
            + "{\"buttonType\":3,\"isShow\":1,\"rank\":2},"
            + "{\"buttonType\":100,\"isShow\":1,\"rank\":1,\"buttonId\":7,\"buttonName\":\"回访\"},"
            + "{\"buttonType\":3,\"isShow\":1,\"rank\":0},"
            + "{\"buttonType\":4,\"isShow\":true,\"rank\":0},"
            + "{\"buttonType\":101,\"isShow\":1,\"rank\":0},"
            + "{\"buttonType\":2.5,\"isShow\":1},"
            + "{\"buttonType\":1,\"isShow\":1,\"rank\":3}]";

    private static JSONObject node(String fields) {
        return JSON.parseObject("{\"id\":9,\"processInstanceExeId\":4,\"autoFlowType\":2,"
                + "\"nodeInfoList\":[{\"groupId\":5,\"selected\":true}]," + BUTTONS + "," + fields + "}");
    }

    private static List<String> keys(List<JSONObject> buttons) {
        List<String> keys = new ArrayList<>();
        for (JSONObject button : buttons) {
            keys.add(button.getIntValue("buttonType") < 0
                    ? String.valueOf(button.getIntValue("buttonType"))
                    : FlowActionUtils.buildButtonKey(button));
        }
        return keys;
    }

    @Test
    public void holderOfAnOpenNodeGetsReplyFinishAndTheShownButtonsByRank() {
        JSONObject sheet = node("\"actionStatus\":10,\"flowStatus\":0,\"isHolding\":true");

        // Reply, the flow-state action, then shown buttons by rank. Type 1 (reject) needs a
        // completed state, the boolean isShow, the custom button without an id and the fractional
        // type are dropped, and the second type 3 is a duplicate.
        List<String> expected = new ArrayList<>();
        expected.add("-1");
        expected.add("-3");
        expected.add("custom:100:number:7");
        expected.add("builtin:3");
        assertEquals(expected, keys(FlowActionUtils.getAvailableActions(sheet, 0, false)));
    }

    @Test
    public void otherUsersAndOtherFlowsGetNoBuiltInActions() {
        // Not the holder, creator or group leader: no reply and no finish, only the configured
        // buttons.
        JSONObject sheet = node("\"actionStatus\":10,\"flowStatus\":0");
        List<String> configured = new ArrayList<>();
        configured.add("custom:100:number:7");
        configured.add("builtin:3");
        assertEquals(configured, keys(FlowActionUtils.getAvailableActions(sheet, 0, false)));

        // A node waiting in another status cannot be handled.
        assertFalse(keys(FlowActionUtils.getVisibleButtons(node("\"actionStatus\":30,\"isHolding\":true"), 0))
                .contains("builtin:3"));
        // Not an auto-flow sheet: nothing at all.
        JSONObject manual = node("\"actionStatus\":10,\"isHolding\":true");
        manual.put("autoFlowType", 1);
        assertTrue(FlowActionUtils.getAvailableActions(manual, 2, true).isEmpty());
    }

    @Test
    public void rejectNeedsACompletedStateAndAVisitorSheetAllowsIt() {
        // Completed flow held by someone else's sheet: state 3 shows reject.
        JSONObject sheet = node("\"actionStatus\":10,\"flowStatus\":2,\"isHolding\":true,\"originStaff\":3");
        assertTrue(keys(FlowActionUtils.getVisibleButtons(sheet, 0)).contains("builtin:1"));
        // A visitor-created sheet (originStaff -1) hides reject unless rejectEnable is 1.
        sheet.put("originStaff", -1);
        assertFalse(keys(FlowActionUtils.getVisibleButtons(sheet, 0)).contains("builtin:1"));
        sheet.put("rejectEnable", 1);
        assertTrue(keys(FlowActionUtils.getVisibleButtons(sheet, 0)).contains("builtin:1"));
    }

    @Test
    public void actionIsRecheckedAgainstTheLatestSheet() {
        JSONObject opened = node("\"actionStatus\":10,\"flowStatus\":0,\"isHolding\":true");
        JSONObject latest = node("\"actionStatus\":10,\"flowStatus\":0,\"isHolding\":true");
        assertTrue(FlowActionUtils.canPerformButton(opened, latest, 3, 0));

        // The node moved on, or the button is gone from the latest sheet.
        latest.put("processInstanceExeId", 5);
        assertFalse(FlowActionUtils.canPerformButton(opened, latest, 3, 0));
        JSONObject handedOver = node("\"actionStatus\":20,\"flowStatus\":0,\"isHolding\":true");
        assertFalse(FlowActionUtils.canPerformButton(opened, handedOver, 3, 0));
        // Unknown types never match.
        assertFalse(FlowActionUtils.canPerformButton(opened, opened, 7, 0));
    }
}
