/*
 * Holds one page of forum comments with its page number, page size and total, built from a JSON
 * response by fromJson.
 */
package com.obvanor.hi7.hi7client.activity.forum.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentPage {
    private int pageNum;
    private int pageSize;
    private int total;
    private List<ForumComment> list;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ForumComment> getList() {
        return list;
    }

    public void setList(List<ForumComment> list) {
        this.list = list;
    }


    /**
     * optInt turns missing numeric keys into 0, and list is always a new non-null list, empty when
     * "list" is absent or is not an array. Entries that are not JSON objects are skipped, so [obj,
     * 5, obj] gives two comments. Each kept object goes through ForumComment.fromJson, including
     * its reply and topic.
     */
    public static CommentPage fromJson(JSONObject object) {
        CommentPage page = new CommentPage();
        page.pageNum = object.optInt("pageNum");
        page.pageSize = object.optInt("pageSize");
        page.total = object.optInt("total");
        page.list = new ArrayList<>();

        JSONArray list = object.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject itemObj = list.optJSONObject(i);
                if (itemObj != null) {
                    ForumComment comment = ForumComment.fromJson(itemObj);

                    page.list.add(comment);
                }
            }
        }
        return page;
    }
}
