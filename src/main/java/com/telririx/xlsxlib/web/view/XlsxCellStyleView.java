/*
 * Border menu for the sheet editor, with line-style buttons, border-placement buttons and an
 * embedded colour picker. Clicks become OnXlsxListener calls: style codes 1, 13 or 4 for thin,
 * thick or dotted, and border type strings such as border-all. setBorderData does the reverse: it
 * highlights the line-style label whose code matches the current border and passes the border's
 * colour to the picker. Setting the listener also hands it to the picker, tagged with 2.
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
import com.telririx.xlsxlib.web.data.BorderData;

/**
 * 单元格样式视图
 */
public class XlsxCellStyleView extends LinearLayout implements View.OnClickListener{
    private LayoutParams layoutParams;
    private View view;

    private TextView tvThinLine;
    private TextView tvThickLine;
    private TextView tvDottedLine;

    private XlsxColorView xlsxColor;
    private ImageButton ibtnBorderAll;
    private ImageButton ibtnBorderOutline;
    private ImageButton ibtnBorderInside;
    private ImageButton ibtnBorderNone;
    private ImageButton ibtnBorderLeft;
    private ImageButton ibtnBorderRight;
    private ImageButton ibtnBorderTop;
    private ImageButton ibtnBorderBottom;
    private OnXlsxListener onXlsxListener;

    /**
     * The picker gets the same listener tagged with 2; this step is skipped if the layout had no
     * picker.
     */
    public void setOnXlsxListener(OnXlsxListener onXlsxListener) {
        this.onXlsxListener = onXlsxListener;
        if (xlsxColor!=null){
            xlsxColor.setOnXlsxListener(onXlsxListener,2);
        }
    }

    /**
     * All three labels are reset to the normal colour first so at most one stays highlighted; a
     * code other than 1, 4 or 13 highlights none. For example, style 4 highlights only the dotted
     * label.
     */
    public void setBorderData(BorderData borderData) {
        if (borderData!=null){
            try{
                tvThinLine.setTextColor(ContextCompat.getColor(getContext(),R.color.color_404040));
                tvDottedLine.setTextColor(ContextCompat.getColor(getContext(),R.color.color_404040));
                tvThickLine.setTextColor(ContextCompat.getColor(getContext(),R.color.color_404040));
                if (borderData.getBorderStyle()==1){
                    tvThinLine.setTextColor(ContextCompat.getColor(getContext(),R.color.color_control_activated));
                }else if (borderData.getBorderStyle()==4){
                    tvDottedLine.setTextColor(ContextCompat.getColor(getContext(),R.color.color_control_activated));
                }else if (borderData.getBorderStyle()==13){
                    tvThickLine.setTextColor(ContextCompat.getColor(getContext(),R.color.color_control_activated));
                }
                // An empty colour leaves the picker's current colour unchanged.
                if (!StringUtils.isEmpty(borderData.getBorderColor())&&xlsxColor!=null){
                    xlsxColor.setTextColor(borderData.getBorderColor());
                }
            }catch (Exception e){

            }
        }
    }

    public XlsxCellStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, then sized to MATCH_PARENT and added as the only child once
        // views and click handlers are wired.
        view = LayoutInflater.from(context).inflate(R.layout.xlsx_cell_style, null);
        layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        initViews();
        setListener();
        addView(view);
    }

    private void setListener() {
        ibtnBorderAll.setOnClickListener(this);
        ibtnBorderOutline.setOnClickListener(this);
        ibtnBorderInside.setOnClickListener(this);
        ibtnBorderNone.setOnClickListener(this);
        ibtnBorderLeft.setOnClickListener(this);
        ibtnBorderRight.setOnClickListener(this);
        ibtnBorderTop.setOnClickListener(this);
        ibtnBorderBottom.setOnClickListener(this);
        tvThinLine.setOnClickListener(this);
        tvThickLine.setOnClickListener(this);
        tvDottedLine.setOnClickListener(this);
    }

    private void initViews() {
        xlsxColor = view.findViewById(R.id.xlsxColor);
        ibtnBorderAll = view.findViewById(R.id.ibtnBorderAll);
        ibtnBorderOutline = view.findViewById(R.id.ibtnBorderOutline);
        ibtnBorderInside = view.findViewById(R.id.ibtnBorderInside);
        ibtnBorderNone = view.findViewById(R.id.ibtnBorderNone);
        ibtnBorderLeft = view.findViewById(R.id.ibtnBorderLeft);
        ibtnBorderRight = view.findViewById(R.id.ibtnBorderRight);
        ibtnBorderTop = view.findViewById(R.id.ibtnBorderTop);
        ibtnBorderBottom = view.findViewById(R.id.ibtnBorderBottom);
        tvThinLine = view.findViewById(R.id.tvThinLine);
        tvThickLine = view.findViewById(R.id.tvThickLine);
        tvDottedLine = view.findViewById(R.id.tvDottedLine);
    }

    /**
     * The style codes sent here must stay equal to the ones setBorderData checks, or the highlight
     * will not follow the user's choice.
     */
    @Override public void onClick(View view) {
        if (null==onXlsxListener){
            return;
        }
        if (view.getId() == R.id.tvThinLine) {//设置边框样式（细实线）
            onXlsxListener.setBorderStyle(1);
        } else if (view.getId() == R.id.tvThickLine) {//设置边框样式（粗实线）
            onXlsxListener.setBorderStyle(13);
        } else if (view.getId() == R.id.tvDottedLine) {//设置边框样式（虚线）
            onXlsxListener.setBorderStyle(4);
        } else if (view.getId() == R.id.ibtnBorderAll) {//边框（全部）
            // Border type strings go to the listener as literals; the listener receives exactly
            // these names.
            onXlsxListener.setBorderType("border-all");
        } else if (view.getId() == R.id.ibtnBorderOutline) {//边框（外侧）
            onXlsxListener.setBorderType("border-outside");
        } else if (view.getId() == R.id.ibtnBorderInside) {//边框（内侧）
            onXlsxListener.setBorderType("border-inside");
        } else if (view.getId() == R.id.ibtnBorderNone) {//边框（无）
            onXlsxListener.setBorderType("border-none");
        } else if (view.getId() == R.id.ibtnBorderLeft) {//边框（左）
            onXlsxListener.setBorderType("border-left");
        } else if (view.getId() == R.id.ibtnBorderRight) {//边框（右）
            onXlsxListener.setBorderType("border-right");
        } else if (view.getId() == R.id.ibtnBorderTop) {//边框（上）
            onXlsxListener.setBorderType("border-top");
        } else if (view.getId() == R.id.ibtnBorderBottom) {//边框（下）
            onXlsxListener.setBorderType("border-bottom");
        }
    }
}
