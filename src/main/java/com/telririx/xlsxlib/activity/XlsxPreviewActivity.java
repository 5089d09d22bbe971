/*
 * Shows a stored spreadsheet in a web view and reacts to callbacks from its page script; for a
 * history record it can also restore that version over the current one. The record comes either
 * from a current id (xlsxId) or from a history id (hId), and the current id wins. Script callbacks
 * may arrive off the main thread, so UI work goes through runOnUiThread or the handler. A restore
 * runs in this order: confirm, ask the page to save, write the returned base64 to outPath on a
 * worker thread, wait for xlsxData, then save and recover in the database. A 10-second timeout
 * message reports failure if no save reply arrives.
 */
package com.telririx.xlsxlib.activity;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.xlsxlib.R;
import com.telririx.xlsxlib.adapter.SheetAdapter;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.File;
import com.telririx.xlsxlib.dao.HistoryXlsx;
import com.telririx.xlsxlib.dao.Xlsx;
import com.telririx.xlsxlib.event.XlsxEventMsg;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;
import com.telririx.xlsxlib.utils.CommonUtils;
import com.telririx.xlsxlib.utils.UserContants;
import com.telririx.xlsxlib.web.XlsxWebView;
import com.telririx.xlsxlib.web.callback.JsCallbackReceiver;
import com.telririx.xlsxlib.web.callback.OnJsCallbackListener;
import com.telririx.xlsxlib.web.data.XlsxData;

import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class XlsxPreviewActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnJsCallbackListener {
    /**
     * Message codes for the handler; 1001 (toast the text in obj) and 1002 (dismiss the loading
     * title) are used as bare literals.
     */
    private static final int RECOVERYXLSX = 10006;//恢复xlsx
    private static final int SELECTSHEET = 10002;//选择Sheet
    /**
     * Sent 10000 ms after a save request and removed as soon as a save reply arrives, so it fires
     * only on timeout.
     */
    private static final int OCTET_STREAM_FAIL = 10009;
    private static final int SHEETZOOM = 1003;//表格大小
    private RecyclerView recyclerSheets;
    private SheetAdapter sheetAdapter;
    private List<String> listSheets;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set by the script callback setSelectSheet and applied to the tab adapter later on the main
     * thread.
     */
    private int selectTabSheetIndex = 0;
    private XlsxWebView webXlsx;
    private DaoManager daoManager;
    /**
     * Both ids default to 0 when the intent lacks them, which means absent; only positive values
     * load anything.
     */
    private long xlsxId, hId;
    /**
     * outPath is built in onDialogConfirm as folder plus file name, and the worker thread in
     * setSheetXlsxSave writes the decoded file there.
     */
    private String title, outPath;
    private Xlsx xlsx;
    private HistoryXlsx hXlsx;
    private File file;
    /**
     * Shared between setSheetXlsxSave and its worker thread; the failure paths fill in its text
     * before posting it.
     */
    private Message msg;
    /**
     * Tracks the script's cell-selection state; the restore menu item does nothing while this is
     * false.
     */
    private boolean isSelected = false;
    /**
     * True from restore confirmation until a save reply arrives; the timeout only toasts while it
     * is still true.
     */
    private boolean isRecovery = false;
    /**
     * Stays null until setXlsxData parses the script result; the restore step polls until it is
     * set.
     */
    private XlsxData xlsxData;
    private TextView tvScale;

    /**
     * Constructed with no looper argument during field initialisation, so it binds to the thread
     * that creates the activity, and background callbacks post their UI work here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case SELECTSHEET:
                    sheetAdapter.setSelectPos(selectTabSheetIndex);
                    break;
                case SHEETZOOM:
                    tvScale.setVisibility(View.GONE);
                    break;
                case RECOVERYXLSX:
                    // Polling: until xlsxData has arrived this message re-posts itself every 100
                    // ms, so the database work never runs on missing sheet data.
                    if (xlsxData != null) {
                        if (xlsx != null) {
                            daoManager.saveHistoryXlsx(xlsx);
                            daoManager.recoveryXlsx(xlsx.getID(), hXlsx, xlsxData);
                            XlsxEventMsg msg = new XlsxEventMsg();
                            // Posts an event of type 8005 carrying the restored record's id to
                            // other EventBus subscribers.
                            msg.setType(8005);
                            msg.setXlsxId(xlsx.getID());
                            EventBus.getDefault().post(msg);
                        }
                        // Dismisses the loading title at once, shows the success toast 100 ms
                        // later through code 1001, and closes the preview.
                        handler.sendEmptyMessageDelayed(1002, 0);
                        Message msg1 = new Message();
                        msg1.what = 1001;
                        msg1.obj = "恢复成功";
                        handler.sendMessageDelayed(msg1, 100);
                        finish();
                    } else {
                        handler.sendEmptyMessageDelayed(RECOVERYXLSX, 100);
                    }
                    break;
                case OCTET_STREAM_FAIL:
                    // Reports failure only if no save reply cleared isRecovery within the
                    // 10-second window.
                    if (isRecovery) {
                        titleDisMiss();
                        ToastUtils.show(XlsxPreviewActivity.this, "恢复失败");
                    }
                    isRecovery = false;
                    break;
                case 1001:
                    // Every sender in this class sets obj to a text before posting 1001.
                    String val = message.obj.toString();
                    if (!StringUtils.isEmpty(val))
                        ToastUtils.show(XlsxPreviewActivity.this, val);
                    break;
                case 1002:
                    titleDisMiss();
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_xlsx_preview);
    }

    @Override
    public void initViews() {
        webXlsx = findViewById(R.id.webXlsx);
        tvScale = findViewById(R.id.tvScale);
        recyclerSheets = findViewById(R.id.recyclerSheets);
    }

    @Override
    public void initDatas() {
        // A missing extra gives 0, and setDatas treats 0 as absent.
        xlsxId = getIntent().getLongExtra("xlsxId", 0);
        hId = getIntent().getLongExtra("hId", 0);
        title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title))
            setTitle(title);

        webXlsx.setFocusable(false);
        daoManager = DaoManager.getInstance(this);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerSheets.setLayoutManager(linearLayoutManager);
        listSheets = new ArrayList<>();
        sheetAdapter = new SheetAdapter(listSheets, this, this);
        recyclerSheets.setAdapter(sheetAdapter);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setDatas() {
        // If both ids are positive, the current record is shown and the history one is ignored.
        if (xlsxId > 0) {
            setXlsx();
        } else if (hId > 0) {
            setHistoryXlsx();

        }
    }

    private void setHistoryXlsx() {
        hXlsx = daoManager.getHistoryXlsx(hId);
        if (hXlsx == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
        } else {
            create(hXlsx.getFileId());
        }
    }

    private void setXlsx() {
        xlsx = daoManager.getXlsx(xlsxId);
        if (xlsx == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
        } else {
            create(xlsx.getFileId());
        }
    }

    /**
     * Resolves the stored File, then reads its JSON with the current or the history reader
     * depending on which id was given, and hands it to the web view with the title.
     */
    private void create(long fileId) {
        file = daoManager.getFile(fileId);
        if (file == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
        } else {
            String json = "";
            if (xlsxId > 0) {
                json = daoManager.readFileJson(file);
            } else if (hId > 0) {
                json = daoManager.readHistoryFileJson(file);
            }
            webXlsx.create(1, title, json);
        }
    }

    @Override
    public void setListener() {
        //添加回调监听
        JsCallbackReceiver.create().setOnJsCallbackListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setSelectCell(boolean selected) {
        isSelected = selected;
    }

    @Override
    public void setCellVal(String jsonVal) {

    }

    @Override
    public void setCellTag(String jsonTag) {

    }

    @Override
    public void setStyles(String styleJson) {

    }

    @Override
    public void setSelectSheet(String index) {
        if (!StringUtils.isEmpty(index)) {
            // Integer.valueOf throws NumberFormatException on non-numeric text; the tab change is
            // posted so it runs on the main thread.
            selectTabSheetIndex = Integer.valueOf(index);
            handler.sendEmptyMessageDelayed(SELECTSHEET, 100);
        }
    }

    @Override
    public void onDbclickCell() {

    }

    @Override
    public void setSheetXlsxSave(String base64) {
        // Clearing the flag and removing the timeout first stops the 10-second failure toast from
        // also firing once a reply arrives.
        isRecovery = false;
        handler.removeMessages(OCTET_STREAM_FAIL);
        msg = new Message();
        msg.what = 1001;
        // A payload shorter than five characters, such as "" or "abc", counts as a failed save:
        // the loading title is dismissed and a failure toast is shown, both after 500 ms.
        if (StringUtils.isEmpty(base64) || base64.length() < 5) {
            handler.sendEmptyMessageDelayed(1002, 500);
            msg.obj = "恢复失败";
            handler.sendMessageDelayed(msg, 500);
            return;
        }
        if (!StringUtils.isEmpty(base64)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Decoding and writing happen on a worker thread so a large workbook does not
                    // block the UI.
                    byte[] buffer = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
                    try (FileOutputStream fout = new FileOutputStream(new java.io.File(outPath))) {
                        fout.write(buffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Without the file nothing is recovered, as with an empty payload.
                        handler.sendEmptyMessageDelayed(1002, 500);
                        msg.obj = "恢复失败";
                        handler.sendMessageDelayed(msg, 500);
                        return;
                    }
                    // The recovery step is posted only after the file was written.
                    handler.sendEmptyMessageDelayed(RECOVERYXLSX, 100);
                }
            }).start();
        }
    }

    @Override
    public void setXlsxData(String result) {
        Type type = new TypeToken<XlsxData>() {
        }.getType();
        // Setting this field is what lets the polling RECOVERYXLSX step continue; Gson returns
        // null for null input, which keeps the poll waiting.
        xlsxData = new Gson().fromJson(result, type);
    }

    @Override
    public void setSheetZoom(String zoom) {
        if (!StringUtils.isEmpty(zoom)) {
            // The script sends a scale factor; for example "0.985" becomes 98.5, ceil gives 99,
            // which lies in 98..102 and is shown as "100%", while initScale still receives 0.985.
            final float finalZoom = Float.valueOf(zoom) * 100;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int zoomInt = (int) Math.ceil(finalZoom);
                    if (zoomInt > 97 && zoomInt < 103)
                        zoomInt = 100;
                    tvScale.setText(zoomInt + "%");
                    webXlsx.initScale(finalZoom / 100);
                }
            });
        }
    }

    @Override
    public void setSheetScale(String state) {
        if (!StringUtils.isEmpty(state)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "ScaleBegin" shows the percentage label; any other state hides it 500 ms
                    // later through SHEETZOOM.
                    if (state.equals("ScaleBegin")) {
                        if (tvScale.getVisibility() == View.GONE)
                            tvScale.setVisibility(View.VISIBLE);
                    } else {
                        if (tvScale.getVisibility() == View.VISIBLE)
                            handler.sendEmptyMessageDelayed(SHEETZOOM, 500);
                    }
                }
            });
        }
    }

    @Override
    public void setBorderCall(String jsonBorder) {

    }

    @Override
    public void setSheetActive(String activeJson) {
        // The tab list is rebuilt and the adapter refreshed on the UI thread, since this callback
        // is not assumed to arrive there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listSheets.clear();
                if (!StringUtils.isEmpty(activeJson)) {
                    Type type = new TypeToken<List<Integer>>() {
                    }.getType();
                    List<Integer> actives = new Gson().fromJson(activeJson, type);
                    if (actives != null && actives.size() > 0) {
                        // Counts only the leading nonzero entries, stopping at the first zero:
                        // [1,1,0,1] gives Sheet1 and Sheet2, and an empty or all-zero list falls
                        // back to a single Sheet1.
                        for (int i = 0; i < actives.size(); i++) {
                            if (actives.get(i) != 0) {
                                listSheets.add("Sheet" + (i + 1));
                            } else {
                                break;
                            }
                        }
                    }
                }
                if (listSheets.size() == 0) {
                    listSheets.add("Sheet1");
                }
                sheetAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The restore menu exists only when a history record is being previewed.
        if (hId > 0) {
            getMenuInflater().inflate(R.menu.menu_preview, menu);
            MenuItem recovery = menu.findItem(R.id.action_recy);
            if (recovery != null) {
                // Adds two trailing spaces, then enlarges the title by a factor of 1.1 and
                // recolours it across its whole length.
                SpannableString string = new SpannableString(recovery.getTitle() + "  ");
                string.setSpan(new RelativeSizeSpan(1.1f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color363636)), 0, string.length(), 0);
                recovery.setTitle(string);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_recy) {
            // A user who is not logged in is sent to login; otherwise a cell must be selected and
            // the history record loaded, and only VIP users reach the confirmation dialog.
            if (UserContants.userBean == null) {
                login(CommonUtils.lcls);
            } else if (isSelected && hXlsx != null) {
                if (isVip()) {
                    // dialogType tells onDialogConfirm which dialog was confirmed.
                    dialogType = 1;
                    showDialog("恢复提醒", "确定要恢复当前版本内容", null, null, 0);
                } else {
                    showVipDialog("此功能VIP用户独享", "H");
                }
            }
        }
        return true;
    }

    @Override
    protected void onDialogConfirm() {
        if (dialogType == 1) {
            // Loads the current record this history version belongs to, because that is the record
            // being overwritten.
            xlsx = daoManager.getXlsx(hXlsx.getXlsxId());
            if (xlsx != null) {
                isRecovery = true;
                showLoadingTitle("恢复数据中...");
                // Example: base path B, user 7 and title T give the folder "Buser_7/" and the file
                // "Buser_7/T.xlsx".
                outPath = xlsx.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/";
                if (!FileUtils.isFolderExist(outPath)) {
                    FileUtils.makeFolders(outPath);
                }
                outPath += xlsx.getTitle() + ".xlsx";
                // The page replies through setSheetXlsxSave; the timeout is armed right after the
                // request.
                webXlsx.save("application/octet-stream");
                handler.sendEmptyMessageDelayed(OCTET_STREAM_FAIL, 10000);
                addHandle("history");
            }
        }
    }

    @Override
    public void OnItemClick(View view, int position) {
        // Ignores positions outside the current tab list before switching the sheet in the page.
        if (position >= 0 && position < listSheets.size())
            webXlsx.setSheetIndex(position);
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }
}
