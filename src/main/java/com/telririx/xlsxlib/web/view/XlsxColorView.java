/*
 * Row of color swatches built in code from a fixed hex list, each swatch holding its hex string as
 * its tag. Tapping a swatch marks it with a check and reports the color to the listener as a font
 * color (mode 1) or a border color (mode 2). setTextColor marks whichever swatch matches a color
 * that comes from elsewhere.
 */
package com.telririx.xlsxlib.web.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.telririx.xlsxlib.R;
import com.telririx.xlsxlib.utils.ColorUtils;
import com.telririx.xlsxlib.web.callback.OnXlsxListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择视图：一排色块，点击后设置字体颜色（mode 1）或边框颜色（mode 2）
 */
public class XlsxColorView extends LinearLayout implements View.OnClickListener {
    //可选颜色，第一个为默认的字体和边框颜色
    private static final String[] COLORS = {"#41464B", "#000000", "#FFFFFF", "#E53935", "#FB8C00", "#FDD835",
            "#43A047", "#00ACC1", "#1E88E5", "#8E24AA", "#9E9E9E"};
    private View view;
    private LinearLayout llColors;
    private List<TextView> listColors;
    private OnXlsxListener onXlsxListener;
    /**
     * Stays 0 until setOnXlsxListener runs; with 0 or any value other than 1 or 2, a tap only
     * moves the check.
     */
    private int mode;

    public XlsxColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.xlsx_color_view, this, true);
        llColors = view.findViewById(R.id.llColors);
        listColors = new ArrayList<>();
        // 32dp swatches with 6dp margins; at density 2.0 that gives 64px squares with 12px margins
        // on each side.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        int margin = (int) (6 * getResources().getDisplayMetrics().density);
        for (String color : COLORS) {
            TextView tvColor = new TextView(context);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(color));
            // A 1px grey outline keeps the white swatch visible on a light background.
            drawable.setStroke(1, Color.parseColor("#CCCCCC"));
            tvColor.setBackground(drawable);
            tvColor.setGravity(Gravity.CENTER);
            //白色色块上的对勾用深色
            tvColor.setTextColor(color.equals("#FFFFFF") ? Color.BLACK : Color.WHITE);
            tvColor.setTag(color);
            tvColor.setOnClickListener(this);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            llColors.addView(tvColor, params);
            listColors.add(tvColor);
        }
    }

    /**
     * @param mode 1:字体颜色 2:边框颜色
     */
    public void setOnXlsxListener(OnXlsxListener onXlsxListener, int mode) {
        this.onXlsxListener = onXlsxListener;
        this.mode = mode;
    }

    /**
     * 标记当前颜色，rgb(...) 先转为十六进制
     */
    public void setTextColor(String color) {
        // An empty color leaves the current checks unchanged.
        if (StringUtils.isEmpty(color)) {
            return;
        }
        // Colors in rgb(...) form are converted first, because tags hold only hex strings.
        if (color.indexOf("rgb") > -1) {
            color = ColorUtils.getTextColor(color);
        }
        for (TextView tvColor : listColors) {
            // The match ignores case and surrounding spaces, so "#e53935 " marks the #E53935
            // swatch; a color outside the list clears every check.
            tvColor.setText(tvColor.getTag().toString().equalsIgnoreCase(color.trim()) ? "✓" : "");
        }
    }

    @Override
    public void onClick(View v) {
        String color = v.getTag().toString();
        setTextColor(color);
        if (onXlsxListener == null) {
            return;
        }
        if (mode == 1) {
            onXlsxListener.setFontColor(color);
        } else if (mode == 2) {
            onXlsxListener.setBorderColor(color);
        }
    }
}
