/*
 * Maps between fastjson JSONObjects and JsonBean classes by reflection over fields annotated with
 * JsonField, or JsonRoot on input. fromJson instantiates the class, and populateFields hands each
 * annotated field from getAllFields to setFieldValue. setFieldValue dispatches on the field type
 * and recurses into fromJson, toList and toObjectList for nested beans, arrays and lists. toJson
 * and toJsonArray go the other way and create nested objects for multi-segment paths. Failures are
 * logged or printed and yield null or partly filled results instead of exceptions.
 */
package app.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.json.JsonBean;
import app.json.JsonField;
import com.qiyukf.logmodule.Logger;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonConverter {
    /**
     * A JsonField with an empty path reads the key from value(); otherwise every path element but
     * the last selects a nested object, and the last is the key. One try covers the whole loop, so
     * an exception leaves the remaining fields unset.
     */
    private static void populateFields(JsonBean object, JSONObject jo) {
        try {
            Field[] fields = getAllFields(object);
            for (Field field : fields) {
                JsonField jsonField = field.getAnnotation(JsonField.class);
                if (jsonField != null) {
                    field.setAccessible(true);
                    if (jsonField.path().length == 0) {
                        setFieldValue(object, field, jo, jsonField.value());
                    } else {
                        String[] path = jsonField.path();
                        JSONObject obj = jo;
                        int i = 0;
                        // Example: path {a, b, c} reads key c from jo.a.b; if a or b is absent,
                        // the walk stops at null and the field keeps its current value.
                        while (i < path.length - 1 && obj != null) {
                            obj = obj.getJSONObject(path[i]);
                            i++;
                        }
                        if (obj != null) {
                            setFieldValue(object, field, obj, path[path.length - 1]);
                        }
                    }
                } else {
                    JsonRoot jsonRoot = (JsonRoot) field.getAnnotation(JsonRoot.class);
                    if (jsonRoot != null) {
                        field.setAccessible(true);
                        field.set(object, jo);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error("JSONConverter", "fromJson is error", ex);
        }
    }

    /**
     * Dispatches on the declared field type; a field whose type matches no branch keeps its value.
     */
    private static void setFieldValue(JsonBean object, Field field, JSONObject jo, String key) throws IllegalAccessException {
        Class<?> tp = field.getType();
        if (tp == String.class) {
            field.set(object, jo.getString(key));
        } else if (tp == Integer.TYPE || tp == Integer.class) {
            field.set(object, jo.getIntValue(key));
        } else if (tp == Long.TYPE || tp == Long.class) {
            field.set(object, jo.getLongValue(key));
        } else if (tp == Float.TYPE || tp == Float.class) {
            field.set(object, jo.getFloatValue(key));
        } else if (tp == Double.TYPE || tp == Double.class) {
            field.set(object, jo.getDoubleValue(key));
        } else if (tp == Boolean.TYPE || tp == Boolean.class) {
            field.set(object, jo.getBooleanValue(key));
        } else if (JsonBean.class.isAssignableFrom(tp)) {
            // A missing nested object makes fromJson return null, so the field is set to null.
            field.set(object, fromJson(jo.getJSONObject(key), tp));
        } else if (tp.isArray()) {
            JSONArray jsonArray = jo.getJSONArray(key);
            if (jsonArray != null) {
                Class<?> componentType = tp.getComponentType();
                // int and long arrays are filled directly; other primitive arrays convert element
                // by element and keep the zero default where an element converts to null.
                if (componentType == Integer.TYPE) {
                    field.set(object, toIntArray(jsonArray));
                } else if (componentType == Long.TYPE) {
                    field.set(object, toLongArray(jsonArray));
                } else {
                    Object obj = Array.newInstance(componentType, jsonArray.size());
                    if (componentType.isPrimitive()) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            Object value = jsonArray.getObject(i, componentType);
                            if (value != null) {
                                Array.set(obj, i, value);
                            }
                        }
                    } else {
                        // Object arrays go through toObjectList, so elements of a type
                        // convertElement does not handle become null entries in an array of the
                        // right length.
                        List<?> list = toObjectList(jsonArray, componentType);
                        list.toArray((Object[]) obj);
                    }
                    field.set(object, obj);
                }
            }
        } else if (List.class.isAssignableFrom(tp)) {
            JSONArray jsonArray = jo.getJSONArray(key);
            if (jsonArray != null) {
                // The element type comes from the field's generic signature; for a raw List it is
                // null, and toList then returns an empty list whatever the JSON holds.
                field.set(object, toList(jsonArray, getListElementType(field.getGenericType())));
            }
        } else if (JSONObject.class == tp) {
            field.set(object, jo.getJSONObject(key));
        } else if (tp == List.class) {
            throw new RuntimeException("List component type can not be recognized! not supported!!");
        } else if (tp == Object.class) {
            // Object fields receive whatever fastjson parsed for the key, unconverted.
            field.set(object, jo.get(key));
        }
    }

    /**
     * Returns the first type argument, for example Foo for List<Foo>, or null when the type is not
     * parameterized.
     */
    private static Type getListElementType(Type type) {
        if (type instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) type).getActualTypeArguments();
            if (types != null && types.length > 0) {
                return types[0];
            }
        }
        return null;
    }

    private static int[] toIntArray(JSONArray jsonArray) {
        int[] array = new int[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++) {
            array[i] = jsonArray.getIntValue(i);
        }
        return array;
    }

    private static long[] toLongArray(JSONArray jsonArray) {
        long[] array = new long[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++) {
            array[i] = jsonArray.getLongValue(i);
        }
        return array;
    }

    /**
     * Converts one element to a nested bean, a boxed scalar or a JSONObject; any other target
     * type, primitives included, yields null, as does a missing nested object.
     */
    private static Object convertElement(JSONArray jsonArray, int i, Class<?> type) {
        if (JsonBean.class.isAssignableFrom(type)) {
            JSONObject jo = jsonArray.getJSONObject(i);
            if (jo != null) {
                return fromJson(jo, type);
            }
            return null;
        } else if (type == Integer.class) {
            return jsonArray.getInteger(i);
        } else {
            if (type == Long.class) {
                return jsonArray.getLong(i);
            }
            if (type == String.class) {
                return jsonArray.getString(i);
            }
            if (type == Short.class) {
                return jsonArray.getShort(i);
            }
            if (type == Boolean.class) {
                return jsonArray.getBoolean(i);
            }
            if (type == Float.class) {
                return jsonArray.getFloat(i);
            }
            if (type == Double.class) {
                return jsonArray.getDouble(i);
            }
            if (type == JSONObject.class) {
                return jsonArray.getJSONObject(i);
            }
            return null;
        }
    }

    /**
     * Needs an accessible no-argument constructor for newInstance; a failure while constructing or
     * in afterParse is printed and logged and gives null. afterParse runs last, so it sees every
     * populated field.
     */
    public static <T extends JsonBean> T fromJson(JSONObject jsonObject, Class<?> cls) {
        if (jsonObject != null) {
            try {
                JsonBean object = (JsonBean) cls.newInstance();
                populateFields(object, jsonObject);
                if (object instanceof AfterParseListener) {
                    ((AfterParseListener) object).afterParse(jsonObject);
                }
                return (T) object;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn("Jsonable", e.toString());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The element type decides the shape: a Class converts each element with convertElement, and a
     * parameterized List type recurses per element, so List<List<Integer>> turns [[1,2],[3]] into
     * [[1,2],[3]]. Any other type, or a null or empty array, gives an empty list.
     */
    private static List<Object> toList(JSONArray json, Type type) {
        List<Object> result = new ArrayList<>();
        if (json != null && json.size() != 0) {
            if (type instanceof Class) {
                for (int i = 0; i < json.size(); i++) {
                    result.add(convertElement(json, i, (Class) type));
                }
            } else if (type instanceof ParameterizedType) {
                ParameterizedType param = (ParameterizedType) type;
                if ((param.getRawType() instanceof Class) && List.class.isAssignableFrom((Class) param.getRawType())) {
                    for (int i = 0; i < json.size(); i++) {
                        result.add(toList(json.getJSONArray(i), getListElementType(param)));
                    }
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Unlike toList, a null array gives null instead of an empty list.
     */
    public static <T> List<T> toObjectList(JSONArray json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        List<T> result = new ArrayList<>(json.size());
        for (int i = 0; i < json.size(); i++) {
            result.add((T) convertElement(json, i, cls));
        }
        return result;
    }

    /**
     * True when fastjson parses the text without throwing.
     */
    public static boolean isJson(String content) {
        try {
            JSON.parse(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fields declared by the object's class come first, then those of each superclass while it
     * still implements JsonBean. The walk stops at the first superclass that does not, so the
     * fields of that class and of those above it are skipped.
     */
    private static Field[] getAllFields(JsonBean object) {
        Field[] selfFields = object.getClass().getDeclaredFields();
        Field[] allFields = selfFields;
        Class<?> superClass = object.getClass().getSuperclass();
        while (JsonBean.class.isAssignableFrom(superClass)) {
            Field[] parentFields = superClass.getDeclaredFields();
            Field[] tempFields = new Field[(allFields.length + parentFields.length)];
            System.arraycopy(allFields, 0, tempFields, 0, allFields.length);
            System.arraycopy(parentFields, 0, tempFields, allFields.length, parentFields.length);
            allFields = tempFields;
            superClass = superClass.getSuperclass();
        }
        return allFields;
    }

    /**
     * Only JsonField fields are written, not JsonRoot ones, and each value is stored as the field
     * object itself without recursive conversion. Example: path {a, b} writes {"a":{"b":value}}
     * and reuses an existing a object. An exception stops the loop and returns what was written so
     * far.
     */
    public static JSONObject toJson(JsonBean object) {
        JSONObject jo = new JSONObject();
        try {
            Field[] fields = getAllFields(object);
            for (Field field : fields) {
                JsonField jsonField = field.getAnnotation(JsonField.class);
                if (jsonField != null) {
                    field.setAccessible(true);
                    if (jsonField.path().length == 0) {
                        jo.put(jsonField.value(), field.get(object));
                    } else {
                        String[] path = jsonField.path();
                        JSONObject obj = jo;
                        int i = 0;
                        while (i < path.length - 1) {
                            JSONObject jsonObject = obj.getJSONObject(path[i]);
                            if (jsonObject == null) {
                                jsonObject = new JSONObject();
                                obj.put(path[i], jsonObject);
                            }
                            i++;
                            obj = jsonObject;
                        }
                        obj.put(path[path.length - 1], field.get(object));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jo;
    }

    public static JSONArray toJsonArray(List<? extends JsonBean> list) {
        // Each element is converted with toJson, keeping list order.
        JSONArray jsonArray = new JSONArray(list.size());
        for (JsonBean item : list) {
            jsonArray.add(toJson(item));
        }
        return jsonArray;
    }
}
