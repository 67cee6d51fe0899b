package app.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The @JsonField binding that the HTTP models rest on: nested beans and lists, missing keys and
 * path fields, both ways.
 */
public class JsonConverterTest {

    public static class Member implements JsonBean {
        @JsonField("id")
        long id;
        @JsonField("name")
        String name;
    }

    public static class Group implements JsonBean, AfterParseListener {
        @JsonField("title")
        String title;
        @JsonField("count")
        int count;
        @JsonField("open")
        boolean open;
        @JsonField("owner")
        Member owner;
        @JsonField("members")
        List<Member> members;
        @JsonField("grid")
        List<List<Integer>> grid;
        @JsonField("ids")
        long[] ids;
        @JsonField(path = {"stats", "total"})
        int total;
        @JsonField("untouched")
        List<String> untouched = Arrays.asList("keep");
        @JsonRoot
        JSONObject root;
        JSONObject afterParse;

        @Override
        public void afterParse(JSONObject jsonObject) {
            afterParse = jsonObject;
        }
    }

    @Test
    public void fromJsonFillsNestedBeansListsAndPaths() {
        JSONObject json = JSON.parseObject("{\"title\":\"t\",\"count\":\"7\",\"open\":true,"
                + "\"owner\":{\"id\":1,\"name\":\"a\"},"
                + "\"members\":[{\"id\":2,\"name\":\"b\"},{\"id\":3}],"
                + "\"grid\":[[1,2],[3]],\"ids\":[4,5],\"stats\":{\"total\":9}}");

        Group group = JsonConverter.fromJson(json, Group.class);

        assertEquals("t", group.title);
        assertEquals(7, group.count);
        assertTrue(group.open);
        assertEquals(1L, group.owner.id);
        assertEquals("a", group.owner.name);
        assertEquals(2, group.members.size());
        assertEquals("b", group.members.get(0).name);
        assertEquals(3L, group.members.get(1).id);
        assertNull(group.members.get(1).name);
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3)), group.grid);
        assertArrayEquals(new long[]{4, 5}, group.ids);
        assertEquals(9, group.total);
        assertSame(json, group.root);
        assertSame(json, group.afterParse);
    }

    @Test
    public void missingKeysGiveDefaultsAndLeaveListsAlone() {
        Group group = JsonConverter.fromJson(JSON.parseObject("{\"members\":[]}"), Group.class);

        assertNull(group.title);
        assertEquals(0, group.count);
        assertFalse(group.open);
        assertNull(group.owner);
        assertTrue(group.members.isEmpty());
        assertNull(group.grid);
        assertNull(group.ids);
        assertEquals(0, group.total);
        assertEquals(Arrays.asList("keep"), group.untouched);
        assertNull(JsonConverter.fromJson(null, Group.class));
    }

    @Test
    public void toJsonWritesFieldsAndBuildsPathObjects() {
        Group group = new Group();
        group.title = "t";
        group.total = 3;

        JSONObject json = JsonConverter.toJson(group);
        JSONObject back = JSON.parseObject(json.toJSONString());

        assertEquals("t", back.getString("title"));
        assertEquals(3, back.getJSONObject("stats").getIntValue("total"));
        assertFalse(back.containsKey("root"));
        assertEquals(Arrays.asList("keep"), back.getJSONArray("untouched").toJavaList(String.class));
    }
}
