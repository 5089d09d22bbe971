package com.telririx.xlsx.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.xlsx.R;
import com.telririx.xlsx.adapter.FolderAdapter;
import com.telririx.xlsxlib.activity.BaseActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.Folder;
import com.telririx.xlsxlib.event.XlsxEventMsg;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;
import com.telririx.xlsxlib.utils.UserContants;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹列表
 * 带 "xlsxId" 和 "tag"（移动 或 恢复）时：选择工作表要去的文件夹；
 * 不带时：打开所选文件夹，列表最后是回收站
 */
public class FolderListsActivity extends BaseActivity implements OnRecyclerViewItemClickListener {

    private RecyclerView recyclerFolders;
    private List<Folder> listFolders;
    private FolderAdapter folderAdapter;
    private DaoManager daoManager;
    private long xlsxId;
    private String tag;
    public BasePopupView inputPopupView;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_folder_lists);
    }

    @Override
    public void initViews() {
        recyclerFolders = findViewById(R.id.recyclerFolders);
    }

    @Override
    public void initDatas() {
        xlsxId = getIntent().getLongExtra("xlsxId", 0);
        tag = getIntent().getStringExtra("tag");
        if (!StringUtils.isEmpty(tag)) {
            setTitle(tag + "到");
        }
        daoManager = DaoManager.getInstance(this);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerFolders.setLayoutManager(linearLayoutManager);
        recyclerFolders.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void ResumeDatas() {
        // 登录后可见的文件夹不同，每次回到本界面都重新加载
        setFolderLists();
    }

    private void setFolderLists() {
        listFolders = daoManager.getFolders(false);
        if (listFolders == null)
            listFolders = new ArrayList<>();
        if (StringUtils.isEmpty(tag)) {//浏览时最后显示回收站
            Folder recycle = daoManager.getFolder(DaoManager.RECYCLEFOLDER);
            if (recycle != null)
                listFolders.add(recycle);
        }
        folderAdapter = new FolderAdapter(listFolders, this);
        recyclerFolders.setAdapter(folderAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folder_lists, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_folder://新建文件夹
                if (UserContants.userBean == null) {//未登录
                    login(LoginActivity.class);
                } else {
                    addFolderDialog();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnItemClick(View view, int position) {
        if (position < 0 || position >= listFolders.size()) return;
        Folder folder = listFolders.get(position);
        if (!StringUtils.isEmpty(tag) && xlsxId > 0) {//移动或恢复到所选文件夹
            daoManager.updateXlsxFolder(xlsxId, folder.getID());
            XlsxEventMsg msg = new XlsxEventMsg();
            msg.setType("恢复".equals(tag) ? 8005 : 8004);
            msg.setXlsxId(xlsxId);
            EventBus.getDefault().post(msg);
            ToastUtils.show(this, tag + "成功");
            finish();
        } else if (StringUtils.isEmpty(tag)) {//打开文件夹
            intent = new Intent(this, FolderXlsxActivity.class);
            intent.putExtra("folderId", folder.getID());
            Jump(intent);
        }
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    /**
     * 新建文件夹的对话框，名称已存在时不关闭
     */
    private void addFolderDialog() {
        inputPopupView = new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm("新建文件夹", null, "", "文件夹名称", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String name) {
                        if (StringUtils.isEmpty(name)) {
                            ToastUtils.show(FolderListsActivity.this, "请输入文件夹名称");
                            return;
                        }
                        if (daoManager.getFolderByName(name) != null) {
                            ToastUtils.show(FolderListsActivity.this, "文件夹名称已存在");
                            return;
                        }
                        inputPopupView.dismiss();
                        Folder folder = daoManager.createFolder(name);
                        // 新文件夹最新，放在列表顶部
                        listFolders.add(0, folder);
                        folderAdapter.notifyItemInserted(0);
                        folderAdapter.notifyItemRangeChanged(0, listFolders.size());
                        recyclerFolders.scrollToPosition(0);
                        ToastUtils.show(FolderListsActivity.this, "创建成功");
                    }
                }, 20)
                .setConfirmText("创建")
                .show();
    }
}
