/*
 * Shows the home screen's expression dialogs, using the bottle package's ExpressionManager as the
 * store for expressions. fetchExpression() requests the daily data. If the response names an
 * expression with a URL, it saves a new entity when the store lacks that id, then shows it in a
 * DailyBonusDialog. showExpressionList() shows up to 10 shelf expressions in a grid dialog. If the
 * store has none yet, it leaves pendingListShow set, and the EventBus handler tries again when the
 * store posts an event with what equal to 1. Each dialog is created on first use and reused
 * afterwards.
 */
package com.obvanor.hi7.hi7client.activity.home;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.dialog.DailyBonusDialog;
import com.obvanor.hi7.hi7client.dialog.ExpressionGridDialog;
import com.obvanor.hi7.hi7client.dialog.ExpressionShareDialog;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ExpressionManager {


    private ExpressionGridDialog expressionListDialog;
    private DailyBonusDialog expressionDialog;
    private ExpressionShareDialog expressionPreviewDialog;
    private static ExpressionManager instance;
    /**
     * True while a grid request is waiting because the store had no shelf expressions. It is
     * cleared only when the grid is actually shown.
     */
    private boolean pendingListShow = false;


    /**
     * Registration happens once, in the singleton's constructor, so updateExpression receives
     * store events for as long as the instance exists.
     */
    private ExpressionManager() {
        EventBus.getDefault().register(this);
    }

    // 单例模式
    public synchronized static ExpressionManager getInstance() {
        if (instance == null) {
            instance = new ExpressionManager();
        }
        return instance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExpression(com.obvanor.hi7.hi7client.bottle.ExpressionManager.ExpressionEvent event) {
        // A retry passes a null listener. Since the listener is applied only when the grid dialog
        // is first created, a dialog that already exists keeps its original listener.
        if (event.what == 1 && pendingListShow) {
            showExpressionList((BaseDialog.OnButtonClickListener) null);
        }
    }

    public void showExpressionById(int expressionId) {
        // The preview dialog is created once and then reused, with a new expression set before
        // each show.
        if (null == expressionPreviewDialog) {
            expressionPreviewDialog = new ExpressionShareDialog();
        }
        ExpressionEntity expression = com.obvanor.hi7.hi7client.bottle.ExpressionManager.getInstance().getExpression(expressionId);
        expressionPreviewDialog.setExpression(expression);
        expressionPreviewDialog.show();
    }

    /**
     * fetch Expression data
     */
    public void fetchExpression() {
        BusinessRequest request = ApiRequests.getDailyRequest();
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest theRequest, Object userData) {
                // The response is read as a JSONObject. The method returns quietly when there is
                // no "expression" object or when expressionUrl is empty.
                if (userData != null) {
                    JSONObject object = ((JSONObject) userData).optJSONObject("expression");
                    if (object == null) {
                        return;
                    }
                    String url = object.optString("expressionUrl");
                    // optInt gives 0 when expressionId is missing, so that case looks up and saves
                    // id 0.
                    int expressionId = object.optInt("expressionId");
                    if (!TextUtils.isEmpty(url)) {
                        ExpressionEntity entity = com.obvanor.hi7.hi7client.bottle.ExpressionManager.getInstance().getExpression(expressionId);
                        // The response fields are copied and saved only when the store has no
                        // entity with this id. An entity that is already stored is shown as it is,
                        // without being updated from the response.
                        if (entity == null) {
                            entity = new ExpressionEntity();
                            entity.setIsDelete(object.optInt("isDelete"));
                            entity.setExpressionCode(object.optInt("expressionCode"));
                            entity.setExpressionId(expressionId);
                            entity.setExpressionImg(object.optString("expressionImg"));
                            entity.setExpressionName(object.optString("expressionName"));
                            entity.setExpressionUrl(url);
                            entity.setFresh(object.optBoolean("isFresh"));
                            entity.setHot(object.optBoolean("isHot"));
                            entity.setIsShelf(object.optInt("isShelf"));
                            entity.setUpdateDate(object.optString("updateDate"));
                            com.obvanor.hi7.hi7client.bottle.ExpressionManager.getInstance().saveExpression(entity);
                        }
                        showExpression(entity);
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest theRequest, MSHttpException exception, @Nullable Object userData) {
                Log.e("time",exception.getMessage());
            }
        });
        request.execute();
    }

    private void showExpression(ExpressionEntity expressionEntity) {
        if (expressionDialog == null) {
            expressionDialog = new DailyBonusDialog();
        }
        expressionDialog.show();
        expressionDialog.updateExpression(expressionEntity);
    }

    public void showExpressionList(BaseDialog.OnButtonClickListener listener) {
        // The flag is set before the store is checked, so an empty store leaves the request
        // pending for updateExpression.
        pendingListShow = true;
        List<ExpressionEntity> shelfExpressions = com.obvanor.hi7.hi7client.bottle.ExpressionManager.getInstance().getShelfExpressions();
        if (expressionListDialog == null) {
            expressionListDialog = new ExpressionGridDialog();
            // The listener is applied only when the dialog is first created. Later calls with a
            // different listener do not replace it.
            expressionListDialog.setOnButtonClickListener(listener);
        }

        if (shelfExpressions != null && shelfExpressions.size() > 0) {
            pendingListShow = false;
            expressionListDialog.show();
            // The grid shows at most 10 items. For example, 14 shelf expressions show a subList
            // view of the first 10, while 7 are passed whole.
            if (shelfExpressions.size() > 10) {
                expressionListDialog.setExpressions(shelfExpressions.subList(0, 10));
            } else {
                expressionListDialog.setExpressions(shelfExpressions);
            }
        }
    }

}
