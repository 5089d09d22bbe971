/*
 * Drives the sheet editor under Robolectric, with the test playing the web page. Each test opens a
 * record from the home list and marks the page loaded. It then feeds the page's answers through
 * page() and reads back the last script the editor evaluated on the WebView. A save is traced as
 * the save call, then SHEETDATA, then a base64 OCTET_STREAM answer, after which the record's
 * status, the export file and the posted events are checked. edit() must run before click, text,
 * visibility, swatches and export, since it sets the editor and web fields they read.
 */
package com.telririx.xlsxlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.xlsx.R;
import com.telririx.xlsx.activity.LoginActivity;
import com.telririx.xlsx.fragment.XlsxFragment;
import com.telririx.xlsxlib.activity.XlsxEditorActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.web.callback.JsCallbackReceiver;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The editor (edit, save, close), opened from the home list. */
public class EditorTest extends EditorTestBase {

    /**
     * The exact script the editor evaluates to ask the page for the workbook bytes; every save
     * path is expected to send it first.
     */
    private static final String SAVE = "save(\"application/octet-stream\")";
    private XlsxEditorActivity editor;
    private WebView web;

    /** Opens the home list's first sheet; the page loads it and selects A1. */
    private ActivityController<XlsxEditorActivity> edit() {
        // open(0) taps the home list's first row, so home() must have run and the record under
        // test must be listed first.
        ActivityController<XlsxEditorActivity> controller = open(0);
        editor = controller.get();
        web = editor.findViewById(R.id.webXlsx);
        loaded(web);
        // The empty value makes A1 an empty cell, the state every test that uses edit() starts
        // from.
        pageCreated("");
        return controller;
    }

    /** Clicks the editor's view {@code id} and returns what went to the page. */
    private String click(int id) {
        // js() reads the last evaluated script, so a click that sends nothing yields the previous
        // call instead of null.
        editor.findViewById(id).performClick();
        return js(web);
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return editor.findViewById(id).getVisibility();
    }

    /** The colour swatches of a panel. */
    private ViewGroup swatches(int panel) {
        // The swatch row is looked up inside the panel because the cell-style and text-format
        // panels both hold a view with this id.
        return editor.findViewById(panel).findViewById(R.id.llColors);
    }

    private File export(String title) {
        // The record comes from the editor's xlsxId extra, 0 if absent; for title 月报 the file is
        // the root base path, then /user_ and the user id, then /月报.xlsx.
        return new File(dao.getXlsx(editor.getIntent().getLongExtra("xlsxId", 0)).getFile().getRootFile().getBasePath()
                + "/user_" + DaoManager.userId + "/" + title + ".xlsx");
    }

    private static String stream(byte... bytes) {
        // NO_WRAP keeps the encoding on one line, as the page sends the bytes as a single string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** The stored sheet goes to the page; the footer, panels, tabs and zoom follow the page; each control sends its call. */
    @Test
    public void editsASheet() throws Exception {
        long id = dao.createXlsx("预算", 1);
        // Storing 收入 first gives the page a non-empty stored sheet to receive in the create call.
        store(id, "预算", "收入");
        home();
        editor = open(0).get();
        web = editor.findViewById(R.id.webXlsx);
        assertEquals("file:///android_asset/xlsx/editor.html", shadowOf(web).getLastLoadedUrl());
        assertSame(JsCallbackReceiver.create(), shadowOf(web).getJavascriptInterface("android"));
        // Before onPageFinished the editor queues its create call, so no script has been evaluated
        // yet.
        assertNull(js(web));//queued until the page has loaded
        loaded(web);
        // create gets 1, the title and the stored JSON, quoted by Gson without HTML escaping so
        // the Chinese text and quotes match exactly.
        assertEquals("create(1,\"预算\"," + quote(dao.readFileJson(dao.getXlsx(id).getFile())) + ")", js(web));

        page("SHEETACTIVE", "[1]");
        page("SELECTED", "");
        page("SELECTCELLTAG", "B3");
        page("GETCELLVALUE", "收入");
        // undo is true and no redo field is present; justifyType 2 and verticalType 1 are the
        // right and top alignments checked below.
        page("SETCELLSTYLES", styles(",\"bold\":true,\"justifyType\":2,\"verticalType\":1,\"fontSize\":14,\"fontColor\":\"rgb(229, 57, 53)\",\"undo\":true"));
        assertEquals("B3", text(R.id.tvCellTag));
        assertEquals("收入", text(R.id.etValue));
        assertTrue(editor.findViewById(R.id.etValue).isEnabled());
        assertTrue(editor.findViewById(R.id.rlUndo).isEnabled());
        assertFalse(editor.findViewById(R.id.rlRedo).isEnabled());
        // Pairs of view id and expected icon: bold, right and top are active and turn blue, while
        // italic, not in the styles, keeps its plain icon.
        int[] icons = {R.id.ibtnBold, R.mipmap.icon_tool_bold_blue, R.id.ibtnItalic, R.mipmap.icon_tool_italic,
                R.id.ibtnRight, R.mipmap.icon_align_right_blue, R.id.ibtnTop, R.mipmap.icon_align_top_blue};
        for (int i = 0; i < icons.length; i += 2) {
            assertEquals(icons[i + 1], shadowOf(((ImageView) editor.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
        }
        // fontSize 14 highlights the 14 entry in the size list.
        assertEquals(editor.getColor(R.color.color_control_activated), ((TextView) editor.findViewById(R.id.tv14)).getCurrentTextColor());
        // The page's rgb(229, 57, 53) string is matched to the swatch at index 3, which then shows
        // the check mark.
        assertEquals("✓", ((TextView) swatches(R.id.xlsxTextFormat).getChildAt(3)).getText().toString());//#E53935

        // Fills the side and line width; the colour stays the default dark grey.
        String border = "setRangeBorder(\"border-%s\",%s,\"#41464b\")";
        // Pairs of view name and expected call; values without parentheses are side,width pairs
        // for the border template. Width follows the last line style chosen, so order matters:
        // tvThickLine makes it 13, tvDottedLine 4 for the next six sides, and tvThinLine 1 for top
        // and bottom.
        String[] calls = {"ibtnBold", "setBold()", "ibtnItalic", "setItalic()", "ibtnUnderline", "setUnderline()",
                "ibtnStrike", "setStrikeThrough()", "tv6", "setFontSize(6)", "tv22", "setFontSize(22)",
                "ibtnBackground", "setBackgroundColor(\"#fcf1b4\")", "ibtnLeft", "setJustifyLeft()",
                "ibtnCenter", "setJustifyCenter()", "ibtnRight", "setJustifyRight()", "ibtnTop", "setVerticalTop()",
                "ibtnMidden", "setVerticalCenter()", "ibtnBottom", "setVerticalBottom()",
                "ibtnBorderAll", "all,1", "tvThickLine", "all,13", "tvDottedLine", "all,4", "ibtnBorderOutline", "outside,4",
                "ibtnBorderInside", "inside,4", "ibtnBorderNone", "none,4", "ibtnBorderLeft", "left,4",
                "ibtnBorderRight", "right,4", "ibtnBorderTop", "top,4", "tvThinLine", "top,1", "ibtnBorderBottom", "bottom,1",
                "tvAddRowAbove", "insertRow(0)", "tvAddRowBelow", "insertRow(1)", "tvDelRow", "deleteRow()",
                "tvAddColLeft", "insertColumn(0)", "tvAddColRight", "insertColumn(1)", "tvDelCol", "deleteColumn()",
                "tvEnter", "setEnter()", "tvNext", "setNextCell()", "tvClear", "clearCell()"};
        for (int i = 0; i < calls.length; i += 2) {
            // For example "outside,4" splits into {"outside","4"}, giving
            // setRangeBorder("border-outside",4,"#41464b"); the cast spreads the array as format
            // arguments.
            String call = calls[i + 1].contains("(") ? calls[i + 1] : String.format(border, (Object[]) calls[i + 1].split(","));
            // Names are resolved to ids at run time, so a misspelled entry resolves to 0 instead
            // of failing to compile.
            assertEquals(call, click(editor.getResources().getIdentifier(calls[i], "id", editor.getPackageName())));
        }
        // A cell-style swatch reuses the last side and width, here bottom and 1 from the pairs
        // above, with its own colour.
        swatches(R.id.xlsxCellStyle).getChildAt(8).performClick();
        assertEquals("setRangeBorder(\"border-bottom\",1,\"#1E88E5\")", js(web));
        swatches(R.id.xlsxTextFormat).getChildAt(1).performClick();
        assertEquals("setFontColor(\"#000000\")", js(web));
        page("SETCELLSTYLES", styles(",\"backgroundColor\":\"#fcf1b4\",\"rowNum\":2,\"columnNum\":2"));
        // With the background already #fcf1b4 the button toggles it off and sends an empty colour;
        // the 2 x 2 range also enables merging.
        assertEquals("setBackgroundColor(\"\")", click(R.id.ibtnBackground));
        assertEquals("setRangeMerge()", click(R.id.tvMergeCellAndCancel));
        page("SETCELLSTYLES", styles(",\"rowNum\":2,\"columnNum\":2,\"merge\":true"));
        // Once the page reports merge true, the merge button switches to its cancel label and
        // call.
        assertEquals("取消合并", text(R.id.tvMergeCellAndCancel));
        assertEquals("cancelRangeMerge()", click(R.id.tvMergeCellAndCancel));
        ((EditText) editor.findViewById(R.id.etValue)).setText("一\n二");
        // Each line break typed in the value box is sent to the page as &enter;.
        assertEquals("setCellValue(\"一&enter;二\")", js(web));
        click(R.id.tvTabCell);
        assertEquals(View.VISIBLE, visibility(R.id.svCellStyle));
        assertEquals(View.GONE, visibility(R.id.svTextFormat));

        // With one sheet open, adding asks for index 1, the new sheet's position.
        assertEquals("setSheetIndex(1)", click(R.id.rlAddSheet));
        page("SHEETACTIVE", "[1,1]");
        page("SETSHEETACTIVE", "1");
        RecyclerView tabs = editor.findViewById(R.id.recyclerSheets);
        TextView tab = (TextView) row(tabs, 1, R.id.tvSheetText);
        assertEquals("Sheet2", tab.getText().toString());
        assertEquals(editor.getColor(R.color.color_control_activated), tab.getCurrentTextColor());
        row(tabs, 0, R.id.rlSheetItem).performClick();
        assertEquals("setSheetIndex(0)", js(web));

        // During a pinch the scale label shows: 0.985 displays 100%, 1.25 displays 125% and sends
        // initScale(1.25) back. After ScaleEnd the label hides within 500 ms.
        page("SHEETZOOM", "ScaleBegin");
        page("SETSHEETZOOM", "0.985");
        assertEquals(View.VISIBLE, visibility(R.id.tvScale));
        assertEquals("100%", text(R.id.tvScale));
        page("SETSHEETZOOM", "1.25");
        assertEquals("125%", text(R.id.tvScale));
        assertEquals("initScale(1.25)", js(web));
        page("SHEETZOOM", "ScaleEnd");
        idle(500);
        assertEquals(View.GONE, visibility(R.id.tvScale));

        // SHEETDATA saves the JSON off the UI thread, so poll waits for both the search index and
        // the stored file to hold 支出.
        page("SHEETDATA", sheetData("预算", "支出"));
        assertTrue(poll(() -> dao.searchXlsxs(1, "支出").size() == 1 && dao.readFileJson(dao.getXlsx(id).getFile()).contains("支出")));
        // The description is built from the cell texts, here 支出 followed by a space.
        assertEquals("支出 ", dao.getXlsxInfo(id).getDescribe());
        assertTrue(events.contains(8001));
        // The JSON is stored, but the record stays NOTSAVE because no export was written.
        assertEquals(DaoManager.NOTSAVE, dao.getXlsx(id).getStatus());
    }

    /** The page's sheets become tabs; 添加 stops at 5 sheets, and works again 2 s later. */
    @Test
    public void addsAtMostFiveSheets() {
        dao.createXlsx("预算", 1);
        home();
        edit();
        RecyclerView tabs = editor.findViewById(R.id.recyclerSheets);
        // bridge() runs the callback without idling the main looper, so the tab list still shows
        // the create-time single sheet.
        bridge("SHEETACTIVE", "[1,1,1,1,1]");
        assertEquals("the tabs change on the UI thread only", 1, tabs.getAdapter().getItemCount());
        idle(10);
        assertEquals(5, tabs.getAdapter().getItemCount());
        // At five sheets nothing is sent, so the last script is still the create call; a toast
        // explains the limit.
        assertTrue(click(R.id.rlAddSheet).startsWith("create("));
        assertEquals("Sheet表最多创建5张", ShadowToast.getTextOfLatestToast());
        idle(2000);
        page("SHEETACTIVE", "[1,1,1,1]");
        // After 2 s and back to four sheets, adding works again and asks for index 4.
        assertEquals("setSheetIndex(4)", click(R.id.rlAddSheet));
    }

    /** 行列 hides columns for whole rows, rows for whole columns, merging then and for one cell. */
    @Test
    public void cellSettingHidesWhatCannotApply() {
        dao.createXlsx("预算", 1);
        home();
        edit();
        // 60 of 60 columns means whole rows, so only row actions show, and the delete label counts
        // the 3 rows.
        page("SETCELLSTYLES", styles(",\"rowNum\":3,\"columnNum\":60"));
        assertArrayEquals(new int[]{View.VISIBLE, View.GONE, View.GONE}, new int[]{visibility(R.id.llRow), visibility(R.id.llCol), visibility(R.id.llMerge)});
        assertEquals("删除3行", text(R.id.tvDelRow));
        // 84 of 84 rows means whole columns, so only column actions show.
        page("SETCELLSTYLES", styles(",\"rowNum\":84,\"columnNum\":2"));
        assertArrayEquals(new int[]{View.GONE, View.VISIBLE, View.GONE}, new int[]{visibility(R.id.llRow), visibility(R.id.llCol), visibility(R.id.llMerge)});
        // A single cell shows the merge section with the merge button disabled.
        page("SETCELLSTYLES", styles(""));
        assertEquals(View.VISIBLE, visibility(R.id.llMerge));
        assertFalse(editor.findViewById(R.id.tvMergeCellAndCancel).isEnabled());
    }

    /** 保存 asks to log in, then for a name; the export is written, the record saved, the home list updated. */
    @Test
    public void savesASheet() throws Exception {
        // The empty title makes the save ask for a name once a user is logged in.
        long id = dao.createXlsx("", 1);
        home();
        edit();
        click(R.id.rlSave);
        // With nobody logged in, the save first prompts for login, and 去登录 starts the login
        // screen.
        assertTrue(dialogText().contains("您未登录，请先进行登录"));
        tap("去登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        login("amy", 0);
        // A second record titled 已有 makes that name a duplicate for the check below.
        dao.createXlsx("已有", 1);
        click(R.id.rlSave);
        EditText name = dialogInput();
        // An empty name and an existing name are each refused with their own toast, leaving the
        // dialog open.
        for (String[] refused : new String[][]{{"", "请输入工作表名称"}, {"已有", "工作表名称已存在"}}) {
            name.setText(refused[0]);
            tap("保存");
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
        }
        name.setText("月报");
        tap("保存");
        // A valid name sends the save call and shows a progress dialog until the export arrives.
        assertEquals(SAVE, js(web));
        assertEquals("保存中...", ((ShadowProgressDialog) shadowOf(ShadowDialog.getLatestDialog())).getMessage().toString());
        page("SHEETDATA", sheetData("月报", "合计"));
        // The base64 answer is decoded and written byte for byte to the export, as checked below.
        page(JsCallbackReceiver.OCTET_STREAM, stream((byte) 80, (byte) 75, (byte) 3, (byte) 4, (byte) 9));
        assertTrue(poll(() -> events.contains(8002) && dao.getXlsx(id).getStatus() == DaoManager.YESSAVE));
        assertArrayEquals(new byte[]{80, 75, 3, 4, 9}, Files.readAllBytes(export("月报").toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("月报", ((TextView) row(homeList(), 0, R.id.tvXlsxName)).getText().toString());
        // Saving from the save button leaves the editor open.
        assertFalse(editor.isFinishing());
    }

    /** An export shorter than 5 characters, or none in 10 s, is 保存失败 and leaves the record unsaved. */
    @Test
    public void failedSaveLeavesRecordUnsaved() throws Exception {
        login("amy", 0);
        long id = dao.createXlsx("月报", 1);
        home();
        edit();
        // Two rounds: a three-character answer, too short, then no answer at all.
        for (String answer : new String[]{"abc", null}) {
            // Resetting makes the toast check see only this round's toast.
            ShadowToast.reset();
            assertEquals(SAVE, click(R.id.rlSave));
            page("SHEETDATA", sheetData("月报", "合计" + answer));
            // The SHEETDATA step alone marks the record saved; the failure below turns it back to
            // NOTSAVE.
            assertTrue(poll(() -> dao.getXlsx(id).getStatus() == DaoManager.YESSAVE));
            if (answer != null) page(JsCallbackReceiver.OCTET_STREAM, answer);
            // A short answer fails within 1.1 s; with no answer the editor waits the full 10 s.
            idle(answer != null ? 1100 : 10000);
            assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
            assertEquals(DaoManager.NOTSAVE, dao.getXlsx(id).getStatus());
        }
        assertFalse(export("月报").exists());
    }

    /** Leaving the app saves silently; the back key saves first and then closes the editor. */
    @Test
    public void closesAfterSaving() throws Exception {
        login("amy", 0);
        long id = dao.createXlsx("周报", 1);
        home();
        // userLeaving saves without a progress dialog, and the editor stays open afterwards.
        edit().userLeaving();
        assertEquals(SAVE, js(web));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        page("SHEETDATA", sheetData("周报", "一"));
        page(JsCallbackReceiver.OCTET_STREAM, stream((byte) 1, (byte) 2, (byte) 3, (byte) 4));
        assertTrue(poll(() -> events.contains(8002) && dao.getXlsx(id).getStatus() == DaoManager.YESSAVE));
        assertFalse(editor.isFinishing());

        page("SHEETDATA", sheetData("周报", "二"));
        // New sheet data after a save marks the record unsaved again.
        assertTrue(poll(() -> dao.getXlsx(id).getStatus() == DaoManager.NOTSAVE));
        // The back key is consumed; the editor saves with a progress dialog and finishes only once
        // the export is written.
        assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("保存中...", ((ShadowProgressDialog) shadowOf(ShadowDialog.getLatestDialog())).getMessage().toString());
        idle(9500);//within 10 s of this save, over 10 s after the first
        page(JsCallbackReceiver.OCTET_STREAM, stream((byte) 6, (byte) 7, (byte) 8, (byte) 9));
        assertTrue(poll(editor::isFinishing));
        assertArrayEquals(new byte[]{6, 7, 8, 9}, Files.readAllBytes(export("周报").toPath()));
    }

    /** 放弃 in the login prompt of 关闭 (nobody logged in), or in the naming dialog, deletes the unsaved record. */
    @Test
    public void givingUpDeletesTheRecord() {
        long first = dao.createXlsx("", 1);
        home();
        edit();
        // With nobody logged in, closing shows the login prompt; 放弃 deletes the record, finishes
        // the editor and posts event 8003.
        click(R.id.rlClose);
        tap("放弃");
        assertNull(dao.getXlsx(first));
        assertTrue(editor.isFinishing());
        assertTrue(events.contains(8003));

        login("amy", 0);
        long second = dao.createXlsx("", 1);
        ((XlsxFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent)).onRefresh();
        edit();
        click(R.id.rlClose);
        // Logged in, closing asks for a name; 放弃 there deletes the record as well.
        tap("放弃");
        assertNull(dao.getXlsx(second));
        assertTrue(editor.isFinishing());
    }
}
