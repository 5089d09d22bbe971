package com.telririx.xlsx.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lxj.xpopup.XPopup;
import com.telririx.doclib.utils.UrlStr;
import com.telririx.xlsx.R;
import com.telririx.xlsx.fragment.XlsxFragment;
import com.telririx.xlsx.listener.OnUserAgreeListener;
import com.telririx.xlsx.view.UserAgreeView;
import com.telririx.xlsxlib.activity.BaseHomeActivity;
import com.telririx.xlsxlib.utils.CommonUtils;
import com.telririx.xlsxlib.utils.SharedUtils;
import com.telririx.xlsxlib.utils.UserContants;

/**
 * 首页（启动界面）：显示根目录（文件夹1）的表格列表 XlsxFragment，把表格变动事件转给它；
 * 首次启动显示用户协议弹窗；新建按钮、菜单的搜索和文件夹
 */
public class MainActivity extends BaseHomeActivity implements OnUserAgreeListener {

    private FloatingActionButton fabCreate;
    private XlsxFragment xlsxFragment;
    private UserAgreeView userAgreeView;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initViews() {
        fabCreate = findViewById(R.id.fabCreate);//创建文档
        //首页不显示返回箭头
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void initDatas() {
        super.initDatas();
        CommonUtils.lcls = LoginActivity.class;
    }

    @Override
    public void setDatas() {
        //界面重建时沿用已恢复的Fragment
        xlsxFragment = (XlsxFragment) getSupportFragmentManager().findFragmentById(R.id.flContent);
        if (xlsxFragment == null) {
            xlsxFragment = new XlsxFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.flContent, xlsxFragment).commit();
        }
        //未同意用户协议时显示协议弹窗
        if (!SharedUtils.getAgreement(this)) {
            userAgreeView = new UserAgreeView(this);
            userAgreeView.setOnUserAgreeListener(this);
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .asCustom(userAgreeView)
                    .show();
        }
    }

    @Override
    public void setListener() {
        fabCreate.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        xlsxFragment.changeUser();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fabCreate) {// 创建新文档
            // 1000 ms 内不能再点，防止重复打开
            fabCreate.setEnabled(false);
            permissionType = 1;
            initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            fabCreate.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fabCreate.setEnabled(true);
                }
            }, 1000);
        }
    }

    @Override
    protected void onPermission() {
        if (permissionType == 1) {
            //新文档建在根目录
            intent = new Intent(this, NewExcelActivity.class);
            intent.putExtra("folderId", 1L);
            Jump(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search://查找文档
                if (UserContants.userBean == null) {//未登录
                    login(LoginActivity.class);
                } else {
                    intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("folderId", 1L);
                    Jump(intent);
                }
                break;
            case R.id.action_folder://文件夹
                Jump(FolderListsActivity.class);
                break;
        }
        return true;
    }

    @Override
    protected void updateUI(long xlsxId) {
        xlsxFragment.updateXlsxLists(xlsxId);
    }

    @Override
    protected void delUpdateUI(long xlsxId) {
        xlsxFragment.delXlsxLists(xlsxId);
    }

    @Override
    protected void moveUpdateUI(long xlsxId) {
        xlsxFragment.moveUpdateUI(xlsxId);
    }

    @Override
    protected void recoveryUpdateUI(long xlsxId) {
        xlsxFragment.recoveryUpdateUI(xlsxId);
    }

    @Override
    public void onAgreeNo() {
        userAgreeView.dismiss();
        finish();
    }

    @Override
    public void onAgree() {
        SharedUtils.setAgreement(this, true);
        userAgreeView.dismiss();
    }

    @Override
    public void onPrivacy() {
        Jump(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlStr.privacyUrl)));
    }

    @Override
    public void onProtocol() {
        Jump(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlStr.protocolUrl)));
    }
}
