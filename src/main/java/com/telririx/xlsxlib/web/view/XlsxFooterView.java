/*
 * Builds the spreadsheet editor's bottom bar from the xlsx_footer_view layout: a cell name label,
 * a value input, enter, next and clear buttons, a keyboard toggle, and three tabs that each show
 * one of three menu panels inside a frame. The host hands in one OnXlsxListener, which is passed
 * on to the three menu views. It pushes state in through setCellTag, setValue, setStyles and
 * setBorderData. User actions go back out through that listener: button clicks call setEnter,
 * setNextCell or clearCell, and every text edit calls setCellValue. The one exception is while
 * setValue is writing, which the isSetValue flag shared with afterTextChanged prevents.
 */
package com.telririx.xlsxlib.web.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telririx.xlsxlib.R;
import com.telririx.xlsxlib.web.callback.OnXlsxListener;
import com.telririx.xlsxlib.web.data.BorderData;
import com.telririx.xlsxlib.web.data.StylesData;

/**
 * 编辑器底部：单元格名称和内容输入、回车/下一个/清除、键盘按钮，
 * 以及文字/单元格/行列三个菜单（显示在软键盘的位置，高度为软键盘高度）
 */
public class XlsxFooterView extends LinearLayout implements View.OnClickListener, TextWatcher {
    private View view;
    private TextView tvCellTag, tvEnter, tvNext, tvClear, tvKeyBoard;
    private EditText etValue;
    private FrameLayout flMenu;
    /**
     * Parallel to menus: index 0 is the text tab, 1 the cell tab and 2 the setting tab, and
     * setTabLine and showMenu rely on the two arrays lining up.
     */
    private TextView[] tabs;
    private View[] menus;
    private XlsxTextFormatView xlsxTextFormat;
    private XlsxCellStyleView xlsxCellStyle;
    private XlsxCellSettingView xlsxCellSetting;
    private OnXlsxListener onXlsxListener;
    //页面传来的单元格内容写入输入框时不回传
    private boolean isSetValue = false;

    public XlsxFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before inflating, so the inflated children stack top to bottom.
        setOrientation(VERTICAL);
        // With attachToRoot true, inflate returns the parent it was given, so view is this layout
        // itself and the lookups below search its new children.
        view = LayoutInflater.from(context).inflate(R.layout.xlsx_footer_view, this, true);
        initViews();
        setListener();
        // Runs last because it needs the views found above; the bar starts with the menu frame
        // hidden and no tab highlighted.
        initSet();
    }

    private void initViews() {
        tvCellTag = view.findViewById(R.id.tvCellTag);
        etValue = view.findViewById(R.id.etValue);
        tvEnter = view.findViewById(R.id.tvEnter);
        tvNext = view.findViewById(R.id.tvNext);
        tvClear = view.findViewById(R.id.tvClear);
        tvKeyBoard = view.findViewById(R.id.tvKeyBoard);
        flMenu = view.findViewById(R.id.flMenu);
        xlsxTextFormat = view.findViewById(R.id.xlsxTextFormat);
        xlsxCellStyle = view.findViewById(R.id.xlsxCellStyle);
        xlsxCellSetting = view.findViewById(R.id.xlsxCellSetting);
        // The order here must match menus and the indices 0, 1 and 2 that onClick passes to
        // showMenu.
        tabs = new TextView[]{view.findViewById(R.id.tvTabText), view.findViewById(R.id.tvTabCell), view.findViewById(R.id.tvTabSetting)};
        menus = new View[]{view.findViewById(R.id.svTextFormat), view.findViewById(R.id.svCellStyle), view.findViewById(R.id.svCellSetting)};
    }

    private void setListener() {
        tvEnter.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvKeyBoard.setOnClickListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        etValue.addTextChangedListener(this);
    }

    public void setOnXlsxListener(OnXlsxListener onXlsxListener) {
        this.onXlsxListener = onXlsxListener;
        // Each menu reports to the same listener directly, so calling this again replaces it in
        // all four places.
        xlsxTextFormat.setOnXlsxListener(onXlsxListener);
        xlsxCellStyle.setOnXlsxListener(onXlsxListener);
        xlsxCellSetting.setOnXlsxListener(onXlsxListener);
    }

    public void setCellTag(String cellTag) {
        tvCellTag.setText(cellTag);
    }

    public void setValue(String value) {
        // setText calls the TextWatcher synchronously, so the flag must be true around it or
        // afterTextChanged would send the host's own value back.
        isSetValue = true;
        etValue.setText(value);
        // Puts the cursor after the last character; for "abc" the selection becomes 3.
        etValue.setSelection(etValue.getText().length());
        isSetValue = false;
    }

    /**
     * 有选中的单元格时才可输入
     */
    public void setSelecteCell(boolean state) {
        etValue.setEnabled(state);
    }

    public void setStyles(StylesData stylesData) {
        xlsxTextFormat.setStyles(stylesData);
        xlsxCellSetting.setStyles(stylesData);
    }

    public void setBorderData(BorderData borderData) {
        xlsxCellStyle.setBorderData(borderData);
    }

    /**
     * 菜单高度，与软键盘同高
     */
    public void setMenuHeight(int height) {
        // A height of 0 or less is ignored and the frame keeps its previous height, so an
        // unmeasured keyboard height does not collapse the menu.
        if (height > 0) {
            ViewGroup.LayoutParams layoutParams = flMenu.getLayoutParams();
            layoutParams.height = height;
            flMenu.setLayoutParams(layoutParams);
        }
    }

    /**
     * 标记第 index 个标签，-1 不标记
     */
    public void setTabLine(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // Only the tab whose position equals index is coloured; -1, or any value outside 0 to
            // 2, leaves all three grey.
            tabs[i].setTextColor(ContextCompat.getColor(getContext(), i == index ? R.color.color_control_activated : R.color.color_404040));
        }
    }

    /**
     * 复位：收起菜单，不标记标签
     */
    public void initSet() {
        flMenu.setVisibility(GONE);
        for (View menu : menus) {
            menu.setVisibility(GONE);
        }
        setTabLine(-1);
    }

    /**
     * 显示第 index 个菜单；菜单原来收起时先收起软键盘（并固定表格高度）
     */
    private void showMenu(int index) {
        // Read before the frame is made visible below; afterwards this would always be true.
        boolean isShow = flMenu.getVisibility() == VISIBLE;
        for (int i = 0; i < menus.length; i++) {
            menus[i].setVisibility(i == index ? VISIBLE : GONE);
        }
        flMenu.setVisibility(VISIBLE);
        setTabLine(index);
        // Only the first opening from a hidden state calls setKeyBoard(1); switching tabs while
        // the frame shows does not call it again.
        if (!isShow && onXlsxListener != null) {
            onXlsxListener.setKeyBoard(1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvTabText) {
            showMenu(0);
        } else if (v.getId() == R.id.tvTabCell) {
            showMenu(1);
        } else if (v.getId() == R.id.tvTabSetting) {
            showMenu(2);
        } else if (v.getId() == R.id.tvKeyBoard) {
            //菜单显示时切回软键盘，否则收起软键盘显示文字菜单
            if (flMenu.getVisibility() == VISIBLE) {
                // Hides the frame and every panel and clears the tab colours before asking the
                // host for the keyboard with setKeyBoard(0).
                initSet();
                if (onXlsxListener != null) {
                    onXlsxListener.setKeyBoard(0);
                }
            } else {
                showMenu(0);
            }
        } else if (onXlsxListener == null) {
            return;
        } else if (v.getId() == R.id.tvEnter) {
            onXlsxListener.setEnter();
        } else if (v.getId() == R.id.tvNext) {
            onXlsxListener.setNextCell();
        } else if (v.getId() == R.id.tvClear) {
            onXlsxListener.clearCell();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Sends the whole current text on each change, including an empty string when the field is
     * cleared.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!isSetValue && onXlsxListener != null) {
            onXlsxListener.setCellValue(s.toString());
        }
    }
}
