/*
 * A fragment that lists the spreadsheet records of the default folder, loaded from DaoManager into
 * a RecyclerView through XlsxAdapter, with pull-to-refresh, a per-row "more" popup (move, share,
 * rename, history, delete) and a delayed check for an unsaved new sheet. Callers change listXlsxs
 * directly, then post a Message whose what code tells the handler which adapter notifications and
 * empty-view changes to make. selectPos, set when the popup opens, and dialogType, set before
 * showDialog, are shared state that onDialogConfirm later reads. listXlsxs and xlsxAdapter exist
 * only after setXlsxLists has run, and every list method relies on that.
 */
package com.telririx.xlsx.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.xlsx.R;
import com.telririx.xlsx.activity.FolderListsActivity;
import com.telririx.xlsx.activity.HistoryXlsxActivity;
import com.telririx.xlsx.activity.LoginActivity;
import com.telririx.xlsx.adapter.XlsxAdapter;
import com.telririx.xlsx.listener.OnMoreListener;
import com.telririx.xlsx.listener.OnXlsxMoreListener;
import com.telririx.xlsx.view.XlsxMoreView;
import com.telririx.xlsxlib.activity.BaseActivity;
import com.telririx.xlsxlib.activity.XlsxEditorActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.Xlsx;
import com.telririx.xlsxlib.fragment.BaseFragment;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;
import com.telririx.xlsxlib.utils.FileXlsxUtils;
import com.telririx.xlsxlib.utils.SendUtils;
import com.telririx.xlsxlib.utils.UserContants;
import com.telririx.xlsxlib.view.EmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class XlsxFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnRecyclerViewItemClickListener, OnMoreListener, OnXlsxMoreListener {

    /**
     * What codes for the handler: ADD inserts a record, UPDATE moves one to the top, DEL removes
     * one, and NEWXLSXTEST runs the unsaved-sheet check.
     */
    private static final int ADD = 10001;
    private static final int UPDATE = 10002;
    private static final int DEL = 10003;
    private static final int NEWXLSXTEST = 10004;

    private DaoManager daoManager;
    private EmptyView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerXlsxs;
    private XlsxAdapter xlsxAdapter;

    private Xlsx xlsx;
    private XlsxMoreView xlsxMoreView;
    /**
     * Each send builds a new Message and stores it here, so a Message is never reused after it has
     * been queued.
     */
    private Message msg;

    public BasePopupView inputPopupView;

    /**
     * The same list object is passed to XlsxAdapter, so changes made here are what the adapter
     * shows. Each change must be made before the matching notification runs.
     */
    private List<Xlsx> listXlsxs;

    /**
     * Set by onClickMore. The menu actions and onDialogConfirm read it later, after the user has
     * chosen from the popup or dialog.
     */
    private int selectPos;
    /**
     * Set by testNewXlsx and read when dialogType 3 is confirmed, to open that record in the
     * editor.
     */
    private Xlsx newXlsx;

    /**
     * A Handler built with no Looper uses the creating thread's Looper, so all these adapter
     * notifications run on that thread, one after another.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Xlsx xlsx;
            switch (msg.what) {
                // The record is not yet in the list. It is inserted at 0 here, and the range
                // change rebinds the rows whose positions moved down by one.
                case ADD:
                    xlsx = (Xlsx) msg.obj;
                    if (xlsx == null) {
                        return;
                    }
                    listXlsxs.add(0, xlsx);
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                    xlsxAdapter.notifyItemInserted(0);
                    recyclerXlsxs.scrollToPosition(0);
                    xlsxAdapter.notifyItemRangeChanged(0, listXlsxs.size());
                    break;
                // The caller has already moved the record to index 0. A move is reported only for
                // pos > 0, since pos 0 stays in place, and the range change rebinds rows so
                // changed fields such as a new title show.
                case UPDATE:
                    int pos = msg.arg1;
                    if (pos > 0) {
                        xlsxAdapter.notifyItemMoved(pos, 0);
                    }
                    recyclerXlsxs.scrollToPosition(0);
                    xlsxAdapter.notifyItemRangeChanged(0, listXlsxs.size());
                    break;
                // The caller has already removed the item. When that was the last one, the empty
                // view is shown again.
                case DEL:
                    pos = msg.arg1;
                    xlsxAdapter.notifyItemRemoved(pos);
                    xlsxAdapter.notifyItemRangeChanged(0, listXlsxs.size());
                    if (listXlsxs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Posted 300 ms after initDatas, so this runs after the list has been set up.
                case NEWXLSXTEST:
                    testNewXlsx();
                    break;
            }
        }

    };

    @Override
    public void setContentView() {
        this.layout = R.layout.fragment_xlsx;
    }

    @Override
    public void initViews() {
        emptyView = view.findViewById(R.id.emptyView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerXlsxs = view.findViewById(R.id.recyclerXlsxs);
        xlsxMoreView = new XlsxMoreView(getActivity());
    }

    @Override
    public void initDatas() {
        userBean = UserContants.userBean;

        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.mipmap.icon_empty_xlsx);
        emptyView.setEmptyTxt("没有文档");
        daoManager = DaoManager.getInstance(getActivity());
        //刷新偏移
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        //布局
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerXlsxs.setLayoutManager(linearLayoutManager);
        recyclerXlsxs.setItemAnimator(new DefaultItemAnimator());

        //是否有新文档检测、有提示保存
        handler.sendEmptyMessageDelayed(NEWXLSXTEST, 300);
    }

    /**
     * Prompts only when the record is marked NOTSAVE or its file is missing, and it belongs to the
     * logged-in user or, when no one is logged in, to NOUSERID. For example, a logged-out user
     * whose latest record has userId NOUSERID and status NOTSAVE gets dialogType 3, and confirming
     * opens the editor. Any exception, such as a null in the getFile chain, is swallowed, so no
     * prompt appears.
     */
    private void testNewXlsx() {
        newXlsx = daoManager.getNewXlsx();
        if (newXlsx == null) {
            return;
        }
        try {
            String filePath = newXlsx.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/" + newXlsx.getTitle() + ".xlsx";
            if ((newXlsx.getStatus() == DaoManager.NOTSAVE || !FileUtils.isFileExist(filePath)) && ((UserContants.userBean != null && DaoManager.userId == newXlsx.getUserId())
                    || (UserContants.userBean == null && newXlsx.getUserId() == DaoManager.NOUSERID))) {
                dialogType = 3;
                showDialog("保存提醒", "系统检查“" + newXlsx.getTitle() + "”工作表未保存，请保存防止数据丢失！", null, "查看", 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each call replaces both the list and the adapter, so positions taken from an earlier list
     * are no longer valid. A null result from the DAO becomes an empty list.
     */
    private void setXlsxLists() {
        listXlsxs = daoManager.getXlsxLists(DaoManager.DEFALUTFOLDER);
        if (listXlsxs == null)
            listXlsxs = new ArrayList<>();
        if (listXlsxs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        xlsxAdapter = new XlsxAdapter(listXlsxs, getActivity(), this, this);
        recyclerXlsxs.setAdapter(xlsxAdapter);
    }

    @Override
    public void setDatas() {
        setXlsxLists();
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        xlsxMoreView.setOnXlsxMoreListener(this);
    }

    @Override
    public void ResumeDatas() {
        changeUser();
    }

    /**
     * 用户切换、应该重新拉取数据
     */
    public void changeUser() {
        // The old rows are cleared and the adapter is notified first, then the list is reloaded
        // 100 ms later. This needs listXlsxs to have been created already.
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
     * 删除工作表UI更新
     */
    public void delXlsxLists(long xlsxId) {
        // Ids of 0 or less and ids not in the list are ignored. The item is removed at once and
        // the adapter is told through DEL.
        if (xlsxId > 0) {
            int pos = getXlsxPos(xlsxId);
            if (pos > -1) {
                listXlsxs.remove(pos);
                msg = new Message();
                msg.arg1 = pos;
                msg.what = DEL;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 移动工作表UI更新
     */
    public void moveUpdateUI(long xlsxId) {
        // Goes through updateXlsxLists, which reloads the record, so its new folder decides
        // whether it stays in the list.
        updateXlsxLists(xlsxId);
    }

    /**
     * 恢复工作表UI更新
     */
    public void recoveryUpdateUI(long xlsxId) {
        // Same path as a move: if the restored record is back in folder 1, it is added at the top.
        updateXlsxLists(xlsxId);
    }

    /**
     * 更新工作表
     */
    public void updateXlsxLists(long xlsxId) {
        if (xlsxId > 0) {
            // The record is read fresh from the DAO. If it no longer exists, nothing changes.
            xlsx = daoManager.getXlsx(xlsxId);
            if (xlsx != null) {
                int pos = getXlsxPos(xlsxId);
                msg = new Message();
                // Only folder 1 (DEFALUTFOLDER) is listed here, as setXlsxLists loads it. A known
                // record still in folder 1 moves to the top, one that left folder 1 is dropped,
                // and an unknown one in folder 1 is added at the top.
                if (pos > -1) {
                    if (xlsx.getFolderId() == DaoManager.DEFALUTFOLDER) {
                        // Adding at index 0 shifts the old entry from pos to pos + 1, so that
                        // index is the one removed. With pos 3, the old copy sits at 4 after the
                        // add, remove(4) drops it, and UPDATE reports a move from 3 to 0.
                        listXlsxs.add(0, xlsx);
                        listXlsxs.remove(pos + 1);
                        msg.what = UPDATE;
                        msg.arg1 = pos;
                        handler.sendMessage(msg);
                    } else {
                        listXlsxs.remove(pos);
                        msg = new Message();
                        msg.arg1 = pos;
                        msg.what = DEL;
                        handler.sendMessage(msg);
                    }
                } else {
                    if (xlsx.getFolderId() == DaoManager.DEFALUTFOLDER) {
                        // Unlike the other branches, the list is not touched here: the handler's
                        // ADD case does the insert.
                        msg.what = ADD;
                        msg.obj = xlsx;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * 获取工作表下标
     */
    private int getXlsxPos(long xlsxId) {
        // A linear scan that returns the first index whose ID matches, or -1 when none does,
        // including for an empty list.
        int size = listXlsxs.size();
        for (int i = 0; i < size; i++) {
            if (listXlsxs.get(i).getID() == xlsxId) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public void onRefresh() {
        // After 500 ms the list and adapter are rebuilt from the DAO and the refresh spinner is
        // stopped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setXlsxLists();
                swipeRefresh.setRefreshing(false);
            }
        }, 500);
    }

    @Override
    public void OnItemClick(View view, int i) {
        // This guard also covers the call from onDialogConfirm, which passes a null view and the
        // stored selectPos.
        if (i < 0 || i >= listXlsxs.size()) {
            return;
        }
        //点击直接保存记录
        daoManager.saveHistoryXlsx(listXlsxs.get(i));
        ((BaseActivity) getActivity()).addHandle("update");
        intent = new Intent(getActivity(), XlsxEditorActivity.class);
        // The editor finds the record by the "xlsxId" extra.
        intent.putExtra("xlsxId", listXlsxs.get(i).getID());
        Jump(intent);
    }

    @Override
    public void OnItemLongClick(View view, int i) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onClickMore(View view, int pos) {
        if (pos < 0 || pos >= listXlsxs.size()) {
            return;
        }
        // Stored before the popup opens, because the move, share, rename, history and delete
        // callbacks carry no position.
        selectPos = pos;
        new XPopup.Builder(getActivity())
                .asCustom(xlsxMoreView)
                .show();
        xlsxMoreView.setXlsxName(listXlsxs.get(selectPos).getTitle());
    }

    @Override
    public void onXlsxMove() {
        //检测是否登录
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            intent = new Intent(getActivity(), FolderListsActivity.class);
            intent.putExtra("xlsxId", listXlsxs.get(selectPos).getID());
            intent.putExtra("tag", "移动");
            Jump(intent);
        }
    }

    @Override
    public void onXlsxShare() {
        //检测是否登录
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        // VIP is checked only after login, so a logged-out user is sent to login first.
        if (!((BaseActivity) getActivity()).isVip()) {
            ((BaseActivity) getActivity()).showVipDialog("此功能VIP用户独享", "S");
            return;
        }

        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            try {
                String filePath = listXlsxs.get(selectPos).getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/" + listXlsxs.get(selectPos).getTitle() + ".xlsx";
                // An unsaved or missing file blocks sharing. dialogType 2 makes the confirm button
                // open the sheet in the editor through OnItemClick.
                if (listXlsxs.get(selectPos).getStatus() == DaoManager.NOTSAVE || !FileUtils.isFileExist(filePath)) {
                    dialogType = 2;
                    showDialog("操作提醒", "当前工作表未保存，请先保存！", null, "查看", 0);
                    return;
                }
                // With no user or a userId of 0 or less, this returns without any message.
                if (UserContants.userBean == null || DaoManager.userId <= 0) {
                    return;
                }
                String shareDir = getActivity().getExternalFilesDir(null) + "/share/xlsx/";
                if (!FileUtils.isFolderExist(shareDir)) {
                    FileUtils.makeDirs(shareDir);
                }
                // FileXlsxUtils.deleteFile is called on the share root before each share. A new
                // folder named by the current milliseconds then holds the copy, so the file keeps
                // its title as its name.
                FileXlsxUtils.deleteFile(new File(shareDir));
                String sharePath = shareDir + System.currentTimeMillis() + "/";
                if (!FileUtils.isFolderExist(sharePath)) {
                    FileUtils.makeDirs(sharePath);
                }
                String shareFile = sharePath + listXlsxs.get(selectPos).getTitle() + ".xlsx";
                if (FileUtils.isFileExist(filePath)) {
                    FileUtils.copyFile(filePath, shareFile);
                    SendUtils.sendXlsxSahre(getActivity(), new File(shareFile));
                    ((BaseActivity) getActivity()).addHandle("share");
                }
            } catch (Exception e) {
                // Any failure from the path lookup through to the send shows a single "share
                // failed" toast.
                ToastUtils.show(getActivity(), "分享失败");
            }
        }
    }

    @Override
    public void onXlsxRename() {
        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            // Guards against a null entry before the dialog reads its title.
            if (listXlsxs.get(selectPos) == null) return;
            addEditDialog();
        }
    }

    @Override
    public void onXlsxHistory() {
        //检测是否登录
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            if (listXlsxs.get(selectPos) == null) return;
            intent = new Intent(getActivity(), HistoryXlsxActivity.class);
            intent.putExtra("xlsxId", listXlsxs.get(selectPos).getID());
            Jump(intent);
        }
    }

    @Override
    public void onXlsxDelete() {
        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            if (listXlsxs.get(selectPos) == null) return;
            // dialogType 1 sends the confirm to the delete branch of onDialogConfirm.
            dialogType = 1;
            showDialog("删除提醒", "确定要删除此工作表", null, "删除", R.color.color_red);
        }
    }

    @Override
    public void onXlsxRecovery() {
    }


    @Override
    protected void onDialogConfirm() {
        // selectPos is the row chosen when the popup opened. The DAO recycles the record first,
        // the row is then removed from the list, and DEL updates the adapter.
        if (dialogType == 1) {//删除
            daoManager.recycleXlsx(listXlsxs.get(selectPos).getID());
            listXlsxs.remove(selectPos);
            ((BaseActivity) getActivity()).addHandle("delete");
            ToastUtils.show(getActivity(), "删除成功");
            msg = new Message();
            msg.arg1 = selectPos;
            msg.what = DEL;
            handler.sendMessage(msg);
        } else if (dialogType == 2) {//查看
            // Reuses the row-click path, so the record is saved to history and opened in the
            // editor.
            OnItemClick(null, selectPos);
        } else if (dialogType == 3) {
            // Does nothing if no unsaved record was found.
            if (newXlsx == null) return;
            ((BaseActivity) getActivity()).addHandle("update");
            intent = new Intent(getActivity(), XlsxEditorActivity.class);
            intent.putExtra("xlsxId", newXlsx.getID());
            Jump(intent);
        }
    }

    /**
     * autoDismiss(false) keeps the input open when the name is rejected. It is dismissed only
     * after a valid, unused name is saved.
     */
    public void addEditDialog() {
        //修改工作表名称
        inputPopupView = new XPopup.Builder(getActivity())
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm("工作表名称", null, listXlsxs.get(selectPos).getTitle(), "工作表名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!StringUtils.isEmpty(text)) {
                                    // Any record already holding the title rejects the input. If
                                    // it is the same record, for example renaming "A" to "A", the
                                    // toast says the name is unchanged; otherwise it says the name
                                    // already exists.
                                    Xlsx xlsxTitle = daoManager.getXlsxByTitle(text);
                                    if (xlsxTitle != null) {
                                        if (!Objects.equals(xlsxTitle.getID(), listXlsxs.get(selectPos).getID())) {
                                            ToastUtils.show(getActivity(), "工作表名称已存在");
                                        } else {
                                            ToastUtils.show(getActivity(), "工作表名称未改变");
                                        }
                                        return;
                                    }
                                    if (inputPopupView != null) {
                                        inputPopupView.dismiss();
                                    }
                                    // The title is saved first, then updateXlsxLists reloads the
                                    // record. A record still in folder 1 moves to the top with its
                                    // new title shown.
                                    daoManager.saveXlsxTitle(listXlsxs.get(selectPos).getID(), text);
                                    updateXlsxLists(listXlsxs.get(selectPos).getID());
                                    ToastUtils.show(getActivity(), "保存成功");
                                } else {
                                    ToastUtils.show(getActivity(), "请输入工作表名称");
                                }
                            }
                        }, 20).setConfirmText("保存").show();
    }
}
