/*
 * Builds two data sets from a root JSON payload and a layout tree of Node objects: `result`, the
 * merged binding data, and `bindings`, the form field values. The constructor first collects the
 * repeat binding names used by card, column and row nodes. It merges the bindingData layers and
 * wraps each repeat object in a one-element array. It then fills `bindings` from the remaining
 * reportData keys. Next it walks the repeat tree against `result` to find where each original
 * repeat object shows up. For arrays found at a single position, it copies flat field values to
 * their indexed paths. Finally, formValues from the root and then from cardMsg override
 * everything.
 */
package a2ui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class FormDataBuilder {
    /**
     * Merged binding data. Once the constructor finishes, every repeat binding that resolved to an
     * object holds a one-element array here, and both tree walks resolve repeats against it.
     */
    final JSONObject result = new JSONObject();
    /**
     * Form values, keyed either by plain field name or by an indexed path such as "items[0].qty".
     */
    final DataMap bindings;

    FormDataBuilder(JSONObject root, Node tree) {
        JSONObject cardMsg = toJsonObject(root.opt("cardMsg"));
        JSONObject reportData = toJsonObject(root.opt("reportData"));
        // 第一遍：找出被 repeat 引用的数组名，只把 reportData 中对应的对象放进 repeatReportData
        Set<String> usedRepeatBindings = new LinkedHashSet<String>();
        collectRepeatBindings(tree, usedRepeatBindings);

        JSONObject repeatReportData = new JSONObject();
        for (String name : usedRepeatBindings) {
            JSONObject arrayValue = DataBindings.resolveObject(reportData, name);
            if (arrayValue != null) {
                // The object is stored in repeatReportData under the binding string itself as the
                // key.
                putIfPresent(repeatReportData, name, arrayValue);
            }
        }

        // 按顺序合并，后者覆盖前者：根级 bindingData -> cardMsg 的 bindingData -> reportData 的 bindingData -> repeatReportData
        putAllFrom(result, toJsonObject(root.opt("bindingData")));
        putAllFrom(result, toJsonObject(cardMsg.opt("bindingData")));
        putAllFrom(result, toJsonObject(reportData.opt("bindingData")));
        // Applied last, so a repeat object from reportData replaces any bindingData entry with the
        // same key.
        putAllFrom(result, repeatReportData);

        // 第二遍：把每个 repeat 绑定对应的对象包装成单元素数组
        for (String name : usedRepeatBindings) {
            // Resolves from `result` rather than from reportData, so an object that only a
            // bindingData layer supplied is wrapped as well.
            JSONObject arrayValue = DataBindings.resolveObject(result, name);
            if (arrayValue != null) {
                // Example: binding "items" resolving to {"qty":2} is rewritten in `result` as
                // [{"qty":2}].
                putIfPresent(result, name, new JSONArray().put(arrayValue));
            }
        }

        JSONObject formRoot = new JSONObject();
        for (Iterator<String> it = reportData.keys(); it.hasNext(); ) {
            String key = it.next();
            // Skips the three control keys and any key already taken as a repeat object; every
            // other non-null value becomes a top-level form value.
            if (!Arrays.asList("action", "bindingData", "uiJson").contains(key) && !repeatReportData.has(key)) {
                putIfPresent(formRoot, key, reportData.opt(key));
            }
        }

        bindings = DataMap.fromJson(formRoot);
        Map<String, Set<List<String>>> arrayItems = new LinkedHashMap<String, Set<List<String>>>();
        // Without original repeat objects there is nothing to match, so the tree walk is skipped.
        if (repeatReportData.length() > 0) {
            collectRepeatItems(tree, new JSONObject(), new ArrayList<String>(), repeatReportData, arrayItems);
        }
        Set<String> uniqueArrays = new LinkedHashSet<String>();
        for (Set<List<String>> candidates : arrayItems.values()) {
            // A binding whose original object matched at more than one scope chain is ambiguous
            // and is dropped. Example: "items" matched only at ["items[0]"] adds "items[0]" here.
            if (candidates.size() == 1) {
                uniqueArrays.addAll(candidates.iterator().next());
            }
        }
        Map<String, Set<String>> childToParentPaths = new LinkedHashMap<String, Set<String>>();
        if (!uniqueArrays.isEmpty()) {
            collectFieldPaths(tree, new JSONObject(), "", uniqueArrays, childToParentPaths);
        }
        for (Map.Entry<String, Set<String>> entry : childToParentPaths.entrySet()) {
            // A field name found at more than one path (for example "qty" both at the top level
            // and at "items[0].qty") is skipped. A top-level-only field maps to its own name,
            // which is already present, so nothing is copied. A single match such as "qty" ->
            // "items[0].qty" copies the flat value unless the indexed key already exists.
            if (entry.getValue().size() == 1 && bindings.containsKey(entry.getKey())) {
                String parentPath = entry.getValue().iterator().next();
                if (!bindings.containsKey(parentPath)) {
                    bindings.put(parentPath, bindings.get(entry.getKey()));
                }
            }
        }

        // Root formValues are applied before cardMsg's, so cardMsg wins on a shared key, and both
        // win over every value set above.
        for (JSONObject formValues : Arrays.asList(toJsonObject(root.opt("formValues")), toJsonObject(cardMsg.opt("formValues")))) {
            for (Map.Entry<String, Object> entry : DataMap.fromJson(formValues).toMap().entrySet()) {
                bindings.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** 遍历布局节点，找出所有被 repeat 引用的数组名集合。 */
    private static void collectRepeatBindings(Node node, Set<String> out) {
        // Returns before recursing, so repeats nested under a non-layout node are never collected.
        if (node == null || !isLayoutNode(node)) {
            return;
        }
        JSONObject repeat = node.optObject("repeat");
        if (repeat != null && repeat.optString("binding").length() > 0) {
            out.add(repeat.optString("binding"));
        }
        for (Node child : node.getChildren()) {
            collectRepeatBindings(child, out);
        }
    }

    /** 收集表单字段名在各 repeat 作用域下的完整路径。 */
    private void collectFieldPaths(Node node, JSONObject scope, String scopePath, Set<String> uniqueArrays, Map<String, Set<String>> childToParentPaths) {
        JSONObject repeat = node.optObject("repeat");
        // A repeat on a non-layout node is ignored, and that node is handled like any other field
        // node.
        if (repeat != null && isLayoutNode(node)) {
            String binding = repeat.optString("binding");
            List<JSONObject> items = DataBindings.resolveRepeat(repeat, scope, result);
            for (int i = 0; i < items.size(); i++) {
                // Builds the scope path for one item; for example, "rows" index 1 inside
                // "items[0]" gives "items[0].rows[1]".
                String indexedPath = indexedPath(scopePath, binding, i);
                for (Node child : node.getChildren()) {
                    collectFieldPaths(child, items.get(i), indexedPath, uniqueArrays, childToParentPaths);
                }
            }
            // Children have already been visited with each item's scope, so the outer-scope loop
            // below must not run again.
            return;
        }
        // Fields are recorded only at the top level or inside a scope that matched uniquely;
        // fields in every other repeat item are left out.
        if (scopePath.length() == 0 || uniqueArrays.contains(scopePath)) {
            List<String> fields = new ArrayList<String>();
            // Range-mode pickers store two values, so both the start and end field names are
            // recorded.
            if ("dateTimePicker".equals(node.getType()) && ("dateRange".equals(node.resolve("mode")) || "datetimeRange".equals(node.resolve("mode")))) {
                fields.add(node.getProp("startName"));
                fields.add(node.getProp("endName"));
            } else if (Arrays.asList("input", "select", "radio", "checkboxGroup", "buttonGroup", "dateTimePicker", "upload").contains(node.getType())) {
                fields.add(node.name());
            }
            for (String child : fields) {
                if (child != null && child.length() > 0) {
                    Set<String> parents = childToParentPaths.get(child);
                    if (parents == null) {
                        parents = new LinkedHashSet<String>();
                        childToParentPaths.put(child, parents);
                    }
                    // A top-level field maps to its bare name, and a repeated field maps to its
                    // path joined with "."; the LinkedHashSet drops duplicate paths.
                    parents.add(scopePath.length() == 0 ? child : scopePath + "." + child);
                }
            }
        }
        for (Node child : node.getChildren()) {
            collectFieldPaths(child, scope, scopePath, uniqueArrays, childToParentPaths);
        }
    }

    /** 记录与 repeatData 中对象内容相同的 repeat 项所在的路径。 */
    private void collectRepeatItems(Node node, JSONObject scope, List<String> scopePaths, JSONObject repeatData,
                                    Map<String, Set<List<String>>> out) {
        JSONObject repeat = node.optObject("repeat");
        if (repeat != null && isLayoutNode(node)) {
            String binding = repeat.optString("binding");
            // This is the object originally taken from reportData for this binding, or null when
            // the binding was not found there.
            JSONObject originalItem = repeatData.optJSONObject(binding);
            List<JSONObject> items = DataBindings.resolveRepeat(repeat, scope, result);
            // The last entry of the chain is the innermost indexed path, which gives the prefix
            // for this level.
            String parentPath = scopePaths.isEmpty() ? "" : scopePaths.get(scopePaths.size() - 1);
            for (int i = 0; i < items.size(); i++) {
                String indexedPath = indexedPath(parentPath, binding, i);
                List<String> nextScopePaths = new ArrayList<String>(scopePaths);
                // An empty binding adds no level, so its items keep the parent's chain.
                if (binding.length() > 0) {
                    nextScopePaths.add(indexedPath);
                }
                JSONObject item = items.get(i);
                // Items are matched by content, so an item counts only if it deep-equals the
                // original object.
                if (originalItem != null && jsonEquals(item, originalItem)) {
                    Set<List<String>> candidates = out.get(binding);
                    if (candidates == null) {
                        candidates = new LinkedHashSet<List<String>>();
                        out.put(binding, candidates);
                    }
                    // The whole chain of nested paths is stored, and the LinkedHashSet collapses
                    // repeated identical chains.
                    candidates.add(nextScopePaths);
                }
                for (Node child : node.getChildren()) {
                    collectRepeatItems(child, item, nextScopePaths, repeatData, out);
                }
            }
            return;
        }
        for (Node child : node.getChildren()) {
            collectRepeatItems(child, scope, scopePaths, repeatData, out);
        }
    }

    private static boolean isLayoutNode(Node node) {
        return Arrays.asList("card", "column", "row").contains(node.getType());
    }

    private static void putAllFrom(JSONObject target, JSONObject source) {
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();
            putIfPresent(target, key, source.opt(key));
        }
    }

    /**
     * Null and JSONObject.NULL are never written, so they cannot erase a value set by an earlier
     * layer; any exception from put is swallowed and the key is left unchanged.
     */
    private static void putIfPresent(JSONObject target, String key, Object value) {
        try {
            if (value != null && value != JSONObject.NULL) {
                target.put(key, value);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Accepts an object or a JSON string. Anything else, including unparsable text and null, gives
     * an empty object, so callers can always chain opt.
     */
    private static JSONObject toJsonObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (Exception ignored) {
                return new JSONObject();
            }
        }
        return new JSONObject();
    }

    /**
     * Example: ("items[0]", "rows", 1) gives "items[0].rows[1]", ("", "items", 0) gives
     * "items[0]", and an empty binding returns the parent path unchanged.
     */
    private static String indexedPath(String parentPath, String binding, int index) {
        if (binding.length() == 0) {
            return parentPath;
        }
        String prefix = parentPath.length() == 0 ? "" : parentPath + ".";
        return prefix + binding + "[" + index + "]";
    }

    /** 按内容比较两个 JSON 值，数字按数值比较。 */
    private static boolean jsonEquals(Object left, Object right) {
        if (left == right) return true;
        if (left == null || right == null || left == JSONObject.NULL || right == JSONObject.NULL) {
            return false;
        }
        if (left instanceof JSONObject && right instanceof JSONObject) {
            JSONObject leftObj = (JSONObject) left;
            JSONObject rightObj = (JSONObject) right;
            // Equal sizes plus every left key present and equal on the right means both objects
            // have exactly the same keys.
            if (leftObj.length() != rightObj.length()) return false;
            for (Iterator<String> it = leftObj.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!rightObj.has(key) || !jsonEquals(leftObj.opt(key), rightObj.opt(key))) {
                    return false;
                }
            }
            return true;
        }
        if (left instanceof JSONArray && right instanceof JSONArray) {
            JSONArray leftArray = (JSONArray) left;
            JSONArray rightArray = (JSONArray) right;
            if (leftArray.length() != rightArray.length()) return false;
            for (int i = 0; i < leftArray.length(); i++) {
                if (!jsonEquals(leftArray.opt(i), rightArray.opt(i))) return false;
            }
            return true;
        }
        if (left instanceof Number && right instanceof Number) {
            try {
                // Compares via BigDecimal of the string form, and compareTo ignores scale, so 2
                // equals 2.0; a non-finite double makes the BigDecimal constructor throw, which
                // gives false.
                return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Strings, booleans and mixed types fall back to equals, so the string "2" never equals
        // the number 2.
        return left.equals(right);
    }
}
