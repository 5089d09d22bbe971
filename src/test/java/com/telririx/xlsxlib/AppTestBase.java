package com.telririx.xlsxlib;

import com.google.gson.Gson;
import com.telririx.backend.BackendStub;
import com.telririx.xlsxlib.bean.UserBean;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.utils.SharedUtils;
import com.telririx.xlsxlib.utils.UserContants;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests, and the app keeps its state in statics: each test
 * starts from a fresh install after this reset. The app calls the backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStub.start(0);
        SharedUtils.setBaseUrl(RuntimeEnvironment.getApplication(), backend.baseUrl());
    }

    @After
    public void resetStatics() throws Exception {
        backend.stop();
        setStatic(EventBus.class, "defaultInstance", null);//前一个测试的界面不再收到事件
        setStatic(DaoManager.class, "daoManager", null);
        setStatic(SharedUtils.class, "sharedPreferences", null);
        DaoManager.userId = DaoManager.NOUSERID;
        DaoManager.rootFileID = 0L;
        DaoManager.sheetData = "";
        UserContants.userBean = null;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Logs in as the app does after sign-in; vipTime in millis (0: not VIP). */
    protected static void login(String nickname, long vipTime) {
        UserContants.userBean = new Gson().fromJson("{\"unionid\":\"" + nickname + "\",\"nickname\":\""
                + nickname + "\",\"vipTime\":" + vipTime + "}", UserBean.class);
        DaoManager.getInstance(RuntimeEnvironment.getApplication()).addUser();
    }

    /** Waits for a file that another thread writes. */
    protected static boolean waitFor(File file, boolean exists) throws InterruptedException {
        for (int i = 0; i < 100 && file.exists() != exists; i++) {
            Thread.sleep(50);
        }
        return file.exists() == exists;
    }
}
