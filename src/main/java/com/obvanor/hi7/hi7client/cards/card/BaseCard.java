/*
 * Abstract base for the card views: it holds the bound entity and two listener slots, and each
 * constructor calls initView so a subclass builds its content during construction. Binding goes
 * through setEntity, which stores the entity and then calls refresh to redraw. Clicks reach
 * onCardClick, which does nothing unless overridden.
 */
package com.obvanor.hi7.hi7client.cards.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obvanor.hi7.hi7client.entity.base.CommonEntity;

/**
 * 基础卡片
 */
public abstract class BaseCard extends FrameLayout {
    protected CommonEntity entity;
    protected OnCardClickListener cardClickListener;
    protected OnDeleteClickListener deleteListener;

    public BaseCard(Context context) {
        super(context);
        // initView runs inside this constructor, before any subclass field initializers; a field a
        // subclass assigns there must have no initializer, or the initializer overwrites it
        // afterwards.
        initView(context);
    }

    public BaseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    /**
     * 设置删除回调
     *
     * @param listener
     */
    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    /**
     * 点击卡片回调
     */
    public void setOnCardClickListener(OnCardClickListener listener) {
        this.cardClickListener = listener;
    }

    public CommonEntity getEntity() {
        return entity;
    }

    /**
     * 设置绑定实体
     *
     * @param entity
     */
    public void setEntity(CommonEntity entity) {
        this.entity = entity;
        // Refreshes on every call, even when the same entity is passed again; JoggleCard overrides
        // this to skip unchanged data.
        refresh();
    }

    /**
     * 卡片被删除，子视图可重写做清理工作
     */
    public void onDelete() {

    }

    /**
     * 刷新卡片ui
     */
    protected abstract void refresh();

    /**
     * 初始化视图
     *
     * @param context
     */
    protected abstract void initView(Context context);

    /**
     * Default click action is empty; the subclass click handlers call it when no card-click
     * listener handles the tap.
     */
    public void onCardClick() {

    }

    public interface OnDeleteClickListener {
        void onDeleteClick(BaseCard card);
    }

    public interface OnCardClickListener {

        /**
         * 点击卡片回调
         *
         * @param card 被点击的卡片
         * @return true 表示在这里处理，false 继续执行卡片自身的点击处理
         */
        boolean onCardClick(BaseCard card);
    }


}
