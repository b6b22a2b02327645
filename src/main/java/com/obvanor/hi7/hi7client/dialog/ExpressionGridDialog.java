/*
 * Shows a grid of expressions with confirm and close buttons, and shows or downloads an expression
 * when its cell is tapped. setExpressions fills the shared list that the inner adapter reads, and
 * it may be called before or after the view exists. Tapping a cell asks ExpressionManager to show
 * that expression. If it cannot, the expression is downloaded and then shown once the download
 * listener reports state 5. Confirm reports OK_CODE to the listener held by BaseDialog before
 * dismissing.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.bottle.DownloadManager;
import com.obvanor.hi7.hi7client.bottle.ExpressionManager;
import com.obvanor.hi7.hi7client.entity.DownloadInfo;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;
import java.util.List;

public class ExpressionGridDialog extends BaseDialog {
    /**
     * Button code passed to onButtonClick when the confirm button is tapped.
     */
    public static final int OK_CODE = 10;

    private GridView gridView;
    /**
     * Shared by setExpressions and the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter reads the current items.
     */
    private List<ExpressionEntity> expressions = new ArrayList<>();

    public ExpressionGridDialog() {
        super(R.layout.dialog_login_bonus, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(new ExpressionAdapter());
        //  确定
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, confirm just dismisses.
                if (mListener != null) {
                    mListener.onButtonClick(ExpressionGridDialog.this, OK_CODE);
                }
                dismiss();
            }
        });
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter draws from, so the tapped cell
                // and the entity match.
                final ExpressionEntity expression = expressions.get(position);
                // A download starts only when showExpression returns false.
                if (!ExpressionManager.getInstance().showExpression(expression.getExpressionId())) {
                    ExpressionManager.getInstance().downloadExpression(expression.getExpressionId(), new DownloadManager.DownloadListener() {
                        @Override
                        public void onStateChanged(DownloadInfo downloadInfo) {
                            // Other download states are ignored, and onProgress does nothing.
                            if (downloadInfo.getDownloadState() == 5) {
                                //  下载状态为 5 时再显示该表情
                                ExpressionManager.getInstance().showExpression(expression.getExpressionId());
                            }
                        }

                        @Override
                        public void onProgress(DownloadInfo downLoadInfo) {

                        }
                    });
                }
            }
        });
    }

    public void setExpressions(List<ExpressionEntity> list) {
        // A null list is ignored and leaves the current items in place, while an empty list clears
        // the grid.
        if (list != null) {
            expressions.clear();
            expressions.addAll(list);
            // Before onCreateView there is no grid yet; the adapter set in initViews picks up the
            // filled list when it is created.
            if (gridView != null && gridView.getAdapter() != null) {
                ((ExpressionAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    private class ExpressionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The field is created at declaration and is not reassigned in this class, so an empty
            // list gives a count of zero.
            return expressions == null ? 0 : expressions.size();
        }

        @Override
        public Object getItem(int position) {
            // Clicks read items straight from expressions, so nothing here relies on getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new 50dp square cell on each call, with a circular image filling it, loaded
            // by Glide from the resolved expression image URL.
            ExpressionEntity expression = expressions.get(position);
            FrameLayout layout = new FrameLayout(getContext());
            layout.setLayoutParams(new AbsListView.LayoutParams(Dimension.dip2px(50), Dimension.dip2px(50)));
            layout.setBackgroundResource(R.drawable.shape_bg_yellow_tip);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            CircleImageView imageView = new CircleImageView(getContext());
            imageView.setLayoutParams(params);
            layout.addView(imageView);
            Glide.with(getContext()).load(BusinessRequest.resolveImageUrl(expression.getExpressionImg())).into(imageView);
            return layout;
        }
    }
}
