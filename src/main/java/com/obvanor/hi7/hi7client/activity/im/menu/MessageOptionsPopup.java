/*
 * Long-press options popup for a chat message cell, placed above the touch point with an arrow
 * pointing at it. showAtAnchor binds the cell, shows the retry item only for sent messages,
 * measures the content and computes where the popup and arrow go. Item clicks act on the bound
 * cell: copy writes text to the clipboard, while retry and delete post a MessageCellEvent on the
 * default EventBus for a subscriber to handle. Dismissal clears the binding, so clicks outside a
 * showing session do nothing.
 */
package com.obvanor.hi7.hi7client.activity.im.menu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.cell.base.BaseMessageCell;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.greenrobot.eventbus.EventBus;

public class MessageOptionsPopup extends PopupWindow implements View.OnClickListener{

    private View contentView;
    private ImageView arrowView;
    private Context context;
    private BaseMessageCell boundMessage; // 绑定当前cell
    /**
     * Used to keep the popup from running past the right screen edge.
     */
    private int screenWidth;
    private int screenHeight;
    private ClipboardManager clipboardManager;

    /**
     * Reads the display size once at construction, so later rotation is not reflected. The popup
     * itself listens to all five item views; forward and more reach the default branch and only
     * dismiss.
     */
    public MessageOptionsPopup(Context context) {

        this.context = context;

        WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

        contentView =  View.inflate(context, R.layout.popupwindow_chat_content_option, null);
        arrowView = (ImageView)contentView.findViewById(R.id.img_arrow);
        contentView.findViewById(R.id.txt_copy).setOnClickListener(this);
        contentView.findViewById(R.id.txt_forward).setOnClickListener(this);
        contentView.findViewById(R.id.txt_retry).setOnClickListener(this);
        contentView.findViewById(R.id.txt_delete).setOnClickListener(this);
        contentView.findViewById(R.id.txt_more).setOnClickListener(this);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable with a non-null background lets the back key and touches outside close the
        // popup.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        // Clears the binding on every dismissal, including the one onClick triggers itself.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                boundMessage = null;
            }
        });
    }


    public void showAtAnchor(@NonNull BaseMessageCell anchor, int anchorX, int anchorY){

        boundMessage = anchor;

        // 此处针对不同类型消息对menu 做差异化显示
        Message message = anchor.getMessage();
        if (message != null){
            if (message.getMessageDirection() == Message.MessageDirection.SEND){
                this.contentView.findViewById(R.id.txt_retry).setVisibility(View.VISIBLE);
            }else{
                this.contentView.findViewById(R.id.txt_retry).setVisibility(View.GONE);
            }


            // Measured on every show, as the retry item just shown or hidden changes the size.
            measureContent();

            int xOff;
            // Places the popup's top edge its own height plus 5 dp above the anchor point.
            int yOff = anchorY - this.contentView.getMeasuredHeight() - Dimension.dip2px(5);
            int margin; // 箭头偏移距父窗口的距离

            // 箭头位置计算
            int measuredWidth = this.contentView.getMeasuredWidth();
            // Example with a 1080 px screen, 400 px content and a 20 px arrow: x = 100 pins the
            // popup left with an arrow margin of 90; x = 1000 pins it right at 680 with margin
            // 310; x = 500 centres it at 300 with margin 190.
            if (anchorX < measuredWidth / 2){
                xOff = 0;
                margin = anchorX - this.arrowView.getMeasuredWidth() / 2;
            }else if (anchorX > (screenWidth - measuredWidth / 2)){
                xOff = screenWidth - measuredWidth;
                margin = anchorX - xOff - this.arrowView.getMeasuredWidth() / 2;
            }else{
                xOff = anchorX - measuredWidth / 2;
                margin = measuredWidth / 2 - this.arrowView.getMeasuredWidth() / 2;
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.arrowView.getLayoutParams();
            params.leftMargin = margin;
            this.arrowView.setLayoutParams(params);

            // 基于anchor 的绝对位置
            showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, xOff,  yOff);
        }
    }

    /**
     * Measures with at most 1000 px per side so that measured sizes exist before the popup is ever
     * laid out on screen.
     */
    private void measureContent(){
        int spec1 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        int spec2 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        contentView.measure(spec1, spec2);
    }


    @Override
    public void onClick(View v) {
        if (boundMessage != null) {
            // Copied to a local first because dismiss() runs the listener that nulls boundMessage.
            BaseMessageCell anchor = boundMessage;
            Message message = anchor.getMessage();

            dismiss();

            switch (v.getId()) {
                case R.id.txt_copy: {
                    // Only plain text messages are copied; other content types leave the clipboard
                    // unchanged.
                    if (message.getContent() instanceof TextMessage) {
                        ClipData clip = ClipData.newPlainText("simple_text", ((TextMessage) message.getContent()).getContent());
                        clipboardManager.setPrimaryClip(clip);
                    }
                }
                break;

                case R.id.txt_retry:
                    EventBus.getDefault().post(new BaseMessageCell.MessageCellEvent(1, anchor));
                    break;

                case R.id.txt_delete:
                    EventBus.getDefault().post(new BaseMessageCell.MessageCellEvent(3, anchor));
                    break;

                default:
                    break;
            }
        }
    }


}
