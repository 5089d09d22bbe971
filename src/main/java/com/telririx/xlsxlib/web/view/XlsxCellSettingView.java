/*
 * Row, column and merge menu for the sheet editor. The constructor inflates a layout, looks up its
 * buttons and registers this view as their click handler. setStyles stores the current selection's
 * StylesData and redraws the delete labels, the group visibility and the merge button from it.
 * Clicks become OnXlsxListener calls. The merge button picks merge or unmerge from the stored
 * StylesData, so setStyles must have run with data before that button is pressed.
 */
package com.telririx.xlsxlib.web.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telririx.xlsxlib.R;
import com.telririx.xlsxlib.web.callback.OnXlsxListener;
import com.telririx.xlsxlib.web.data.StylesData;

/**
 * 行列设置视图
 */
public class XlsxCellSettingView extends LinearLayout implements View.OnClickListener{
    private LayoutParams layoutParams;
    private View view;
    private OnXlsxListener onXlsxListener;
    private StylesData stylesData;
    private LinearLayout llCol;
    private LinearLayout llRow;
    private LinearLayout llMerge;
    private TextView tvMergeCellAndCancel;
    private TextView tvAddRowAbove;
    private TextView tvAddRowBelow;
    private TextView tvDelRow;
    private TextView tvAddColLeft;
    private TextView tvAddColRight;
    private TextView tvDelCol;

    public void setOnXlsxListener(OnXlsxListener onXlsxListener) {
        this.onXlsxListener = onXlsxListener;
    }

    public XlsxCellSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so the explicit MATCH_PARENT params make it fill this view;
        // it is added as the only child after its views and listeners are wired.
        view = LayoutInflater.from(context).inflate(R.layout.xlsx_cell_setting, null);
        layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        initViews();
        setListener();
        addView(view);
    }


    /**
     * A null argument is ignored, leaving the previous selection and UI in place.
     */
    public void setStyles(StylesData stylesData) {
        if (stylesData!=null){
            this.stylesData = stylesData;
            setUIStyles();
        }
    }
    /**
     * Any exception is swallowed, so a failure part way through leaves the UI partly updated.
     */
    private void setUIStyles() {
        if (stylesData!=null){
            try{
                tvDelRow.setText("删除"+stylesData.getRowNum()+"行");
                tvDelCol.setText("删除"+stylesData.getColumnNum()+"列");
                // All three groups are reset to visible first, because earlier calls may have
                // hidden them.
                llCol.setVisibility(VISIBLE);
                llRow.setVisibility(VISIBLE);
                llMerge.setVisibility(VISIBLE);
                // When the selected column count equals the sheet's column count, the column group
                // is hidden. The row check below works the same way: for example, 5 of 5 rows
                // selected hides llRow.
                if (stylesData.getColumnNum()==stylesData.getAllColumnNum()){
                    llCol.setVisibility(GONE);
                }
                if (stylesData.getRowNum()==stylesData.getAllRowNum()){
                    llRow.setVisibility(GONE);
                }
                // The defaults describe the disabled state: a 1×1 selection keeps the grey
                // no-merge icon, grey text and plain merge label.
                int merge_res= R.mipmap.icon_merge_cell_no;
                int color=R.color.colorAAA;
                int merge_text=R.string.merge_cell;
                //单个单元格不支持合并
                if (stylesData.getRowNum()<=1&&stylesData.getColumnNum()<=1){
                    tvMergeCellAndCancel.setEnabled(false);
                }else{
                    tvMergeCellAndCancel.setEnabled(true);
                    color=R.color.color_404040;
                    // With more than one cell selected, the merge flag picks the label. For
                    // example, 2 rows by 1 column, not merged, shows the merge icon with dark
                    // text; if merged, it shows the cancel-merge icon and text.
                    if (stylesData.isMerge()){
                        merge_res=R.mipmap.icon_cancel_merge;
                        merge_text=R.string.merge_cell_cancel;
                    }else{
                        merge_res=R.mipmap.icon_merge_cell;
                    }
                }
                // Bounds are set explicitly because setCompoundDrawables, unlike its
                // WithIntrinsicBounds variant, draws nothing without them.
                Drawable drawable = getResources().getDrawable(merge_res);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvMergeCellAndCancel.setCompoundDrawables(drawable, null, null, null);
                tvMergeCellAndCancel.setTextColor(ContextCompat.getColor(getContext(),color));
                tvMergeCellAndCancel.setText(getResources().getString(merge_text));
                // This runs after the VISIBLE reset above, so it overrides it and hides merging
                // for a full-row or full-column selection.
                if (stylesData.getRowNum()==stylesData.getAllRowNum()||stylesData.getColumnNum()==stylesData.getAllColumnNum()){
                    //选中整行或整列时隐藏合并菜单
                    llMerge.setVisibility(GONE);
                }
            }catch (Exception e){

            }
        }
    }

    private void setListener() {
        tvMergeCellAndCancel.setOnClickListener(this);
        tvAddRowAbove.setOnClickListener(this);
        tvAddRowBelow.setOnClickListener(this);
        tvDelRow.setOnClickListener(this);
        tvAddColLeft.setOnClickListener(this);
        tvAddColRight.setOnClickListener(this);
        tvDelCol.setOnClickListener(this);
    }

    private void initViews() {
        llCol = view.findViewById(R.id.llCol);
        llRow = view.findViewById(R.id.llRow);
        llMerge = view.findViewById(R.id.llMerge);
        tvMergeCellAndCancel = view.findViewById(R.id.tvMergeCellAndCancel);
        tvAddRowAbove = view.findViewById(R.id.tvAddRowAbove);
        tvAddRowBelow = view.findViewById(R.id.tvAddRowBelow);
        tvDelRow = view.findViewById(R.id.tvDelRow);
        tvAddColLeft = view.findViewById(R.id.tvAddColLeft);
        tvAddColRight = view.findViewById(R.id.tvAddColRight);
        tvDelCol = view.findViewById(R.id.tvDelCol);
    }


    @Override public void onClick(View view) {
        if (null==onXlsxListener){
            return;
        }
        // Reads stylesData without a null check, relying on setStyles having stored data earlier.
        if (view.getId() == R.id.tvMergeCellAndCancel) {//合并单元格|取消合并单元格
            if (stylesData.isMerge()){
                onXlsxListener.cancelRangeMerge();
            }else{
                onXlsxListener.setRangeMerge();
            }
        } else if (view.getId() == R.id.tvAddRowAbove) {//上方插入行
            // Index 0 inserts above (or to the left for columns) and 1 below (or right), matching
            // the listener's convention.
            onXlsxListener.insertRow(0);
        } else if (view.getId() == R.id.tvAddRowBelow) {//下方插入行
            onXlsxListener.insertRow(1);
        } else if (view.getId() == R.id.tvDelRow) {//删除行
            onXlsxListener.deleteRow();
        } else if (view.getId() == R.id.tvAddColLeft) {//左添加列
            onXlsxListener.insertColumn(0);
        } else if (view.getId() == R.id.tvAddColRight) {//右添加列
            onXlsxListener.insertColumn(1);
        } else if (view.getId() == R.id.tvDelCol) {//删除列
            onXlsxListener.deleteColumn();
        }
    }


}
