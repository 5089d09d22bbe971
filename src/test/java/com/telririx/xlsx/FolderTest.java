/*
 * Robolectric tests that start the app at MainActivity and drive its folder, recycle bin and
 * new-sheet screens, checking both what the lists show and what DaoManager stores. The static
 * helpers form a small driving kit. start accepts the agreement and builds MainActivity, go and
 * next follow the last started intent into a new activity, and menu fires an options item by id.
 * rows, find, clickRow and clickInDialog locate and click views by their shown text. The helpers
 * that act idle the main looper afterwards, so posted work has run before the next assertion. File
 * contents and backend counts are polled with short sleeps instead.
 */
package com.telririx.xlsx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telririx.xlsx.activity.FolderListsActivity;
import com.telririx.xlsx.activity.FolderXlsxActivity;
import com.telririx.xlsx.activity.LoginActivity;
import com.telririx.xlsx.activity.MainActivity;
import com.telririx.xlsx.activity.NewExcelActivity;
import com.telririx.xlsxlib.AppTestBase;
import com.telririx.xlsxlib.activity.XlsxEditorActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.Folder;
import com.telririx.xlsxlib.dao.Xlsx;
import com.telririx.xlsxlib.utils.SharedUtils;
import com.telririx.xlsxlib.web.data.XlsxData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Folders, the recycle bin, moving sheets, new and imported sheets, from the app's start.
 */
public class FolderTest extends AppTestBase {

    static DaoManager dao() {
        // Looked up from the Robolectric application on each call.
        return DaoManager.getInstance(RuntimeEnvironment.getApplication());
    }

    static MainActivity start() {
        // Set before the activity is built, so MainActivity reads it during setup.
        SharedUtils.setAgreement(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        // Runs the tasks due now without moving the clock forward, so messages posted with a delay
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> ActivityController<T> go(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each call takes the oldest start of from
        // not yet read. An unexpected earlier start makes the class assertion fail, and no start
        // at all gives a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return go(from, cls).get();
    }

    static void menu(Activity activity, int id) {
        // The RoboMenuItem carries only the id, so a handler that reads its title or checked state
        // sees defaults.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /** The rows a list shows, laid out. */
    static List<View> rows(Activity activity, int recyclerId) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the RecyclerView bind its
        // rows. Without that, findViewHolderForAdapterPosition returns null, and a row falling
        // past 4000 pixels would do the same.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            rows.add(recycler.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** The view showing exactly this text under root, or null. */
    static View find(View root, String text) {
        // Matches the untrimmed text exactly and ignores visibility and clickability.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row (or the row's view with this id) that shows the text. */
    static void clickRow(Activity activity, int recyclerId, String text, int viewId) {
        // The first row showing the text wins. viewId is looked up inside that row, for example
        // rlXlsxItem for the row itself or ibtnMore for its more button.
        for (View row : rows(activity, recyclerId)) {
            if (find(row, text) != null) {
                row.findViewById(viewId).performClick();
                idle();
                return;
            }
        }
        fail("no row " + text);
    }

    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was already dismissed.
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    static int count(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /** 文件夹 lists root, the user's folders and 回收站; a folder's sheets; the bin's restore, delete and clear. */
    @Test
    public void foldersAndRecycleBin() throws Exception {
        login("tom", 0);
        dao().createFolder("work");
        long b = dao().createXlsx("b", 2);
        dao().createXlsx("c", 2);
        dao().updateXlsx(b, new Gson().fromJson("{\"data\":[]}", XlsxData.class), true);
        com.telririx.xlsxlib.dao.File bFile = dao().getXlsx(b).getFile();
        // Polls up to 100 times 50 ms, about five seconds, until the saved JSON can be read back,
        // then asserts it is there.
        for (int i = 0; i < 100 && dao().readFileJson(bFile).isEmpty(); i++) Thread.sleep(50);
        assertFalse(dao().readFileJson(bFile).isEmpty());

        MainActivity main = start();
        menu(main, R.id.action_folder);
        FolderListsActivity lists = next(main, FolderListsActivity.class);
        List<View> rows = rows(lists, R.id.recyclerFolders);
        // The third and last row must be the recycle bin.
        assertEquals(3, rows.size());
        assertNotNull(find(rows.get(2), "回收站"));

        clickRow(lists, R.id.recyclerFolders, "work", R.id.rlFolderItem);
        FolderXlsxActivity folder = next(lists, FolderXlsxActivity.class);
        assertEquals("work", folder.getTitle().toString());
        View emptyView = folder.findViewById(R.id.emptyView);
        // An empty folder shows its empty view and keeps the create button, which the bin hides
        // below.
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertNotNull(find(emptyView, "没有文档"));
        assertEquals(View.VISIBLE, folder.findViewById(R.id.fabCreate).getVisibility());

        clickRow(lists, R.id.recyclerFolders, "回收站", R.id.rlFolderItem);
        FolderXlsxActivity bin = next(lists, FolderXlsxActivity.class);
        assertEquals(View.GONE, bin.findViewById(R.id.fabCreate).getVisibility());
        // Both sheets were created with folder id 2, which the clear check below shows is the bin.
        assertEquals(2, count(bin, R.id.recyclerXlsxs));

        // 点击：先恢复
        clickRow(bin, R.id.recyclerXlsxs, "c", R.id.rlXlsxItem);
        clickInDialog("恢复");
        // Only the started intent and its tag extra are checked; the folder picker it would open
        // is not followed.
        Intent restore = shadowOf(bin).getNextStartedActivity();
        assertEquals(FolderListsActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals("恢复", restore.getStringExtra("tag"));

        // 更多：彻底删除
        clickRow(bin, R.id.recyclerXlsxs, "b", R.id.ibtnMore);
        // The more dialog names the sheet it acts on.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "b"));
        clickInDialog("彻底删除");
        // The second dialog confirms the permanent delete.
        clickInDialog("删除");
        assertNull(dao().getXlsx(b));
        assertEquals(1, count(bin, R.id.recyclerXlsxs));
        // The JSON file is removed off the main thread, so the test polls until it can no longer
        // be read.
        for (int i = 0; i < 100 && !dao().readFileJson(bFile).isEmpty(); i++) Thread.sleep(50);
        assertTrue("json deleted", dao().readFileJson(bFile).isEmpty());

        menu(bin, R.id.action_clear);
        clickInDialog("清空");
        // Clearing empties folder 2, and the bin switches to its empty view.
        assertTrue(dao().getXlsxLists(2).isEmpty());
        assertEquals(View.VISIBLE, bin.findViewById(R.id.emptyView).getVisibility());
        menu(bin, R.id.action_clear);
        // With the bin already empty, clear only shows a toast.
        assertEquals("回收站暂无内容", ShadowToast.getTextOfLatestToast());
    }

    /** 新建文件夹 (login first, a used name refused); 移动, 恢复 and 删除 in 根目录 update the lists on both sides. */
    @Test
    public void moveRestoreAndNewFolder() {
        long a = dao().createXlsx("a", 1);
        MainActivity main = start();
        assertEquals(1, count(main, R.id.recyclerXlsxs));
        menu(main, R.id.action_folder);
        FolderListsActivity lists = next(main, FolderListsActivity.class);
        menu(lists, R.id.action_add_folder);
        // Adding a folder before logging in opens the login page first; after its button is
        // clicked, the test goes back to lists without following another start.
        LoginActivity loginPage = next(lists, LoginActivity.class);
        ((EditText) loginPage.findViewById(R.id.etNickname)).setText("tom");
        loginPage.findViewById(R.id.btnLogin).performClick();

        // The same name twice: the first creates the folder, the second is refused with a toast
        // and the input dialog stays open.
        for (String name : new String[]{"work", "work"}) {
            menu(lists, R.id.action_add_folder);
            Dialog input = ShadowDialog.getLatestDialog();
            findEdit(input.getWindow().getDecorView()).setText(name);
            clickInDialog("创建");
        }
        assertEquals("文件夹名称已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Three rows: the two folder entries and the bin.
        assertEquals(3, count(lists, R.id.recyclerFolders));
        Folder work = dao().getFolderByName("work");

        clickRow(lists, R.id.recyclerFolders, "work", R.id.rlFolderItem);
        FolderXlsxActivity workPage = next(lists, FolderXlsxActivity.class);
        assertEquals(0, count(workPage, R.id.recyclerXlsxs));

        // 首页：更多 → 移动 → 选文件夹
        clickRow(main, R.id.recyclerXlsxs, "a", R.id.ibtnMore);
        clickInDialog("移动");
        FolderListsActivity moveTo = next(main, FolderListsActivity.class);
        // The move picker lists one row fewer than the folder screen because the bin is left out.
        assertEquals(2, count(moveTo, R.id.recyclerFolders));// 没有回收站
        clickRow(moveTo, R.id.recyclerFolders, "work", R.id.rlFolderItem);
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        assertTrue(moveTo.isFinishing());
        assertEquals(work.getID().longValue(), dao().getXlsx(a).getFolderId());
        // Both already-open screens refresh without being rebuilt: the sheet leaves the home list
        // and appears in work.
        assertEquals(0, count(main, R.id.recyclerXlsxs));
        assertEquals(1, count(workPage, R.id.recyclerXlsxs));

        // 回收站：更多 → 恢复 → 根目录
        dao().recycleXlsx(a);
        clickRow(lists, R.id.recyclerFolders, "回收站", R.id.rlFolderItem);
        FolderXlsxActivity bin = next(lists, FolderXlsxActivity.class);
        clickRow(bin, R.id.recyclerXlsxs, "a", R.id.ibtnMore);
        clickInDialog("恢复");
        FolderListsActivity restoreTo = next(bin, FolderListsActivity.class);
        clickRow(restoreTo, R.id.recyclerFolders, "根目录", R.id.rlFolderItem);
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
        // Folder id 1 is the root folder.
        assertEquals(1, dao().getXlsx(a).getFolderId());
        assertEquals(0, count(bin, R.id.recyclerXlsxs));
        assertEquals(1, count(main, R.id.recyclerXlsxs));

        // 根目录：更多 → 删除，首页随之更新(8003)
        clickRow(lists, R.id.recyclerFolders, "根目录", R.id.rlFolderItem);
        FolderXlsxActivity root = next(lists, FolderXlsxActivity.class);
        clickRow(root, R.id.recyclerXlsxs, "a", R.id.ibtnMore);
        clickInDialog("删除");
        // 删除 opens a second dialog whose 删除 button confirms it.
        clickInDialog("删除");
        // Deleting from the root folder moves the sheet into the bin (folder 2) instead of
        // removing the record.
        assertEquals(2, dao().getXlsx(a).getFolderId());
        assertEquals(0, count(main, R.id.recyclerXlsxs));
    }

    static EditText findEdit(View root) {
        // Returns the first EditText in tree order, ignoring visibility.
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The create button asks for the storage permission, then 新建表格 makes a record, counts it and opens the editor. */
    @Test
    public void createButtonMakesNewSheet() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.fabCreate).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("no NewExcelActivity before the grant", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric does not answer permission requests, so the result is delivered by hand
        // after granting.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        NewExcelActivity newExcel = next(main, NewExcelActivity.class);
        newExcel.findViewById(R.id.btnNewXlsx).performClick();
        List<Xlsx> sheets = dao().getXlsxLists(1);
        assertEquals(1, sheets.size());
        Intent editor = shadowOf(newExcel).getNextStartedActivity();
        assertEquals(XlsxEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the new record's ID; the default 0 is returned when the extra is
        // missing.
        assertEquals(sheets.get(0).getID().longValue(), editor.getLongExtra("xlsxId", 0));
        assertTrue(newExcel.isFinishing());
        assertTrue("counted as create", counted("create"));
    }

    /** The backend stand-in has counted one record of this type. */
    private boolean counted(String type) throws InterruptedException {
        // Polls up to about five seconds for the first count, then requires exactly one, so a
        // duplicate report fails.
        for (int i = 0; i < 100 && backend.count(type) == 0; i++) Thread.sleep(50);
        return backend.count(type) == 1;
    }

    /** 导入表格 copies the picked file into the app and opens the editor with it; a cancelled pick changes nothing. */
    @Test
    public void importPickedFile() throws Exception {
        // Granted up front, so the create button goes straight to NewExcelActivity without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = start();
        main.findViewById(R.id.fabCreate).performClick();
        NewExcelActivity newExcel = next(main, NewExcelActivity.class);

        newExcel.findViewById(R.id.btnImportXlsx).performClick();
        Intent picker = shadowOf(newExcel).getNextStartedActivityForResult().intent;
        // Cleared so the check below sees only starts made after the cancelled pick.
        shadowOf(newExcel).clearNextStartedActivities();
        // The picker asks for the standard MIME type of .xlsx workbooks.
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", picker.getType());
        shadowOf(newExcel).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(dao().getXlsxLists(1).isEmpty());
        assertNull(shadowOf(newExcel).getNextStartedActivity());
        assertFalse(newExcel.isFinishing());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报表.xlsx");
        // These bytes are compared byte for byte with the imported copy below.
        byte[] bytes = {'P', 'K', 3, 4, 1, 2, 3};
        Files.write(picked.toPath(), bytes);
        newExcel.findViewById(R.id.btnImportXlsx).performClick();
        picker = shadowOf(newExcel).getNextStartedActivityForResult().intent;
        shadowOf(newExcel).clearNextStartedActivities();
        shadowOf(newExcel).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent editor = shadowOf(newExcel).getNextStartedActivity();
        assertEquals(XlsxEditorActivity.class.getName(), editor.getComponent().getClassName());
        Xlsx xlsx = dao().getXlsx(editor.getLongExtra("xlsxId", 0));
        // The title is the file name without its .xlsx extension, and the sheet goes into the root
        // folder, id 1.
        assertEquals("报表", xlsx.getTitle());
        assertEquals(1, xlsx.getFolderId());
        String filePath = editor.getStringExtra("filePath");
        // The editor gets a new copy inside the app, not the picked file's path, with identical
        // contents.
        assertNotEquals(picked.getAbsolutePath(), filePath);
        assertArrayEquals(bytes, Files.readAllBytes(new File(filePath).toPath()));
        assertTrue(newExcel.isFinishing());
        assertTrue("counted as import", counted("import"));
    }
}
