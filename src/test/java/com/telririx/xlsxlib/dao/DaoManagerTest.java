/*
 * Tests DaoManager end to end under Robolectric, with a real database and real sheet files:
 * sheets, saves, renames, history, the recycle folder, folders, search and search records. Each
 * test takes the shared singleton in setUp and builds sheet content with data(). Saves write JSON
 * on another thread, so tests poll with waitJson instead of reading right after a save. Login
 * state is global, so a test that logs in or clears UserContants.userBean changes which sheets
 * later calls list and search.
 */
package com.telririx.xlsxlib.dao;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.telririx.xlsxlib.AppTestBase;
import com.telririx.xlsxlib.bean.SearchXlsxBean;
import com.telririx.xlsxlib.utils.UserContants;
import com.telririx.xlsxlib.web.data.XlsxData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DaoManagerTest extends AppTestBase {

    private DaoManager dao;

    @Before
    public void setUp() {
        // The singleton is fetched again before each test, but every call returns the DaoManager
        // bound to the same Robolectric application.
        dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static XlsxData data(String text) {
        // Builds one sheet with two cells. Cell (0,0) holds text as both shown and stored value,
        // in General format. Cell (1,0) has only a text format "@" and no value. The text is
        // spliced into the JSON as is, so it must not contain quotes or backslashes.
        return new Gson().fromJson("{\"title\":\"\",\"data\":[{\"name\":\"Sheet1\",\"index\":\"0\",\"order\":0,\"status\":1,"
                + "\"celldata\":[{\"r\":0,\"c\":0,\"v\":{\"m\":\"" + text + "\",\"v\":\"" + text + "\",\"ht\":1,\"ct\":{\"fa\":\"General\",\"t\":\"g\"}}},"
                + "{\"r\":1,\"c\":0,\"v\":{\"ht\":1,\"ct\":{\"fa\":\"@\",\"t\":\"s\"}}}]}]}", XlsxData.class);
    }

    /** handleXlsxData writes the JSON on its own thread: wait until it reads as expected. */
    private boolean waitJson(File file, String text) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so it gives up after about 5 seconds. A null text
        // waits for the JSON to read as empty, which is how a deleted sheet's file reads.
        for (int i = 0; i < 100; i++) {
            String json = dao.readFileJson(file);
            if (text == null ? json.isEmpty() : json.contains(text)) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private java.io.File exported(Xlsx xlsx) {
        // Export path is basePath + "/user_" + userId + "/" + title + ".xlsx". For example, user 7
        // and title "renamed" give <base>/user_7/renamed.xlsx. It follows the current title, so it
        // moves when the sheet is renamed.
        java.io.File file = new java.io.File(xlsx.getFile().getRootFile().getBasePath() + "/user_" + xlsx.getUserId() + "/" + xlsx.getTitle() + ".xlsx");
        // Parent folders are made here so that the callers' createNewFile succeeds.
        file.getParentFile().mkdirs();
        return file;
    }

    /** The library's calls as the app makes them, on a real database and real files. */
    @Test
    public void sheetLifecycle() throws Exception {
        // An empty title gets a generated name starting with 工作表, and the sheet is marked NOTITLE.
        long id = dao.createXlsx("", DaoManager.DEFALUTFOLDER);
        Xlsx xlsx = dao.getXlsx(id);
        assertTrue(xlsx.getTitle().startsWith("工作表"));
        assertEquals(DaoManager.NOTITLE, xlsx.getIsTitle());
        assertEquals(id, (long) dao.getXlsxLists(1).get(0).getID());

        // The pause puts the next sheet's time a full second later, so it sorts first in the
        // folder list.
        Thread.sleep(1100);//时间以秒计
        login("tom", 0);
        long mine = dao.createXlsx("mine", 1);
        List<Xlsx> list = dao.getXlsxLists(1);
        // Both the ownerless sheet made before login and tom's sheet are listed.
        assertEquals(2, list.size());
        assertEquals(mine, (long) list.get(0).getID());

        // Passing true marks the sheet YESSAVE at once, while its JSON file is written in the
        // background.
        dao.updateXlsx(mine, data("apple pie"), true);
        Xlsx saved = dao.getXlsx(mine);
        assertEquals(DaoManager.YESSAVE, saved.getStatus());
        assertTrue(waitJson(saved.getFile(), "apple pie"));
        String json = dao.readFileJson(saved.getFile());
        assertTrue(json.contains("apple pie"));
        assertTrue(json.contains("\"fa\":\"@\""));
        // The "@" format still appears in the JSON, but the valueless cell at row 1 is not stored.
        assertFalse("the empty cell is dropped", json.contains("\"r\":1"));
        // The search index also fills in the background, so this polls for up to about 5 seconds.
        for (int i = 0; i < 100 && dao.searchXlsxs(0, "pie").isEmpty(); i++) Thread.sleep(50);
        List<SearchXlsxBean> found = dao.searchXlsxs(0, "pie");
        assertEquals(mine, found.get(0).getID());

        java.io.File file = exported(saved);
        file.createNewFile();
        // An export file exists under the old title, and renaming moves it to the path built from
        // "renamed".
        dao.saveXlsxTitle(mine, "renamed");
        assertEquals(mine, (long) dao.getXlsxByTitle("renamed").getID());
        assertTrue(exported(dao.getXlsx(mine)).exists());
        assertFalse(file.exists());

        // One snapshot is taken of the "apple pie" content. Banana then overwrites the sheet, and
        // recoveryXlsx with that version brings "apple pie" back.
        dao.saveHistoryXlsx(dao.getXlsx(mine));
        List<HistoryXlsx> history = dao.getHistoryXlsxs(mine);
        assertEquals(1, history.size());
        HistoryXlsx version = dao.getHistoryXlsx(history.get(0).getID());
        assertTrue(dao.readHistoryFileJson(version.getFile()).contains("apple pie"));
        dao.updateXlsx(mine, data("banana"), true);
        assertTrue(waitJson(saved.getFile(), "banana"));
        dao.recoveryXlsx(mine, version, data("apple pie"));
        assertTrue(waitJson(saved.getFile(), "apple pie"));

        dao.recycleXlsx(mine);
        // Recycling only moves the sheet into RECYCLEFOLDER, and updateXlsxFolder moves it back to
        // folder 1.
        assertEquals(DaoManager.RECYCLEFOLDER, dao.getXlsx(mine).getFolderId());
        dao.updateXlsxFolder(mine, 1);
        assertEquals(1, dao.getXlsx(mine).getFolderId());

        dao.delHistoryXlsx(Collections.singletonList(version.getID()));
        assertTrue(dao.getHistoryXlsxs(mine).isEmpty());
        dao.deleteXlsx(Collections.singletonList(mine));
        assertNull(dao.getXlsx(mine));
        // After deletion, the sheet's JSON reads as empty.
        assertTrue(waitJson(saved.getFile(), null));

        Folder folder = dao.createFolder("work");
        assertEquals(folder.getID(), dao.getFolderByName("work").getID());
        // The recycle folder 回收站 is expected at id 2.
        assertEquals(2L, (long) dao.getFolderByName("回收站").getID());
        dao.updateFolder(folder.getID(), "job");
        assertEquals(2, dao.getFolders(false).size());
        assertEquals(2, dao.getFolders(true).size());
        // With no sheet in it, the folder deletes and delFolder returns true.
        assertTrue(dao.delFolder(folder.getID()));
        assertNull(dao.getFolder(folder.getID()));

        dao.addSearckKeyWord("pie");
        dao.addSearckKeyWord("cake");
        assertEquals(2, dao.getSearchRecord().size());
        // Deleting by the id of the first record leaves exactly one record.
        dao.delSearchRecord(dao.getSearchRecord().get(0).getID());
        assertEquals(1, dao.getSearchRecord().size());
        dao.delAllSearchRecord();
        assertTrue(dao.getSearchRecord().isEmpty());
    }

    /** A second identical save of a saved, exported sheet is skipped; a change is not. */
    @Test
    public void updateXlsxSkipsUnchangedSave() throws Exception {
        login("tom", 0);
        long id = dao.createXlsx("t", 1);
        XlsxData first = data("a");
        // Primes DaoManager.sheetData with the JSON of the first save, the content that the
        // unchanged save below is compared with.
        DaoManager.sheetData = new Gson().toJson(first);
        dao.updateXlsx(id, first, true);
        Xlsx xlsx = dao.getXlsx(id);
        assertTrue(waitJson(xlsx.getFile(), "\"a\""));
        // The exported file must exist for the identical save to be skipped.
        exported(xlsx).createNewFile();
        dao.updateXlsx(id, data("a"), false);
        assertEquals("skipped: still saved", DaoManager.YESSAVE, dao.getXlsx(id).getStatus());
        // Different content is not skipped, and the sheet drops to NOTSAVE.
        dao.updateXlsx(id, data("b"), false);
        assertEquals(DaoManager.NOTSAVE, dao.getXlsx(id).getStatus());
    }

    /** A snapshot is taken only when the JSON changed since the last one. */
    @Test
    public void historyIsTakenOnlyOnChange() throws Exception {
        long id = dao.createXlsx("t", 1);
        dao.saveHistoryXlsx(dao.getXlsx(id));
        // The sheet has no JSON yet, so there is nothing to snapshot.
        assertTrue("no JSON yet, no snapshot", dao.getHistoryXlsxs(id).isEmpty());
        dao.updateXlsx(id, data("a"), true);
        assertTrue(waitJson(dao.getXlsx(id).getFile(), "\"a\""));
        dao.saveHistoryXlsx(dao.getXlsx(id));
        // The second snapshot of unchanged JSON adds nothing, so the count stays 1.
        dao.saveHistoryXlsx(dao.getXlsx(id));
        assertEquals(1, dao.getHistoryXlsxs(id).size());
        dao.updateXlsx(id, data("b"), true);
        assertTrue(waitJson(dao.getXlsx(id).getFile(), "\"b\""));
        dao.saveHistoryXlsx(dao.getXlsx(id));
        assertEquals(2, dao.getHistoryXlsxs(id).size());
    }

    /** Search keeps to the sheets the folder lists: without an owner, or the logged-in user's. */
    @Test
    public void searchKeepsToTheListedSheets() {
        // Makes three sheets, titled "pie null", "pie amy" and "pie tom": one with no owner, then
        // one each after logging in as amy and tom.
        for (String user : new String[]{null, "amy", "tom"}) {
            if (user != null) login(user, 0);
            dao.createXlsxInfo(dao.createXlsx("pie " + user, 1), "");
        }
        // Pass 0 runs as tom and lists the ownerless sheet and tom's, two in all. Pass 1 runs
        // after userBean is cleared and lists only the ownerless sheet. Each time, search must
        // return exactly the listed set.
        for (int out = 0; out < 2; out++) {
            Set<Long> listed = new HashSet<>(), found = new HashSet<>();
            for (Xlsx xlsx : dao.getXlsxLists(1)) listed.add(xlsx.getID());
            for (SearchXlsxBean bean : dao.searchXlsxs(0, "pie")) found.add(bean.getID());
            assertEquals(2 - out, listed.size());
            assertEquals(listed, found);
            UserContants.userBean = null;
        }
    }

    /** Two quick saves of a sheet: the later one's data is what stays. */
    @Test
    public void quickSavesKeepTheLaterData() throws Exception {
        long id = dao.createXlsx("t", 1);
        StringBuilder cells = new StringBuilder();
        // 5000 "old" cells make the first save slow, so it could finish after the quick second
        // save.
        for (int i = 0; i < 5000; i++) {
            cells.append(i == 0 ? "" : ",").append("{\"r\":").append(i).append(",\"c\":0,\"v\":{\"m\":\"old\",\"v\":\"old\",\"ht\":1}}");
        }
        dao.updateXlsx(id, new Gson().fromJson("{\"title\":\"\",\"data\":[{\"name\":\"Sheet1\",\"celldata\":[" + cells + "]}]}", XlsxData.class), true);
        dao.updateXlsx(id, data("new"), true);
        assertTrue(waitJson(dao.getXlsx(id).getFile(), "new"));
        // The extra second lets any late write from the first save land before checking that "old"
        // is gone.
        Thread.sleep(1000);
        assertFalse(dao.readFileJson(dao.getXlsx(id).getFile()).contains("old"));
        // The description is built from the cell text plus a trailing space: "new" becomes "new ".
        assertEquals("new ", dao.getXlsxInfo(id).getDescribe());
    }

    /** A folder that lists a sheet is not deleted. */
    @Test
    public void delFolderRefusedWhileItHoldsASheet() {
        login("tom", 0);
        Folder folder = dao.createFolder("work");
        long id = dao.createXlsx("t", folder.getID());
        // delFolder refuses, returning false, while the folder holds a sheet, and succeeds once
        // the sheet is moved to folder 1.
        assertFalse(dao.delFolder(folder.getID()));
        dao.updateXlsxFolder(id, 1);
        assertTrue(dao.delFolder(folder.getID()));
    }

    /** Search records: the 15 newest stay, a repeat comes to the top; nothing is kept for nobody logged in. */
    @Test
    public void searchRecordsKeepFifteenNewest() {
        // With nobody logged in, adding a keyword and reading records both give null.
        assertNull(dao.addSearckKeyWord("x"));
        assertNull(dao.getSearchRecord());
        login("tom", 0);
        // A second session on the same "xlsx.db" inserts rows directly, so DaoManager has not
        // trimmed them.
        SearchRecordDao records = new DaoMaster(new DBOpenHelper(RuntimeEnvironment.getApplication(), "xlsx.db", null)
                .getWritableDb()).newSession().getSearchRecordDao();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 20; i++) {
            // Inserts 20 records timed now-100 to now-81 seconds, so k19 is the newest and k0 the
            // oldest.
            records.insert(new SearchRecord(null, "k" + i, DaoManager.userId, now - 100 + i));
        }
        assertEquals(15, dao.getSearchRecord().size());
        assertEquals("k19", dao.getSearchRecord().get(0).getKeyWord());
        // Reading the records trimmed the table to 15, dropping k0 to k4 and keeping k5 as the
        // oldest.
        assertEquals(15, records.count());
        dao.addSearckKeyWord("k5");
        assertEquals("k5", dao.getSearchRecord().get(0).getKeyWord());
        // Re-adding k5 moves it to the top rather than duplicating it, so the count stays 15.
        assertEquals(15, records.count());
    }
}
