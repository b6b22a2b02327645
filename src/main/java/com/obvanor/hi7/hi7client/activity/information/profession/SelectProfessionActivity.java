/*
 * Shows a two-level profession picker: a left list of profession types and a right list of the
 * detail entries under the selected type, and returns the chosen pair to the caller. onCreate
 * binds the two RecyclerViews. updateVirtualKeyHeight then either uses the types cached in
 * ProfessionManager or fetches fresh ones through findRightButtonItem. Both paths end in
 * updateNavigationButtons, called from a background task's completion callback. That method first
 * calls getSelectIndex, so a detail tid passed in the intent preselects its parent type. Tapping a
 * detail entry finishes the activity with RESULT_OK and the trimmed type entity.
 */
package com.obvanor.hi7.hi7client.activity.information.profession;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.SharedPreferencesUtil;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.profession.adapter.ProfessionDetailAdapter;
import com.obvanor.hi7.hi7client.activity.information.profession.adapter.ProfessionTypeAdapter;
import com.obvanor.hi7.hi7client.activity.information.profession.entity.ProfessionTypeEntity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ProfessionManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProfessionActivity extends ToolbarActivity {


    private RecyclerView recyclerViewType;
    private RecyclerView recyclerViewDetail;
    private ProfessionTypeAdapter typeAdapter;
    private ProfessionDetailAdapter detailAdapter;

    private List<ProfessionTypeEntity> professionTypes = new ArrayList<>();
    private List<ProfessionTypeEntity.ProfessionDetailTypeEntity> detailTypes = new ArrayList<>();
    /**
     * Index into professionTypes of the highlighted type; stays 0 unless getSelectIndex finds a
     * match or the user taps a type.
     */
    private int selectedIndex;

    /**
     * Detail tid from the launching intent, used only by getSelectIndex to preselect the parent
     * type.
     */
    private String professionDetailTid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_profession);
        setTitle("选择你从事的行业");
        recyclerViewType = (RecyclerView) findViewById(R.id.rv_profession_type);
        recyclerViewDetail = (RecyclerView) findViewById(R.id.rv_profession_detail_type);
        // Must run after both RecyclerViews are found, since its completion path sets adapters on
        // them.
        updateVirtualKeyHeight();
    }

    private void updateVirtualKeyHeight() {

        professionDetailTid = getIntent().getStringExtra("ProfessionDetailTid");

        // "synTypetime" holds the wall-clock millis of the last successful fetch, written in
        // findRightButtonItem's onSuccess.
        String time = SharedPreferencesUtil.getInstances(this).get("synTypetime", "");
        long l = System.currentTimeMillis() - StringUtils.str2Long(time);
        // 5 * 60 * 60 * 1000 = 18,000,000 ms, so a fetch within the last five hours lets the
        // cached types be used; an older timestamp takes the else branch and fetches again.
        if (l <= 5 * 60 * 60 * 1000L) {
            // 行业库没更新过,即不用必须查询
            GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask<Object, List<ProfessionTypeEntity>>() {
                @Override
                @Nullable
                protected List<ProfessionTypeEntity> doInBackground(@Nullable Object o) {
                    // Replaces the field with the manager's list; an empty cache starts a network
                    // fetch, whose own callback rebuilds the lists when the reply arrives.
                    professionTypes = ProfessionManager.getInstance().getProfessionTypes();
                    if (professionTypes == null || professionTypes.size() == 0) {
                        findRightButtonItem();
                    }
                    return professionTypes;
                }

                @Override
                protected void onPostExecute(@Nullable List<ProfessionTypeEntity> professionTypeEntities) {
                    updateNavigationButtons();
                }
            });
        } else {
            findRightButtonItem();
        }
    }


    private void findRightButtonItem() {
        // On success, records the fetch time and then parses the JSONArray off the main thread;
        // that task's callback rebuilds both lists. On failure only a toast shows and the lists
        // stay as they were.
        ApiRequests.industryLibRequest(null).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, final Object data) {
                SharedPreferencesUtil.getInstances(SelectProfessionActivity.this).put("synTypetime", System.currentTimeMillis() + "");
                GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask<Object, Object>() {
                    @Override
                    @Nullable
                    protected Object doInBackground(@Nullable Object o) {
                        if (data != null && data instanceof JSONArray) {
                            JSONArray array = (JSONArray) data;
                            try {
                                for (int i = 0; i < array.length(); i++) {
                                    // Each array element must be a JSONObject; a JSONException
                                    // stops parsing, and types added before it stay in
                                    // professionTypes but are not handed to ProfessionManager.
                                    ProfessionTypeEntity entity = ProfessionTypeEntity.fromJson((JSONObject) array.get(i));
                                    professionTypes.add(entity);
                                }
                                ProfessionManager.getInstance().setProfessionTypes(professionTypes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(@Nullable Object o) {
                        updateNavigationButtons();
                    }
                });
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
                toast(e.getMessage());
            }
        }).execute();
    }

    private void updateNavigationButtons() {
        // Runs first so selectedIndex and detailTypes reflect the intent's tid before the type
        // adapter is told which row to highlight.
        getSelectIndex();
        //行业二级目录
        typeAdapter = new ProfessionTypeAdapter(this, professionTypes);
        recyclerViewType.setLayoutManager(new LinearLayoutManager(this));
        typeAdapter.setSelectedPosition(selectedIndex);
        recyclerViewType.setAdapter(typeAdapter);
        typeAdapter.setListener(new ProfessionTypeAdapter.OnTypeSelectListener() {
            // The listener reads detailAdapter, which is assigned further down; this works because
            // clicks only arrive after this method has returned.
            @Override
            public void onTypeSelected(int index) {
                selectedIndex = index;
                detailTypes = professionTypes.get(index).getList();
                detailAdapter.setDetails(detailTypes);
                detailAdapter.notifyDataSetChanged();

            }
        });

        // Guards an empty or short type list so detailTypes keeps its previous value instead of
        // indexing out of range.
        if (professionTypes.size() > selectedIndex) {
            detailTypes = professionTypes.get(selectedIndex).getList();
        }

        //行业三级目录
        detailAdapter = new ProfessionDetailAdapter(this, detailTypes);
        detailAdapter.setListener(new ProfessionDetailAdapter.OnDetailClickListener() {
            // Reads detailType before clear() because detailTypes was taken from this same
            // entity's getList(), so clearing first could empty the list being read. The entity
            // sent back then holds only the chosen detail in its list.
            @Override
            public void onDetailClick(int index) {
                Intent intent = new Intent();
                ProfessionTypeEntity entity = professionTypes.get(selectedIndex);
                ProfessionTypeEntity.ProfessionDetailTypeEntity detailType = detailTypes.get(index);
                List<ProfessionTypeEntity.ProfessionDetailTypeEntity> listDetail = entity.getList();
                listDetail.clear();
                listDetail.add(detailType);
                entity.setList(listDetail);

                intent.putExtra("intent_key_profession_type", entity);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerViewDetail.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewDetail.setAdapter(detailAdapter);
    }

    //获取选中的index
    public void getSelectIndex() {
        // Example: tid "12" maps to detail entries whose first has pid 3; if professionTypes[2]
        // has tid 3, selectedIndex becomes 2 and its list becomes detailTypes. With no match, or
        // no entries for the tid, both fields stay unchanged.
        if (!TextUtils.isEmpty(professionDetailTid)) {
            List<ProfessionTypeEntity.ProfessionDetailTypeEntity> resultList = ProfessionManager.getInstance().getDetailTypes(StringUtils.str2Int(professionDetailTid));
            if (resultList == null || resultList.size() <= 0) return;
            int pid = resultList.get(0).getPid();
            for (int i = 0; i < professionTypes.size(); i++) {
                ProfessionTypeEntity entity = professionTypes.get(i);
                if (pid == entity.getTid()) {
                    selectedIndex = i;
                    detailTypes = entity.getList();
                    return;
                }
            }
        }

    }
}
