/*
 * Tests MainActivity under Robolectric: the agreement prompt, login, and the home list's rows,
 * popups and events. Each test puts sheets, users or folders into the database through DaoManager,
 * opens the screen with start() or launch(), and acts on views found by their text. Then it checks
 * what the screen shows, the toasts, the dialogs, the intents it started and what was stored.
 * launch() records every controller so closeScreens can destroy it. The base class then clears the
 * shared statics.
 */
package com.telririx.xlsx;

import static com.telririx.xlsx.FolderTest.find;
import static com.telririx.xlsx.FolderTest.findEdit;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telririx.doclib.utils.UrlStr;
import com.telririx.xlsx.activity.LoginActivity;
import com.telririx.xlsx.activity.MainActivity;
import com.telririx.xlsx.fragment.XlsxFragment;
import com.telririx.xlsxlib.AppTestBase;
import com.telririx.xlsxlib.activity.XlsxEditorActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.Xlsx;
import com.telririx.xlsxlib.event.XlsxEventMsg;
import com.telririx.xlsxlib.utils.SharedUtils;
import com.telririx.xlsxlib.utils.TimeUtils;
import com.telririx.xlsxlib.utils.UserContants;
import com.telririx.xlsxlib.web.data.XlsxData;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start, log in, and the home list's actions, each from MainActivity. */
public class HomeTest extends AppTestBase {

    /**
     * Set again in each setUp because the base class clears DaoManager's singleton field after
     * each test.
     */
    private Application app;
    private DaoManager dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = DaoManager.getInstance(app);
    }

    /**
     * Moves the paused main looper forward one second so posted and delayed tasks run before the
     * next assertion. Every action helper ends with it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Every MainActivity launched in a test, kept here so closeScreens can take each one down at
     * the end.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Closes the screens, which leave EventBus, a process-wide static. */
    @After
    public void closeScreens() {
        // JUnit runs this subclass @After before the base class's resetStatics, so the screens are
        // destroyed while the old EventBus instance still exists.
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
    }

    /**
     * setup() drives create, start, resume and visible. The idle afterwards lets any dialog the
     * screen posts on start actually show. The agreement flag is left as it is, so a fresh install
     * shows the agreement prompt.
     */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        idle();
        return controller;
    }

    /** A start after the agreement was accepted. */
    private MainActivity start() {
        // With the flag set first, the screen skips the agreement popup, as the second half of
        // firstStartAgreementAndHomeList checks.
        SharedUtils.setAgreement(app, true);
        return launch().get();
    }

    private Intent next() {
        // Each call removes and returns the oldest intent not yet read, so calls match started
        // activities in order.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Returns the decor view of the newest dialog so its buttons and labels can be found by text.
     * It fails if that dialog has already been dismissed.
     */
    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /**
     * The label is the assertion message, so a missing button names itself in the failure.
     */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    private static RecyclerView list(MainActivity home) {
        return home.findViewById(R.id.recyclerXlsxs);
    }

    /** Row i of the home list, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static View row(MainActivity home, int i) {
        // A fresh holder is created and bound at position i through the adapter, so the row does
        // not depend on the RecyclerView having been laid out. Click listeners set during binding
        // act on the adapter's live data.
        RecyclerView recycler = list(home);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String name(MainActivity home, int i) {
        return ((TextView) row(home, i).findViewById(R.id.tvXlsxName)).getText().toString();
    }

    /**
     * Opens the more popup for row i. Callers read it with dialog().
     */
    private static void more(MainActivity home, int i) {
        row(home, i).findViewById(R.id.ibtnMore).performClick();
        idle();
    }

    /**
     * Pushes the sheet's update time back by the given number of seconds and stores it. For
     * example 3 days is 3 * 24 * 3600 = 259200 seconds. Older sheets sort lower in the list and
     * fall into later time groups.
     */
    private void age(long xlsxId, long seconds) {
        Xlsx xlsx = dao.getXlsx(xlsxId);
        xlsx.setUpdateTime(TimeUtils.getCurrentTime() - seconds);
        xlsx.update();
    }

    /**
     * Reads the next started intent and checks that it targets the editor with this sheet in the
     * "xlsxId" extra. A missing extra reads as 0 and fails.
     */
    private void assertEditor(long xlsxId) {
        Intent intent = next();
        assertEquals(XlsxEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(xlsxId, intent.getLongExtra("xlsxId", 0));
    }

    /**
     * A minimal sheet payload parsed from JSON: an empty title and no data.
     */
    private static XlsxData data() {
        return new Gson().fromJson("{\"title\":\"\",\"data\":[]}", XlsxData.class);
    }

    /** The agreement popup on a first start, then the home list of folder 1 grouped by time. */
    @Test
    public void firstStartAgreementAndHomeList() {
        // No agreement is stored yet, so this first launch shows the prompt. Its two links start
        // view intents for the policy URLs, and 不同意 closes the screen.
        MainActivity first = launch().get();
        View agree = dialog();
        tap(agree, "《隐私政策》");
        assertEquals(UrlStr.privacyUrl, next().getDataString());
        tap(agree, "《用户协议》");
        assertEquals(UrlStr.protocolUrl, next().getDataString());
        tap(agree, "不同意");
        assertTrue(first.isFinishing());

        // A second launch shows the prompt again. Tapping 同意 stores the flag and dismisses the
        // dialog.
        launch();
        tap(dialog(), "同意");
        assertTrue(SharedUtils.getAgreement(app));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Counts the dialogs shown so far. An equal count after the third launch proves that
        // launch opened no new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity home = launch().get();
        assertEquals("no popup once agreed", shown, ShadowDialog.getShownDialogs().size());
        View empty = home.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNotNull(find(empty, "没有文档"));

        // Each age is paired with the header expected for it: 0 days gives 今天, 1 gives 昨天, 3 gives
        // 一周内, 20 gives 一月内, and both 60 and 90 give 更早.
        String[] heads = {"今天", "昨天", "一周内", "一月内", "更早", "更早"};
        long[] days = {0, 1, 3, 20, 60, 90};
        for (int i = 0; i < days.length; i++) {
            age(dao.createXlsx("表" + i, 1), days[i] * 24 * 3600);
        }
        // A sheet in folder 3 must not appear in the list, so the count stays at 6, not 7.
        dao.createXlsx("别的文件夹", 3);
        ((XlsxFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContent)).onRefresh();
        // The refresh reloads the list from the database. The idle lets the reload reach the
        // adapter.
        idle();
        assertEquals(View.GONE, empty.getVisibility());
        // Rows come newest first, so row i is 表i.
        assertEquals(6, list(home).getAdapter().getItemCount());
        for (int i = 0; i < days.length; i++) {
            TextView head = row(home, i).findViewById(R.id.tvCycleTime);
            assertEquals("表" + i, name(home, i));
            assertEquals(heads[i], head.getText().toString());
            // A header shows only on the first row of its group. Row 5 (90 days) shares 更早 with
            // row 4 (60 days), so its header is gone.
            assertEquals("row " + i, i < 5 ? View.VISIBLE : View.GONE, head.getVisibility());
        }
    }

    /** Log in from an action that needs it; the list turns to the user's sheets; a restart keeps the user. */
    @Test
    public void loginShowsUsersSheetsAndSurvivesRestart() throws Exception {
        // The sheet is created while tom is logged in, so it belongs to tom.
        login("tom", 0);
        dao.createXlsx("tom的表", 1);
        // Drops the in-memory user while tom's record and sheet stay in the database and in
        // SharedUtils, so the next launch starts logged out.
        UserContants.userBean = null;
        DaoManager.userId = DaoManager.NOUSERID;

        SharedUtils.setAgreement(app, true);
        ActivityController<MainActivity> controller = launch();
        MainActivity home = controller.get();
        // Logged out, the list shows none of tom's sheets.
        assertEquals(0, list(home).getAdapter().getItemCount());
        // Search needs a login, so choosing it starts LoginActivity instead.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent intent = next();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The home screen goes to the background while the login screen is in front, as it would
        // on a device.
        controller.pause().stop();

        // The login screen is built from the intent the home screen started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        View screen = login.getWindow().getDecorView();
        // With an empty nickname, the login screen only toasts and stays open.
        tap(screen, "登录");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.etNickname)).setText("tom");
        // A nickname is enough to log in. The screen finishes, and the user is held in memory, in
        // SharedUtils and in the database.
        tap(screen, "登录");
        assertTrue(login.isFinishing());
        assertEquals("tom", UserContants.userBean.getUnionid());
        assertTrue(SharedUtils.getUserInfo(app).contains("tom"));
        long tomId = DaoManager.userId;
        assertEquals("tom", dao.findUser("tom").getNickname());

        // Returning to the home screen reloads its list for the new user, which now holds tom's
        // one sheet.
        controller.restart().resume();
        idle();
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertEquals("tom的表", name(home, 0));

        // 重启：进程的静态数据没有了，BaseApplication 从 SharedUtils 恢复用户
        resetStatics();
        app.onCreate();
        assertEquals("tom", UserContants.userBean.getNickname());
        assertEquals(tomId, DaoManager.userId);
        // A brand-new home screen reads the restored user and lists tom's sheet.
        assertEquals("tom的表", name(start(), 0));
    }

    /** An unsaved newest sheet raises 保存提醒 on start; tapping a sheet snapshots it and opens the editor. */
    @Test
    public void tapSheetTakesHistoryAndOpensEditor() throws Exception {
        // The sheet gets data but is not marked saved, so it counts as unsaved on the next start.
        long id = dao.createXlsx("预算", 1);
        dao.updateXlsx(id, data(), false);
        Xlsx xlsx = dao.getXlsx(id);
        // The sheet's JSON file is written on another thread. waitFor polls up to 100 times at 50
        // ms, about 5 seconds, until the file exists under basePath + "json/".
        assertTrue(waitFor(new File(xlsx.getFile().getRootFile().getBasePath() + "json/" + xlsx.getFile().getFileName()), true));

        MainActivity home = start();
        View remind = dialog();
        assertNotNull(find(remind, "保存提醒"));
        // 查看 in the reminder opens this sheet in the editor.
        tap(remind, "查看");
        assertEditor(id);

        // Read right after the click, with no idle, so the snapshot and the intent both come from
        // the click itself.
        row(home, 0).findViewById(R.id.rlXlsxItem).performClick();
        assertEquals(1, dao.getHistoryXlsxs(id).size());
        assertEditor(id);
    }

    /** Rename from the more popup. */
    @Test
    public void renameRules() {
        // 甲 is made 100 seconds older, so 乙 is row 0 and 甲 is row 1.
        long a = dao.createXlsx("甲", 1);
        age(a, 100);
        dao.createXlsx("乙", 1);
        MainActivity home = start();
        more(home, 1);
        View popup = dialog();
        assertNotNull("the popup shows the name", find(popup, "甲"));
        tap(popup, "重命名");
        View input = dialog();
        EditText text = findEdit(input);
        assertEquals("甲", text.getText().toString());
        // Each case holds input and expected toast: empty, the title of another sheet, and the
        // unchanged title. Each is refused and leaves the input dialog open.
        String[][] cases = {{"", "请输入工作表名称"}, {"乙", "工作表名称已存在"}, {"甲", "工作表名称未改变"}};
        for (String[] c : cases) {
            text.setText(c[0]);
            tap(input, "保存");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // A new, distinct title is accepted. The dialog closes and the title is stored.
        text.setText("丙");
        tap(input, "保存");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("丙", dao.getXlsx(a).getTitle());
        // After the rename, 丙 sorts above 乙, so the renamed sheet moves to the top of the list.
        assertEquals("丙", name(home, 0));
        assertEquals("乙", name(home, 1));
    }

    /** Delete from the more popup moves the sheet to the recycle bin. */
    @Test
    public void deleteMovesToRecycleBin() {
        long id = dao.createXlsx("待删", 1);
        MainActivity home = start();
        more(home, 0);
        // The first 删除 is in the more popup and opens a confirm dialog. The second, in that
        // dialog, carries out the delete.
        tap(dialog(), "删除");
        View confirm = dialog();
        assertNotNull(find(confirm, "删除提醒"));
        tap(confirm, "删除");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting only moves the sheet into the recycle folder. The row is kept in the database.
        assertEquals(DaoManager.RECYCLEFOLDER, dao.getXlsx(id).getFolderId());
        assertEquals(0, list(home).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
    }

    /** Share needs a login, then VIP, then a saved sheet; the copy goes to share/xlsx/<millis>/. */
    @Test
    public void shareRules() throws Exception {
        long id = dao.createXlsx("账本", 1);
        MainActivity home = start();
        // With no user, sharing starts LoginActivity.
        more(home, 0);
        tap(dialog(), "分享");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // A user with vipTime 0 is not VIP, so sharing opens the VIP dialog. That dialog is
        // dismissed so the next dialog() reads a new one.
        login("tom", 0);
        more(home, 0);
        tap(dialog(), "分享");
        assertNotNull(find(dialog(), "此功能VIP用户独享，开通VIP后可使用"));
        ShadowDialog.getLatestDialog().dismiss();

        // vipTime is one hour ahead in millis: 3600_000 ms = 3,600,000 ms = 1 h.
        login("vip", System.currentTimeMillis() + 3600_000L);
        more(home, 0);
        tap(dialog(), "分享");
        // The sheet is not yet marked saved, so sharing warns with 操作提醒 and 查看 opens the editor.
        View warn = dialog();
        assertNotNull(find(warn, "操作提醒"));
        tap(warn, "查看");
        assertEditor(id);

        Xlsx xlsx = dao.getXlsx(id);
        xlsx.setStatus(DaoManager.YESSAVE);
        xlsx.update();
        // The exported file the share reads, at basePath + "user_<id>/账本.xlsx". It holds 4 bytes,
        // so the copy's length can be compared.
        File saved = new File(xlsx.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/账本.xlsx");
        saved.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(saved)) {
            writer.write("xlsx");
        }
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.SendActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("application/*"), mail);
        more(home, 0);
        tap(dialog(), "分享");

        // The share arrives as a chooser. It wraps a send intent addressed to the registered
        // package, whose stream is a copy of the exported file.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", send.getComponent().getPackageName());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("账本.xlsx", shared.getName());
        // The copy sits in a folder under share/xlsx named only by digits.
        assertTrue(shared.getParent().matches(".*/share/xlsx/\\d+"));
        assertEquals(saved.length(), shared.length());
    }

    /** Events 8001–8005 from other screens update the home list in place. */
    @Test
    public void eventsUpdateHomeList() {
        // 甲 is older, so the list starts as 乙, 甲.
        long a = dao.createXlsx("甲", 1);
        age(a, 100);
        long b = dao.createXlsx("乙", 1);
        MainActivity home = start();
        RecyclerView.Adapter<?> adapter = list(home).getAdapter();

        post(8001, a, data());// BaseApplication 保存后首页把它移到最前
        assertEquals("甲", name(home, 0));
        long c = dao.createXlsx("丙", 1);
        // 8002 adds the new sheet 丙 at the top, giving 3 rows.
        post(8002, c, null);
        assertEquals("丙", name(home, 0));
        assertEquals(3, adapter.getItemCount());
        // The sheet is recycled first, then 8003 removes its row: 2 rows.
        dao.recycleXlsx(c);
        post(8003, c, null);
        assertEquals(2, adapter.getItemCount());
        // The sheet is moved to a new folder, then 8004 drops it from folder 1's list: 1 row.
        dao.updateXlsxFolder(b, dao.createFolder("工作").getID());
        post(8004, b, null);
        assertEquals(1, adapter.getItemCount());
        // The sheet is moved back to folder 1, then 8005 adds it again at the top: 2 rows.
        dao.updateXlsxFolder(b, 1);
        post(8005, b, null);
        assertEquals("乙", name(home, 0));
        assertEquals(2, adapter.getItemCount());
        assertSame("no reload", adapter, list(home).getAdapter());
    }

    /**
     * Builds the message the other screens send and posts it on the default bus. The idle runs
     * whatever the subscribers hand to the main looper before the caller asserts.
     */
    private static void post(int type, long xlsxId, XlsxData data) {
        XlsxEventMsg msg = new XlsxEventMsg();
        msg.setType(type);
        msg.setXlsxId(xlsxId);
        msg.setXlsxData(data);
        EventBus.getDefault().post(msg);
        idle();
    }
}
