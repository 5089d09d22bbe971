/*
 * A text-formatting panel for spreadsheet cells. It inflates its layout and wires bold, italic,
 * underline and strike buttons, horizontal and vertical alignment buttons, a background button,
 * nine font-size labels and a nested color view to a single click handler. Clicks are forwarded to
 * an OnXlsxListener. setStyles repaints the highlighted icons and labels from a StylesData. The
 * constructor must call initView, initData and setListener in that order, because each step uses
 * fields set by the one before.
 */
package com.telririx.xlsxlib.web.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.longtu.base.util.StringUtils;
import com.telririx.xlsxlib.R;
import com.telririx.xlsxlib.web.callback.OnXlsxListener;
import com.telririx.xlsxlib.web.data.StylesData;

import java.util.ArrayList;
import java.util.List;

public class XlsxTextFormatView extends LinearLayout implements View.OnClickListener {

    /**
     * The inflated layout root. It is inflated without a parent, so its layout params are assigned
     * by hand before it is added to this LinearLayout.
     */
    private View view;
    private LinearLayout.LayoutParams layoutParams;
    private OnXlsxListener onXlsxListener;
    /**
     * The last non-null style passed in; it stays unchanged when setStyles receives null.
     */
    private StylesData stylesData;
    private ImageButton ibtnBold, ibtnItalic, ibtnUnderline, ibtnStrike, ibtnLeft, ibtnCenter, ibtnRight, ibtnBackground, ibtnTop, ibtnBottom, ibtnMidden;
    /**
     * Font-size labels; initData tags each one with its point size as an Integer.
     */
    private TextView tv6, tv8, tv10, tv12, tv14, tv16, tv18, tv20, tv22;
    /**
     * Holds the size labels in ascending order from 6 to 22; both setStyle and setListener iterate
     * over it.
     */
    private List<TextView> listTextViews;
    private XlsxColorView xlsxColor;

    /**
     * The listener is also forwarded to the color view, with the argument 1, but only when that
     * view was found in the layout.
     */
    public void setOnXlsxListener(OnXlsxListener onXlsxListener) {
        this.onXlsxListener = onXlsxListener;
        if (xlsxColor != null) {
            xlsxColor.setOnXlsxListener(onXlsxListener, 1);
        }
    }

    public XlsxTextFormatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null root ignores the layout's own root layout attributes, so
        // MATCH_PARENT params are set on the next lines.
        view = LayoutInflater.from(context).inflate(R.layout.xlsx_text_format, null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        // initData tags views that initView looked up, and setListener iterates the list that
        // initData builds, so this order matters.
        initView();
        initData();
        setListener();
        this.addView(view);
    }

    public void setStyles(StylesData stylesData) {
        if (stylesData != null) {
            this.stylesData = stylesData;
            setStyle();
        }
    }

    /**
     * Each group is first reset to its plain icon and then highlighted, so repeated calls never
     * leave a stale highlight. For justify type, 0 selects center, 2 selects right, and any other
     * value, including 1, selects left.
     */
    private void setStyle() {
        ibtnBold.setImageResource(R.mipmap.icon_tool_bold);
        if (stylesData.isBold()) {
            ibtnBold.setImageResource(R.mipmap.icon_tool_bold_blue);
        }
        ibtnItalic.setImageResource(R.mipmap.icon_tool_italic);
        if (stylesData.isItalic()) {
            ibtnItalic.setImageResource(R.mipmap.icon_tool_italic_blue);
        }
        ibtnUnderline.setImageResource(R.mipmap.icon_tool_underline);
        ibtnStrike.setImageResource(R.mipmap.icon_tool_strike);
        if (stylesData.isStrikeThrough()) {
            ibtnStrike.setImageResource(R.mipmap.icon_tool_strike_blue);
        }
        if (stylesData.isUnderline()) {
            ibtnUnderline.setImageResource(R.mipmap.icon_tool_underline_blue);
        }
        ibtnCenter.setImageResource(R.mipmap.icon_align_center);
        ibtnLeft.setImageResource(R.mipmap.icon_align_left);
        ibtnRight.setImageResource(R.mipmap.icon_align_right);
        if (stylesData.getJustifyType() == 0) {
            ibtnCenter.setImageResource(R.mipmap.icon_align_center_blue);
        } else if (stylesData.getJustifyType() == 2) {
            ibtnRight.setImageResource(R.mipmap.icon_align_right_blue);
        } else {
            ibtnLeft.setImageResource(R.mipmap.icon_align_left_blue);
        }

        ibtnTop.setImageResource(R.mipmap.icon_align_top);
        ibtnMidden.setImageResource(R.mipmap.icon_align_midden);
        ibtnBottom.setImageResource(R.mipmap.icon_align_bottom);
        // For vertical type, 0 is middle, 1 is top and 2 is bottom. Any other value leaves all
        // three vertical icons plain.
        if (stylesData.getVerticalType() == 0) {
            ibtnMidden.setImageResource(R.mipmap.icon_align_midden_blue);
        } else if (stylesData.getVerticalType() == 1) {
            ibtnTop.setImageResource(R.mipmap.icon_align_top_blue);
        } else if (stylesData.getVerticalType() == 2) {
            ibtnBottom.setImageResource(R.mipmap.icon_align_bottom_blue);
        }
        // Every label is reset to the default color. A label is highlighted only when its tag
        // equals the font size; a size of 0 means unset and highlights the 10 label. For example,
        // a size of 14 highlights only tv14, while a size of 15 highlights none.
        int size = listTextViews.size();
        for (int i = 0; i < size; i++) {
            if (listTextViews.get(i) == null) {
                continue;
            }
            // 设置默认样式
            listTextViews.get(i).setTextColor(ContextCompat.getColor(getContext(), R.color.color_404040));

            // The tag is the Integer set in initData, turned into a string here and parsed back
            // for the comparison.
            String tag = listTextViews.get(i).getTag().toString();
            if (stylesData.getFontSize() != 0) {
                if (stylesData.getFontSize() == Integer.valueOf(tag)) {
                    // 设置选中字号样式
                    listTextViews.get(i).setTextColor(ContextCompat.getColor(getContext(), R.color.color_control_activated));
                }
            } else {
                // 默认字号
                if (Integer.valueOf(tag) == 10) {
                    // 设置默认字号样式
                    listTextViews.get(i).setTextColor(ContextCompat.getColor(getContext(), R.color.color_control_activated));
                }
            }
        }

        // A null or empty font color falls back to a fixed hex color string.
        if (xlsxColor != null) {
            // 设置字体颜色
            if (!StringUtils.isEmpty(stylesData.getFontColor())) {
                xlsxColor.setTextColor(stylesData.getFontColor());
            } else {
                xlsxColor.setTextColor("#41464B");
            }
        }

    }

    /**
     * All controls share one handler, and onClick tells them apart by view id.
     */
    private void setListener() {
        int size = listTextViews.size();
        for (int i = 0; i < size; i++) {
            listTextViews.get(i).setOnClickListener(this);
        }
        ibtnBold.setOnClickListener(this);
        ibtnItalic.setOnClickListener(this);
        ibtnUnderline.setOnClickListener(this);
        ibtnStrike.setOnClickListener(this);
        ibtnLeft.setOnClickListener(this);
        ibtnCenter.setOnClickListener(this);
        ibtnRight.setOnClickListener(this);
        ibtnTop.setOnClickListener(this);
        ibtnMidden.setOnClickListener(this);
        ibtnBottom.setOnClickListener(this);
        ibtnBackground.setOnClickListener(this);
    }

    /**
     * The tags double as the font-size values: setStyle compares against them and onClick parses
     * them into the size passed to the listener.
     */
    private void initData() {
        listTextViews = new ArrayList<>();
        tv6.setTag(6);
        listTextViews.add(tv6);
        tv8.setTag(8);
        listTextViews.add(tv8);
        tv10.setTag(10);
        listTextViews.add(tv10);
        tv12.setTag(12);
        listTextViews.add(tv12);
        tv14.setTag(14);
        listTextViews.add(tv14);
        tv16.setTag(16);
        listTextViews.add(tv16);
        tv18.setTag(18);
        listTextViews.add(tv18);
        tv20.setTag(20);
        listTextViews.add(tv20);
        tv22.setTag(22);
        listTextViews.add(tv22);
    }

    /**
     * Every lookup runs against the inflated root, not against this container, because the root
     * has not been added yet.
     */
    private void initView() {
        ibtnBold = view.findViewById(R.id.ibtnBold);
        ibtnItalic = view.findViewById(R.id.ibtnItalic);
        ibtnUnderline = view.findViewById(R.id.ibtnUnderline);
        ibtnStrike = view.findViewById(R.id.ibtnStrike);
        ibtnBackground = view.findViewById(R.id.ibtnBackground);
        ibtnLeft = view.findViewById(R.id.ibtnLeft);
        ibtnCenter = view.findViewById(R.id.ibtnCenter);
        ibtnRight = view.findViewById(R.id.ibtnRight);
        ibtnTop = view.findViewById(R.id.ibtnTop);
        ibtnMidden = view.findViewById(R.id.ibtnMidden);
        ibtnBottom = view.findViewById(R.id.ibtnBottom);
        tv6 = view.findViewById(R.id.tv6);
        tv8 = view.findViewById(R.id.tv8);
        tv10 = view.findViewById(R.id.tv10);
        tv12 = view.findViewById(R.id.tv12);
        tv14 = view.findViewById(R.id.tv14);
        tv16 = view.findViewById(R.id.tv16);
        tv18 = view.findViewById(R.id.tv18);
        tv20 = view.findViewById(R.id.tv20);
        tv22 = view.findViewById(R.id.tv22);
        xlsxColor = view.findViewById(R.id.xlsxColor);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is set are silently dropped.
        if (onXlsxListener == null) {
            return;
        }
        if (view.getId() == R.id.ibtnBold) {
            // 加粗
            onXlsxListener.setBold();
        } else if (view.getId() == R.id.ibtnItalic) {
            // 倾斜
            onXlsxListener.setItalic();
        } else if (view.getId() == R.id.ibtnUnderline) {
            // 下划线
            onXlsxListener.setUnderline();
        } else if (view.getId() == R.id.ibtnStrike) {
            // 删除线
            onXlsxListener.setStrikeThrough();
        } else if (view.getId() == R.id.ibtnLeft) {
            // 左对齐
            onXlsxListener.setJustifyLeft();
        } else if (view.getId() == R.id.ibtnCenter) {
            // 居中
            onXlsxListener.setJustifyCenter();
        } else if (view.getId() == R.id.ibtnRight) {
            // 右对齐
            onXlsxListener.setJustifyRight();
        } else if (view.getId() == R.id.ibtnTop) {
            // 垂直top
            onXlsxListener.setVerticalTop();
        } else if (view.getId() == R.id.ibtnMidden) {
            // 垂直中间
            onXlsxListener.setVerticalCenter();
        } else if (view.getId() == R.id.ibtnBottom) {
            // 垂直bottom
            onXlsxListener.setVerticalBottom();
        } else if (view.getId() == R.id.ibtnBackground) {
            // 背景色
            onXlsxListener.setBackgroundColor();
        } else if (view instanceof TextView) {
            try {
                String tag = view.getTag().toString();
                if (!StringUtils.isEmpty(tag)) {
                    int fontSize = Integer.valueOf(tag);
                    if (fontSize > 0) {
                        onXlsxListener.setFontSize(fontSize);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

}
