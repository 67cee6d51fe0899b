package com.qiyukf.desk.worksheet.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.util.Arrays;

import app.json.JsonConverter;

/**
 * The evaluation rule (/worksheet/api/satisfaction/rule) that the evaluate dialog is built
 * from: the model choice, the config and option checks, and the display order.
 */
public class WorksheetEvaluationTest {

    private static WorksheetEvaluation parse(String json) {
        return JsonConverter.fromJson(JSON.parseObject(json), WorksheetEvaluation.class);
    }

    private static final String THREE_OPTIONS = "{\"model\":3,\"resolvedRequired\":1,\"settings\":["
            + "{\"value\":1,\"name\":\"不满意\",\"tagList\":[\"慢\",\"\",null]},"
            + "{\"value\":2,\"name\":\"一般\"},"
            + "{\"value\":3,\"name\":\"满意\",\"tagList\":[]}]}";

    @Test
    public void legacyModelSelectsItsConfigAndShowsOptionsReversed() {
        WorksheetEvaluation rule = parse("{\"model\":0,\"evaluationModel\":3,\"list\":["
                + "{\"model\":2,\"settings\":[]}," + THREE_OPTIONS + "]}");

        assertTrue(rule.isValid());
        assertEquals(3, rule.getModel());
        assertEquals(1, rule.getResolvedRequired());
        assertEquals(2, rule.getDefaultDisplayPosition());
        assertEquals("满意", rule.getOptionForDisplayPosition(0).getName());
        assertEquals("不满意", rule.getOptionForDisplayPosition(2).getName());
        assertNull(rule.getOptionForDisplayPosition(3));
        // Empty and null tags are dropped.
        assertEquals(Arrays.asList("慢"), rule.getOptionForDisplayPosition(2).getTagList());
    }

    @Test
    public void twoLevelModelKeepsServerOrder() {
        WorksheetEvaluation rule = parse("{\"model\":2,\"list\":[{\"model\":2,\"settings\":["
                + "{\"value\":1,\"name\":\"不满意\"},{\"value\":2,\"name\":\"满意\"}]}]}");

        assertTrue(rule.isValid());
        assertEquals(0, rule.getDefaultDisplayPosition());
        assertEquals("不满意", rule.getOptionForDisplayPosition(0).getName());
    }

    @Test
    public void ruleIsInvalidWhenTheConfigDoesNotFitTheModel() {
        // Fewer options than the model asks for.
        assertFalse(parse("{\"model\":3,\"list\":[{\"model\":3,\"settings\":[{\"value\":1,\"name\":\"a\"}]}]}").isValid());
        // An option without a name.
        assertFalse(parse("{\"model\":2,\"list\":[{\"model\":2,\"settings\":[{\"value\":1,\"name\":\"a\"},{\"value\":2}]}]}").isValid());
        // No config for the model, and a model out of range.
        assertFalse(parse("{\"model\":4," + "\"list\":[" + THREE_OPTIONS + "]}").isValid());
        WorksheetEvaluation outOfRange = parse("{\"model\":6,\"list\":[]}");
        assertFalse(outOfRange.isValid());
        assertEquals(-1, outOfRange.getDefaultDisplayPosition());
    }
}
