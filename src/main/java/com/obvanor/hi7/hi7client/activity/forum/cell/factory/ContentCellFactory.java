/*
 * Maps a content format to a ForumCell subclass by its position in registration order and builds
 * cells by reflection through a Context constructor. The static block fills positions 0 to 2.
 * indexOf turns a format, or a post type plus a format, into such a position, and create builds
 * the cell at that position.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell.factory;

import android.content.Context;

import com.obvanor.hi7.hi7client.activity.forum.cell.ImageTextParticipationCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.MediaParticipationCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.TextParticipationCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class ContentCellFactory {

    private static HashMap<String, Integer> indexByContentType = new HashMap<>();
    private static ArrayList<Class<? extends ForumCell>> cellClasses = new ArrayList<>();

    static {
        // 文字、图片、视频
        register(0, TextParticipationCell.class);
        register(1, ImageTextParticipationCell.class);
        register(2, MediaParticipationCell.class);
    }

    // 类型 格式 cell class
    public static void register(int contentType, Class<? extends ForumCell> cellClass) {
        String key = key(contentType);
        // Nothing is deduplicated. Each call appends a new position, so the same class registered
        // twice gets two positions, and a repeated contentType key is repointed to the newest one.
        indexByContentType.put(key, cellClasses.size());
        cellClasses.add(cellClass);
    }

    private static String key(int contentType) {
        return String.format("contentType:%d", contentType);
    }

    public static ForumCell create(Context context, int index) {
        // index must lie inside cellClasses, or ArrayList.get throws. If the class has no public
        // Context constructor, or that constructor throws, the stack trace is printed and the
        // method returns null.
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
        // Counts distinct keys, which is 3 after the static block.
        return indexByContentType.size();
    }

    // type 为 1 时固定使用第一个 cell
    public static int indexOf(int type, int contentType) {
        if (type == 1) {
            return 0;
        } else {
            // An unknown format falls back to position 0, the text cell; for example, indexOf(2,
            // 7) returns 0.
            Integer index = indexByContentType.get(key(contentType));
            return index != null ? index : 0;
        }
    }

    public static int indexOf(int contentType) {
        Integer index = indexByContentType.get(key(contentType));
        return index != null ? index : 0;
    }
}
