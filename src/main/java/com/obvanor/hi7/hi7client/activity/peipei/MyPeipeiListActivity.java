package com.obvanor.hi7.hi7client.activity.peipei;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.activity.peipei.entity.PeipeiMatch;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的匹配：互相喜欢的配配列表（pei/my），点击进入私聊，长按删除该匹配（pei/deleteFriend）
 */
public class MyPeipeiListActivity extends ToolbarActivity {
    private final List<PeipeiMatch> matches = new ArrayList<>();
    private MatchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_peipei_list);
        setTitle(R.string.peipei_my_match);
        ListView listView = (ListView) findViewById(R.id.lv_my_peipei);
        listView.setEmptyView(findViewById(R.id.tv_my_peipei_empty));
        adapter = new MatchAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PeipeiMatch match = matches.get(position);
                ChatLauncher.startPrivateChat(match.getUserId(), nickName(match));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(matches.get(position));
                return true;
            }
        });
        loadMatches();
    }

    private void loadMatches() {
        ApiRequests.peiMyRequest().setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                matches.clear();
                if (data != null) {
                    matches.addAll(JSON.parseArray(data.toString(), PeipeiMatch.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object data) {
                if (error != null) {
                    toast(error.getMessage());
                }
            }
        }).execute();
    }

    private void confirmDelete(final PeipeiMatch match) {
        AlertDialogFactory.dialogWithCancelAndOk(getString(R.string.tip), getString(R.string.peipei_my_match_delete, nickName(match)))
                .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            ApiRequests.deletePeiFriendRequest(match.getUserId()).setCallback(new HttpCallbackEmptyImplements() {
                                @Override
                                public void onSuccess(MSHttpRequest request, Object data) {
                                    matches.remove(match);
                                    adapter.notifyDataSetChanged();
                                }
                            }).execute();
                        }
                    }
                }).show();
    }

    private static String nickName(PeipeiMatch match) {
        return match.getUserDetail() == null ? "" : match.getUserDetail().getNickName();
    }

    private class MatchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return matches.size();
        }

        @Override
        public Object getItem(int position) {
            return matches.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_my_peipei, parent, false);
            }
            PeipeiMatch match = matches.get(position);
            ((TextView) convertView.findViewById(R.id.tv_my_peipei_name)).setText(nickName(match));
            Glide.with(MyPeipeiListActivity.this)
                    .load(BusinessRequest.resolveImageUrl(match.getUserDetail() == null ? null : match.getUserDetail().getPhoto()))
                    .error(R.drawable.default_headimg)
                    .into((CircleImageView) convertView.findViewById(R.id.civ_my_peipei_head));
            return convertView;
        }
    }
}
