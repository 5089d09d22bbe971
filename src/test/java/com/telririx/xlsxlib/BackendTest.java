/*
 * Tests templates and usage statistics against the local backend that AppTestBase starts for each
 * test. An editor is opened on a blank sheet with a template id, then polling checks the script
 * its WebView received. Actions on the home list must each be counted once by the backend. Once
 * the backend is stopped, template loads fail and sheets still open. Screens, waiting and tapping
 * come from the EditorTestBase helpers.
 */
package com.telririx.xlsxlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.xlsx.R;
import com.telririx.xlsx.activity.HistoryXlsxActivity;
import com.telririx.xlsxlib.activity.XlsxEditorActivity;
import com.telririx.xlsxlib.dao.DaoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Templates and statistics: the app against the backend stand-in (stubs/com/telririx/backend/BackendStub).
 */
public class BackendTest extends EditorTestBase {

    /** The editor with a new record and an online template; its page has loaded. */
    private XlsxEditorActivity editor(int templateId) {
        // A blank-titled sheet in folder 1 is opened with a template id. The intent is built from
        // the home screen, so home() must run first.
        long id = dao.createXlsx("", 1);
        Intent intent = new Intent(main, XlsxEditorActivity.class).putExtra("xlsxId", id).putExtra("templateId", templateId);
        XlsxEditorActivity editor = Robolectric.buildActivity(XlsxEditorActivity.class, intent).setup().get();
        loaded(editor.findViewById(R.id.webXlsx));
        return editor;
    }

    /**
     * Gives "" until the WebView has received a script, so startsWith and contains never see null.
     */
    private static String js(XlsxEditorActivity editor) {
        String js = js((WebView) editor.findViewById(R.id.webXlsx));
        return js == null ? "" : js;
    }

    /** A template comes from the backend, details then file, into create(1, title, sheets). */
    @Test
    public void templateLoads() throws Exception {
        home();
        XlsxEditorActivity editor = editor(1);
        // Read at once, so it is the progress dialog the editor opened while it loads.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("加载中...", ((ShadowProgressDialog) shadowOf(loading)).getMessage().toString());

        assertTrue(poll(() -> js(editor).startsWith("create(1,")));
        String title = dao.getXlsx(editor.getIntent().getLongExtra("xlsxId", 0)).getTitle();
        // The sheets reach the script as a JSON string, so their quotes arrive escaped.
        assertTrue(js(editor), js(editor).startsWith("create(1,\"" + title + "\",\"[{\\\"name\\\":\\\"收支表\\\""));
        assertTrue(js(editor).contains("家庭收支表"));
        // The loading dialog is gone once the template has arrived.
        assertFalse(loading.isShowing());
        assertFalse(editor.isFinishing());
    }

    /** An unknown template and a stopped backend close the editor with 数据加载失败！. */
    @Test
    public void templateFailsToLoad() throws Exception {
        home();
        // An id the backend does not know closes the editor. The idle then lets the toast show.
        XlsxEditorActivity unknown = editor(99);
        assertTrue(poll(unknown::isFinishing));
        idle(300);
        assertEquals("数据加载失败！", ShadowToast.getTextOfLatestToast());

        backend.stop();
        // Clears earlier toasts so the assertion sees only the offline failure.
        ShadowToast.reset();
        XlsxEditorActivity offline = editor(1);
        assertTrue(poll(offline::isFinishing));
        idle(300);
        assertEquals("数据加载失败！", ShadowToast.getTextOfLatestToast());
    }

    /** Opening, sharing, recovering and deleting a sheet are counted by the backend; without it the app goes on. */
    @Test
    public void statisticsReachTheBackend() throws Exception {
        // vipTime is one day ahead: 24 * 3600 * 1000 = 86,400,000 ms.
        login("tom", System.currentTimeMillis() + 24 * 3600 * 1000L);//分享和恢复须VIP
        long other = dao.createXlsx("草稿", 1);
        Thread.sleep(1100);//时间以秒计，账本排在第一行
        long id = dao.createXlsx("账本", 1);
        store(id, "账本", "a");
        dao.updateXlsxStatus(id, 1);
        // The file is created empty but must be new, as sharing needs the exported file to exist.
        File exported = new File(dao.getXlsx(id).getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/账本.xlsx");
        exported.getParentFile().mkdirs();
        assertTrue(exported.createNewFile());
        home();
        RecyclerView list = homeList();

        // Open, share, history restore and delete, each on row 0, which stays 账本 until the delete.
        row(list, 0, R.id.rlXlsxItem).performClick();//打开
        assertEquals(id, shadowOf(main).getNextStartedActivity().getLongExtra("xlsxId", 0));
        row(list, 0, R.id.ibtnMore).performClick();
        tap("分享");
        row(list, 0, R.id.ibtnMore).performClick();
        tap("历史版本");
        HistoryXlsxActivity history = Robolectric.buildActivity(HistoryXlsxActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        row(history.findViewById(R.id.recyclerXlsxs), 0, R.id.ibtnMore).performClick();
        tap("恢复");
        tap("确定");
        row(list, 0, R.id.ibtnMore).performClick();
        tap("删除");
        tap("删除");
        // Each action is counted exactly once, so the polling also shows there was no second
        // report.
        for (String type : new String[]{"update", "share", "history", "delete"}) {
            assertTrue(type, poll(() -> backend.count(type) == 1));
        }

        // With the backend stopped, row 0 is now 草稿. The sleep and idle give the failed report
        // time to end, and the editor still opens.
        backend.stop();
        row(list, 0, R.id.rlXlsxItem).performClick();
        Thread.sleep(200);
        idle(200);
        assertEquals(other, shadowOf(main).getNextStartedActivity().getLongExtra("xlsxId", 0));
        assertFalse(main.isFinishing());
        // The count stays at 1: the failed report added nothing.
        assertEquals(1, backend.count("update"));
    }
}
