package com.obvanor.hi7.hi7client.activity.im.cell.base;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.RegexUtils;
import com.obvanor.hi7.hi7client.callback.ResourceUtils;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.message.InformationNotificationMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天单元:系统通知消息
 */
public class SystemMessageCell extends BaseMessageCell {

    TextView contentView;

    public SystemMessageCell(Context context, int direction) {
        super(context, direction);
    }

    @Override
    @NonNull
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        ViewGroup container = super.initView(context, attrs, defStyle, defStyleRes);
        inflate(context, R.layout.item_chat_cell_system, container);
        contentView = (TextView) findViewById(R.id.cell_message_content);
        return container;
    }

    /**
     * 刷新
     */
    @Override
    protected void refresh() {
        if (message == null) {
            contentView.setText(" ");
        } else {
            if (!(message.getContent() instanceof InformationNotificationMessage)) {
                contentView.setText(" ");
            } else {
                InformationNotificationMessage content = (InformationNotificationMessage) message.getContent();
                if (!TextUtils.isEmpty(content.getExtra())) {
                    try {
                        JSONObject obj = new JSONObject(content.getExtra());
                        int msgType = obj.optInt("msgType");
                        if (msgType == 33) {
                            String userId = obj.optJSONObject("user").optString("userId");
                            setAgreeLink(content.getMessage(), userId);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                formatContent(content.getMessage(), contentView);
            }
        }
    }

    private void setAgreeLink(String str, final String userId) {
        String content = str + "同意";
        ResourceUtils.setClickableSpan(contentView, content,
                getResources().getColor(R.color.c3),
                content.length() - 2,
                content.length(),
                new ResourceUtils.OnSpanClickListener() {
                    @Override
                    public void onSpanClick(String span) {
                        UserInfo info = ContactManager.getInstance().getUserInfo(userId);
                        if (info != null && info.getRelation() == 3) {
                            ToastHelper.showToast(R.string.chat_006);
                        } else {
                            ContactManager.getInstance().addFriend(userId);
                        }
                    }
                });

    }

    /**
     * 格式化系统通知消息
     *
     * @param content 消息内容
     * @param view 显示控件
     */
    private void formatContent(String content, TextView view) {
        if (TextUtils.isEmpty(content)) {
            view.setText("");
            return;
        }

        List<String> result = RegexUtils.findMatchRanges("\\u0001\\u0002\\u0003.*?\\u0003\\u0002\\u0001", content);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.size(); i++) {
            String range = result.get(i);
            // 匹配范围的格式为“起始-结束”
            int start = StringUtils.str2Int(range.split("-")[0]);
            int end = StringUtils.str2Int(range.split("-")[1]);

            String matchStr = content.substring(start, end + 1);
            String matchStrRepalce = matchStr.substring(3, matchStr.length() - 3);
            String userId = matchStrRepalce.split(",")[0];
            String userName = matchStrRepalce.split(",")[1];
            if (i == 0) {
                // 加上第一个标签之前的字
                sb.append(content.substring(0, start + 1));
            }
            UserInfo info = ContactManager.getInstance().getUserInfo(userId);
            if (SessionManager.getInstance().getAccount().getUserId().equals(userId)) {
                sb.append("你");
            } else if (info != null) {
                if(TextUtils.isEmpty(info.getRemark())) {
                    sb.append(userName);
                } else {
                    sb.append(info.getRemark());
                }
            } else {
                sb.append(userName);
            }

            // 加上当前标签和下一个标签中间的字
            if (i < result.size() - 1) {
                String nextRange = result.get(i + 1);
                int nextStart = StringUtils.str2Int(nextRange.split("-")[0]);
                int nextEnd = StringUtils.str2Int(nextRange.split("-")[1]);
                sb.append(content.substring(end + 1, nextStart));
            } else {
                // 最后一个时，加上最后一个标签之后的其它字符
                sb.append(content.substring(end + 1, content.length()));
            }
        }

        if (result.size() == 0) {
            int start = content.indexOf("发送验证信息");
            if (start != -1) {
                ResourceUtils.setClickableSpan(view, content,
                        getResources().getColor(R.color.c3),
                        start,
                        start + 6,
                        new ResourceUtils.OnSpanClickListener() {
                            @Override
                            public void onSpanClick(String span) {
                                Intent intent = new Intent();
                                intent.putExtra("intent_key_user_id", message.getTargetId());
                                // 设置搜索类型
                                intent.putExtra("intent_key_search_source", 0);
                                ActivityManager.getActivityManager().startWithAction(".activity.information.AddFriend", intent);
                            }
                        });
            } else {
                view.setText(content);
            }
        } else {
            view.setText(sb);
        }

    }

}
