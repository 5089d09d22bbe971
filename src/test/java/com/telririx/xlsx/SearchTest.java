/*
 * Tests SearchActivity and SearchXlsxActivity, opened from the home list and from a user folder.
 * Each test creates sheets with sheet(), runs a keyword with search() and checks the result rows,
 * the marked keyword spans and the stored search records. Navigation, row lookup and dialog taps
 * use static helpers imported from FolderTest. The statics are cleared by AppTestBase after each
 * test.
 */
package com.telririx.xlsx;

import static com.telririx.xlsx.FolderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telririx.xlsx.activity.FolderListsActivity;
import com.telririx.xlsx.activity.FolderXlsxActivity;
import com.telririx.xlsx.activity.MainActivity;
import com.telririx.xlsx.activity.SearchActivity;
import com.telririx.xlsx.activity.SearchXlsxActivity;
import com.telririx.xlsxlib.AppTestBase;
import com.telririx.xlsxlib.activity.XlsxEditorActivity;
import com.telririx.xlsxlib.dao.SearchRecord;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Search from the home list and from a folder, its results and its records.
 */
public class SearchTest extends AppTestBase {

    /**
     * The match is at index 31: 31 digits, then "apple", then 30 digits, 66 characters in all.
     * This places the keyword deep enough that the excerpt must be cut on both sides.
     */
    private static final String DESCRIBE = "0123456789012345678901234567890apple012345678901234567890123456789";

    /**
     * Creates a sheet in the given folder together with its description record, which search also
     * matches.
     */
    private static long sheet(String title, long folderId, String describe) {
        long id = dao().createXlsx(title, folderId);
        dao().createXlsxInfo(id, describe);
        return id;
    }

    /**
     * Types the keyword and presses the search button, which starts the results screen for a
     * non-empty keyword.
     */
    private static void search(SearchActivity page, String keyWord) {
        EditText etKeyWord = page.findViewById(R.id.etKeyWord);
        etKeyWord.setText(keyWord);
        page.findViewById(R.id.btnSearch).performClick();
    }

    /**
     * Finds the result row whose title matches and returns the view with the given id. A missing
     * title throws, so the test fails naming the title.
     */
    private static TextView rowText(SearchXlsxActivity page, String title, int id) {
        for (View row : rows(page, R.id.recyclerXlsxs)) {
            if (((TextView) row.findViewById(R.id.tvXlsxName)).getText().toString().equals(title)) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The keyword is bold in colour fc at [start, start + 5). */
    private static void assertMarked(CharSequence text, int start) {
        // Text without spans fails this cast.
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan[] colours = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        StyleSpan[] styles = spanned.getSpans(0, text.length(), StyleSpan.class);
        // Exactly one coloured span is allowed. The bold span is read as the first StyleSpan
        // found.
        assertEquals(1, colours.length);
        assertEquals(ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.fc),
                colours[0].getForegroundColor());
        assertEquals(Typeface.BOLD, styles[0].getStyle());
        assertEquals(start, spanned.getSpanStart(colours[0]));
        // "apple" is 5 characters, so the bold span ends at start + 5.
        assertEquals(start + 5, spanned.getSpanEnd(styles[0]));
    }

    /** Search from the home list, its marked results, and its records (refresh, order, tap, long press, 清空). */
    @Test
    public void searchFromHome() throws Exception {
        // Search needs a login, so tom is logged in first.
        login("tom", 0);
        // Four sheets: a title match in folder 1, a description match, a non-match, and a title
        // match in folder 2, which is left out.
        sheet("apple plan", 1, "");
        sheet("notes", 1, DESCRIBE);
        sheet("other", 1, "pear");
        sheet("apple bin", 2, "");
        MainActivity main = start();
        menu(main, R.id.action_search);
        ActivityController<SearchActivity> controller = go(main, SearchActivity.class);
        SearchActivity page = controller.get();

        Button button = page.findViewById(R.id.btnSearch);
        assertNotEquals("readable on the white page", Color.WHITE, button.getCurrentTextColor());
        // With no keyword, a press starts no activity.
        button.performClick();
        assertNull("empty keyword searches nothing", shadowOf(page).getNextStartedActivity());
        search(page, "apple");
        // The keyword is recorded before the results open.
        assertEquals("apple", dao().getSearchRecord().get(0).getKeyWord());
        SearchXlsxActivity results = next(page, SearchXlsxActivity.class);
        assertEquals(2, rows(results, R.id.recyclerXlsxs).size());// 回收站和未匹配的除外
        assertMarked(rowText(results, "apple plan", R.id.tvXlsxName).getText(), 0);
        TextView info = rowText(results, "notes", R.id.tvXlsxInfo);
        // "apple" is at index 31, so the excerpt runs from 31 - 10 = 21 to 21 + 40 = 61, and the
        // keyword sits at offset 10 within it.
        assertEquals(DESCRIBE.substring(21, 61), info.getText().toString());// 从匹配前10个字符起，最多40个
        assertMarked(info.getText(), 10);

        // The pause gives pear a later recorded time than apple, so pear sorts first.
        Thread.sleep(1100);//时间以秒计
        search(page, "pear");
        // Pausing and resuming the search page reloads its record list.
        controller.pause().resume();
        List<View> records = rows(page, R.id.recyclerRecords);
        assertEquals(2, records.size());
        assertNotNull(find(records.get(0), "pear"));

        // Clears the intents the two searches left queued, so the next read is the record tap's.
        shadowOf(page).clearNextStartedActivities();
        // Tapping the older record (apple) runs that search again in folder 1, the home list's
        // folder.
        records.get(1).performClick();
        Intent again = shadowOf(page).getNextStartedActivity();
        assertEquals("apple", again.getStringExtra("keyWord"));
        assertEquals(1L, again.getLongExtra("folderId", 0));

        // A long press deletes only that record (pear), from the database and from the list.
        records.get(0).performLongClick();
        List<SearchRecord> kept = dao().getSearchRecord();
        assertEquals(1, kept.size());
        assertEquals("apple", kept.get(0).getKeyWord());
        assertEquals(1, rows(page, R.id.recyclerRecords).size());
        // The clear action empties the records, both stored and shown.
        menu(page, R.id.action_clear);
        assertTrue(dao().getSearchRecord().isEmpty());
        assertEquals(0, rows(page, R.id.recyclerRecords).size());
    }

    /** A user folder's search finds only that folder's sheets; no match shows 未查到文档. */
    @Test
    public void searchInUserFolder() {
        login("tom", 0);
        // A user folder holds one matching sheet while folder 1 holds another.
        long work = dao().createFolder("work").getID();
        sheet("apple root", 1, "");
        sheet("apple work", work, "");
        MainActivity main = start();
        // The path goes from the folder list to that folder's page, then to a search scoped to it.
        menu(main, R.id.action_folder);
        FolderListsActivity lists = next(main, FolderListsActivity.class);
        clickRow(lists, R.id.recyclerFolders, "work", R.id.rlFolderItem);
        FolderXlsxActivity folder = next(lists, FolderXlsxActivity.class);
        menu(folder, R.id.action_search);
        SearchActivity page = next(folder, SearchActivity.class);

        search(page, "apple");
        SearchXlsxActivity results = next(page, SearchXlsxActivity.class);
        List<View> rows = rows(results, R.id.recyclerXlsxs);
        // Only the sheet in this folder matches, not the one in folder 1.
        assertEquals(1, rows.size());
        assertEquals("apple work", ((TextView) rows.get(0).findViewById(R.id.tvXlsxName)).getText().toString());

        // A keyword with no match shows the empty view in place of rows.
        search(page, "zzz");
        results = next(page, SearchXlsxActivity.class);
        View emptyView = results.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertNotNull(find(emptyView, "未查到文档"));
    }

    /** On a result: a tap opens the editor; 删除 recycles it and the home list drops it (8003); the up arrow closes. */
    @Test
    public void resultOpensAndDeletes() {
        login("tom", 0);
        long id = sheet("apple", 1, "");
        MainActivity main = start();
        // The home list starts with the one sheet, so the later drop to 0 shows the event reached
        // it.
        assertEquals(1, count(main, R.id.recyclerXlsxs));
        menu(main, R.id.action_search);
        SearchActivity page = next(main, SearchActivity.class);
        search(page, "apple");
        SearchXlsxActivity results = next(page, SearchXlsxActivity.class);

        // Tapping a result row opens the editor with that sheet's id.
        rows(results, R.id.recyclerXlsxs).get(0).findViewById(R.id.rlXlsxItem).performClick();
        Intent editor = shadowOf(results).getNextStartedActivity();
        assertEquals(XlsxEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(id, editor.getLongExtra("xlsxId", 0));

        // The first 删除 is in the more popup and the second confirms. The sheet then moves to
        // folder 2.
        clickRow(results, R.id.recyclerXlsxs, "apple", R.id.ibtnMore);
        clickInDialog("删除");
        clickInDialog("删除");
        assertEquals(2, dao().getXlsx(id).getFolderId());
        assertEquals(View.VISIBLE, results.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, count(main, R.id.recyclerXlsxs));
        menu(results, android.R.id.home);//左上角返回
        assertTrue(results.isFinishing());
    }
}
