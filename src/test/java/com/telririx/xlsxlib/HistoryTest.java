/*
 * Exercises the history list and the version preview reached from the home list's row popup. Each
 * test builds a record holding one snapshot, then opens the history screen and marks its hidden
 * page loaded. A restore is traced as create with the snapshot's JSON, the page's create answers,
 * the save call, then SHEETDATA and a base64 OCTET_STREAM answer. The tests expect event 8005 and
 * a toast on success. VIP status comes from the second argument of login, an end time, with 0 used
 * for an account without VIP.
 */
package com.telririx.xlsxlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.xlsx.R;
import com.telririx.xlsx.activity.HistoryXlsxActivity;
import com.telririx.xlsxlib.activity.XlsxPreviewActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.HistoryXlsx;
import com.telririx.xlsxlib.web.callback.JsCallbackReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The history and preview screens, reached from the home list. */
public class HistoryTest extends EditorTestBase {

    /**
     * An end time one day ahead, which the tests use to log in as a VIP user.
     */
    private static final long VIP = System.currentTimeMillis() + 24 * 3600 * 1000L;

    /** 账本 stored with 一月, kept as a snapshot, then stored with 二月 a second later. */
    private long sheetWithHistory() throws InterruptedException {
        long id = dao.createXlsx("账本", 1);
        // The record ends holding 二月 with a single snapshot of 一月.
        store(id, "账本", "一月");
        dao.saveHistoryXlsx(dao.getXlsx(id));
        Thread.sleep(1100);//times are in seconds
        store(id, "账本", "二月");
        return id;
    }

    /** The home row's more popup, 历史版本, and the history screen it starts, its page loaded. */
    private HistoryXlsxActivity openHistory() {
        row(homeList(), 0, R.id.ibtnMore).performClick();
        tap("历史版本");
        // The history screen is built from the intent the popup started on the main activity.
        HistoryXlsxActivity history = Robolectric.buildActivity(HistoryXlsxActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        loaded(history.findViewById(R.id.webXlsx));
        return history;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    /** The snapshots newest first; 恢复 (VIP) rebuilds the old version in the hidden page, saves it, keeps the current one. */
    @Test
    public void recoversAVersion() throws Exception {
        login("amy", VIP);
        long id = sheetWithHistory();
        home();
        open(0);//opening keeps 二月 as a snapshot
        Thread.sleep(1100);
        // Now the record holds 三月, and the snapshots are 二月, the newest, and 一月.
        store(id, "账本", "三月");
        HistoryXlsxActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerXlsxs);
        assertEquals(2, list.getAdapter().getItemCount());
        String newest = text(list, 0, R.id.tvXlsxInfo), oldest = text(list, 1, R.id.tvXlsxInfo);
        // Times use a fixed-width year/month/day hour:minute:second form, so the string comparison
        // below orders them by time.
        assertTrue(newest, newest.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(newest.compareTo(oldest) > 0);

        // Row 1 is the oldest snapshot, 一月, which the restore dialog names by its time.
        row(list, 1, R.id.ibtnMore).performClick();
        assertTrue(dialogText().contains(oldest));
        tap("恢复");
        tap("确定");
        WebView web = history.findViewById(R.id.webXlsx);
        // The hidden page receives the JSON of snapshot 1, the one chosen.
        assertEquals("create(1,\"账本\"," + quote(dao.readHistoryFileJson(dao.getHistoryXlsxs(id).get(1).getFile())) + ")", js(web));
        idle(300);
        // For 300 ms after create nothing more is sent; the save waits for the page's create
        // answers.
        assertTrue(js(web).startsWith("create("));
        pageCreated("一月");
        idle(300);
        // Once the page reports the sheet created, the restore asks it for the workbook bytes.
        assertEquals("save(\"application/octet-stream\")", js(web));
        page("SHEETDATA", sheetData("账本", "一月"));
        page(JsCallbackReceiver.OCTET_STREAM, Base64.encodeToString(new byte[]{80, 75, 5, 6}, Base64.NO_WRAP));
        assertTrue(poll(() -> events.contains(8005)));
        idle(300);
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
        File file = new File(dao.getXlsx(id).getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/账本.xlsx");
        assertArrayEquals(new byte[]{80, 75, 5, 6}, Files.readAllBytes(file.toPath()));
        List<HistoryXlsx> versions = dao.getHistoryXlsxs(id);
        // Restoring keeps the current 三月 as a new newest snapshot, making three, and the record's
        // JSON becomes 一月.
        assertEquals(3, versions.size());
        assertTrue(dao.readHistoryFileJson(versions.get(0).getFile()).contains("三月"));
        assertTrue(poll(() -> dao.readFileJson(dao.getXlsx(id).getFile()).contains("一月")));
    }

    /** 恢复 needs VIP and an answer within 10 s (恢复失败); 删除 and 清空 empty the list (暂无历史). */
    @Test
    public void historyRules() throws Exception {
        login("amy", 0);
        long id = sheetWithHistory();
        // A second snapshot gives the list two entries, so one remains after a delete.
        dao.saveHistoryXlsx(dao.getXlsx(id));
        home();
        HistoryXlsxActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerXlsxs);
        row(list, 0, R.id.ibtnMore).performClick();
        tap("恢复");
        // Without VIP, 恢复 only shows the VIP prompt.
        assertTrue(dialogText().contains("此功能VIP用户独享"));

        login("amy", VIP);
        row(list, 0, R.id.ibtnMore).performClick();
        tap("恢复");
        tap("确定");
        // With VIP but no page answers, the restore fails after 10 s and the hidden WebView is
        // reloaded once.
        idle(10000);
        assertEquals("恢复失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf((WebView) history.findViewById(R.id.webXlsx)).getReloadInvocations());

        row(list, 0, R.id.ibtnMore).performClick();
        // The first 删除 is the menu entry, the second the confirm button.
        tap("删除");
        assertTrue(dialogText().contains("确定要删除此历史版本"));
        tap("删除");
        idle(500);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, dao.getHistoryXlsxs(id).size());
        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
        tap("清空");
        assertEquals(0, dao.getHistoryXlsxs(id).size());
        View empty = history.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(texts(empty).contains("暂无历史"));
        // Clearing an already empty list only shows a toast.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
        assertEquals("暂无历史版本", ShadowToast.getTextOfLatestToast());
    }

    /** A version opens in the preview with its tabs and the 恢复 menu (恢复失败 when its file cannot be written); the current sheet opens without it. */
    @Test
    public void previewsAVersion() throws Exception {
        login("amy", 0);
        long id = sheetWithHistory();
        home();
        HistoryXlsxActivity history = openHistory();
        // Row 0 is the only snapshot, 一月.
        row(history.findViewById(R.id.recyclerXlsxs), 0, R.id.rlXlsxItem).performClick();
        XlsxPreviewActivity preview = Robolectric.buildActivity(XlsxPreviewActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        WebView web = preview.findViewById(R.id.webXlsx);
        loaded(web);
        String version = dao.readHistoryFileJson(dao.getHistoryXlsxs(id).get(0).getFile());
        assertTrue(version.contains("一月"));
        assertEquals("create(1,\"账本\"," + quote(version) + ")", js(web));
        // The preview shows the page's two sheets as tabs, and tapping tab 1 switches the page.
        page("SHEETACTIVE", "[1,1]");
        page("SETSHEETACTIVE", "0");
        RecyclerView tabs = preview.findViewById(R.id.recyclerSheets);
        assertEquals("Sheet2", text(tabs, 1, R.id.tvSheetText));
        row(tabs, 1, R.id.rlSheetItem).performClick();
        assertEquals("setSheetIndex(1)", js(web));
        RoboMenu menu = new RoboMenu(preview);
        preview.onCreateOptionsMenu(menu);
        // The restore menu item's title carries two trailing spaces.
        assertEquals("恢复  ", menu.findItem(R.id.action_recy).getTitle().toString());
        login("amy", VIP);
        File export = new File(dao.getXlsx(id).getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/账本.xlsx");
        export.delete();//not exported yet; the app folder may hold another test's
        dao.saveXlsxTitle(id, "一月/账本");//the export cannot be written
        page("SELECTED", "");
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.action_recy));
        tap("确定");
        // The page answers normally, so the failure comes from writing the export under the
        // changed title.
        page("SHEETDATA", sheetData("账本", "一月"));
        page(JsCallbackReceiver.OCTET_STREAM, Base64.encodeToString(new byte[]{80, 75, 5, 6}, Base64.NO_WRAP));
        assertTrue(poll(() -> "恢复失败".equals(ShadowToast.getTextOfLatestToast())));
        // A failed restore adds no snapshot and posts no event 8005.
        assertEquals(1, dao.getHistoryXlsxs(id).size());
        assertFalse(events.contains(8005));

        // Opening by xlsxId alone previews the current record: create gets an empty title and the
        // 二月 JSON, and the menu has no items.
        Intent intent = new Intent(app, XlsxPreviewActivity.class).putExtra("xlsxId", id);
        XlsxPreviewActivity current = Robolectric.buildActivity(XlsxPreviewActivity.class, intent).setup().get();
        web = current.findViewById(R.id.webXlsx);
        loaded(web);
        assertEquals("create(1,\"\"," + quote(dao.readFileJson(dao.getXlsx(id).getFile())) + ")", js(web));
        assertTrue(js(web).contains("二月"));
        menu = new RoboMenu(current);
        current.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
    }
}
