/*
 * Converts between Android Bundle and org.json objects in both directions, recursing into nested
 * bundles and objects. bundle2Json maps boxed primitives, strings, nested Bundles, Lists (through
 * listToJsonArray) and primitive or String arrays into a JSONObject, and drops every other value.
 * json2Bundle maps JSON values back to typed Bundle puts and hands each JSONArray to
 * putJsonArrayInBundle. That method picks one Bundle array type from the first supported element
 * and can call json2Bundle again for arrays of objects. Unsupported values and JSONExceptions are
 * skipped silently, so a conversion never fails part-way but may lose keys.
 */
package com.obvanor.hi7.foundation.utils;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtils {

    /**
     * list 转 JSONArray，这里list中的元素只支持以下几种类型：Integer、Short、Long、Float、Double、String、Boolean、Bundle
     */
    private static JSONArray listToJsonArray(List list) {

        // Null or empty input still yields a new empty array, never null, so bundle2Json always
        // stores an array under the key.
        JSONArray jsonArray = null;
        if (list == null || list.isEmpty()) {
            jsonArray = new JSONArray();
            return jsonArray;
        }

        jsonArray = new JSONArray();
        // Elements of any other type, including null, are skipped, so the array can be shorter
        // than the list: [1, null, "a"] becomes [1,"a"].
        for (Object ele : list) {
            if (ele instanceof Integer
                    || ele instanceof Short
                    || ele instanceof Long
                    || ele instanceof Float
                    || ele instanceof Double
                    || ele instanceof String
                    || ele instanceof Boolean
                    ) {
                jsonArray.put(ele);
            } else if (ele instanceof Bundle) {
                // A nested Bundle becomes a JSONObject by recursion, keeping the same type rules.
                jsonArray.put(bundle2Json((Bundle)ele));
            }
        }

        return jsonArray;
    }

    /**
     * bundle转JSONObject
     *
     */
    public static JSONObject bundle2Json(Bundle bundle) {
        JSONObject json = new JSONObject();
        // Null or empty input gives an empty object, never null.
        if (null == bundle || bundle.isEmpty()) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);

            if (value instanceof Integer
                    || value instanceof Short
                    || value instanceof Long
                    || value instanceof Float
                    || value instanceof Double
                    || value instanceof String
                    || value instanceof Boolean
                    ) {
                // A JSONException here drops only this key, for example a non-finite double such
                // as NaN, which JSONObject.put rejects.
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                }
            } else if (value instanceof Bundle) {
                try {
                    json.put(key, bundle2Json((Bundle)value));
                } catch (JSONException e) {
                }
            } else if (value instanceof List) {
                try {
                    json.put(key, listToJsonArray((List) value));
                } catch (JSONException e) {
                }
            } else {
                // Only these seven array types are copied; any other array or object type falls
                // through and the key is left out.
                if (value instanceof int[]
                        || value instanceof short[]
                        || value instanceof long[]
                        || value instanceof float[]
                        || value instanceof double[]
                        || value instanceof String[]
                        || value instanceof boolean[]
                        ) {
                    JSONArray array = new JSONArray();
                    // Array.get boxes each primitive, so int[]{1,2} becomes the JSON array [1,2].
                    for (int i = 0, len = Array.getLength(value); i < len; i++) {
                        array.put(Array.get(value, i));
                    }
                    try {
                        json.put(key, array);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return json;
    }

    /**
     * JSONArray转bundle
     * jsonArray中的元素只支持以下几种类型：int、short、long、float、double、String、boolean、JSONObject，
     * 数组的类型由第一个支持的元素决定
     */
    private static void putJsonArrayInBundle(JSONArray jsonArray, Bundle bundle, String key) {
        int arrayLength = jsonArray.length();

        // An empty array returns before any put, so the key is absent from the Bundle rather than
        // holding an empty array.
        if (null == jsonArray || 0 == arrayLength) {
            return;
        }

        int[] intArray = null;
        short[] shortArray = null;
        long[] longArray = null;
        float[] floatArray = null;
        double[] doubleArray = null;
        ArrayList<String> stringArrayList = null;
        boolean[] booleanArray = null;
        ArrayList<Bundle> bundleArrayList = null;
        // Set once by the first supported element and then fixed; later elements of a different
        // type are ignored.
        String jsonArrayType = null;

        for (int i = 0; i < arrayLength; i++) {
            Object obj = jsonArray.opt(i);
            // A null entry is skipped here, and JSONObject.NULL matches no branch below, so it is
            // skipped too.
            if (null == obj) {
                continue;
            } else if (obj instanceof Integer) {
                if (null == jsonArrayType) {
                    jsonArrayType = "int";
                    // Primitive arrays are sized to the full JSON length and indexed by i, so
                    // skipped slots keep their default: [1,"a",3] becomes int[]{1,0,3}.
                    intArray = new int[arrayLength];
                }
                if ("int".equals(jsonArrayType)) {
                    intArray[i] = (int) obj;
                }
            } else if (obj instanceof Short) {
                if (null == jsonArrayType) {
                    jsonArrayType = "short";
                    shortArray = new short[arrayLength];
                }
                if ("short".equals(jsonArrayType)) {
                    shortArray[i] = (short) obj;
                }
            } else if (obj instanceof Long) {
                if (null == jsonArrayType) {
                    jsonArrayType = "long";
                    longArray = new long[arrayLength];
                }
                if ("long".equals(jsonArrayType)) {
                    longArray[i] = (long) obj;
                }
            } else if (obj instanceof Float) {
                if (null == jsonArrayType) {
                    jsonArrayType = "float";
                    floatArray = new float[arrayLength];
                }
                if ("float".equals(jsonArrayType)) {
                    floatArray[i] = (float) obj;
                }
            } else if (obj instanceof Double) {
                if (null == jsonArrayType) {
                    jsonArrayType = "double";
                    doubleArray = new double[arrayLength];
                }
                if ("double".equals(jsonArrayType)) {
                    doubleArray[i] = (double) obj;
                }
            } else if (obj instanceof String) {
                if (null == jsonArrayType) {
                    jsonArrayType = "String";
                    // The String and Bundle lists grow only for matching elements, so ["a",1,"b"]
                    // becomes ["a","b"], with no placeholder.
                    stringArrayList = new ArrayList<>();
                }
                if ("String".equals(jsonArrayType)) {
                    stringArrayList.add((String) obj);
                }
            } else if (obj instanceof Boolean) {
                if (null == jsonArrayType) {
                    jsonArrayType = "boolean";
                    booleanArray = new boolean[arrayLength];
                }
                if ("boolean".equals(jsonArrayType)) {
                    booleanArray[i] = (boolean) obj;
                }
            } else if (obj instanceof JSONObject) {
                if (null == jsonArrayType) {
                    jsonArrayType = "JSONObject";
                    bundleArrayList = new ArrayList<>();
                }
                if ("JSONObject".equals(jsonArrayType)) {
                    bundleArrayList.add(json2Bundle((JSONObject)obj));
                }
            }
        }

        // 没有支持的元素类型时不写入
        if (null == jsonArrayType) {
            return;
        }

        // Exactly one array is written, the one chosen by jsonArrayType; arrays of objects are
        // stored as a parcelable list of Bundles.
        switch (jsonArrayType) {
            case "int":
                bundle.putIntArray(key, intArray);
                break;
            case "short":
                bundle.putShortArray(key, shortArray);
                break;
            case "long":
                bundle.putLongArray(key, longArray);
                break;
            case "float":
                bundle.putFloatArray(key, floatArray);
                break;
            case "double":
                bundle.putDoubleArray(key, doubleArray);
                break;
            case "String":
                bundle.putStringArrayList(key, stringArrayList);
                break;
            case "boolean":
                bundle.putBooleanArray(key, booleanArray);
                break;
            case "JSONObject":
                bundle.putParcelableArrayList(key, bundleArrayList);
            default:

                break;
        }
    }
    
    /**
     * json转bundle
     *
     */
    public static Bundle json2Bundle(JSONObject valueJsonObject) {

        Bundle bundle;

        // Null or empty input gives an empty Bundle, never null.
        if (null == valueJsonObject || 0 == valueJsonObject.length()) {
            bundle = new Bundle();
            return bundle;
        }

        bundle = new Bundle();
        Iterator<String> iterator = valueJsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Values that match no branch, such as JSONObject.NULL, leave the key out of the
            // Bundle.
            Object obj = valueJsonObject.opt(key);
            if (null == obj) {
                continue;
            } else if (obj instanceof Integer) {
                bundle.putInt(key, (int)obj);
            } else if (obj instanceof Short) {
                bundle.putShort(key, (short)obj);
            } else if (obj instanceof Long) {
                bundle.putLong(key, (long)obj);
            } else if (obj instanceof Float) {
                bundle.putFloat(key, (float)obj);
            } else if (obj instanceof Double) {
                bundle.putDouble(key, (double)obj);
            } else if (obj instanceof String) {
                bundle.putString(key, (String)obj);
            } else if (obj instanceof Boolean) {
                bundle.putBoolean(key, (boolean)obj);
            } else if (obj instanceof JSONObject) {
                // Nested objects recurse into nested Bundles, and this can be reached again from
                // putJsonArrayInBundle for arrays of objects.
                bundle.putBundle(key, json2Bundle((JSONObject)obj));
            } else if (obj instanceof JSONArray) {
                // The array is written under this key only if it is non-empty and has at least one
                // supported element.
                putJsonArrayInBundle((JSONArray)obj, bundle, key);
            }
        }

        return bundle;
    }
}
