/*
 * Hosts a spreadsheet editor that runs inside XlsxWebView. Formatting commands from XlsxFooterView
 * arrive through the OnXlsxListener methods and are forwarded to the web view. Results from the
 * page come back through the OnJsCallbackListener methods and update the footer, sheet tabs,
 * undo/redo buttons and zoom label. On start the workbook is loaded from one of three sources: an
 * online template fetched in two network steps, a local file handed over as Base64, or JSON read
 * through DaoManager. Saving asks the page for the workbook, writes the returned Base64 bytes to
 * an .xlsx file on a worker thread and reports over EventBus, while the Handler and a few flags
 * order these steps.
 */
package com.telririx.xlsxlib.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.xlsxlib.R;
import com.telririx.xlsxlib.adapter.SheetAdapter;
import com.telririx.xlsxlib.bean.SheetDataBean;
import com.telririx.xlsxlib.bean.TemplateDetailsBean;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.File;
import com.telririx.xlsxlib.dao.Xlsx;
import com.telririx.xlsxlib.event.XlsxEventMsg;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;
import com.telririx.xlsxlib.utils.CommonUtils;
import com.telririx.xlsxlib.utils.SharedUtils;
import com.telririx.xlsxlib.utils.UserContants;
import com.telririx.xlsxlib.web.XlsxWebView;
import com.telririx.xlsxlib.web.callback.JsCallbackReceiver;
import com.telririx.xlsxlib.web.callback.OnJsCallbackListener;
import com.telririx.xlsxlib.web.callback.OnXlsxListener;
import com.telririx.xlsxlib.web.data.BorderData;
import com.telririx.xlsxlib.web.data.StylesData;
import com.telririx.xlsxlib.web.data.XlsxData;
import com.telririx.xlsxlib.web.view.XlsxFooterView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Serves as its own click listener, tab-item listener, footer listener and page-callback listener;
 * setListener registers it with each source.
 */
public class XlsxEditorActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnXlsxListener, OnJsCallbackListener {

    private RecyclerView recyclerSheets;
    private LinearLayout layoutWeb;
    private XlsxFooterView xlsxFooter;
    private XlsxWebView webXlsx;
    private RelativeLayout rlSave, rlAddSheet, rlClose, rlRedo, rlUndo;
    private TextView tvScale;
    private ImageView ivRedo, ivUndo;
    private Xlsx xlsx;
    private SheetAdapter sheetAdapter;
    private LinearLayoutManager linearLayoutManager;
    private DaoManager daoManager;
    private long xlsxId;
    private List<String> listSheets;
    private String filePath;
    private int templateId;
    /**
     * Gap between root view height and visible frame bottom last measured with the keyboard
     * closed; it is subtracted from the gap measured with the keyboard open, so the stored height
     * covers the keyboard alone.
     */
    private int bottomHeight = 0;
    //软键盘
    private boolean isSoftStatus = false;
    private XlsxEventMsg xlsxEventMsg;
    private StylesData stylesData;
    /**
     * Current border settings. Each border setter changes one of them and resends all three, and
     * setSelectCell restores these same defaults whenever a cell is selected.
     */
    private String borderType = "border-all";
    private int borderStyle = 1;//边框样式
    private String borderColor = "#41464b";
    private BorderData borderData;
    /**
     * Set true when the page reports a selected cell or sheet. save() writes nothing while it is
     * false, and the add-sheet button clears it until the page answers or two seconds pass.
     */
    private boolean isSheetHandle = false;
    /**
     * Gate for setXlsxData: cleared when an update is accepted and set again 100 ms later by
     * UPDATESHEET, so updates arriving in between are dropped.
     */
    private boolean isUpdateSheet = true;
    /**
     * Zero-based sheet index last reported by setSelectSheet; it is the tab position to highlight,
     * and plus one it names a newly appended tab.
     */
    private int selectTabSheetIndex = 1;//选中的Sheet页
    /**
     * Handler message codes. The handler also uses 1 and 2 for the two network results, 1001 for a
     * toast whose text is in obj, and 1002 for the end of a save or import.
     */
    private static final int CREATESHEET = 10001;
    private static final int SELECTSHEET = 10002;
    private static final int SHEETZOOM = 10003;
    private static final int UPDATESHEET = 10004;
    private static final int CREATESHEETTIME = 10005;
    private static final int SAVETYPEMSG = 10006;
    private static final int SAVEDAOMSG = 10007;
    private static final int SAVEFAIL = 10008;

    /**
     * True only while an online template is loading; loadFail closes the screen only in that
     * state, and message 2 clears it.
     */
    private boolean isLoaing = false;
    /**
     * -1 means no save is running. 0 comes from close or back and finishes the screen afterwards,
     * 1 comes from the save button, and 2 comes from leaving the app and skips the login prompt,
     * name dialog and loading title. SAVETYPEMSG resets it to -1.
     */
    private int saveType = -1;//是否保存
    private TemplateDetailsBean templateDetailsBean;
    /**
     * Milliseconds unLockHeight waits before restoring the web view weight; save() sets it to 0
     * for 500 ms while a save starts.
     */
    private int delay = 300;
    private File file;
    public BasePopupView inputPopupView;
    /**
     * True from the moment save() asks the page for the workbook until setSheetXlsxSave or the
     * SAVEFAIL timeout ends it; the stop callback also reads it to avoid starting a second save.
     */
    private boolean isSaveXlsx = false;
    /**
     * Target file built by save() and read later by the writer thread in setSheetXlsxSave.
     */
    private String outPath;
    private SheetDataBean sheetDataBean;
    /**
     * Shared slot for messages built in several methods, one of them on a worker thread; each use
     * assigns a new Message before filling it.
     */
    private Message msg;

    /**
     * 获取模板
     */
    private void getJsonData() {
        // Splits the template file URL at its last slash. For a/b/c.json, the base a/b goes to
        // initOtherApi and c.json is requested with the current time as an extra argument, so no
        // two calls carry the same value; the SheetDataBean result returns through onSuccess as
        // message 2.
        if (!StringUtils.isEmpty(templateDetailsBean.getData().getFileUrl())) {
            int i = templateDetailsBean.getData().getFileUrl().lastIndexOf("/");
            String URL = templateDetailsBean.getData().getFileUrl().substring(0, i);
            String FileName = templateDetailsBean.getData().getFileUrl().substring(i + 1, templateDetailsBean.getData().getFileUrl().length());
            initOtherApi(URL);
            sendParams(otherApiService.getFileHtml(FileName, System.currentTimeMillis()), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The requested index equals the current tab count, which is zero-based, so with three
        // tabs index 3 becomes the fourth sheet. The tab itself is appended only when the page
        // reports it through setSelectSheet.
        if (v.getId() == R.id.rlAddSheet) {
            if (isSheetHandle && listSheets != null) {
                // Clearing isSheetHandle blocks repeated taps; it comes back when the page reports
                // a selection or when CREATESHEETTIME fires two seconds later, even if the
                // five-sheet limit refused the request.
                isSheetHandle = false;
                if (listSheets.size() < 5) {
                    setSheetIndex(listSheets.size());
                } else {
                    ToastUtils.show(this, "Sheet表最多创建5张");
                }
                handler.sendEmptyMessageDelayed(CREATESHEETTIME, 2000);
            }
        } else if (v.getId() == R.id.rlSave) {
            // Save button: saveType 1 keeps the screen open after the save completes.
            saveType = 1;
            save();
        } else if (v.getId() == R.id.rlUndo) {
            undo();
        } else if (v.getId() == R.id.rlRedo) {
            redo();
        } else if (v.getId() == R.id.rlClose) {
            // Close: saveType 0 makes message 1002, or save() when nothing needs writing, finish
            // the screen.
            saveType = 0;
            save();
        }
    }

    @Override
    public void OnItemClick(View view, int position) {
        // Tapping a tab only asks the page to switch sheets; the highlighted tab moves when the
        // page answers through setSelectSheet.
        if (position >= 0 && position < listSheets.size()) {
            setSheetIndex(position);
        }
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    /**
     * Created on the main thread, so worker threads and page callbacks use it to run state changes
     * on the UI thread; many of its messages are sent with delays that act as debounces or
     * timeouts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The reported index lies past the last tab, so a tab named after index plus one
                // is appended and highlighted; index 3 gives Sheet4 at position 3.
                case CREATESHEET:
                    isSheetHandle = true;
                    listSheets.add("Sheet" + (selectTabSheetIndex + 1));
                    sheetAdapter.setSelectPos(selectTabSheetIndex);
                    break;
                case SELECTSHEET:
                    isSheetHandle = true;
                    sheetAdapter.setSelectPos(selectTabSheetIndex);
                    break;
                case SHEETZOOM:
                    tvScale.setVisibility(View.GONE);
                    break;
                case UPDATESHEET:
                    isUpdateSheet = true;
                    break;
                case CREATESHEETTIME:
                    isSheetHandle = true;
                    break;
                case SAVETYPEMSG:
                    saveType = -1;
                    break;
                // Marks the record as not saved, so the next save() writes the file even if it
                // already exists.
                case SAVEDAOMSG:
                    daoManager.updateXlsxStatus(xlsxId, DaoManager.NOTSAVE);
                    break;
                // Acts only if isSaveXlsx is still set, which means setSheetXlsxSave has not
                // answered within the timeout.
                case SAVEFAIL:
                    if (isSaveXlsx) {
                        titleDisMiss();
                        ToastUtils.show(XlsxEditorActivity.this, "保存失败");
                        daoManager.updateXlsxStatus(xlsxId, DaoManager.NOTSAVE);
                        saveType = -1;
                    }
                    isSaveXlsx = false;
                    break;
                // Template details arrived; only a zero state code with data goes on to fetch the
                // sheet file.
                case 1:
                    templateDetailsBean = (TemplateDetailsBean) msg.obj;
                    if (templateDetailsBean != null && templateDetailsBean.getStateCode() == 0 && templateDetailsBean.getData() != null) {
                        getJsonData();
                    }
                    break;
                // The sheet file arrived; its data, or an empty string when it has none, builds
                // the workbook under the record's title. A null body closes the screen instead,
                // and both paths end the loading state and title.
                case 2:
                    sheetDataBean = (SheetDataBean) msg.obj;
                    if (sheetDataBean != null) {
                        create(1, xlsx.getTitle(), StringUtils.isEmpty(sheetDataBean.getSheetData()) ? "" : sheetDataBean.getSheetData());
                    } else {
                        ToastUtils.show(XlsxEditorActivity.this, "模板数据错误");
                        finish();
                    }
                    isLoaing = false;
                    titleDisMiss();
                    break;
                // Shows obj as a toast unless it is empty.
                case 1001:
                    String str = msg.obj.toString();
                    if (!StringUtils.isEmpty(str)) {
                        ToastUtils.show(XlsxEditorActivity.this, str);
                    }
                    break;
                // End of a save or import. With saveType 0 or above, event 8002 is posted while
                // saveType still holds that value, so the event reports a save. A close then
                // finishes, and SAVETYPEMSG, queued behind this message, resets saveType; after an
                // import saveType is -1 and only the reset happens.
                case 1002:
                    titleDisMiss();
                    if (saveType >= 0) {
                        sendXlsxMsg(8002, null);
                    }
                    if (saveType == 0) {
                        finish();
                    }
                    handler.sendEmptyMessage(SAVETYPEMSG);
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        // Registers the stop callback before the layout is inflated.
        initBackgroundCallBack();
        setContentView(R.layout.activity_xlsx_editor);
    }

    @Override
    public void initViews() {
        recyclerSheets = findViewById(R.id.recyclerSheets);
        layoutWeb = findViewById(R.id.layoutWeb);
        xlsxFooter = findViewById(R.id.xlsxFooter);
        webXlsx = findViewById(R.id.webXlsx);
        rlSave = findViewById(R.id.rlSave);
        rlAddSheet = findViewById(R.id.rlAddSheet);
        rlClose = findViewById(R.id.rlClose);
        tvScale = findViewById(R.id.tvScale);
        rlRedo = findViewById(R.id.rlRedo);
        rlUndo = findViewById(R.id.rlUndo);
        ivRedo = findViewById(R.id.ivRedo);
        ivUndo = findViewById(R.id.ivUndo);
    }

    @Override
    public void initDatas() {
        // These extras choose the load path in setXlsx: a templateId above 0 wins, then a
        // non-empty filePath, otherwise the stored JSON for xlsxId.
        xlsxId = getIntent().getLongExtra("xlsxId", 0);
        templateId = getIntent().getIntExtra("templateId", 0);
        filePath = getIntent().getStringExtra("filePath");
        // Clears the static document snapshot, so the first XlsxData posted by sendXlsxMsg in this
        // session fills it.
        DaoManager.sheetData = "";
        webXlsx.setFocusable(false);
        daoManager = DaoManager.getInstance(this);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerSheets.setLayoutManager(linearLayoutManager);
        listSheets = new ArrayList<>();
        sheetAdapter = new SheetAdapter(listSheets, this, this);
        recyclerSheets.setAdapter(sheetAdapter);
        // stylesData is still null here, so undo and redo start greyed and disabled.
        setUndoAndRedo();
    }

    private void setXlsx() {
        // An id of 0 leaves xlsx null, so the screen closes with an error toast.
        if (xlsxId > 0) {
            xlsx = daoManager.getXlsx(xlsxId);
        }
        if (xlsx == null) {
            ToastUtils.show(XlsxEditorActivity.this, "数据错误!");
            finish();
            return;
        }
        // The file record is required here because save() builds the output folder from its root
        // path.
        file = daoManager.getFile(xlsx.getFileId());
        if (file == null) {
            ToastUtils.show(XlsxEditorActivity.this, "数据错误!");
            finish();
            return;
        }
        if (templateId > 0)// 在线模板
        {
            // isLoaing makes a network failure during the template load close the screen.
            isLoaing = true;
            showLoadingTitle("加载中...");
            getTemplate();
        } else if (!StringUtils.isEmpty(filePath))//导入
        {
            showLoadingTitle("加载中...");
            try (FileInputStream fileInputStream = new FileInputStream(new java.io.File(filePath))) {
                // Reads the whole file in one buffer sized by available() and encodes only the
                // bytes actually read, as one Base64 string without line breaks.
                byte[] bytes = new byte[fileInputStream.available()];
                int length = fileInputStream.read(bytes);
                String fileContentB64 = Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP);
                importData(fileContentB64, xlsx.getTitle());
                // Message 1002 one second later dismisses the loading title; saveType is -1 here,
                // so no save event is posted and the screen stays open.
                handler.sendEmptyMessageDelayed(1002, 1000);
            } catch (Exception e) {
                // A read failure closes the screen, and the error toast follows 300 ms later
                // through the handler.
                finish();
                msg = new Message();
                msg.what = 1001;
                msg.obj = "数据导入失败！";
                handler.sendMessageDelayed(msg, 300);
            }

        } else//操作文件
        {
            // Neither a template nor an import: the workbook is built from the JSON stored for
            // this file.
            String json = daoManager.readFileJson(file);
            create(1, xlsx.getTitle(), json);
        }
    }

    /**
     * 获取模板数据
     */
    private void getTemplate() {
        // The result returns through onSuccess as message 1, which fetches the sheet file next.
        sendParams(apiAskService.templatedetails(templateId), 0);
    }

    @Override
    public void setDatas() {
        setXlsx();
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void setListener() {
        rlSave.setOnClickListener(this);
        rlClose.setOnClickListener(this);
        xlsxFooter.setOnXlsxListener(this);
        rlAddSheet.setOnClickListener(this);
        rlRedo.setOnClickListener(this);
        rlUndo.setOnClickListener(this);
        // Detects the keyboard by comparing the visible frame with the root view on every layout
        // pass.
        layoutWeb.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        JsCallbackReceiver.create().setOnJsCallbackListener(this);
    }

    private int heightDif = 0;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            //r will be populated with the coordinates of your view that area still visible.
            Rect r = new Rect();
            layoutWeb.getWindowVisibleDisplayFrame(r);
            // Gap between the root view height and the bottom of the visible frame; it grows when
            // the keyboard covers the window.
            int heightDiff1 = layoutWeb.getRootView().getHeight() - r.bottom;
            //if more than 250 pixels, its probably a keyboard...
            if (heightDiff1 > 250) {
                //软键高度
                isSoftStatus = true;
                // Only the first layout pass after the keyboard opens stores a height; later
                // passes while it stays open return before heightDif is updated.
                if (heightDif > 250)
                    return;
                // With a gap of 120 while closed and 920 while open, the stored keyboard height is
                // 800.
                int sofeHeight = heightDiff1 - bottomHeight;
                SharedUtils.setSoftHeight(XlsxEditorActivity.this, sofeHeight);
                setSoftHeight();
            } else {
                //隐藏软键盘
                isSoftStatus = false;
                // Keyboard closed: the footer tab line is cleared and the current gap becomes the
                // baseline for the next measurement.
                xlsxFooter.setTabLine(-1);
                bottomHeight = heightDiff1;
            }
            heightDif = heightDiff1;
        }
    };

    /**
     * Runs when the keyboard opens: it scrolls to the current cell, resets the footer, selects its
     * first tab, sizes its menu to the stored keyboard height, and then lets the web view fill the
     * space again.
     */
    private void setSoftHeight() {
        scrollCell();
        xlsxFooter.initSet();
        xlsxFooter.setTabLine(0);
        xlsxFooter.setMenuHeight(SharedUtils.getSoftHeight(this));
        unLockHeight();
    }

    /**
     * 解除限制-软键盘：
     */
    public void unLockHeight() {
        // After delay ms, height 0 with weight 1 lets the web view take the remaining space of its
        // LinearLayout again; lockHeight sets the opposite.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webXlsx.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.weight = 1;
            }
        }, delay);
    }

    /**
     * 限制-软键盘：
     */
    public void lockHeight() {
        // Pins the web view to a pixel height with weight 0, so it no longer stretches with the
        // layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webXlsx.getLayoutParams();
        // With the keyboard closed, h is the height minus the stored keyboard height, and the
        // current height is kept when screen height minus twice the keyboard height is at least h.
        // Screen 2000, keyboard 800, view 1000 gives h 200 with 400 ≥ 200, so 1000 stays; a view
        // of 1500 gives h 700 with 400 < 700, so 700 is used.
        if (heightDif < 250) {
            int h = webXlsx.getHeight() - SharedUtils.getSoftHeight(this);
            if (BaseApplication.height - SharedUtils.getSoftHeight(this) * 2 >= h) {
                layoutParams.height = webXlsx.getHeight();
            } else {
                layoutParams.height = h;
            }
        } else {
            layoutParams.height = webXlsx.getHeight();
        }
        layoutParams.weight = 0;
    }

    @Override
    public void setKeyBoard(int state) {
        scrollCell();
        if (state == 1) {
            lockHeight();
            hideInput();
        } else {
            toggleInput();
            unLockHeight();
        }
    }

    @Override
    public void setSheetIndex(int sheetIndex) {
        webXlsx.setSheetIndex(sheetIndex);
    }

    @Override
    public void setBold() {
        webXlsx.setBold();
    }

    @Override
    public void setItalic() {
        webXlsx.setItalic();
    }

    @Override
    public void setUnderline() {
        webXlsx.setUnderline();
    }

    @Override
    public void setStrikeThrough() {
        webXlsx.setStrikeThrough();
    }

    @Override
    public void setJustifyLeft() {
        webXlsx.setJustifyLeft();
    }

    @Override
    public void setJustifyCenter() {
        webXlsx.setJustifyCenter();
    }

    @Override
    public void setJustifyRight() {
        webXlsx.setJustifyRight();
    }

    @Override
    public void setVerticalTop() {
        webXlsx.setVerticalTop();
    }

    @Override
    public void setVerticalCenter() {
        webXlsx.setVerticalCenter();
    }

    @Override
    public void setVerticalBottom() {
        webXlsx.setVerticalBottom();
    }

    @Override
    public void setFontSize(int fontSize) {
        webXlsx.setFontSize(fontSize);
    }

    @Override
    public void setFontColor(String fontColor) {
        webXlsx.setFontColor(fontColor);
    }

    /**
     * A color change keeps the last border type and style, because all three stored settings are
     * sent together.
     */
    @Override
    public void setBorderColor(String color) {
        borderColor = color;
        webXlsx.setRangeBorder(borderType, borderStyle, borderColor);
    }

    @Override
    public void setBorderType(String type) {
        borderType = type;
        webXlsx.setRangeBorder(borderType, borderStyle, borderColor);
    }


    @Override
    public void setBorderStyle(int style) {
        borderStyle = style;
        webXlsx.setRangeBorder(borderType, borderStyle, borderColor);
    }

    /**
     * Toggles a highlight on the selection, using the style state last reported by the page;
     * nothing is sent before any style has arrived.
     */
    @Override
    public void setBackgroundColor() {
        if (stylesData != null) {
            String color = stylesData.getBackgroundColor();
            // An empty or white background, compared trimmed and in upper case, gets the highlight
            // color; any other background is sent an empty color value.
            if (StringUtils.isEmpty(color) || color.trim().toUpperCase().equals("#FFFFFF")) {
                color = "#fcf1b4";
            } else {
                color = "";
            }
            webXlsx.setBackgroundColor(color);
        }
    }

    @Override
    public void scrollCell() {
        webXlsx.scrollCell();
    }

    @Override
    public void setCellValue(String value) {
        webXlsx.setCellValue(value);
    }

    @Override
    public void clearCell() {
        webXlsx.clearCell();
    }

    @Override
    public void create(int lang, String fileName, String value) {
        webXlsx.create(lang, fileName, value);
    }

    @Override
    public void save(String name) {
        webXlsx.save(name);
    }

    @Override
    public void importData(String base64, String filename) {
        webXlsx.importData(base64, filename);
    }

    @Override
    public void insertRow(int type) {
        webXlsx.insertRow(type);
    }

    @Override
    public void deleteRow() {
        webXlsx.deleteRow();
    }

    @Override
    public void insertColumn(int type) {
        webXlsx.insertColumn(type);
    }

    @Override
    public void deleteColumn() {
        webXlsx.deleteColumn();
    }

    @Override
    public void setRangeMerge() {
        webXlsx.setRangeMerge();
    }

    @Override
    public void cancelRangeMerge() {
        webXlsx.cancelRangeMerge();
    }

    @Override
    public void setNextCell() {
        webXlsx.setNextCell();
    }

    @Override
    public void setEnter() {
        webXlsx.setEnter();
    }

    @Override
    public void undo() {
        webXlsx.undo();
    }

    @Override
    public void redo() {
        webXlsx.redo();
    }

    @Override
    public void sheetDestroy() {
        webXlsx.sheetDestroy();
    }

    @Override
    public void setSelectCell(boolean state) {
        if (state) {
            isSheetHandle = state;
        }
        borderType = "border-all";
        borderStyle = 1;
        borderColor = "#41464b";
        if (xlsxFooter != null) {
            borderData = new BorderData();
            borderData.setBorderColor(borderColor);
            borderData.setBorderStyle(borderStyle);
            borderData.setBorderType(borderType);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xlsxFooter.setSelecteCell(state);
                    xlsxFooter.setBorderData(borderData);
                }
            });
        }
    }

    @Override
    public void setSelectSheet(String index) {
        // An index at or past the tab count means the page has a sheet the tab list lacks, so
        // CREATESHEET appends it; otherwise SELECTSHEET highlights the existing tab. Either runs
        // 100 ms later on the handler.
        if (!StringUtils.isEmpty(index)) {
            selectTabSheetIndex = Integer.valueOf(index);
            if (listSheets.size() > selectTabSheetIndex) {
                handler.sendEmptyMessageDelayed(SELECTSHEET, 100);
            } else {
                handler.sendEmptyMessageDelayed(CREATESHEET, 100);
            }
        }
    }

    @Override
    public void setStyles(String value) {
        if (!StringUtils.isEmpty(value)) {
            stylesData = new Gson().fromJson(value, StylesData.class);
            if (xlsxFooter != null && stylesData != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUndoAndRedo();
                        xlsxFooter.setStyles(stylesData);
                    }
                });
            }
        }
    }

    /**
     * Greys and disables both buttons first, then enables each one whose flag is set in
     * stylesData; with stylesData null both stay disabled.
     */
    private void setUndoAndRedo() {
        ivRedo.setImageResource(R.mipmap.icon_excel_redo_gery);
        ivUndo.setImageResource(R.mipmap.icon_excel_undo_gery);
        rlRedo.setEnabled(false);
        rlUndo.setEnabled(false);
        if (stylesData != null) {
            if (stylesData.isUndo()) {
                ivUndo.setImageResource(R.mipmap.icon_excel_undo_dark);
                rlUndo.setEnabled(true);
            }
            if (stylesData.isRedo()) {
                ivRedo.setImageResource(R.mipmap.icon_excel_redo_dark);
                rlRedo.setEnabled(true);
            }
        }
    }

    @Override
    public void setCellTag(String cellTag) {
        // An empty tag is ignored, whereas setCellVal passes any value, empty included, to the
        // footer.
        if (!StringUtils.isEmpty(cellTag) && xlsxFooter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xlsxFooter.setCellTag(cellTag);
                }
            });
        }
    }

    @Override
    public void setCellVal(String cellVal) {
        if (xlsxFooter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xlsxFooter.setValue(cellVal);
                }
            });
        }
    }

    @Override
    public void setSheetXlsxSave(String base64) {
        // Any answer ends the timeout: isSaveXlsx is cleared and the pending SAVEFAIL is dropped.
        isSaveXlsx = false;
        handler.removeMessages(SAVEFAIL);
        // A string under five characters counts as a failed save: the record is marked not saved
        // after 1 s, and after 500 ms both message 1002 and a failure toast are sent.
        if (!StringUtils.isEmpty(base64) && base64.length() >= 5) {
            if (!StringUtils.isEmpty(base64)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Decoding and writing run on a worker thread; outPath was set by save()
                        // before the page was asked for the workbook.
                        byte[] binaryData = Base64.decode(base64, Base64.DEFAULT);
                        //这里如果有该文件路径，才可写
                        try (FileOutputStream fos = new FileOutputStream(new java.io.File(outPath))) {
                            fos.write(binaryData);
                        } catch (Exception e) {
                            // A write failure marks the record as not saved and shows a toast;
                            // message 1002 is still sent afterwards, so a close still finishes.
                            handler.sendEmptyMessageDelayed(SAVEDAOMSG, 100);
                            msg = new Message();
                            msg.what = 1001;
                            msg.obj = "保存失败";
                            handler.sendMessageDelayed(msg, 300);
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessageDelayed(1002, 300);
                    }
                }).start();
            }
        } else {
            handler.sendEmptyMessageDelayed(SAVEDAOMSG, 1000);
            handler.sendEmptyMessageDelayed(1002, 500);
            msg = new Message();
            msg.what = 1001;
            msg.obj = "保存失败";
            handler.sendMessageDelayed(msg, 500);
        }
    }

    @Override
    public void onDbclickCell() {
        if (!isSoftStatus) {
            toggleInput();
            unLockHeight();
        }
    }

    @Override
    public void setBorderCall(String value) {
        if (!StringUtils.isEmpty(value)) {
            borderData = new Gson().fromJson(value, BorderData.class);
            if (xlsxFooter != null && borderData != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xlsxFooter.setBorderData(borderData);
                    }
                });
            }
        }
    }

    @Override
    public void setXlsxData(String value) {
        // Updates that arrive while the gate is closed are dropped without being parsed.
        if (!isUpdateSheet)
            return;
        if (!StringUtils.isEmpty(value)) {
            isUpdateSheet = false;
            // Parsing runs off the UI thread and posts event 8001 with the result, while
            // UPDATESHEET reopens the gate after 100 ms.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendXlsxMsg(8001, new Gson().fromJson(value, XlsxData.class));
                }
            }).start();
            handler.sendEmptyMessageDelayed(UPDATESHEET, 100);
        }
    }


    /**
     * 文档更新
     *
     * @param xlsxData
     */
    private void sendXlsxMsg(int flag, XlsxData xlsxData) {
        // DaoManager.sheetData keeps the first non-null document of the session; later updates do
        // not replace it until initDatas clears it. Each call then posts a new XlsxEventMsg with
        // the given type, the record id, and whether a save is running (saveType above -1); 8001,
        // 8002 and 8003 are used for update, saved and discarded.
        if (StringUtils.isEmpty(DaoManager.sheetData) && xlsxData != null) {
            DaoManager.sheetData = new Gson().toJson(xlsxData);
        }
        xlsxEventMsg = new XlsxEventMsg();
        xlsxEventMsg.setType(flag);
        xlsxEventMsg.setXlsxId(xlsxId);
        xlsxEventMsg.setSave(saveType > -1);
        xlsxEventMsg.setXlsxData(xlsxData);
        EventBus.getDefault().post(xlsxEventMsg);
    }

    @Override
    public void setSheetZoom(String value) {
        if (!StringUtils.isEmpty(value)) {
            // The page reports a scale factor. For 0.985 the zoom is 98.5, ceil gives 99, and that
            // lies within 98 to 102, so the label shows 100%; 1.05 shows 105%.
            float zoom = 100f * Float.valueOf(value);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int zoomInt = (int) Math.ceil(zoom);
                    if (zoomInt > 97 && zoomInt < 103) {
                        zoomInt = 100;
                    }
                    tvScale.setText(zoomInt + "%");
                    // The web view gets the exact factor, not the rounded label value.
                    webXlsx.initScale(zoom / 100f);
                }
            });

        }
    }

    @Override
    public void setSheetScale(String type) {
        // The zoom label appears when scaling begins and hides 500 ms after any other report,
        // through SHEETZOOM.
        if (!StringUtils.isEmpty(type)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type.equals("ScaleBegin")) {
                        if (tvScale.getVisibility() == View.GONE) {
                            tvScale.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tvScale.getVisibility() == View.VISIBLE) {
                            handler.sendEmptyMessageDelayed(SHEETZOOM, 500);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setSheetActive(String sheetActive) {
        // The tab list is rebuilt on the UI thread, where the tabs read it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One tab is added for each leading non-zero entry, stopping at the first zero:
                // [1,1,0,1] gives Sheet1 and Sheet2.
                listSheets.clear();
                if (!StringUtils.isEmpty(sheetActive)) {
                    List<Integer> sheetActiveList = new Gson().fromJson(sheetActive, new TypeToken<List<Integer>>() {
                    }.getType());
                    if (sheetActiveList != null && sheetActiveList.size() > 0) {
                        for (int i = 0; i < sheetActiveList.size(); i++) {
                            if (sheetActiveList.get(i) == 0) {
                                break;
                            } else {
                                listSheets.add("Sheet" + (i + 1));
                            }
                        }
                    }
                }
                if (listSheets.size() == 0) {
                    // With no active sheets reported, Sheet1 is still shown, so the list is never
                    // empty.
                    listSheets.add("Sheet1");
                }
                sheetAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSuccess(Response response, int method) {
        super.onSuccess(response, method);
        msg = new Message();
        if (response.body() instanceof TemplateDetailsBean) {
            msg.what = 1;
        } else if (response.body() instanceof SheetDataBean) {
            msg.what = 2;
        }
        if (response.body() == null) {
            loadFail();
        } else {
            msg.obj = response.body();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(String msg, int method) {
        super.onFailure(msg, method);
        loadFail();
    }

    private void loadFail() {
        // Closes the screen during a template load and sends the error toast 300 ms later through
        // the handler; outside that state failures are silent here.
        if (isLoaing) {
            finish();
            msg = new Message();
            msg.what = 1001;
            msg.obj = "数据加载失败！";
            handler.sendMessageDelayed(msg, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Later page callbacks check the footer for null, so they skip their footer updates once
        // it is dropped here.
        xlsxFooter = null;
        saveType = -1;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press starts a close-save and is consumed; the screen finishes only once
        // that save, dialog or login path completes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            saveType = 0;
            save();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts a save for the current saveType. Without a user it resets saveType and offers login
     * unless leaving. It rereads the record because the name dialog may have just renamed it, and
     * while isSheetHandle is false it only resets saveType.
     */
    private void save() {
        if (UserContants.userBean == null) {
            handler.sendEmptyMessage(SAVETYPEMSG);
            if (saveType != 2) {
                login();
            }
            return;
        }
        xlsx = daoManager.getXlsx(xlsxId);
        if (xlsx != null && isSheetHandle) {
            // An untitled record asks for a name unless leaving. saveType is kept, so confirming
            // the dialog runs save() again with the same mode.
            if (xlsx.getIsTitle() == DaoManager.NOTITLE) {
                if (saveType != 2) {
                    addEditDialog(xlsx.getTitle());
                }
            } else {
                // The output path is base/user_<userId>/<title>.xlsx, and the user folder is
                // created when missing.
                outPath = file.getRootFile().getBasePath() + "/" + "user_" + DaoManager.userId + "/";
                if (!FileUtils.isFolderExist(outPath)) {
                    FileUtils.makeFolders(outPath);
                }
                outPath = outPath + xlsx.getTitle() + ".xlsx";
                // The page is asked for the workbook only when the record is marked not saved or
                // the file is missing; otherwise a close finishes at once and saveType is reset.
                if (xlsx.getStatus() == DaoManager.NOTSAVE || !FileUtils.isFileExist(outPath)) {
                    // delay 0 makes any unLockHeight call during the next 500 ms restore the
                    // layout at once; the posted runnable sets it back to 300.
                    delay = 0;
                    isSaveXlsx = true;
                    if (saveType != 2) {
                        showLoadingTitle("保存中...");
                    }
                    save("application/octet-stream");
                    // If setSheetXlsxSave has not cleared isSaveXlsx within 10 s, SAVEFAIL
                    // dismisses the loading title and shows a failure toast. An earlier save's
                    // timeout is dropped, so it cannot end this one.
                    handler.removeMessages(SAVEFAIL);
                    handler.sendEmptyMessageDelayed(SAVEFAIL, 10000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            delay = 300;
                        }
                    }, 500);
                } else {
                    if (saveType == 0) {
                        finish();
                    }
                    handler.sendEmptyMessage(SAVETYPEMSG);
                }
            }
        } else {
            handler.sendEmptyMessage(SAVETYPEMSG);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // saveType 2 saves without the login prompt, name dialog or loading title.
        saveType = 2;
        save();
    }

    private void login() {
        // When closing, cancel is labelled as discarding and deletes the document through giveUp;
        // in other modes cancel only closes the dialog. Confirm opens the screen given by
        // CommonUtils.lcls through Jump.
        String cancel = "取消";
        if (saveType == 0)
            cancel = "放弃";
        final String finalCancel = cancel;
        new XPopup.Builder(this).asConfirm("登录提醒", "您未登录，请先进行登录", cancel, "去登录", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Jump(CommonUtils.lcls);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                if (finalCancel.equals("放弃")) {
                    giveUp();
                }
            }
        }, false).show();
    }

    /**
     * Deletes the record, calls addHandle with delete, posts event 8003 without data and closes
     * the screen; both the login dialog and the name dialog use it for discarding.
     */
    private void giveUp() {
        List<Long> xlsxIdLists = new ArrayList<>();
        xlsxIdLists.add(xlsxId);
        daoManager.deleteXlsx(xlsxIdLists);
        addHandle("delete");
        sendXlsxMsg(8003, null);
        finish();
    }

    public void addEditDialog(String name) {
        // autoDismiss(false) keeps the dialog open when a name is refused; it is dismissed by hand
        // only on acceptance. An empty name or a title held by another record is refused, the
        // record's own name is allowed, and cancel discards the whole document.
        inputPopupView = new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm("工作表名称", null, name,
                        "工作表名称", new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!StringUtils.isEmpty(text)) {
                                    Xlsx xlsx1 = daoManager.getXlsxByTitle(text);
                                    if (xlsx1 != null && xlsx1.getID() != xlsxId) {
                                        ToastUtils.show(XlsxEditorActivity.this, "工作表名称已存在");
                                        return;
                                    } else {
                                        if (inputPopupView != null) {
                                            inputPopupView.dismiss();
                                        }
                                    }
                                    // Stores the new title, then runs save() again with the
                                    // saveType that opened the dialog.
                                    daoManager.saveXlsxTitle(xlsxId, text);
                                    save();
                                } else {
                                    ToastUtils.show(XlsxEditorActivity.this, "请输入工作表名称");
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                giveUp();
                            }
                        }, 0, 20)
                .setConfirmText("保存")
                .setCancelText("放弃")
                .show();
    }

    /**
     * On API 29 and later, registers lifecycle callbacks on this activity; only the stop event is
     * used, where it starts the same quiet save as onUserLeaveHint.
     */
    private void initBackgroundCallBack() {
        if (Build.VERSION.SDK_INT >= 29) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {

                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    // Not after a close, nor while the save of the leave hint is still running.
                    if (!isFinishing() && !isSaveXlsx) {
                        onUserLeaveHint();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {

                }
            });
        }
    }
}
