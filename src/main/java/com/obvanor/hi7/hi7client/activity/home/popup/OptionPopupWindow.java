package com.obvanor.hi7.hi7client.activity.home.popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.ListPopupWindow;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvanor.hi7.foundation.widget.UnReadCountTextView;
import com.obvanor.hi7.hi7client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list popup of option rows. It remembers when it last closed by itself, and show() drops
 * requests that come within 200 ms of that close.
 */
public class OptionPopupWindow extends ListPopupWindow implements PopupWindow.OnDismissListener {
    private List<OptionItem>                      items;
    private PopupWindow.OnDismissListener         dismissListener;

    private boolean                               dismissing;
    private long                                  lastDismissTime;

    public static OptionPopupWindow create(@NonNull Context context) {
        // The style wrapper is applied before the super constructor runs. Both the popup and the
        // theme lookup in setup then resolve attributes through optionPopupWindow.
        context = new ContextThemeWrapper(context, R.style.optionPopupWindow);
        return new OptionPopupWindow(context);
    }

    private OptionPopupWindow(@NonNull Context context) {
        super(context);
        this.setup(context);
    }

    public void setup(Context context) {
        TypedArray array = context.getTheme()
                .obtainStyledAttributes(null, new int[] { android.R.attr.dropDownWidth },
                        R.attr.listPopupWindowStyle, 0);
        // The width changes only when the theme defines dropDownWidth, otherwise the
        // ListPopupWindow default stays. getLayoutDimension also accepts match_parent and
        // wrap_content, which come back as negative constants.
        if (array.hasValue(0))
            setWidth(array.getLayoutDimension(0, 0));
        array.recycle();

        this.items = new ArrayList<>();
        setAdapter(new OptionAdapter());
        // This calls super directly because the override below only stores the listener. The popup
        // itself must stay registered so onDismiss can stamp self-closes.
        super.setOnDismissListener(this);
    }

    public OptionPopupWindow addItem(@NonNull OptionItem item) {
        this.items.add(item);
        return this;
    }

    public OptionPopupWindow addItems(@NonNull List<OptionItem> items) {
        this.items.addAll(items);
        return this;
    }

    @Override
    public void dismiss() {
        // The flag is true only while super.dismiss() runs. A close requested here is then not
        // stamped in onDismiss, so a later show() is not blocked by it.
        dismissing = true;
        super.dismiss();
        dismissing = false;
    }

    @Override
    public void show() {
        // ignore a show request that comes right after the popup closed on its own
        if (System.currentTimeMillis() - lastDismissTime >= 200)
            super.show();
    }

    @Override
    public void setOnDismissListener(@Nullable PopupWindow.OnDismissListener listener) {
        // The listener is stored here rather than passed to super, which keeps this object's own
        // dismiss registration in place.
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss() {
        // Only closes not started through dismiss() record the time that show() compares against.
        if (!dismissing)
            lastDismissTime = System.currentTimeMillis();
    }

    private class OptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused through convertView.
            if (convertView == null)
                convertView = View.inflate(parent.getContext(), R.layout.item_option_popup_window, null);
            // The icon and unread badge are set only for values above 0, and 0 means none.
            if (items.get(position).iconRes > 0) {
                ((ImageView) convertView.findViewById(R.id.img_menu)).setVisibility(View.VISIBLE);
                ((ImageView) convertView.findViewById(R.id.img_menu)).setImageResource(items.get(position).iconRes);
            }
            if (items.get(position).unreadCount > 0) {
                ((UnReadCountTextView) convertView.findViewById(R.id.txt_warrant_unread_count)).setVisibility(View.VISIBLE);
                ((UnReadCountTextView) convertView.findViewById(R.id.txt_warrant_unread_count)).setText(String.valueOf(items.get(position).unreadCount));
            }
            ((TextView) convertView.findViewById(R.id.txt_menu_name)).setText(items.get(position).text);
            return convertView;
        }
    }

    public static class OptionItem {

        private String text;
        private String subText;
        private int unreadCount;
        private int iconRes;

        public OptionItem(String text, String subText,int unreadCount,int iconRes) {
            this.text = text;
            this.subText = subText;
            this.unreadCount = unreadCount;
            this.iconRes = iconRes;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getSubText() {
            return subText;
        }

        public void setSubText(String subText) {
            this.subText = subText;
        }
    }
}
