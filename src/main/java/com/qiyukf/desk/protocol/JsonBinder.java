/*
 * Fills FieldAlias-annotated fields of an object from a JSONObject by reflection. fillFields
 * dispatches on each field's declared type: it recurses into JsonModel fields and hands List
 * fields to parseList. parseList uses the generic element type to convert each array entry through
 * parseArrayItem, or recurses into itself for nested lists. Failures are caught per field or per
 * item and logged, so bad field data yields defaults or nulls rather than an exception.
 */
package com.qiyukf.desk.protocol;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import annotation.FieldAlias;
import com.qiyukf.common.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 从 JSONObject 中解析出实体对应的字段。
 * 字段解析均以实体的成员变量和 FieldAlias 进行匹配，字段名称即 FieldAlias 的注解内容。
 * 实体可以有嵌套的对象类型的成员变量，一般对应 JSONObject 类型。
 * 实体也可以有嵌套的 List 对象成员变量，一般对应 JSONArray 类型。
 * List 中可以包含基本类型、嵌套对象或嵌套 List。
 */
public class JsonBinder {

    /**
     * For List<Foo> this returns Foo; for a raw List or any non-parameterized type it returns
     * null, which parseList then cannot use.
     */
    private static Type getFirstTypeArgument(Type type) {
        if (type instanceof ParameterizedType) {
            Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
            if (typeArguments != null && typeArguments.length > 0) {
                return typeArguments[0];
            }
        }

        return null;
    }

    /**
     * Element types come from generics and so are always boxed classes, never primitives. An
     * unsupported class gives null, so the list still holds one entry per array position.
     */
    private static Object parseArrayItem(JSONArray jsonArray, int index, Class<?> clazz) {
        if (JsonModel.class.isAssignableFrom(clazz)) {
            JSONObject jsonObject = jsonArray.optJSONObject(index);
            if (jsonObject != null) {
                try {
                    // This needs an accessible no-argument constructor; an entry that is not an
                    // object, or a construction failure, leaves null at that position.
                    JsonModel data = (JsonModel) clazz.newInstance();
                    fillFields(data, jsonObject);
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        if (clazz == String.class) {
            return jsonArray.optString(index);
        } else if (clazz == Integer.class) {
            // The opt getters fall back to defaults, so, for example, the entry "x" in a
            // List<Integer> becomes 0.
            return jsonArray.optInt(index);
        } else if (clazz == Long.class) {
            return jsonArray.optLong(index);
        } else if (clazz == Float.class) {
            return (float) jsonArray.optDouble(index);
        } else if (clazz == Double.class) {
            return jsonArray.optDouble(index);
        } else if (clazz == Boolean.class) {
            return jsonArray.optBoolean(index);
        } else if (clazz == JSONObject.class) {
            return jsonArray.optJSONObject(index);
        } else if (clazz == JSONArray.class) {
            return jsonArray.optJSONArray(index);
        } else if (clazz == Object.class) {
            return jsonArray.opt(index);
        } else {
            return null;
        }
    }

    /**
     * The result is never null; null or empty input gives an empty list.
     */
    private static List<Object> parseList(JSONArray jsonArray, Type type) {
        List<Object> result = new ArrayList<Object>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return result;
        }

        // A plain class element is handled here, e.g. List<String> over ["a","b"] gives ["a","b"].
        if (type instanceof Class) {
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(parseArrayItem(jsonArray, i, (Class<?>) type));
            }
        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameter = (ParameterizedType) type;
            if (parameter.getRawType() instanceof Class<?>
                    && List.class.isAssignableFrom((Class<?>) parameter.getRawType())) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray array = JsonUtils.getJsonArray(jsonArray, i);
                    result.add(parseList(array, getFirstTypeArgument(parameter)));
                }
            }
        }

        return result;
    }

    /**
     * 解析并填充实体的成员变量。
     * @param data 要解析的实体
     * @param jsonObject 包含 JSON 数据的 JSONObject
     */
    public static void fillFields(Object data, JSONObject jsonObject) {
        // With a null object, every field keeps its current value.
        if (jsonObject == null) {
            return;
        }

        // 解析出全部成员变量并搜索对应的字段填充
        Field[] fields = data.getClass().getDeclaredFields();
        for (Field field : fields) {
            FieldAlias alias = field.getAnnotation(FieldAlias.class);
            if (alias == null) {
                continue;
            }

            try {
                Class<?> type = field.getType();
                String name = alias.value();
                // This is required so private fields can be assigned.
                field.setAccessible(true);

                if (type == String.class) {
                    field.set(data, JsonUtils.getString(jsonObject, name));
                } else if (type == int.class || type == Integer.class) {
                    field.set(data, JsonUtils.getInt(jsonObject, name));
                } else if (type == long.class || type == Long.class) {
                    field.set(data, JsonUtils.getLong(jsonObject, name));
                } else if (type == float.class || type == Float.class) {
                    // The value is read as a double and narrowed to float before boxing.
                    field.set(data, (float) JsonUtils.getDouble(jsonObject, name));
                } else if (type == double.class || type == Double.class) {
                    field.set(data, JsonUtils.getDouble(jsonObject, name));
                } else if (type == boolean.class || type == Boolean.class) {
                    // Boolean.valueOf gives true only for the text "true" in any letter case; any
                    // other string, or null, gives false.
                    field.set(data, Boolean.valueOf(JsonUtils.getString(jsonObject, name)));
                } else if (type == JSONObject.class) {
                    field.set(data, JsonUtils.getJsonObject(jsonObject, name));
                } else if (type == JSONArray.class) {
                    field.set(data, JsonUtils.getJsonArray(jsonObject, name));
                } else if (type == Object.class) {
                    field.set(data, JsonUtils.getObject(jsonObject, name));
                } else if (JsonModel.class.isAssignableFrom(type)) {
                    JSONObject object = JsonUtils.getJsonObject(jsonObject, name);
                    // If the nested object is null, fillFields returns at once and the field still
                    // gets a fresh default-valued instance rather than null.
                    JsonModel item = (JsonModel) type.newInstance();
                    fillFields(item, object);
                    field.set(data, item);
                } else if (List.class.isAssignableFrom(type)) {
                    JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, name);
                    // parseList builds an ArrayList, so a field declared as an incompatible List
                    // implementation makes set throw, which the catch handles. Fields of types not
                    // listed in this chain are left untouched.
                    field.set(data, parseList(jsonArray, getFirstTypeArgument(field.getGenericType())));
                }
            } catch (Exception e) {
                // Errors are caught per field, so one bad field does not stop the others.
                e.printStackTrace();
            }
        }
    }
}
