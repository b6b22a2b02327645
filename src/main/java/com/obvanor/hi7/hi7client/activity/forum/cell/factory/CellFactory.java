/*
 * Maps a pair of post type and content format to a ForumCell subclass and builds cells of it by
 * reflection. The static block registers fifteen pairs, types 1 to 5 with formats 0 to 2. register
 * stores each distinct class once in cellClasses and points every pair's key at that class's
 * position. create resolves a pair through the map, while indexOf and createByIndex work with the
 * shared position, so pairs that use the same class also share one index.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell.factory;

import android.content.Context;

import com.obvanor.hi7.hi7client.activity.forum.cell.AdvertisementCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.ImageTextCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.MediaCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.TopCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class CellFactory {

    /**
     * Key string from key() mapped to a position in cellClasses; several keys can hold the same
     * position.
     */
    private static HashMap<String, Integer> typeIndexMap = new HashMap<>();
    private static ArrayList<Class<? extends ForumCell>> cellClasses = new ArrayList<>();

    static {
        register(1, 0, TopCell.class);
        register(1, 1, TopCell.class);
        register(1, 2, MediaCell.class);

        register(2, 0, ImageTextCell.class);
        register(2, 1, ImageTextCell.class);
        register(2, 2, MediaCell.class);

        register(3, 0, AdvertisementCell.class);
        register(3, 1, AdvertisementCell.class);
        register(3, 2, MediaCell.class);

        register(4, 0, ImageTextCell.class);
        register(4, 1, ImageTextCell.class);
        register(4, 2, MediaCell.class);

        register(5, 0, ImageTextCell.class);
        register(5, 1, ImageTextCell.class);
        register(5, 2, MediaCell.class);
    }

    // 类型 格式 cell class
    public static void register(int type, int contentType, Class<? extends ForumCell> cellClass) {
        String key = key(type, contentType);
        // An already listed class keeps its position. After the static block TopCell is 0,
        // MediaCell 1, ImageTextCell 2 and AdvertisementCell 3, so (2, 2) and (5, 2) both map to
        // 1. Registering a key a second time overwrites its old position.
        int idx = cellClasses.indexOf(cellClass);
        if (idx > -1) {
            typeIndexMap.put(key, idx);
        } else {
            typeIndexMap.put(key, cellClasses.size());
            cellClasses.add(cellClass);
        }
    }

    private static String key(int type, int contentType) {
        return String.format("type:%d,contentType:%d", type, contentType);
    }

    public static ForumCell create(Context context, int type, int contentType) {
        // An unregistered pair returns null here, unlike indexOf, which falls back to 0.
        Integer index = typeIndexMap.get(key(type, contentType));
        if (index == null) {
            return null;
        }

        Class<? extends ForumCell> cellClass = cellClasses.get(index);
        if (cellClass != null) {
            try {
                // getConstructor finds only a public constructor taking exactly a Context. A class
                // without one, or a constructor that throws, lands in the catch, and the method
                // returns null.
                Constructor<? extends ForumCell> constructor = cellClass.getConstructor(Context.class);
                Object o = constructor.newInstance(context);
                return (ForumCell) o;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static ForumCell createByIndex(Context context, int index) {
        // An index outside 0 to cellClasses.size() - 1 makes ArrayList.get throw instead of
        // returning null.
        Class<? extends ForumCell> cellClass = cellClasses.get(index);
        if (cellClass != null) {
            try {
                Constructor<? extends ForumCell> constructor = cellClass.getConstructor(Context.class);
                Object o = constructor.newInstance(context);
                return (ForumCell) o;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static int count() {
        // Counts registered keys, which is 15 after the static block, not the 4 distinct classes.
        return typeIndexMap.size();
    }

    public static int indexOf(int type, int contentType) {
        Integer index = typeIndexMap.get(key(type, contentType));
        // An unknown pair falls back to 0, the position of TopCell.
        return index != null ? index : 0;
    }
}
