/*
 * Base for list screens: each instance gets the shared DaoManager, takes a snapshot of the current
 * user and subscribes to table events on the main thread. It turns codes 8001 to 8005 into four
 * overridable hooks, which do nothing by default. It also wraps runtime permission requests so
 * subclasses get one onPermission callback once everything is granted, and it unregisters from
 * EventBus in onDestroy.
 */
package com.telririx.xlsxlib.activity;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telririx.xlsxlib.bean.UserBean;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.event.XlsxEventMsg;
import com.telririx.xlsxlib.utils.UserContants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 列表界面的基类：数据库、权限、用户切换，以及表格变动事件（8001~8005）的分发
 */
public abstract class BaseHomeActivity extends BaseActivity {

    protected DaoManager daoManager;
    protected int permissionType;
    private UserBean userBean;
    private static final int PERMISSIONCODE = 1;

    @Override
    public void initDatas() {
        daoManager = DaoManager.getInstance(this);
        userBean = UserContants.userBean;
        // EventBus throws if the same subscriber registers twice, so repeated initDatas calls are
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 申请权限，全部授予后回调 onPermission
     */
    protected void initPermissions(String... permissions) {
        // One missing permission triggers a request for the whole array, and onPermission then
        // comes from onRequestPermissionsResult. It runs at once when all permissions are already
        // granted or none are passed.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSIONCODE);
                return;
            }
        }
        onPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored, and a single denied entry suppresses
        // onPermission.
        if (requestCode != PERMISSIONCODE) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        onPermission();
    }

    protected void onPermission() {
    }

    /**
     * 登录用户是否变化（变化后只返回一次true）
     */
    public boolean isChangeUser() {
        // Compares references, not contents: after initDatas stores user A, logging in as B makes
        // the next call return true and adopt B. Later calls return false until
        // UserContants.userBean is replaced again.
        if (userBean != UserContants.userBean) {
            userBean = UserContants.userBean;
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXlsxEvent(XlsxEventMsg msg) {
        switch (msg.getType()) {
            case 8001:
            case 8002:
                updateUI(msg.getXlsxId());
                break;
            case 8003:
                delUpdateUI(msg.getXlsxId());
                break;
            case 8004:
                moveUpdateUI(msg.getXlsxId());
                break;
            case 8005:
                recoveryUpdateUI(msg.getXlsxId());
                break;
        }
    }

    protected void updateUI(long xlsxId) {
    }

    protected void delUpdateUI(long xlsxId) {
    }

    protected void moveUpdateUI(long xlsxId) {
    }

    protected void recoveryUpdateUI(long xlsxId) {
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
