/*
 * Feeds a grid with the group members followed by one add cell. getView fills a row whose views
 * are cached in a ViewHolder, showing the member's avatar and a name that prefers the contact
 * remark over the nick name, and draws the add drawable in the last cell.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.Group.GroupUserInfo;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    private List<GroupUserInfo> members;

    private static class ViewHolder {
        private CircleImageView avatar;
        private TextView nameView;
    }

    public GroupMemberAdapter(Context c, List<GroupUserInfo> appDatas) {
        context = c;
        members = appDatas;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // One extra cell for the add button, capped at 24 cells.
    @Override
    public int getCount() {
        // With 10 members this gives 11 cells and position 10 is the add cell; with 24 it gives
        // 25; with 30 it gives 24, so members 0 to 22 show and position 23 is the add cell.
        return members.size() <= 24 ? members.size() + 1 : 24;
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no view is recycled, and its holder is kept in the tag, so
        // later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_group_data, parent, false);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_grouplist_img);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_groupmember_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setSingleLine();
        // The last position is drawn as the add cell whatever getCount returned.
        if (position == getCount() - 1) {
            Glide.with(Application.getInstance()).load(Integer.valueOf(R.drawable.bt_groupadd)).into(viewHolder.avatar);
        } else {
            // Images load through Glide with the application context, and a member image that
            // fails to load falls back to default_headimg.
            Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(this.members.get(position).getHeadImg())).error(R.drawable.default_headimg).into(viewHolder.avatar);
            // The contact remark is used when a contact exists and its remark is non-empty;
            // otherwise the member's nick name is shown.
            UserInfo contact = ContactManager.getInstance().getUserInfo(this.members.get(position).getUserId());
            if (contact != null) {
                if (TextUtils.isEmpty(contact.getRemark())) {
                    viewHolder.nameView.setText(this.members.get(position).getNickName());
                } else {
                    viewHolder.nameView.setText(contact.getRemark());
                }
            } else {
                viewHolder.nameView.setText(this.members.get(position).getNickName());
            }
        }
        return convertView;
    }
}
