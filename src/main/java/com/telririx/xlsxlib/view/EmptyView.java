/*
 * Placeholder for empty lists: a vertical, centered icon and grey caption built in code and filled
 * through setEmptyIcon and setEmptyTxt.
 */
package com.telririx.xlsxlib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表无数据时显示的视图：图标在上，文字在下
 */
public class EmptyView extends LinearLayout {

    private ImageView ivEmpty;
    private TextView tvEmpty;

    public EmptyView(Context context) {
        // Creation from code passes null attrs, so both constructors build the same children.
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ivEmpty = new ImageView(context);
        addView(ivEmpty, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvEmpty = new TextView(context);
        tvEmpty.setTextColor(Color.parseColor("#999999"));
        // The one-argument setTextSize uses sp, so this is 15sp.
        tvEmpty.setTextSize(15);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Converts 12dp to pixels; at density 3.0 the gap is 36px.
        params.topMargin = (int) (12 * getResources().getDisplayMetrics().density);
        addView(tvEmpty, params);
    }

    public void setEmptyIcon(int resId) {
        ivEmpty.setImageResource(resId);
    }

    public void setEmptyTxt(String text) {
        tvEmpty.setText(text);
    }
}
