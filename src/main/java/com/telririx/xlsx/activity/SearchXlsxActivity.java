/*
 * Lists the worksheets that match a keyword inside one folder and lets the user open, move, share,
 * rename, view history of, or delete them. setXlsxLists loads the matches through DaoManager into
 * a SearchXlsxAdapter. Tapping the more button stores the row in selectPos and opens XlsxMoreView.
 * Each of that popup's callbacks then acts on the row at selectPos. Delete and the "not saved"
 * share case go through a confirm dialog, and onDialogConfirm picks its branch from dialogType.
 * listXlsxs is shared with the adapter, so a delete or rename changes it in place and then
 * notifies the adapter.
 */
package com.telririx.xlsx.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.xlsx.R;
import com.telririx.xlsx.adapter.SearchXlsxAdapter;
import com.telririx.xlsx.listener.OnMoreListener;
import com.telririx.xlsx.listener.OnXlsxMoreListener;
import com.telririx.xlsx.view.XlsxMoreView;
import com.telririx.xlsxlib.activity.BaseActivity;
import com.telririx.xlsxlib.activity.XlsxEditorActivity;
import com.telririx.xlsxlib.bean.SearchXlsxBean;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.Xlsx;
import com.telririx.xlsxlib.event.XlsxEventMsg;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;
import com.telririx.xlsxlib.utils.FileXlsxUtils;
import com.telririx.xlsxlib.utils.SendUtils;
import com.telririx.xlsxlib.utils.UserContants;
import com.telririx.xlsxlib.view.EmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 查找工作表
 */
public class SearchXlsxActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnMoreListener,
        OnXlsxMoreListener {

    /**
     * Made visible whenever listXlsxs is empty, both after the first query and when the last row
     * is deleted.
     */
    private EmptyView emptyView;
    private RecyclerView recyclerXlsxs;
    /**
     * The same list object is handed to the adapter, so removals and title changes made here show
     * up once the adapter is notified.
     */
    private List<SearchXlsxBean> listXlsxs;
    private DaoManager daoManager;
    private SearchXlsxAdapter searchXlsxAdapter;//适配器
    /**
     * Only onClickMore sets this, after a bounds check; the popup callbacks check it again because
     * the list can shrink between the click and the callback.
     */
    private int selectPos;  // 当前选择的工作表索引
    private XlsxMoreView xlsxMoreView;  // 更多对话框布局
    public BasePopupView inputPopupView;

    /**
     * One field reused for every delete message; a new Message is created each time before
     * sending.
     */
    private Message msg;
    private static final int DEL = 10003;//删除消息
    /**
     * Falls back to 0 when the intent carries no folderId, and is passed unchanged to searchXlsxs.
     */
    private long folderId;  // 文件夹ID
    private String keyWord; // 关键字
    /** 刷新Handle **/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs after listXlsxs.remove, so arg1 is the index the removed row used to have; e.g.
            // deleting row 2 of 5 leaves rows 0..3, and the range refresh updates the positions of
            // the rows that moved up.
            if (msg.what == DEL) {//删除成功
                int pos = msg.arg1;
                searchXlsxAdapter.notifyItemRemoved(pos);//刷新被删除的地方
                searchXlsxAdapter.notifyItemRangeChanged(0, listXlsxs.size()); //刷新全部数据
                if (listXlsxs.size() == 0) { // 显示空布局
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search_xlsx);
    }

    @Override
    public void initViews() {
        emptyView = findViewById(R.id.emptyView);
        recyclerXlsxs = findViewById(R.id.recyclerXlsxs);

        xlsxMoreView = new XlsxMoreView(this);

    }

    @Override
    public void initDatas() {
        // keyWord may be null or empty; then the title is left as is, but the value is still used
        // for the query and the adapter.
        keyWord = getIntent().getStringExtra("keyWord");
        folderId = getIntent().getLongExtra("folderId", 0);
        if (!StringUtils.isEmpty(keyWord)) {
            setTitle(keyWord);
        }
        daoManager = DaoManager.getInstance(SearchXlsxActivity.this);
        /** 空布局设置 **/
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.mipmap.icon_empty_xlsx);
        emptyView.setEmptyTxt("未查到文档");

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerXlsxs.setLayoutManager(linearLayoutManager);
        recyclerXlsxs.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setDatas() {
        setXlsxLists();
    }

    @Override
    public void setListener() {
        xlsxMoreView.setOnXlsxMoreListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void ResumeDatas() {

    }

    /**
     * 设置Adapter适配器
     */
    private void setXlsxLists() {
        // 按关键字查询工作表列表
        listXlsxs = daoManager.searchXlsxs(folderId, keyWord);

        // A null result is replaced by an empty list so the size checks and the adapter never see
        // null.
        if (listXlsxs == null) {
            listXlsxs = new ArrayList<>();
        }
        if (listXlsxs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The activity implements the click, more and popup listener interfaces and is passed in
        // for them together with keyWord.
        searchXlsxAdapter = new SearchXlsxAdapter(listXlsxs, this, this, this, keyWord);
        recyclerXlsxs.setAdapter(searchXlsxAdapter);
    }

    /**
     * Item单击触发事件
     *
     * @param v        View
     * @param position Item索引
     */
    @Override
    public void OnItemClick(View v, int position) {
        // The record is read fresh by ID; if it no longer exists the tap does nothing and no
        // history entry is written.
        if (position < 0 || position >= listXlsxs.size()) {
            return;
        }
        Xlsx xlsx = daoManager.getXlsx(listXlsxs.get(position).getID());
        if (xlsx == null) {
            return;
        }

        // 添加到历史记录里
        daoManager.saveHistoryXlsx(xlsx);
        addHandle("update");

        /** 进入编辑Activity **/
        intent = new Intent(this, XlsxEditorActivity.class);
        // The editor only receives the worksheet ID and loads the rest itself.
        intent.putExtra("xlsxId", listXlsxs.get(position).getID());
        Jump(intent);
    }

    /**
     * Item长按触发事件
     *
     * @param v        View
     * @param position Item索引
     */
    @Override
    public void OnItemLongClick(View v, int position) {

    }

    /**
     * 单击更多触发事件
     *
     * @param v      View
     * @param position Item索引
     */
    @Override
    public void onClickMore(View v, int position) {
        // selectPos must be set before the popup is shown, because the popup callbacks take no
        // index and read selectPos.
        if (position >= 0 && position < listXlsxs.size()) {
            selectPos = position;
        } else {
            return;
        }
        // 弹出更多对话框
        new XPopup.Builder(this).asCustom(xlsxMoreView).show();
        // The popup shows the title of the stored row.
        xlsxMoreView.setXlsxName(listXlsxs.get(selectPos).getTitle());
    }

    /**
     * 工作表移动触发事件
     */
    @Override
    public void onXlsxMove() {
        // Moving needs a logged-in user; otherwise the login screen opens and nothing else
        // happens.
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }

        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            intent = new Intent(this, FolderListsActivity.class);
            intent.putExtra("xlsxId", listXlsxs.get(selectPos).getID());
            intent.putExtra("tag", "移动");
            Jump(intent);
        }
    }

    /**
     * 工作表分享触发事件
     */
    @Override
    public void onXlsxShare() {
        // Sharing needs a logged-in user first, then VIP status; either failure stops before any
        // file work.
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }

        if (!isVip()) {
            showVipDialog("此功能VIP用户独享", "S");
            return;
        }

        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            try {
                Xlsx xlsx = daoManager.getXlsx(listXlsxs.get(selectPos).getID());
                if (xlsx == null) {
                    return;
                }
                // Source path is base path + "/user_" + userId + "/" + title + ".xlsx"; e.g. title
                // "Budget" and userId 7 give <base>/user_7/Budget.xlsx.
                String sharePath = xlsx.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/" + listXlsxs.get(selectPos).getTitle() + ".xlsx";
                // An unsaved record or a missing file sets dialogType to 2, so confirming the
                // dialog opens the worksheet through OnItemClick.
                if (xlsx.getStatus() == DaoManager.NOTSAVE || !FileUtils.isFileExist(sharePath)) {
                    dialogType = 2;
                    showDialog("操作提醒", "工作表未保存，请先保存！", null, "查看", 0);
                    return;
                }

                if (UserContants.userBean == null || DaoManager.userId <= 0) {
                    return;
                }
                // Copies are staged under the app's external files directory, not next to the
                // source.
                String sharePathStr = getExternalFilesDir(null) + "/share/xlsx/";
                if (!FileUtils.isFolderExist(sharePathStr)) {// 如果该目录不存在，就创建再使用
                    FileUtils.makeDirs(sharePathStr);
                }
                // The whole share folder is emptied before each share, so only the newest copy is
                // kept.
                FileXlsxUtils.deleteFile(new File(sharePathStr));//默认先清空该目录下可能存在的文件
                // A timestamp subfolder gives each share a new path while the file keeps the
                // worksheet title as its name.
                sharePathStr += System.currentTimeMillis() + "/";
                if (!FileUtils.isFolderExist(sharePathStr)) {// 如果该二级目录不存在，就创建再使用
                    FileUtils.makeDirs(sharePathStr);
                }

                sharePathStr += listXlsxs.get(selectPos).getTitle() + ".xlsx";
                // This check repeats the one above because the folder cleanup runs in between; any
                // exception in this block ends the share with 分享失败.
                if (FileUtils.isFileExist(sharePath)) {// 源文件存在时拷贝并分享
                    FileUtils.copyFile(sharePath, sharePathStr);//拷贝到新位置
                    SendUtils.sendXlsxSahre(this, new File(sharePathStr));
                    addHandle("share");
                }
            } catch (Exception e) {
                ToastUtils.show(this, "分享失败");
            }
        }
    }

    /**
     * 工作表重命名触发事件
     */
    @Override
    public void onXlsxRename() {
        // Renaming, unlike move, share and history, has no login check.
        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            if (listXlsxs.get(selectPos) == null) {
                return;
            }
            /** 弹出编辑对话框 **/
            addEditDialog();
        }
    }

    /**
     * 工作表历史记录触发事件
     */
    @Override
    public void onXlsxHistory() {
        // History view needs a logged-in user, like move and share.
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }

        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            if (listXlsxs.get(selectPos) == null) {
                return;
            }
            /** 进入历史记录 **/
            intent = new Intent(this, HistoryXlsxActivity.class);
            intent.putExtra("xlsxId", listXlsxs.get(selectPos).getID());
            Jump(intent);
        }
    }

    /**
     * 工作表恢复触发事件
     */
    @Override
    public void onXlsxRecovery() {

    }

    /**
     * 工作表删除触发事件
     */
    @Override
    public void onXlsxDelete() {
        // Only opens the confirm dialog; the record is recycled in onDialogConfirm once the user
        // confirms.
        if (selectPos > -1 && selectPos < listXlsxs.size()) {
            if (listXlsxs.get(selectPos) == null) {
                return;
            }
            /** 弹出删除对话框 **/
            dialogType = 1;
            showDialog("删除提醒", "确定要删除此工作表", null, "删除", R.color.color_red);
        }
    }

    @Override
    protected void onDialogConfirm() {
        // The ID is read from the list for recycling and for the event (type 8003) before the row
        // is removed, because the same index is used for both.
        if (dialogType == 1) {
            daoManager.recycleXlsx(listXlsxs.get(selectPos).getID());

            //通知首页更新
            XlsxEventMsg msg = new XlsxEventMsg();
            msg.setType(8003);
            msg.setXlsxId(listXlsxs.get(selectPos).getID());
            EventBus.getDefault().post(msg);

            // The row is removed before the message is sent so the Handler's empty check sees the
            // new size.
            listXlsxs.remove(selectPos);
            addHandle("delete");

            this.msg = new Message();
            this.msg.arg1 = selectPos;
            this.msg.what = DEL;
            handler.sendMessage(this.msg);

            ToastUtils.show(this, "删除成功");
        } else if (dialogType == 2) {
            // Reuses the item tap, which checks the bounds again, saves history and opens the
            // editor for the unsaved worksheet.
            OnItemClick(null, selectPos);
        }
    }

    /**
     * 编辑对话框
     */
    public void addEditDialog() {
        // 创建弹出输入窗体
        inputPopupView = new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm("工作表名称", null, listXlsxs.get(selectPos).getTitle(),
                        "工作表名称", new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // A title found by getXlsxByTitle blocks saving: another ID means
                                // a duplicate, the same ID means the title is unchanged. In both
                                // cases the popup stays open because autoDismiss is off.
                                if (!StringUtils.isEmpty(text)) {
                                    Xlsx xlsx1 = daoManager.getXlsxByTitle(text);
                                    if (xlsx1 != null) {
                                        if (xlsx1.getID() != listXlsxs.get(selectPos).getID()) {
                                            ToastUtils.show(SearchXlsxActivity.this, "工作表名称已存在");
                                        } else {
                                            ToastUtils.show(SearchXlsxActivity.this, "工作表名称未改变");
                                        }
                                        return;
                                    }
                                    // Dismissed only after the name passes the checks, so a
                                    // rejected name can be edited again in place.
                                    if (inputPopupView != null) {
                                        inputPopupView.dismiss();
                                    }
                                    // The database is updated first, then the list entry, and the
                                    // full adapter refresh redraws the new title.
                                    daoManager.saveXlsxTitle(listXlsxs.get(selectPos).getID(), text);
                                    listXlsxs.get(selectPos).setTitle(text);
                                    searchXlsxAdapter.notifyDataSetChanged();
                                    ToastUtils.show(SearchXlsxActivity.this, "保存成功");
                                } else {
                                    ToastUtils.show(SearchXlsxActivity.this, "请输入工作表名称");
                                }
                            }
                        }, 20)
                .setConfirmText("保存");
        inputPopupView.show();
    }

}
