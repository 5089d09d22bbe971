/*
 * Lists the saved history versions of one spreadsheet and lets the user preview, delete, clear or
 * restore them. Deletes go straight to DaoManager, and the adapter is then updated through the
 * handler's DEL message. A restore runs as a chain through the embedded XlsxWebView: the chosen
 * version's JSON is rendered into the web sheet, setSelectCell builds an output path and schedules
 * an octet-stream save, setSheetXlsxSave writes the returned Base64 bytes to that path on a worker
 * thread, and RECOVERYXLSX waits for setXlsxData's parsed data before updating the database. A
 * 10-second OCTET_STREAM_FAIL message guards the whole chain.
 */
package com.telririx.xlsx.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.xlsx.R;
import com.telririx.xlsx.adapter.HistoryXlsxAdapter;
import com.telririx.xlsx.listener.OnMoreListener;
import com.telririx.xlsx.listener.OnXlsxMoreListener;
import com.telririx.xlsx.view.XlsxHistoryMoreView;
import com.telririx.xlsxlib.activity.BaseActivity;
import com.telririx.xlsxlib.activity.XlsxPreviewActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.File;
import com.telririx.xlsxlib.dao.HistoryXlsx;
import com.telririx.xlsxlib.dao.Xlsx;
import com.telririx.xlsxlib.event.XlsxEventMsg;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;
import com.telririx.xlsxlib.utils.FormatUtils;
import com.telririx.xlsxlib.utils.UserContants;
import com.telririx.xlsxlib.view.EmptyView;
import com.telririx.xlsxlib.web.XlsxWebView;
import com.telririx.xlsxlib.web.callback.JsCallbackReceiver;
import com.telririx.xlsxlib.web.callback.OnJsCallbackListener;
import com.telririx.xlsxlib.web.data.XlsxData;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is itself the adapter's click and more-menu listener and the JS callback listener
 * registered in ResumeDatas. Only setSelectCell, setXlsxData and setSheetXlsxSave carry logic; the
 * other callbacks are left empty.
 */
public class HistoryXlsxActivity extends BaseActivity implements OnRecyclerViewItemClickListener ,OnMoreListener, OnXlsxMoreListener, OnJsCallbackListener {

    private RecyclerView recyclerXlsxs;
    private EmptyView emptyView;

    private XlsxWebView webXlsx;
    private XlsxHistoryMoreView historyMoreView;

    private Xlsx xlsx;
    /**
     * Filled by setXlsxData from the web sheet's JSON and cleared when a restore is confirmed, so
     * RECOVERYXLSX can tell whether the current restore's data has arrived.
     */
    private XlsxData xlsxData;
    /**
     * Holds the rows that the adapter displays; delete and clear change this same list before
     * notifying the adapter.
     */
    private List<HistoryXlsx> listXlsxs;

    private long xlsxId;
    /**
     * Set by both onClickMore and OnItemClick, and later read by the dialog confirm and
     * RECOVERYXLSX to pick the affected row.
     */
    private int selectPos;// 记录点击更多的位置
    private DaoManager daoManager;
    private HistoryXlsxAdapter historyXlsxAdapter;
    /**
     * True from a confirmed restore until setSheetXlsxSave runs or the timeout fires, so a late
     * OCTET_STREAM_FAIL does nothing once the save callback has arrived.
     */
    private boolean isRecovery = false;
    /**
     * Built in setSelectCell and read by the worker thread in setSheetXlsxSave, so the save path
     * must exist before the bytes come back.
     */
    private String outPath;

    private static final int DEL = 10003;
    private static final int RECOVERYXLSX = 10006;
    private static final int OCTET_STREAM = 10008;
    private static final int OCTET_STREAM_FAIL = 10009;

    /**
     * Shared between onDialogConfirm and setSheetXlsxSave, including its worker thread, which
     * fills obj before sending it.
     */
    private Message msg;
    private Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows msg.obj as a toast and skips empty text; the restore chain uses it for its
                // success and failure messages.
                case 1001:
                    String toast = msg.obj.toString();
                    if(!StringUtils.isEmpty(toast)){
                        ToastUtils.show(HistoryXlsxActivity.this, toast);
                    }
                    break;
                case 1002:
                    titleDisMiss();
                    break;
                case DEL:
                    int position = msg.arg1;
                    // After the row is removed, every remaining row is rebound, so positions
                    // handed to the listeners stay current: deleting row 1 of 3 rebinds rows 0 to
                    // 1.
                    historyXlsxAdapter.notifyItemRemoved(position);
                    historyXlsxAdapter.notifyItemRangeChanged(0, listXlsxs.size());
                    if(listXlsxs.size() == 0) {
                        // 暂无历史记录
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Asks the web sheet to export its content as a binary stream, which comes back
                // through setSheetXlsxSave.
                case OCTET_STREAM:
                    webXlsx.save("application/octet-stream");
                    break;
                case OCTET_STREAM_FAIL:
                    // Only an unfinished restore reloads the page and reports failure; the flag is
                    // reset either way.
                    if(isRecovery) {
                        webXlsx.reload();
                        titleDisMiss();
                        ToastUtils.show(HistoryXlsxActivity.this, "恢复失败");
                    }
                    isRecovery = false;
                    break;
                case RECOVERYXLSX:
                    // Before the restore, the current version is stored as a new history entry, so
                    // the restore itself can be undone from this list.
                    if (xlsxData != null) {
                        // 先将当前版本保存为历史
                        daoManager.saveHistoryXlsx(xlsx);
                        // 恢复数据
                        daoManager.recoveryXlsx(xlsxId, listXlsxs.get(selectPos), xlsxData);
                        // 通知表格已更新
                        XlsxEventMsg xlsxEventMsgRefreshList = new XlsxEventMsg();
                        // Event type 8005 carries the spreadsheet id, so other screens listening
                        // on EventBus can refresh that sheet.
                        xlsxEventMsgRefreshList.setType(8005);
                        xlsxEventMsgRefreshList.setXlsxId(xlsxId);
                        EventBus.getDefault().post(xlsxEventMsgRefreshList);
                        // The loading title is dismissed at 200 ms and the success toast shown at
                        // 300 ms, so the toast follows the dismissal.
                        handler.sendEmptyMessageDelayed(1002, 200);

                        Message msgid = new Message();
                        msgid.what = 1001;
                        msgid.obj = "恢复成功";
                        handler.sendMessageDelayed(msgid, 300);
                    } else {
                        // 可能还未执行完 ，递归检测
                        handler.sendEmptyMessageDelayed(RECOVERYXLSX, 100);
                    }
                    break;
                default:break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_history_xlsx);
    }

    @Override
    public void initViews() {
        emptyView = findViewById(R.id.emptyView);
        recyclerXlsxs = findViewById(R.id.recyclerXlsxs);
        webXlsx = findViewById(R.id.webXlsx);
        historyMoreView = new XlsxHistoryMoreView(this);
    }

    @Override
    public void initDatas() {
        // A missing extra yields id 0, which is then used for both the spreadsheet lookup and the
        // history query.
        xlsxId = getIntent().getLongExtra("xlsxId", 0);

        setTitle(getString(R.string.history_xlsx));
        daoManager = DaoManager.getInstance(this);
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.mipmap.icon_empty_xlsx);
        emptyView.setEmptyTxt("暂无历史");

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerXlsxs.setLayoutManager(linearLayoutManager);
        recyclerXlsxs.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void setDatas() {
        xlsx = daoManager.getXlsx(xlsxId);

        // 设置历史版本
        setXlsxLists();
    }

    /**
     * 获取列表数据
     */
    private void setXlsxLists() {
        // A null result is replaced by an empty list, so later size checks and adapter calls never
        // see null.
        listXlsxs = daoManager.getHistoryXlsxs(xlsxId);
        if (listXlsxs == null) {
            listXlsxs = new ArrayList<>();
        }
        if (listXlsxs.size() == 0) {
            // 暂无历史记录
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The activity is passed three times, as the item click, more and third listener that the
        // adapter calls back.
        historyXlsxAdapter = new HistoryXlsxAdapter(listXlsxs, this, this, this);
        recyclerXlsxs.setAdapter(historyXlsxAdapter);
    }


    @Override
    public void setListener() {
        historyMoreView.setOnXlsxMoreListener(this);
    }

    @Override
    public void ResumeDatas() {
        // Registered on each resume, so JS callbacks reach this activity while it is in front.
        JsCallbackReceiver.create().setOnJsCallbackListener(this);
    }

    /**
     * 点击更多，弹出历史版本操作菜单
     * @param view
     * @param selectPos
     */
    @Override
    public void onClickMore(View view, int selectPos) {
        // Out-of-range positions are ignored, so selectPos always points into the list when the
        // menu opens.
        if (selectPos < 0 || selectPos >= listXlsxs.size()) return;
        this.selectPos = selectPos;

        new XPopup.Builder(this).asCustom(historyMoreView).show();
        try {
            // createTime is stored in seconds and scaled to milliseconds for formatting;
            // 1700000000 becomes 1700000000000. Formatting errors leave the menu title unset.
            String insertTime = FormatUtils.xdateformat.format(listXlsxs.get(this.selectPos).getCreateTime() * 1000L);
            historyMoreView.setXlsxName(insertTime);
        } catch (Exception e){
        }
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override public void onClick(View v) { }

    @Override public void onDbclickCell() { }

    @Override
    public void onXlsxHistory() {
    }

    /**
     * 删除
     */

    @Override
    public void onXlsxDelete() {
        // Deletion needs a valid, non-null selected row; dialogType 1 tells onDialogConfirm to
        // delete.
        if (selectPos > -1 && selectPos < listXlsxs.size() && listXlsxs.get(selectPos) != null) {
            dialogType = 1;
            showDialog("删除提醒", "确定要删除此历史版本", null, "删除", R.color.color_red);
        }
    }

    @Override public void onXlsxRename() {
    }

    /**
     * 恢复
     */

    @Override
    public void onXlsxRecovery() {
        // Restoring requires a logged-in user first and then VIP status; either failure returns
        // before the dialog.
        if(UserContants.userBean == null){
            login(LoginActivity.class);
            return;
        }

        if(!isVip()){
            showVipDialog("此功能VIP用户独享", "H");
            return;
        }

        // dialogType 3 makes onDialogConfirm start the restore chain for the selected row.
        if (selectPos > -1 && selectPos < listXlsxs.size() && listXlsxs.get(selectPos) != null) {
            dialogType = 3;
            showDialog("恢复提醒", "确定要恢复当前版本内容", null, null, 0);
        }
    }

    @Override public void onXlsxMove() {
    }

    @Override public void onXlsxShare() {
    }

    @Override
    public void OnItemClick(View view, int position) {
        // 预览
        if (position < 0 || position > listXlsxs.size() - 1 || xlsx == null) return;
        // The preview receives the parent sheet's title and the history row's id as hId.
        selectPos = position;
        intent = new Intent(this, XlsxPreviewActivity.class);
        intent.putExtra("title", xlsx.getTitle());

        intent.putExtra("hId", listXlsxs.get(selectPos).getID());
        Jump(intent);
    }

    @Override
    protected void onDialogConfirm() {
        if (dialogType == 1) {
            // 删除
            List<Long> ids = new ArrayList<>();
            // Only the selected row's id is deleted; the row is removed from the list before DEL
            // is posted, so the handler sees the shrunken size.
            ids.add(listXlsxs.get(selectPos).getID());
            // 历史版删除 （删除历史版本，同时删除历史文件）
            daoManager.delHistoryXlsx(ids);

            listXlsxs.remove(selectPos);
            msg = new Message();
            msg.arg1 = selectPos;
            msg.what = DEL;
            handler.sendMessage(msg);
            ToastUtils.show(this, "删除成功");

        } else if (dialogType == 2) {
            // 清空
            List<Long> ids = new ArrayList<>();
            // Every row's id is collected and deleted in one call, after which the list is emptied
            // and fully redrawn.
            int listXlsxsSize = listXlsxs.size();
            for (int i = 0; i <listXlsxsSize; i++) {
                ids.add(listXlsxs.get(i).getID());
            }
            // 历史版删除 （删除历史版本，同时删除历史文件）
            daoManager.delHistoryXlsx(ids);

            listXlsxs.clear();
            historyXlsxAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else if (dialogType == 3) {
            // This flag makes the 10-second timeout report failure unless setSheetXlsxSave clears
            // it first.
            isRecovery = true;
            // The sheet data of an earlier recovery is dropped; RECOVERYXLSX waits for this one's.
            xlsxData = null;
            showLoadingTitle("恢复数据中...");
            // The old sheet is destroyed before the history JSON is rendered, so the later save
            // exports only the restored version.
            File f = listXlsxs.get(selectPos).getFile();
            // 读取历史文件内容
            String jsonStr = daoManager.readHistoryFileJson(f);
            // 需要销毁加载新sheet
            webXlsx.sheetDestroy();
            // 渲染新的json
            webXlsx.create(1, xlsx.getTitle(), jsonStr);
            // 10秒后如果未响应，则显示失败
            handler.sendEmptyMessageDelayed(OCTET_STREAM_FAIL, 10000);

            // Registers a "history" handle with the base activity after the sheet has been
            // created.
            addHandle("history");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        MenuItem item = menu.findItem(R.id.action_clear);
        if(item != null){
            // Two spaces pad the menu title; both spans cover the whole padded text, enlarging it
            // by 1.1 and recolouring it.
            SpannableString spanString = new SpannableString(item.getTitle() + "  ");
            // 放大字体
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.1f);
            spanString.setSpan(relativeSizeSpan, 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // 设置颜色
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color363636)),0, spanString.length(), 0);
            item.setTitle(spanString);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_clear:
                // Clearing an empty list only shows a toast; otherwise dialogType 2 routes the
                // confirm to the clear branch.
                if (listXlsxs.size() > 0) {
                    dialogType = 2;
                    showDialog("清空提醒", "确定要清空历史版本", null, "清空", R.color.color_red);
                } else {
                    ToastUtils.show(this, "暂无历史版本");
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void setSheetZoom(String zoom) {

    }

    @Override
    public void setSelectSheet(String selectSheet) { }

    @Override
    public void setBorderCall(String border) { }

    @Override
    public void setCellVal(String cellVal) { }

    @Override
    public void setCellTag(String cellTag) {
    }

    @Override
    public void setSheetActive(String sheetActive) { }

    /**
     * The JSON is parsed on whichever thread delivers the callback; RECOVERYXLSX polls the result
     * every 100 ms until it is non-null.
     */
    @Override
    public void setXlsxData(String xlsxData) {
        // 获取数据
        this.xlsxData = new Gson().fromJson(xlsxData, XlsxData.class);
    }

    @Override public void setStyles(String cellStyles) { }

    @Override
    public void setSheetXlsxSave(String octetStream) {
        // Any save callback ends the pending restore: the flag is cleared and the timeout message
        // is removed, so failure can only come from the checks below.
        isRecovery = false;
        // 移除超时失败消息
        handler.removeMessages(OCTET_STREAM_FAIL);

        msg = new Message();
        msg.what = 1001;
        // Strings shorter than five characters, such as "abcd", count as failed exports and show
        // the failure toast after 500 ms.
        if (StringUtils.isEmpty(octetStream) || octetStream.length() < 5) {
            handler.sendEmptyMessageDelayed(1002, 500);
            msg.obj = "恢复失败";
            handler.sendMessageDelayed(msg, 500);
            return;
        }
        if (!StringUtils.isEmpty(octetStream)) {
            // Decoding and writing run off the main thread; the handler brings the next step back
            // to it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 保存xlsx二进制进本地
                    byte[] xlsxBuff = android.util.Base64.decode(octetStream, android.util.Base64.DEFAULT);
                    // The decoded bytes replace any file at outPath, which setSelectCell has
                    // already built.
                    try (FileOutputStream fosParse = new FileOutputStream(new java.io.File(outPath))) {
                        fosParse.write(xlsxBuff);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Without the file nothing is recovered, as with an empty stream.
                        handler.sendEmptyMessageDelayed(1002, 500);
                        msg.obj = "恢复失败";
                        handler.sendMessageDelayed(msg, 500);
                        return;
                    }

                    // This is posted only after the file was written.
                    handler.sendEmptyMessageDelayed(RECOVERYXLSX, 100);
                }
            }).start();
        }
    }

    /**
     * 准备保存路径并保存二进制流
     */
    @Override
    public void setSelectCell(boolean selected){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The path is the root file's base path, the user folder and the title; a base
                // path "B", user 7 and title "Budget" give "Buser_7/Budget.xlsx".
                outPath = xlsx.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/";
                if (!FileUtils.isFolderExist(outPath)) {
                    FileUtils.makeFolders(outPath);
                }

                // 文件保存路径
                outPath += xlsx.getTitle() + ".xlsx";
                // The save is asked for 300 ms after the folder has been ensured, so the write in
                // setSheetXlsxSave has a target directory.
                handler.sendEmptyMessageDelayed(OCTET_STREAM, 300);
            }
        });
    }

    @Override
    public void setSheetScale(String sheetScale) {

    }
}
