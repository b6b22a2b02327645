/*
 * Typed read helpers over a string-keyed object cache: each getter fetches the value through get
 * and converts it, returning the given default, or 0 or false, when the value is missing or of the
 * wrong kind.
 */
package com.obvanor.hi7.hi7client.cache;

/**
 * 对象缓存基类，提供读取各种基本类型的方法。注：由于缓存底层实现的类型，并不良好地支持基础类型，
 * 所有的数字类型，均统一以Number类型存取
 */
public abstract class TypedCache extends BaseCache<String, Object> {
    /**
     * 获取Number类型的值
     *
     * @param key
     * @return
     */
    public int getInt(String key) {
        // With the default 0, a missing key and a stored 0 give the same result.
        return getInt(key, 0);
    }

    /**
     * 获取Number类型的值
     *
     * @param key
     * @param aDefault
     * @return
     */
    public int getInt(String key, int aDefault) {
        // get goes through getOrLoad, so a miss may call loadEntry and store what it finds.
        Object obj = get(key);
        if (obj instanceof Number) {
            // Any Number is accepted and narrowed by intValue: a stored Long 5000000000 yields
            // 705032704, and a Double 2.9 yields 2.
            return ((Number) obj).intValue();
        } else {
            return aDefault;
        }
    }

    /**
     * 获取Long类型的值
     *
     * @param key
     * @return
     */
    public long getLong(String key) {
        return getLong(key, 0);
    }

    /**
     * 获取Long类型的值
     *
     * @param key
     * @param aDefault
     * @return
     */
    public long getLong(String key, long aDefault) {
        Object obj = get(key);
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else {
            return aDefault;
        }
    }

    /**
     * 获取Float类型的值
     *
     * @param key
     * @return
     */
    public float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

    /**
     * 获取Float类型的值
     *
     * @param key
     * @param aDefault
     * @return
     */
    public float getFloat(String key, float aDefault) {
        Object obj = get(key);
        if (obj instanceof Number) {
            return ((Number) obj).floatValue();
        } else {
            return aDefault;
        }
    }

    public double getDouble(String key) {
        return getDouble(key, 0.0);
    }

    public double getDouble(String key, double aDefault) {
        Object obj = get(key);
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else {
            return aDefault;
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean aDefault) {
        Object obj = get(key);
        // Only Boolean instances count; a stored string "true" or the number 1 returns the
        // default.
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else {
            return aDefault;
        }
    }

    public byte getByte(String key) {
        return getByte(key, (byte) 0);
    }

    public byte getByte(String key, byte aDefault) {
        Object obj = get(key);
        if (obj instanceof Number) {
            // byteValue keeps the low eight bits, so a stored 300 yields 44.
            return ((Number) obj).byteValue();
        } else {
            return aDefault;
        }
    }

}
