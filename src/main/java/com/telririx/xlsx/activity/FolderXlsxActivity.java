/*
 * Lists the spreadsheet documents stored in one folder, whose id arrives as the "folderId" intent
 * extra. It loads them from DaoManager into listXlsxs, which a RecyclerView shows through
 * XlsxAdapter. Every change first edits listXlsxs and then sends a message to the handler, which
 * tells the adapter what changed, so the list and the adapter stay in step. When the folder is
 * DaoManager.RECYCLEFOLDER the page acts as a recycle bin: it uses a different menu, hides the
 * create button, and offers recovery instead of opening a document. Confirmation dialogs share one
 * onDialogConfirm, which picks its action from the dialogType code set before showDialog.
 */
package com.telririx.xlsx.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.xlsx.R;
import com.telririx.xlsx.adapter.XlsxAdapter;
import com.telririx.xlsx.listener.OnMoreListener;
import com.telririx.xlsx.listener.OnXlsxMoreListener;
import com.telririx.xlsx.view.XlsxMoreView;
import com.telririx.xlsx.view.XlsxRecyMoreView;
import com.telririx.xlsxlib.activity.BaseHomeActivity;
import com.telririx.xlsxlib.activity.XlsxEditorActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.Folder;
import com.telririx.xlsxlib.dao.Xlsx;
import com.telririx.xlsxlib.event.XlsxEventMsg;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;
import com.telririx.xlsxlib.utils.FileXlsxUtils;
import com.telririx.xlsxlib.utils.SendUtils;
import com.telririx.xlsxlib.utils.UserContants;
import com.telririx.xlsxlib.view.EmptyView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as every listener the page needs, and is passed to XlsxAdapter for each of its listener
 * parameters, so row clicks and "more" clicks come back here.
 */
public class FolderXlsxActivity extends BaseHomeActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnRecyclerViewItemClickListener, OnMoreListener, OnXlsxMoreListener {

    private EmptyView emptyView;
    private RecyclerView recyclerXlsxs;
    private FloatingActionButton fabCreate;
    private SwipeRefreshLayout swipeRefresh;
    private XlsxAdapter xlsxAdapter;
    /**
     * Stays 0 when the intent has no "folderId" extra; in that case no list is loaded and updateUI
     * returns at once.
     */
    private long folderId;
    private Folder folder;
    private XlsxMoreView xlsxMoreView;
    private XlsxRecyMoreView xlsxRecyMoreView;
    /**
     * Index into listXlsxs of the row last acted on, set by onClickMore or by a recycle-bin row
     * click. The list can change in the meantime, so most callers check its bounds again before
     * using it.
     */
    private int selectPos;
    private List<Xlsx> listXlsxs;
    /**
     * A new Message is built before each send, because a Message already in the queue cannot be
     * enqueued a second time.
     */
    private Message msg;
    /**
     * Message codes for the handler; any other code is ignored.
     */
    private static final int ADD = 10001, UPDATE = 10002, DEL = 10003, CREATE = 10004;
    private Xlsx xlsx;
    public BasePopupView inputPopupView;

    @Override
    public void onClick(View view) {
        // The button stays disabled until the CREATE message re-enables it one second later, so
        // more taps during that second start nothing.
        if (view.getId() == R.id.fabCreate) {// 创建新文档
            fabCreate.setEnabled(false);
            // Code 1 lets onPermission know that this permission request came from the create
            // button.
            permissionType = 1;
            initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            handler.sendEmptyMessageDelayed(CREATE, 1000);
        }
    }

    @Override
    protected void onPermission() {
        if (permissionType == 1) {
            intent = new Intent(this, NewExcelActivity.class);
            intent.putExtra("folderId", folderId);
            Jump(intent);
        }

    }

    /**
     * Created on the main thread as a field, so it runs on the main looper. Each case expects the
     * caller to have already updated listXlsxs, except ADD, which inserts the item itself.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD://在列表顶部添加最新的Xlsx
                    Xlsx newXlsx = (Xlsx) msg.obj;
                    if (newXlsx == null) return;
                    // For example, with a list of [A, B], a new item C gives [C, A, B]; row 0 is
                    // inserted and the whole range is rebound so every row shows its shifted
                    // position.
                    listXlsxs.add(0, newXlsx);
                    if (emptyView.getVisibility() == View.VISIBLE)
                        emptyView.setVisibility(View.GONE);
                    xlsxAdapter.notifyItemInserted(0);
                    recyclerXlsxs.scrollToPosition(0);
                    xlsxAdapter.notifyItemRangeChanged(0, listXlsxs.size());
                    break;
                case UPDATE://更新对应的Xlsx item将其移到顶部
                    int pos = msg.arg1;
                    // updateUI has already moved the item to index 0. When pos is 0 the item was
                    // already on top, so only the rebind is needed.
                    if (pos > 0) {
                        xlsxAdapter.notifyItemMoved(pos, 0);
                    }
                    recyclerXlsxs.scrollToPosition(0);
                    xlsxAdapter.notifyItemRangeChanged(0, listXlsxs.size());
                    break;
                case DEL://删除指定位置的Xlsx
                    int delpos = msg.arg1;
                    xlsxAdapter.notifyItemRemoved(delpos);
                    xlsxAdapter.notifyItemRangeChanged(0, listXlsxs.size());
                    // The caller removed the item before sending DEL, so this size is the count
                    // after the removal.
                    if (listXlsxs.size() == 0)//无数据时显示空视图
                        emptyView.setVisibility(View.VISIBLE);
                    break;
                case CREATE:
                    fabCreate.setEnabled(true);
                    break;
            }
        }

    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_folder_xlsx);
    }

    @Override
    public void initViews() {
        emptyView = findViewById(R.id.emptyView);//空数据显示的View
        swipeRefresh = findViewById(R.id.swipeRefresh);//文件夹下Xlsx下拉刷新
        recyclerXlsxs = findViewById(R.id.recyclerXlsxs);//文件夹下Xlsx列表
        fabCreate = findViewById(R.id.fabCreate);//创建文档
        xlsxMoreView = new XlsxMoreView(this);
        xlsxRecyMoreView = new XlsxRecyMoreView(this);
    }

    @Override
    public void initDatas() {
        super.initDatas();
        // A missing extra gives 0, which leaves the folder null and the title unset.
        folderId = getIntent().getLongExtra("folderId", 0);
        daoManager = DaoManager.getInstance(this);//获取dao层对象
        if (folderId > 0) {
            folder = daoManager.getFolder(folderId);//从数据库中获取指定ID的文件夹
            if (folder != null)
                setTitle(folder.getName());
        }

        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.mipmap.icon_empty_xlsx);
        emptyView.setEmptyTxt("没有文档");
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerXlsxs.setLayoutManager(linearLayoutManager);
        recyclerXlsxs.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setDatas() {
        if (folderId > 0) {
            setXlsxLists();
            fabCreate.setVisibility(View.VISIBLE);
            // The create button is shown only for a real folder, never for the recycle bin.
            if (folderId == DaoManager.RECYCLEFOLDER) {
                fabCreate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化文件夹下的xlsx
     */
    private void setXlsxLists() {
        // Replaces both the list and the adapter each time it runs, so the handler and the other
        // methods always work on the newest list instance. A null result from the DAO becomes an
        // empty list.
        listXlsxs = daoManager.getXlsxLists(folderId);//从数据库中获取文件夹下的xlsx
        if (listXlsxs == null)
            listXlsxs = new ArrayList<>();
        if (listXlsxs.size() == 0) {//数据库查询后无数据显示
            emptyView.setVisibility(View.VISIBLE);
        } else
            emptyView.setVisibility(View.GONE);
        xlsxAdapter = new XlsxAdapter(listXlsxs, this, this, this);
        recyclerXlsxs.setAdapter(xlsxAdapter);
    }

    @Override
    public void setListener() {
        fabCreate.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);
        xlsxMoreView.setOnXlsxMoreListener(this);
        xlsxRecyMoreView.setOnXlsxMoreListener(this);
    }

    @Override
    public void ResumeDatas() {
        // When the user changes, the old rows are cleared right away and the new user's list is
        // loaded 100 ms later through the handler.
        if (isChangeUser()) {
            listXlsxs.clear();
            xlsxAdapter.notifyDataSetChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    setXlsxLists();
                }
            }, 100);
        }
    }

    /**
     * 加载当前界面的menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The recycle bin shows its own menu, where the clear item's title gets two trailing
        // spaces, 1.1× text size and a fixed color across its whole length.
        if (folderId == DaoManager.RECYCLEFOLDER) {
            getMenuInflater().inflate(R.menu.menu_folder_recy, menu);
            MenuItem actionClear = menu.findItem(R.id.action_clear);
            if (actionClear != null) {
                SpannableString spannableActionClear = new SpannableString(actionClear.getTitle() + "  ");
                spannableActionClear.setSpan(new RelativeSizeSpan(1.1f), 0, spannableActionClear.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableActionClear.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color363636)), 0,
                        spannableActionClear.length(), 0);
                actionClear.setTitle(spannableActionClear);
            }
        } else
            getMenuInflater().inflate(R.menu.menu_home_xlsx, menu);

        return true;
    }

    /**
     * 处理 menu事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search://查找文档
                // Search needs a signed-in user; otherwise the login screen opens instead.
                if (UserContants.userBean == null) {//未登录
                    login(LoginActivity.class);
                } else {
                    intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("folderId", folderId);
                    Jump(intent);
                }
                break;
            case R.id.action_clear:
                if (folderId == DaoManager.RECYCLEFOLDER) {
                    // Clearing asks for confirmation only when the bin has items; dialogType 3
                    // makes onDialogConfirm delete all of them.
                    if (listXlsxs.size() > 0) {
                        dialogType = 3;
                        showDialog("清空提醒", "确定要清空所有内容", null, "清空", R.color.color_red);
                    } else
                        ToastUtils.show(this, "回收站暂无内容");
                }
                break;

        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Reloads after 500 ms and only then stops the spinner, so the refresh indicator stays
        // visible until the list has been rebuilt.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 重新加载数据
                setXlsxLists();
                // 加载完数据设置为不刷新状态，将下拉进度收起来
                swipeRefresh.setRefreshing(false);
            }
        }, 500);
    }

    @Override
    public void OnItemClick(View view, int position) {
        // Items in the bin cannot be opened. Confirming this dialog (dialogType 4) goes to
        // onXlsxRecovery with the row kept in selectPos.
        if (folderId == DaoManager.RECYCLEFOLDER) {//回收站
            selectPos = position;
            dialogType = 4;
            showDialog("操作提醒", "回收站内容需恢复后操作", null, "恢复",0);
        } else {//文件夹
            if (position >= 0 && position < listXlsxs.size()) {
                // Before opening, the document is recorded in the history through the DAO.
                daoManager.saveHistoryXlsx(listXlsxs.get(position));//将文档添加到历史记录中
                addHandle("update");
                intent = new Intent(this, XlsxEditorActivity.class);//打开文档编辑器
                intent.putExtra("xlsxId", listXlsxs.get(position).getID());
                Jump(intent);
            }
        }
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    /**
     * 点击更多事件
     */
    @Override
    public void onClickMore(View view, int pos) {
        if (pos < 0 || pos >= listXlsxs.size()) return;
        selectPos = pos;
        // The recycle bin uses the popup with the recovery actions. Both popups receive the title,
        // whichever one is shown.
        BottomPopupView bottomPopupView = folderId == DaoManager.RECYCLEFOLDER ? xlsxRecyMoreView : xlsxMoreView;
        new XPopup.Builder(this)
                .asCustom(bottomPopupView).show();
        xlsxMoreView.setXlsxName(listXlsxs.get(selectPos).getTitle());
        xlsxRecyMoreView.setXlsxName(listXlsxs.get(selectPos).getTitle());
    }

    @Override
    public void onXlsxMove() {
        if (UserContants.userBean == null) {//未登录
            login(LoginActivity.class);
            return;
        }
        // Only starts the folder picker with the "移动" tag; the list here does not change in this
        // method.
        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            intent = new Intent(this, FolderListsActivity.class);//移动
            intent.putExtra("xlsxId", listXlsxs.get(selectPos).getID());
            intent.putExtra("tag", "移动");
            Jump(intent);
        }

    }

    @Override
    public void onXlsxShare() {
        if (UserContants.userBean == null) {//未登录
            login(LoginActivity.class);
            return;
        }
        if (!isVip()) {
            showVipDialog("此功能VIP用户独享", "S");
            return;
        }

        if (selectPos > -1 && selectPos < listXlsxs.size()) {//将表格复制到分享目录后分享
            try {
                // For example, with a base path of "/data/x", userId 7 and the title "Budget",
                // sourcePath becomes "/data/x/user_7/Budget.xlsx".
                String basePath = listXlsxs.get(selectPos).getFile().getRootFile().getBasePath()
                        + "/user_" + DaoManager.userId + "/";
                String sourcePath = basePath + listXlsxs.get(selectPos).getTitle() + ".xlsx";
                // An unsaved document, or one with no file yet, cannot be shared. dialogType 2
                // makes the confirm button open it in the editor through OnItemClick.
                if (listXlsxs.get(selectPos).getStatus() == DaoManager.NOTSAVE
                        || !FileUtils.isFileExist(sourcePath)) {
                    dialogType = 2;
                    showDialog("操作提醒", "工作表未保存，请先保存！", null, "查看", 0);
                    return;
                }
                if (UserContants.userBean == null || DaoManager.userId <= 0) return;
                String saveDir = getExternalFilesDir(null) + "/share/xlsx/";//分享文件路径
                if (!FileUtils.isFolderExist(saveDir)) {//判断文件夹是否存在
                    FileUtils.makeDirs(saveDir);//创建文件夹
                }
                // The share folder is passed to FileXlsxUtils.deleteFile before a new
                // "share/xlsx/<millis>/" subfolder is made, so each share copies the file into a
                // folder of its own.
                FileXlsxUtils.deleteFile(new File(saveDir));//删除当前文件夹
                saveDir += System.currentTimeMillis() + "/";//以时间戳作为子文件夹
                if (!FileUtils.isFolderExist(saveDir)) {//判断文件夹是否存在
                    FileUtils.makeDirs(saveDir);//创建文件夹
                }
                String targetPath = saveDir + listXlsxs.get(selectPos).getTitle() + ".xlsx";
                if (FileUtils.isFileExist(sourcePath)) {
                    FileUtils.copyFile(sourcePath, targetPath);
                    SendUtils.sendXlsxSahre(this, new File(targetPath));
                    addHandle("share");
                }

            } catch (Exception e) {
                ToastUtils.show(this, "分享失败");
            }
        }
    }

    /**
     * 编辑当前选中的xlsx名称
     */
    @Override
    public void onXlsxRename() {
        if (selectPos > -1 && selectPos < listXlsxs.size() && listXlsxs.get(selectPos) != null) {
            addEditDialog();
        }
    }

    @Override
    public void onXlsxHistory() {
        if (UserContants.userBean == null) {//未登录
            login(LoginActivity.class);
            return;
        }
        if (selectPos > -1 && selectPos < listXlsxs.size() && listXlsxs.get(selectPos) != null) {
            intent = new Intent(this, HistoryXlsxActivity.class);
            intent.putExtra("xlsxId", listXlsxs.get(selectPos).getID());
            Jump(intent);
        }
    }

    @Override
    public void onXlsxDelete() {
        // dialogType 1 makes onDialogConfirm either move the item to the bin or, inside the bin,
        // delete it for good.
        if (selectPos > -1 && selectPos < listXlsxs.size() && listXlsxs.get(selectPos) != null) {
            dialogType = 1;
            showDialog("删除提醒", "确定要删除此工作表", null, "删除", R.color.color_red);
        }
    }

    @Override
    public void onXlsxRecovery() {
        if (UserContants.userBean == null) {//未登录
            login(LoginActivity.class);
            return;
        }
        if (selectPos > -1 && selectPos < listXlsxs.size()) {//恢复
            intent = new Intent(this, FolderListsActivity.class);
            intent.putExtra("xlsxId", listXlsxs.get(selectPos).getID());
            intent.putExtra("tag", "恢复");
            Jump(intent);
        }


    }

    /**
     * Recovery and moving both go through updateUI, which handles a document that left this folder
     * as well as one that arrived in it.
     */
    @Override
    protected void recoveryUpdateUI(long xlsxId) {
        updateUI(xlsxId);

    }

    @Override
    protected void moveUpdateUI(long xlsxId) {
        updateUI(xlsxId);
    }

    @Override
    protected void delUpdateUI(long xlsxId) {
        // Ids of 0 or less are ignored, and ids not in this list cause no change.
        if (xlsxId <= 0) return;
        int pos = getXlsxPos(xlsxId);//根据xlsxId确定Xlsx在列表中的位置
        if (pos > -1) {//对于本文件夹下的文档处理
            listXlsxs.remove(pos);
            msg = new Message();
            msg.arg1 = pos;
            msg.what = DEL;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void updateUI(long xlsxId) {//更新当前页面显示的列表
        // For example, with the list [A, B, C] and B updated in the same folder (pos 1): add(0,
        // B') gives [B', A, B, C], then remove(2) gives [B', A, C], and UPDATE moves row 1 to row
        // 0. If B changed folder, it is removed and DEL is sent instead. A document that is new to
        // the list is added only if it now belongs to this folder.
        if (folderId <= 0) return;
        if (xlsxId > 0) {//根据xlsxID更新显示
            xlsx = daoManager.getXlsx(xlsxId);//从数据库中获取xlsx
            if (xlsx != null) {
                int pos = getXlsxPos(xlsxId);//根据xlsxId确定Xlsx在列表中的位置
                // This Message is used by the UPDATE and ADD branches; the DEL branch builds its
                // own.
                msg = new Message();
                if (pos > -1) {//对于本文件夹下的文档处理
                    if (xlsx.getFolderId() != folderId) {//如果当前文档更改了它的文件夹则将其从列表移除
                        listXlsxs.remove(pos);//移除之前xlsx
                        msg = new Message();
                        msg.arg1 = pos;
                        msg.what = DEL;
                        handler.sendMessage(msg);
                    } else {//将更新的xlsx置于最上面
                        listXlsxs.add(0, xlsx);
                        listXlsxs.remove(pos + 1);
                        msg.what = UPDATE;
                        msg.arg1 = pos;
                        handler.sendMessage(msg);
                    }

                } else {//对于非本文件夹下的文档处理
                    if (xlsx.getFolderId() == folderId) {//属于本文件夹下则在最上面显示此文档
                        msg.what = ADD;
                        msg.obj = xlsx;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }


    @Override
    protected void onDialogConfirm() {
        // The id is read for the event before the row is removed. selectPos then still holds the
        // removed index, which DEL uses to notify the adapter.
        if (dialogType == 1) {
            if (folderId != DaoManager.RECYCLEFOLDER) {//非回收站则移入回收站
                daoManager.recycleXlsx(listXlsxs.get(selectPos).getID());
            } else {//回收站的彻底删除
                List<Long> listIDXlsx = new ArrayList<>();
                listIDXlsx.add(listXlsxs.get(selectPos).getID());
                daoManager.deleteXlsx(listIDXlsx);
            }
            //通知首页更新
            XlsxEventMsg eventMsg = new XlsxEventMsg();
            // Type 8003 is the delete notice this event carries for other screens.
            eventMsg.setType(8003);
            eventMsg.setXlsxId(listXlsxs.get(selectPos).getID());
            listXlsxs.remove(selectPos);
            // Posted after the removal, so this page's own delUpdateUI finds nothing to remove.
            EventBus.getDefault().post(eventMsg);
            addHandle("delete");
            ToastUtils.show(this, "删除成功");
            msg = new Message();
            msg.arg1 = selectPos;
            msg.what = DEL;
            handler.sendMessage(msg);
        } else if (dialogType == 2) {//打开
            // OnItemClick checks the bounds again and opens the editor.
            OnItemClick(null, selectPos);
        } else if (dialogType == 3) {//清空
            // All ids are collected before the list is cleared, then deleted in one DAO call,
            // followed by a full adapter refresh.
            int size = listXlsxs.size();
            List<Long> listIDXlsx = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                listIDXlsx.add(listXlsxs.get(i).getID());
            }
            daoManager.deleteXlsx(listIDXlsx);
            listXlsxs.clear();
            addHandle("delete");
            xlsxAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else if (dialogType == 4) {
            onXlsxRecovery();
        }
    }

    /**
     * 修改文档名称的对话框
     */
    public void addEditDialog() {
        // autoDismiss(false) keeps the popup open after a rejected name, so the user can edit it;
        // the code dismisses it only after a valid save.
        inputPopupView = new XPopup.Builder(this)
                .hasStatusBarShadow(false) //不启用状态栏阴影
                .dismissOnBackPressed(false)//点返回键不消失
                .autoDismiss(false)//确认时不自动消失
                .isDestroyOnDismiss(true)//消失后销毁
                .autoOpenSoftInput(true)
                .asInputConfirm("工作表名称", null, listXlsxs.get(selectPos).getTitle(),
                        "工作表名称", new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String title) {
                                if (!StringUtils.isEmpty(title)) {
                                    // Any document with this title blocks the save. If it is the
                                    // same document, the name is unchanged; otherwise the name is
                                    // taken. In both cases the popup stays open.
                                    Xlsx xlsxOld = daoManager.getXlsxByTitle(title);
                                    if (xlsxOld != null) {
                                        if (!xlsxOld.getID().equals(listXlsxs.get(selectPos).getID())) {
                                            ToastUtils.show(FolderXlsxActivity.this, "工作表名称已存在");
                                        } else
                                            ToastUtils.show(FolderXlsxActivity.this, "工作表名称未改变");
                                        return;
                                    }
                                    if (inputPopupView != null)
                                        inputPopupView.dismiss();
                                    daoManager.saveXlsxTitle(listXlsxs.get(selectPos).getID(), title);
                                    // updateUI reloads the renamed document and moves it to the
                                    // top of the list.
                                    updateUI(listXlsxs.get(selectPos).getID());
                                    ToastUtils.show(FolderXlsxActivity.this, "保存成功");
                                } else {
                                    ToastUtils.show(FolderXlsxActivity.this, "请输入工作表名称");
                                }

                            }
                        }, 20).setConfirmText("保存")
                .show();

    }


    /**
     * 获取Xlsx在列表中的位置
     */
    private int getXlsxPos(long xlsxId) {
        // Linear scan that returns the first index whose id matches, or -1 when none does, which
        // callers treat as "not in this folder's list".
        int size = listXlsxs.size();
        for (int i = 0; i < size; i++) {
            if (listXlsxs.get(i).getID() == xlsxId) {
                return i;
            }
        }
        return -1;
    }


}
