/*
 * Sets up app-wide state at process start: it picks the storage root, records screen height, and
 * prepares the database with its default folder and root file. It then saves the root id, restores
 * any logged-in user from shared preferences and subscribes to table events. Its event handler
 * stores type 8001 payloads through DaoManager, whichever screen is open.
 */
package com.telririx.xlsxlib.activity;

import android.app.Application;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.telririx.xlsxlib.bean.UserBean;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.event.XlsxEventMsg;
import com.telririx.xlsxlib.utils.SharedUtils;
import com.telririx.xlsxlib.utils.UserContants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;

/**
 * 应用入口：初始化存储路径、数据库、默认文件夹与根目录，恢复登录用户，并保存编辑器发来的表格数据
 */
public class BaseApplication extends Application {

    //本地文件的根路径（DaoManager 首次加载时读取，须最先设置）
    public static String AppPath;
    //屏幕高度(px)
    public static int height;

    @Override
    public void onCreate() {
        super.onCreate();
        File dir = getExternalFilesDir(null);
        // External app storage can be unavailable, which gives null, so the internal files
        // directory is the fallback.
        AppPath = (dir != null ? dir : getFilesDir()).getAbsolutePath();
        height = getResources().getDisplayMetrics().heightPixels;
        DaoManager daoManager = DaoManager.getInstance(this);
        daoManager.createDefalutFolder();
        daoManager.createDefalutRootFile(this);
        SharedUtils.setRootID(this, DaoManager.rootFileID);
        //恢复登录用户
        String userInfo = SharedUtils.getUserInfo(this);
        if (!StringUtils.isEmpty(userInfo)) {
            UserContants.userBean = new Gson().fromJson(userInfo, UserBean.class);
            daoManager.addUser();
        }
        EventBus.getDefault().register(this);
    }

    /**
     * 保存表格数据，先于各界面的订阅者执行
     */
    @Subscribe(priority = 1)
    public void onXlsxEvent(XlsxEventMsg msg) {
        if (msg.getType() == 8001) {
            DaoManager.getInstance(this).updateXlsx(msg.getXlsxId(), msg.getXlsxData(), msg.isSave());
        }
    }
}
