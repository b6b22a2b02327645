/*
 * Keeps local contacts, friends and groups, each loaded only when its include flag is set, and
 * searches them for a keyword. The constructor registers with the default EventBus so that contact
 * change events can refresh the contacts list; unregister must be called when the searcher is
 * dropped. search runs on a worker thread. It lazily loads any missing list and turns each match
 * into an ItemData row, with the hit highlighted and a group title chosen by groupMode. It can add
 * a trailing search-entry row, then sorts the rows and hands them to the callback on the main
 * thread.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.PhoneNumberUtils;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.ContactSyncManager;
import com.obvanor.hi7.hi7client.callback.PinyinUtils;
import com.obvanor.hi7.hi7client.entity.ContactInfo;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.widget.ContactItemView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 联系人、个人名片、群检索器
 * <p>
 * Default behaviours to load&search contacts, users and groups.<br/>
 */

public class ContactSearcher {

    /**
     * 检索范围
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectionMode {
    }

    /**
     * Scope constants for callers; nothing in this class reads them.
     */
    public static final int SCOPE_CONTACTS = 0;
    public static final int SCOPE_USERS = 1;
    public static final int SCOPE_GROUPS = 2;
    /**
     * 联系人分组模式
     * 1,索引模式
     * 2,分类模式
     */
    private int groupMode = 1;
    /**
     * 是否加载本地联系人
     */
    private boolean includeContacts = true;
    /**
     * 是否加载个人名片
     */
    private boolean includeUsers = true;
    /**
     * 是否加载群聊
     */
    private boolean includeGroups = true;
    /**
     * 是否包含搜索入口
     */
    private boolean includeSearchItem = true;

    /**
     * Null until loaded by reloadData, onContactUpdated or the first search; later writes from
     * those paths replace the whole list reference.
     */
    private List<ContactInfo> contacts;
    private List<UserInfo> users;
    private List<Group> groups;

    /**
     * 当前状态,来自异步任务标记，在后台线程更新/读取，UI线程发起设置。
     */
    private boolean searching;

    /**
     * Registration here must be paired with unregister, or the default EventBus keeps this
     * instance reachable.
     */
    public ContactSearcher() {
        EventBus.getDefault().register(ContactSearcher.this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(ContactSearcher.this);
    }

    public int getGroupMode() {
        return groupMode;
    }

    /**
     * 设置联系人显示模式
     */
    public void setGroupMode(int mode) {
        // 1 titles items by the first pinyin letter of the name, and 2 titles them by kind with
        // fixed orders; any other value leaves groupTitle and order unset.
        groupMode = mode;
    }

    public boolean isIncludeContacts() {
        return includeContacts;
    }

    /**
     * 包含本地联系人
     */
    public void setIncludeContacts(boolean includeContacts) {
        this.includeContacts = includeContacts;
    }

    public boolean isIncludeUsers() {
        return includeUsers;
    }

    /**
     * 包含个人名片
     */
    public void setIncludeUsers(boolean includeUsers) {
        this.includeUsers = includeUsers;
    }

    public boolean isIncludeGroups() {
        return includeGroups;
    }

    /**
     * 包含群
     */
    public void setIncludeGroups(boolean includeGroups) {
        this.includeGroups = includeGroups;
    }

    public boolean isIncludeSearchItem() {
        return includeSearchItem;
    }

    /**
     * 包含搜索入口
     */
    public void setIncludeSearchItem(boolean includeSearchItem) {
        this.includeSearchItem = includeSearchItem;
    }

    /**
     * @return The contacts, possibly null indicate, not loaded yet
     */
    @Nullable
    public List<ContactInfo> getContacts() {
        return contacts;
    }

    /**
     * @return The users, possibly null indicate, not loaded yet
     */
    @Nullable
    public List<UserInfo> getUsers() {
        return users;
    }

    /**
     * @return The groups, possibly null indicate, not loaded yet
     */
    @Nullable
    public List<Group> getGroups() {
        return groups;
    }

    /**
     * Refreshes only the enabled lists; a disabled list keeps whatever it last held, including
     * null.
     */
    public synchronized void reloadData() {
        if (includeContacts) {
            contacts = ContactSyncManager.getInstance().getContacts();
        }
        if (includeUsers) {
            users = ContactManager.getInstance().getFriends();
        }
        if (includeGroups) {
            groups = ContactManager.getInstance().getGroups();
        }
    }

    /**
     * Runs on an EventBus background thread; only events with what equal to 0 reload contacts,
     * whatever includeContacts says.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 1)
    public void onContactUpdated(ContactSyncManager.ContactChangedEvent event) {
        if (event.what == 0) {
            contacts = ContactSyncManager.getInstance().getContacts();
        }
    }


    /**
     * 检索回调
     */
    public interface SearchCallback {
        @MainThread
        void onComplete(@NonNull List<ContactItemView.ItemData> items);
    }

    /**
     * 检索
     */
    public void search(final String keyword, final SearchCallback callback) {
        // An empty keyword, or a call made while another search runs, returns at once and the
        // callback is never invoked for it.
        if (TextUtils.isEmpty(keyword) || searching) {
            return;
        }
        searching = true;
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ContactItemView.ItemData> items = new ArrayList<>();

                // Pattern.quote makes the keyword literal, so "a.b" matches only the text "a.b",
                // and case is ignored.
                Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);

                // Lazy load for lists not yet filled, so a first search works without reloadData.
                if (contacts == null && includeContacts) {
                    contacts = ContactSyncManager.getInstance().getContacts();
                }
                if (users == null && includeUsers) {
                    users = ContactManager.getInstance().getFriends();
                }
                if (groups == null && includeGroups) {
                    groups = ContactManager.getInstance().getGroups();
                }
                if (includeContacts) {
                    //联系人
                    addContactMatches(items, pattern);
                }
                if (includeUsers) {
                    //个人
                    addUserMatches(items, pattern, keyword);
                }
                if (includeGroups) {
                    //群聊
                    addGroupMatches(items, pattern);
                }
                if (includeSearchItem) {
                    //添加搜索项
                    ContactItemView.ItemData searchItem = new ContactItemView.ItemData();
                    // The row reads "label:keyword", with the keyword highlighted because it
                    // always matches itself, and it gets the largest possible order value.
                    searchItem.nickName = String.format("%s:%s", Application.getInstance().getString(R.string.contacts_014), keyword);
                    searchItem.nickName = highlightMatch(searchItem.nickName, pattern);
                    searchItem.groupTitle = Application.getInstance().getString(R.string.contacts_015);
                    searchItem.order = Integer.MAX_VALUE;
                    items.add(searchItem);
                }

                Collections.sort(items, new ContactItemView.ItemComparator());

                // Cleared on the worker before the result is posted, so a new search may start
                // while the previous callback is still queued.
                searching = false;
                GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(items);
                    }
                });
            }
        });
    }


    /**
     * A contact matches on its name or on a "label:formatted mobile" line; either hit adds the
     * contact, with the phone line as hit text.
     */
    private void addContactMatches(ArrayList<ContactItemView.ItemData> items, Pattern pattern) {
        // Iterates a local copy of the reference, so a list swapped in by another thread does not
        // affect this pass.
        List<ContactInfo> contacts = this.contacts;
        if (contacts == null) {
            return;
        }
        String groupTitleContact = Application.getInstance().getString(R.string.contacts_011);
        String mobileNumber = Application.getInstance().getString(R.string.mobileNumber);
        for (ContactInfo contactInfo : contacts) {
            ContactItemView.ItemData item = new ContactItemView.ItemData();
            //Check name
            CharSequence highlightedName = highlightMatch(contactInfo.getContactName(), pattern);
            boolean matched = highlightedName != null;
            item.nickName = highlightedName != null ? highlightedName : contactInfo.getContactName();
            // In index mode a name with no pinyin first letter goes under "#" with order 4;
            // otherwise order keeps its default.
            if (groupMode == 1) {
                item.groupTitle = PinyinUtils.getFirstLetter(item.nickName.toString());
                if (TextUtils.isEmpty(item.groupTitle)) {
                    item.groupTitle = "#";
                    item.order = 4;
                }
            } else if (2 == groupMode) {
                item.groupTitle = groupTitleContact;
                item.order = 3;
            }
            //Check hit text
            String source = String.format("%s:%s", mobileNumber, PhoneNumberUtils.formatPhoneNumber(contactInfo.getContactMobileNo()));
            CharSequence hittedText = highlightMatch(source, pattern);
            matched |= (hittedText != null);
            if (matched) {
                item.hitText = hittedText != null ? hittedText : source;
                item.deletable = false;
                item.entity = contactInfo;
                item.headImage = contactInfo.getContactHeadimg();
                items.add(item);
            }
        }
    }

    /**
     * A user matches on remark or nickname and, only for numeric keywords, also on mobile number
     * or hi7 number.
     */
    private void addUserMatches(ArrayList<ContactItemView.ItemData> items, Pattern pattern, String keyword) {
        List<UserInfo> users = this.users;
        if (users == null) {
            return;
        }
        String groupTitleUser = Application.getInstance().getString(R.string.contacts_012);
        String nickName = Application.getInstance().getString(R.string.nickName);
        String mobileNumber = Application.getInstance().getString(R.string.mobileNumber);
        String hi7Number = Application.getInstance().getString(R.string.hi7Number);
        boolean isNumber = StringUtils.isNumeric(keyword);
        for (UserInfo userInfo : users) {
            ContactItemView.ItemData item = new ContactItemView.ItemData();
            item.headImage = userInfo.getHeadImg();
            boolean matched = false;
            // A non-empty remark becomes the display name, and the nickname then moves into the
            // hit text.
            if (!TextUtils.isEmpty(userInfo.getRemark())) {
                CharSequence highlightedRemark = highlightMatch(userInfo.getRemark(), pattern);
                matched = highlightedRemark != null;
                item.nickName = highlightedRemark != null ? highlightedRemark : userInfo.getRemark();
            }
            //Nickname is a hit text
            CharSequence highlightedNickName = highlightMatch(userInfo.getNickName(), pattern);
            matched |= (highlightedNickName != null);
            highlightedNickName = highlightedNickName != null ? highlightedNickName : userInfo.getNickName();
            // With no remark, the nickname is the title and hitText stays null; otherwise hitText
            // becomes "nickname-label:" followed by the nickname.
            if (TextUtils.isEmpty(item.nickName)) {
                item.nickName = highlightedNickName;
            } else {
                //If nick-name has a remark, put it into hit text
                SpannableStringBuilder hitText = SpannableStringBuilder.valueOf(String.format("%s:", nickName));
                hitText.append(highlightedNickName);
                item.hitText = hitText;
            }

            if (groupMode == 1) {
                item.groupTitle = PinyinUtils.getFirstLetter(item.nickName.toString());
                if (TextUtils.isEmpty(item.groupTitle)) {
                    item.groupTitle = "#";
                    item.order = 4;
                }
            } else if (2 == groupMode) {
                item.groupTitle = groupTitleUser;
                item.order = 1;
            }

            item.deletable = false;
            item.entity = userInfo;
            // For a non-numeric keyword only the remark and nickname decide the match.
            if (!isNumber) {
                if (matched) {
                    items.add(item);
                }
                continue;
            }
            // Kept so the reference check below can tell whether the mobile number already
            // replaced the hit text.
            CharSequence nickNameHitText = item.hitText;
            //Mobile number is a hit text
            if (userInfo.getRequestSource() == 3) {
                CharSequence highlightedMobile = highlightMatch(String.format("%s:%s", mobileNumber, PhoneNumberUtils.formatPhoneNumber(userInfo.getMobileNo())), pattern);
                if (highlightedMobile != null) {
                    matched = true;
                    item.hitText = highlightedMobile;
                }
            }
            //Bubble number is a hit text
            if (item.hitText == nickNameHitText) {
                CharSequence highlightedBubble = highlightMatch(String.format("%s:%s", hi7Number, userInfo.getBubbleNumber()), pattern);
                if (highlightedBubble != null) {
                    matched = true;
                    item.hitText = highlightedBubble;
                }
            }
            if (matched) {
                items.add(item);
            }
        }
    }

    /**
     * Groups match on name only; unmatched groups are skipped before any field is filled.
     */
    private void addGroupMatches(ArrayList<ContactItemView.ItemData> items, Pattern pattern) {
        List<Group> groups = this.groups;
        if (groups == null) {
            return;
        }
        String groupTitleGroup = Application.getInstance().getString(R.string.contacts_013);
        for (Group group : groups) {
            ContactItemView.ItemData item = new ContactItemView.ItemData();
            CharSequence highlightedName = highlightMatch(group.getName(), pattern);
            if (highlightedName != null) {
                item.headImage = group.getHeadImg();
                item.nickName = highlightedName;
                if (groupMode == 1) {
                    item.groupTitle = PinyinUtils.getFirstLetter(item.nickName.toString());
                    if (TextUtils.isEmpty(item.groupTitle)) {
                        item.groupTitle = "#";
                        item.order = 4;
                    }
                } else if (2 == groupMode) {
                    item.groupTitle = groupTitleGroup;
                    item.order = 2;
                }
                item.deletable = false;
                item.entity = group;
                items.add(item);
            }
        }
    }

    /**
     * Returns null for empty text or no match. Otherwise it returns a copy with the first match
     * colored and set off by spaces. For "Alice" and keyword "li" the match spans 1 to 3, so the
     * result is "A li ce", two characters longer than the input.
     */
    @Nullable
    private CharSequence highlightMatch(CharSequence text, Pattern pattern) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                int groupStart = matcher.start(0);
                int groupEnd = matcher.end(0);
                SpannableStringBuilder result = new SpannableStringBuilder();
                if (groupStart > 0) {
                    result.append(text.subSequence(0, groupStart));
                    result.append(" ");
                }
                int len = result.length();
                result.append(text.subSequence(groupStart, groupEnd));
                result.setSpan(new ForegroundColorSpan(-731320), len, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (groupEnd < text.length()) {
                    result.append(" ");
                    result.append(text.subSequence(groupEnd, text.length()));
                }
                return result;
            }
        }
        return null;
    }

}
