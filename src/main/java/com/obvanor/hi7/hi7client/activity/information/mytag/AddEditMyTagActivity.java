/*
 * Lets the user pick up to 15 personal tags from a checkable list and hands the picks back to its
 * caller. Tags come from InformationCache, or from a network request when the cache has none.
 * Names in the comma-separated "myTags" extra start checked, and any of them the cache lacks are
 * added as checked custom tags. The tags list is shared by reference with MyTagAdapter, so every
 * change is followed by notifyDataSetChanged. Done joins the checked names into the "mytags" extra
 * with result 2001, and the custom-tag entry opens the detail screen, whose new name is inserted
 * at the top.
 */
package com.obvanor.hi7.hi7client.activity.information.mytag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.InformationCache;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddEditMyTagActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    private TextView customTagText;
    private ListView tagListView;
    /**
     * Same list object the adapter reads; it is filled and reordered in place and never
     * reassigned, so the adapter keeps seeing it.
     */
    private List<MyTagEntity> tags = new ArrayList<>();
    private MyTagAdapter adapter;
    /**
     * Raw comma-separated names from the "myTags" extra; it may be null or empty, and every use
     * checks it with TextUtils.isEmpty first.
     */
    private String selectedTags;
    /**
     * Running count of checked tags for the 15 limit, seeded with the number of entries in
     * selectedTags, e.g. "a,b,c" gives 3.
     */
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_book);
        setTitle("个性标签");
        setNavigationRightButtonTitle("完成");
        selectedTags = getIntent().getStringExtra("myTags");
        customTagText = findViewById(R.id.edit_information_custom_text);
        customTagText.setText("创建我自己的个性标签");
        customTagText.setOnClickListener(this);
        tagListView = findViewById(R.id.add_edit_book_list);
        tagListView.setOnItemClickListener(this);
        adapter = new MyTagAdapter(tags, this);
        tagListView.setAdapter(adapter);
        updateVirtualKeyHeight();
    }

    private void updateVirtualKeyHeight() {
        tags.addAll(InformationCache.getInstance().getTags());
        // An empty cache sends the screen to the network instead, and the list stays empty until
        // that request succeeds.
        if (tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                // A tag is checked when its name is a whole comma-separated entry of selectedTags.
                if (!TextUtils.isEmpty(selectedTags) && Arrays.asList(selectedTags.split(",")).contains(tags.get(i).getmMyTagName())) {
                    tags.get(i).setChecked(true);
                }
            }
            //已选的自定义标签，存储到本地
            if (!TextUtils.isEmpty(selectedTags)) {
                String tagStr[] = selectedTags.split(",");
                selectedCount = tagStr.length;
                // Selected names unknown to the cache are saved and each inserted at index 0, so
                // for "x,y" with neither cached the list begins y, x, ahead of the cached tags.
                for (int i = 0; i < tagStr.length; i++) {
                    if (!InformationCache.getInstance().hasTag(tagStr[i])) {
                        InformationCache.getInstance().saveTag(new MyTagEntity(tagStr[i], true));
                        tags.add(0, new MyTagEntity(tagStr[i], true));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            getTagFromNet();
        }
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        StringBuffer sb = new StringBuffer();
        // Each checked name is followed by a comma, e.g. "a,b,"; the last character is cut below
        // to give "a,b", and nothing checked yields "".
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).isChecked()) {
                sb.append(tags.get(i).getmMyTagName());
                sb.append(",");
            }
        }
        String tag = sb.toString();
        Intent intent = new Intent();
        if (tag.length() > 0) {
            intent.putExtra("mytags", tag.substring(0, tag.length() - 1));
        } else {
            intent.putExtra("mytags", "");
        }
        setResult(2001, intent);
        finish();
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        // Reached through the click listener set on customTagText; 52014 is the request code
        // onActivityResult matches.
        ActivityManager.getActivityManager().startWithActionForResult(".activity.information.mytag.AddEditMyTagDetail",
                null, 52014);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2001 && requestCode == 52014) {
            String tag = data.getStringExtra("myTag");
            // A newly created tag starts unchecked, so selectedCount is left alone; it goes to the
            // top of the list and into the cache.
            MyTagEntity myTag = new MyTagEntity(tag, false);
            tags.add(0, myTag);
            InformationCache.getInstance().saveTag(myTag);
            adapter.notifyDataSetChanged();
        }
    }

    public void getTagFromNet() {
        BusinessRequest request = ApiRequests.tagLibRequest("1");
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object object) {
                super.onSuccess(request, object);
                JSONArray jsonArray = ((JSONArray) object);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // A bad element is logged and skipped, and the loop goes on with the next
                        // one.
                        String tagStr = jsonArray.getString(i);
                        MyTagEntity tag;
                        // Same whole-name match as in updateVirtualKeyHeight.
                        if (!TextUtils.isEmpty(selectedTags) && Arrays.asList(selectedTags.split(",")).contains(tagStr)) {
                            tag = new MyTagEntity(tagStr, true);
                        } else {
                            tag = new MyTagEntity(tagStr, false);
                        }
                        InformationCache.getInstance().saveTag(tag);
                        tags.add(tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //已选的自定义标签，存储到本地
                if (!TextUtils.isEmpty(selectedTags)) {
                    String tagStr[] = selectedTags.split(",");
                    selectedCount = tagStr.length;
                    if (tagStr != null && tagStr.length > 0) {
                        for (int i = 0; i < tagStr.length; i++) {
                            if (!InformationCache.getInstance().hasTag(tagStr[i])) {
                                InformationCache.getInstance().saveTag(new MyTagEntity(tagStr[i], true));
                                // Unlike the cached path, missing selected tags are appended here,
                                // and the reverse below then puts them first: server tags a,b with
                                // selectedTags "x" and x not cached give a,b,x, shown as x,b,a.
                                tags.add(new MyTagEntity(tagStr[i], true));
                            }
                        }
                    }
                }
                Collections.reverse(tags);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object object) {
                // On failure nothing is added, so the list stays empty.
                super.onFailure(request, exception, object);
            }
        });
        request.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unchecking is always allowed; checking is refused with a toast once 15 tags are checked,
        // e.g. at selectedCount 15 the tag stays unchecked.
        if (tags.get(position).isChecked()) {
            tags.get(position).setChecked(false);
            selectedCount--;
        } else {
            if (selectedCount < 15) {
                tags.get(position).setChecked(true);
                selectedCount++;
            } else {
                toast("您的选择已经超过了15个");
            }
        }
        // The clicked tag is replaced in InformationCache with its current state, checked or not.
        InformationCache.getInstance().deleteTag(tags.get(position));
        adapter.notifyDataSetChanged();
    }
}
