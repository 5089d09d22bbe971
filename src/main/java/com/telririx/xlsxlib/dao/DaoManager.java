/*
 * Keeps the app's spreadsheets in a greenDAO SQLite database, plus json and .xlsx files on disk,
 * and getInstance hands out a lazily created shared instance. Each sheet row points at a File row,
 * and that File row's name names the sheet's json under the json folder. Each File row points at a
 * RootFile row, whose base path holds one .xlsx folder per owner. Snapshots, search records,
 * folders, users and images have their own tables. The static userId (set by addUser) and
 * rootFileID (set by createDefalutRootFile) are read by later inserts and queries. Cell content is
 * written by one background executor in save order, while file deletions run on fresh threads.
 */
package com.telririx.xlsxlib.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.telririx.xlsxlib.activity.BaseApplication;
import com.telririx.xlsxlib.bean.SearchXlsxBean;
import com.telririx.xlsxlib.bean.SheetDataBean;
import com.telririx.xlsxlib.utils.KeyUtils;
import com.telririx.xlsxlib.utils.SharedUtils;
import com.telririx.xlsxlib.utils.TimeUtils;
import com.telririx.xlsxlib.utils.UserContants;
import com.telririx.xlsxlib.web.data.CellData;
import com.telririx.xlsxlib.web.data.SheetData;
import com.telririx.xlsxlib.web.data.XlsxData;
import com.telririx.xlsxlib.web.utils.SheetCellUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库操作管理
 */
public class DaoManager {

    /**
     * Values for a sheet's status column. updateXlsx stores YESSAVE when called with isAutoSave
     * true and NOTSAVE otherwise. A stored YESSAVE lets a later save with unchanged data be
     * skipped.
     */
    public static final int NOTSAVE = 0;
    public static final int YESSAVE = 1;

    //默认文件夹ID
    public static final long DEFALUTFOLDER = 1;
    //默认文件夹的名称
    private static final String DEFALUTFOLDERNAME = "根目录";
    //回收站的ID
    public static final long RECYCLEFOLDER = 2;
    //回收站的名称
    private static final String RECYCLEFOLDERNAME = "回收站";

    /**
     * ID of the RootFile row given to every File that addFile inserts. It stays 0 until
     * createDefalutRootFile reads or creates it.
     */
    public static Long rootFileID = 0L;

    //该使用户登陆表格后可以查看的表格
    private static final int YESSEE = 0;
    private static final int NOTSEE = 1;

    //是否进行过同步
    private static final int NOTSYNC = 0;
    /**
     * createXlsx and addFile store NOTSYNC on the rows they create.
     */
    private static final int YESSYNC = 1;

    //没有自定的标题
    public static final int NOTITLE = 0;
    //有自定的标题
    public static final int YESTITLE = 1;
    private DBOpenHelper mHelper;
    /**
     * Set only by searchXlsxs, which needs a raw database handle for its join query; all other
     * access goes through mDaoSession.
     */
    private SQLiteDatabase db;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private Context context;
    /**
     * Row ID of the logged-in user in the user table, set by addUser. NOUSERID (0) marks rows
     * without an owner, and the logged-in queries match either value.
     */
    public static long userId;
    public static final long NOUSERID = 0;

    //json数据的存放地址
    private static final String xlsxJsonPath = BaseApplication.AppPath + "/assets/xlsx/json/";
    //历史记录的json数据的存放地址
    private static final String xlsxHistoryJsonPath = BaseApplication.AppPath + "/assets/xlsx/history_json/";
    /**
     * Base path stored in the default RootFile. The .xlsx copies live under it, in one user_<id>
     * folder per owner.
     */
    private static final String xlsxPath = BaseApplication.AppPath + "/assets/xlsx/";
    //表格数据按保存的先后逐个写入
    private static final ExecutorService xlsxDataExecutor = Executors.newSingleThreadExecutor();

    /**
     * Opens or creates xlsx.db through DBOpenHelper and builds one DaoSession on the writable
     * database; every DAO field below comes from this session. The two QueryBuilder flags make
     * greenDAO log each query's SQL and bound values.
     */
    public DaoManager(Context context) {
        this.context = context;
        mHelper = new DBOpenHelper(context, "xlsx.db", null);
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;

    }

    /**
     * Rebuilds the helper if it is null before asking it for the writable database that the
     * DaoMaster is built on.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (null == mHelper) {
            mHelper = new DBOpenHelper(context, "xlsx.db", null);
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * Same null check on the helper; only searchXlsxs uses this readable handle for its raw SQL.
     */
    private SQLiteDatabase getReadableDatabase() {
        if (null == mHelper) {
            mHelper = new DBOpenHelper(context, "xlsx.db", null);
        }
        return mHelper.getReadableDatabase();
    }


    private static DaoManager daoManager;

    /**
     * 使用单例模式获得操作数据库的对象
     *
     * @return
     */
    public static DaoManager getInstance(Context context) {
        // Double-checked lock: the first call builds the instance with its context, and later
        // calls return that instance and ignore the context they pass.
        if (daoManager == null) {
            synchronized (DaoManager.class) {
                if (daoManager == null) {
                    daoManager = new DaoManager(context);
                }
            }
        }
        return daoManager;
    }

    /**
     * file实体数据表
     */
    private FileDao fileDao;

    /**
     * Fetches the DAO from the session on first use. The other is...Dao methods follow the same
     * pattern, and each public method reaches the one it needs directly or through a getter such
     * as getFolder.
     */
    private void isFileDao() {
        if (fileDao == null) {
            fileDao = mDaoSession.getFileDao();
        }
    }

    /**
     * rootFile实体数据表
     */
    private RootFileDao rootFileDao;

    private void isRootFileDao() {
        if (rootFileDao == null) {
            rootFileDao = mDaoSession.getRootFileDao();
        }
    }

    /**
     * folder实体数据表
     */
    private FolderDao folderDao;

    private void isFolderDao() {
        if (folderDao == null) {
            folderDao = mDaoSession.getFolderDao();
        }
    }

    /**
     * historyXlsx实体数据表
     */
    private HistoryXlsxDao historyXlsxDao;

    private void isHistoryXlsxDao() {
        if (historyXlsxDao == null) {
            historyXlsxDao = mDaoSession.getHistoryXlsxDao();
        }
    }

    /**
     * searchRecord实体数据表
     */
    private SearchRecordDao searchRecordDao;

    private void isSearchRecordDao() {
        if (searchRecordDao == null) {
            searchRecordDao = mDaoSession.getSearchRecordDao();
        }
    }

    /**
     * images实体数据表
     */
    private ImagesDao imagesDao;

    private void isImagesDao() {
        if (imagesDao == null) {
            imagesDao = mDaoSession.getImagesDao();
        }
    }

    /**
     * user实体数据表
     */
    private UserDao userDao;

    private void isUserDao() {
        if (userDao == null) {
            userDao = mDaoSession.getUserDao();
        }
    }

    /**
     * xlsx实体数据表
     */
    private XlsxDao xlsxDao;

    private void isXlsxDao() {
        if (xlsxDao == null) {
            xlsxDao = mDaoSession.getXlsxDao();
        }
    }


    /**
     * xlsxInfo实体数据表
     */
    private XlsxInfoDao xlsxInfoDao;

    private void isXlsxInfoDao() {
        if (xlsxInfoDao == null) {
            xlsxInfoDao = mDaoSession.getXlsxInfoDao();
        }
    }

    /**
     * ====================================== 数据库操作 ======================================
     */
    public static String sheetData = "";

    /**
     * 创建默认或者修复文件夹
     *
     * @return
     */
    public boolean createDefalutFolder() {
        // Makes sure the two fixed folders exist with IDs 1 and 2 and no owner, inserting them
        // with explicit IDs so other code can use DEFALUTFOLDER and RECYCLEFOLDER. Existing
        // folders are left alone, so repeat calls change nothing. Any exception gives false.
        isFolderDao();
        try {
            if (getFolder(DEFALUTFOLDER) == null) {
                Folder folder = new Folder();
                folder.setID(DEFALUTFOLDER);
                folder.setName(DEFALUTFOLDERNAME);
                folder.setUserId(NOUSERID);
                folder.setCreateTime(TimeUtils.getCurrentTime());
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folderDao.insert(folder);
            }
            if (getFolder(RECYCLEFOLDER) == null) {
                Folder folder = new Folder();
                folder.setID(RECYCLEFOLDER);
                folder.setName(RECYCLEFOLDERNAME);
                folder.setUserId(NOUSERID);
                folder.setCreateTime(TimeUtils.getCurrentTime());
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folderDao.insert(folder);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 创建文件夹
     *
     * @param name
     * @return
     */
    public Folder createFolder(String name) {
        // An empty or null name gives null and inserts nothing. Otherwise the folder belongs to
        // the current userId, and greenDAO's insert fills the generated ID into the returned
        // object.
        isFolderDao();
        if (!StringUtils.isEmpty(name)) {
            Folder folder = new Folder();
            folder.setUserId(userId);
            folder.setUpdateTime(TimeUtils.getCurrentTime());
            folder.setCreateTime(TimeUtils.getCurrentTime());
            folder.setName(name);
            folderDao.insert(folder);
            return folder;
        } else {
            return null;
        }
    }

    /**
     * 修改文件夹名
     *
     * @param folderId
     * @param name
     * @return
     */
    public Folder updateFolder(long folderId, String name) {
        // Non-positive IDs and empty names give null. A missing folder also gives null, because
        // getFolder's result is returned as is.
        if (!StringUtils.isEmpty(name) && folderId > 0) {
            Folder folder = getFolder(folderId);
            if (folder != null) {
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folder.setName(name);
                folderDao.update(folder);
            }
            return folder;
        } else {
            return null;
        }
    }

    /**
     * 删除文件夹
     *
     * @param folderId
     * @return
     */
    public boolean delFolder(long folderId) {
        isFolderDao();
        // The folder is deleted only if getXlsxLists finds no sheets in it. That list depends on
        // login state, so only sheets visible to the current user block the delete. Returns false
        // for a non-positive ID or a non-empty folder.
        if (folderId > 0) {
            List<Xlsx> list = getXlsxLists(folderId);
            if (list == null || list.size() == 0) {
                folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(folderId)).buildDelete().executeDeleteWithoutDetachingEntities();
                return true;
            }
        }
        return false;
    }

    /**
     * 查询文件夹
     *
     * @param folderId
     * @return
     */
    public Folder getFolder(long folderId) {
        isFolderDao();
        // unique() gives null when no row has this ID.
        return folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(folderId)).unique();
    }

    /**
     * 查询文件夹
     * 如果是没有登陆的，则只查询根目录或回收站
     * 如果是登陆后的，则查询根目录或回收站和用户创建的数据
     *
     * @param isRecycle 是否需要回收站的
     * @return
     */
    public List<Folder> getFolders(boolean isRecycle) {
        isFolderDao();
        // Logged in: the fixed folder chosen by isRecycle, plus every folder owned by userId,
        // newest update first. Logged out: only the fixed folder. For example, isRecycle false
        // with userId 5 gives folder 1 and all of user 5's folders.
        if (UserContants.userBean != null) {
            return folderDao.queryBuilder()
                    .whereOr(
                            FolderDao.Properties.ID.eq(isRecycle ? RECYCLEFOLDER : DEFALUTFOLDER),
                            FolderDao.Properties.UserId.eq(userId))
                    .orderDesc(FolderDao.Properties.UpdateTime).list();
        } else {
            return folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(isRecycle ? RECYCLEFOLDER : DEFALUTFOLDER))
                    .orderDesc(FolderDao.Properties.UpdateTime).list();
        }
    }

    /**
     * 根据名字查询文件夹
     *
     * @param name
     * @return
     */
    public Folder getFolderByName(String name) {
        isFolderDao();
        // The two fixed names map to their fixed IDs whatever the user. Any other name is looked
        // up among the current user's folders only, taking the first match.
        if (name.equals(RECYCLEFOLDERNAME)) {
            return folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(RECYCLEFOLDER)).limit(1).unique();
        } else if (name.equals(DEFALUTFOLDERNAME)) {
            return folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(DEFALUTFOLDER)).limit(1).unique();
        } else {
            return folderDao.queryBuilder().where(FolderDao.Properties.Name.eq(name))
                    .where(FolderDao.Properties.UserId.eq(userId)).limit(1).unique();
        }
    }

    /**
     * 创建默认的文件根目录
     *
     * @param context
     * @return
     */
    public boolean createDefalutRootFile(Context context) {
        try {
            // A stored non-zero root ID is reused. Otherwise the RootFile for xlsxPath is found or
            // created, and its ID is kept in rootFileID.
            rootFileID = SharedUtils.getRootID(context);
            if (rootFileID == 0) {
                rootFileID = createRootFile(xlsxPath);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 初始化本地的rootFile
     *
     * @param name
     * @return
     */
    public Long createRootFile(String name) {
        // Passing 0 as the ID makes getRootFile search by base path, so an existing root with this
        // path is reused and not duplicated.
        RootFile rootFile = getRootFile(0L, name);
        if (rootFile == null) {
            rootFile = new RootFile();
            rootFile.setBasePath(name);
            rootFileDao.insert(rootFile);
        }
        return rootFile.getID();
    }

    /**
     * 查询本地的rootFile
     *
     * @param rootFileID
     * @param basePath
     * @return
     */
    public RootFile getRootFile(Long rootFileID, String basePath) {
        isRootFileDao();
        // A positive ID wins over basePath. With ID 0 and an empty path there is nothing to match,
        // and null comes back.
        if (rootFileID > 0) {
            return rootFileDao.queryBuilder().where(RootFileDao.Properties.ID.eq(rootFileID)).unique();
        } else if (!StringUtils.isEmpty(basePath)) {
            return rootFileDao.queryBuilder().where(RootFileDao.Properties.BasePath.eq(basePath)).limit(1).unique();
        } else {
            return null;
        }
    }

    /**
     * ====================================== Xlsx ======================================
     */

    /**
     * 创建一条新的表格数据
     *
     * @param title    表格标题
     * @param folderId 表格所在文件夹
     * @return
     */
    public long createXlsx(String title, long folderId) {
        isXlsxDao();
        // Each sheet gets its own File row with a fresh key. That key becomes the json file name
        // that handleXlsxData writes and readFileJson reads.
        File file = addFile(KeyUtils.getXlsxKey());
        Xlsx xlsx = new Xlsx();
        if (file != null) {
            xlsx.setFileId(file.getID());
        }
        // A given title is marked YESTITLE so later saves keep it. Without one, a generated name
        // is stored with NOTITLE, and updateXlsx may later replace it with the title carried in
        // the sheet data.
        if (!StringUtils.isEmpty(title)) {
            xlsx.setTitle(title);
            xlsx.setIsTitle(YESTITLE);
        } else {
            xlsx.setTitle(KeyUtils.getXlsxName());
            xlsx.setIsTitle(NOTITLE);
        }
        xlsx.setStatus(NOTSAVE);
        xlsx.setSyncStatus(NOTSYNC);
        xlsx.setSee(YESSEE);
        xlsx.setFolderId(folderId);
        xlsx.setCreateTime(TimeUtils.getCurrentTime());
        xlsx.setUpdateTime(TimeUtils.getCurrentTime());
        // New sheets belong to the logged-in user, or to NOUSERID when userId is 0 or less.
        if (userId > 0) {
            xlsx.setUserId(userId);
        } else {
            xlsx.setUserId(NOUSERID);
        }
        xlsxDao.insert(xlsx);
        return xlsx.getID();
    }

    /**
     * 修改表格的标题
     *
     * @param xlsxId
     * @param title
     * @return
     */
    public void saveXlsxTitle(long xlsxId, String title) {
        // Does nothing for an empty title, a non-positive ID or an unknown sheet.
        if (!StringUtils.isEmpty(title) && xlsxId > 0) {
            isXlsxDao();
            Xlsx xlsx = getXlsx(xlsxId);
            if (xlsx != null) {
                // The target folder belongs to the current user, so renaming a sheet that was made
                // while logged out moves its .xlsx into the user's folder.
                String path = xlsx.getFile().getRootFile().getBasePath() + "user_" + userId + "/";
                // The old file lies in its owner's folder, user_0 for a sheet without an owner.
                String oldPath = xlsx.getFile().getRootFile().getBasePath() + "user_" + xlsx.getUserId() + "/";
                if (!FileUtils.isFolderExist(path)) {
                    FileUtils.makeFolders(path);
                }
                // On a real rename, any file already holding the new name is deleted first. The
                // old file is then copied to the new name and removed. If the titles match, no
                // file is touched and only the flag, owner and time are written.
                if (!title.equals(xlsx.getTitle())) {
                    if (FileUtils.isFileExist(path + title + ".xlsx")) {
                        FileUtils.deleteFile(path + title + ".xlsx");
                    }
                    if (FileUtils.isFileExist(oldPath + xlsx.getTitle() + ".xlsx")) {
                        FileUtils.copyFile(oldPath + xlsx.getTitle() + ".xlsx", path + title + ".xlsx");
                        FileUtils.deleteFile(oldPath + xlsx.getTitle() + ".xlsx");
                    }
                }
                xlsx.setTitle(title);
                xlsx.setIsTitle(YESTITLE);
                // An unowned sheet is claimed by the logged-in user, matching the folder its file
                // now sits in.
                if (xlsx.getUserId() == NOUSERID && userId > 0) {
                    xlsx.setUserId(userId);
                }
                xlsx.setUpdateTime(TimeUtils.getCurrentTime());
                xlsxDao.update(xlsx);
            }
        }
    }

    /**
     * 保存表格
     *
     * @param xlsxId
     * @param xlsxData
     */
    public void updateXlsx(long xlsxId, XlsxData xlsxData, boolean isAutoSave) {
        isXlsxDao();
        final Xlsx xlsx = getXlsx(xlsxId);
        if (xlsx != null && xlsxData != null) {
            String str = xlsx.getFile().getRootFile().getBasePath() + "/user_" + xlsx.getUserId() + "/" + xlsx.getTitle() + ".xlsx";
            // The data serialized to json is compared with the static sheetData. The row and
            // content are written when that differs, the stored status isn't YESSAVE, the sheet
            // has no owner, or its .xlsx file is missing; the save is skipped only when none of
            // these holds.
            if (!sheetData.equals(new Gson().toJson(xlsxData))
                    || xlsx.getStatus() != DaoManager.YESSAVE
                    || xlsx.getUserId() <= 0
                    || !FileUtils.isFileExist(str)) {
                if (!StringUtils.isEmpty(xlsxData.getTitle())) {
                    // The title from the data replaces the stored one only for sheets whose title
                    // was never set by hand (NOTITLE).
                    if (xlsx.getIsTitle() == NOTITLE) {
                        xlsx.setTitle(xlsxData.getTitle());
                    }
                }
                xlsx.setUpdateTime(TimeUtils.getCurrentTime());
                if (xlsx.getUserId() == NOUSERID && userId > 0) {
                    xlsx.setUserId(userId);
                }
                // isAutoSave decides the stored status. YESSAVE lets the next save with unchanged
                // data and an existing file be skipped.
                if (isAutoSave) {
                    xlsx.setStatus(YESSAVE);
                } else {
                    xlsx.setStatus(NOTSAVE);
                }
                xlsxDao.update(xlsx);
                // Row fields are saved now; the cell json and description are written later on the
                // executor.
                handleXlsxData(xlsxId, xlsx.getFileId(), xlsxData);
            }
        }
    }

    /**
     * 将表格移入回收站
     *
     * @param xlsxId
     */
    public void recycleXlsx(long xlsxId) {
        isXlsxDao();
        Xlsx xlsx = getXlsx(xlsxId);
        if (xlsx != null) {
            // Moving a sheet to the recycle folder keeps all its rows and files; deleteXlsx
            // removes them.
            xlsx.setFolderId(RECYCLEFOLDER);
            xlsx.setUpdateTime(TimeUtils.getCurrentTime());
            xlsxDao.update(xlsx);
        }
    }

    /**
     * 恢复表格
     *
     * @param xlsxId
     */
    public void recoveryXlsx(long xlsxId, HistoryXlsx historyXlsx, XlsxData xlsxData) {
        isXlsxDao();
        // Needs a positive ID and a history row. The sheet's update time is bumped before the
        // files are touched.
        if (xlsxId > 0 && historyXlsx != null) {
            Xlsx xlsx = getXlsx(xlsxId);
            if (xlsx != null) {
                xlsx.setUpdateTime(TimeUtils.getCurrentTime());
                xlsxDao.update(xlsx);
                // The sheet's current json is deleted, then the snapshot's json is copied into its
                // place if the snapshot file exists.
                if (historyXlsx.getFile() != null && xlsx.getFile() != null) {
                    if (!FileUtils.isFolderExist(xlsxJsonPath)) {
                        FileUtils.makeFolders(xlsxJsonPath);
                    }
                    String historyPath = xlsxHistoryJsonPath + historyXlsx.getFile().getFileName();
                    String xlsxPath = xlsxJsonPath + xlsx.getFile().getFileName();
                    if (FileUtils.isFileExist(xlsxPath)) {
                        FileUtils.deleteFile(xlsxPath);
                    }
                    if (FileUtils.isFileExist(historyPath)) {
                        FileUtils.copyFile(historyPath, xlsxPath);
                    }
                }
                // This task is queued after the copy, so when it runs it replaces the copied json
                // with xlsxData, provided the sheet's File row is found.
                handleXlsxData(xlsxId, xlsx.getFileId(), xlsxData);
            }
        }
    }

    /**
     * 彻底删除表格
     *
     * @param xlsx
     */
    public void deleteXlsx(Collection<?> xlsx) {
        isXlsxDao();
        isHistoryXlsxDao();
        isXlsxInfoDao();
        isFileDao();
        // Null or empty collections do nothing. File IDs and .xlsx paths are gathered from the
        // sheets and their snapshots before any row is deleted, because they are read through
        // those rows.
        if (xlsx != null && xlsx.size() > 0) {
            List<Long> listFileID = new ArrayList<>();
            List<Xlsx> listXlsx = xlsxDao.queryBuilder().where(XlsxDao.Properties.ID.in(xlsx)).list();
            List<HistoryXlsx> listHistory = historyXlsxDao.queryBuilder().where(HistoryXlsxDao.Properties.XlsxId.in(xlsx)).list();
            List<String> listXlsxPaths = new ArrayList<>();
            int size = listXlsx.size();
            for (int i = 0; i < size; i++) {
                listFileID.add(listXlsx.get(i).getFileId());
                // The path has the same form updateXlsx checks. For example, owner 5 and title
                // Budget give <base>/user_5/Budget.xlsx.
                listXlsxPaths.add(listXlsx.get(i).getFile().getRootFile().getBasePath() + "/user_" + listXlsx.get(i).getUserId() + "/" + listXlsx.get(i).getTitle() + ".xlsx");
            }
            int size2 = listHistory.size();
            for (int i = 0; i < size2; i++) {
                listFileID.add(listHistory.get(i).getFileId());
            }
            List<File> listFile = fileDao.queryBuilder().where(FileDao.Properties.ID.in(listFileID)).list();
            List<String> listFileName = new ArrayList<>();
            int size1 = listFile.size();
            for (int i = 0; i < size1; i++) {
                listFileName.add(listFile.get(i).getFileName());
            }
            // Deletes the sheet rows, their snapshots, their info rows and every collected File
            // row, then passes the names to goLocationFile. The files on disk are removed after
            // this method returns.
            xlsxDao.queryBuilder().where(XlsxDao.Properties.ID.in(xlsx)).buildDelete().executeDeleteWithoutDetachingEntities();
            historyXlsxDao.queryBuilder().where(HistoryXlsxDao.Properties.XlsxId.in(xlsx)).buildDelete().executeDeleteWithoutDetachingEntities();
            xlsxInfoDao.queryBuilder().where(XlsxInfoDao.Properties.XlsxId.in(xlsx)).buildDelete().executeDeleteWithoutDetachingEntities();
            fileDao.queryBuilder().where(FileDao.Properties.ID.in(listFileID)).buildDelete().executeDeleteWithoutDetachingEntities();
            goLocationFile(listFileName, listXlsxPaths);

        }
    }

    //在子线程中删除对应的本地文件
    private void goLocationFile(List<String> listFileName, List<String> listXlsxPaths) {
        // Each call starts its own thread, so deletions from separate calls are not ordered with
        // each other or with the save executor. Each name is tried in both json folders, because
        // the list can hold sheet and snapshot names.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listFileName != null && listFileName.size() > 0) {
                    int size = listFileName.size();
                    for (int i = 0; i < size; i++) {
                        if (FileUtils.isFileExist(xlsxJsonPath + listFileName.get(i))) {
                            FileUtils.deleteFile(xlsxJsonPath + listFileName.get(i));
                        }
                        if (FileUtils.isFileExist(xlsxHistoryJsonPath + listFileName.get(i))) {
                            FileUtils.deleteFile(xlsxHistoryJsonPath + listFileName.get(i));
                        }
                    }
                }
                if (listXlsxPaths != null && listXlsxPaths.size() > 0) {
                    int size = listXlsxPaths.size();
                    for (int i = 0; i < size; i++) {
                        if (FileUtils.isFileExist(listXlsxPaths.get(i))) {
                            FileUtils.deleteFile(listXlsxPaths.get(i));
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * 修改表格的状态
     *
     * @param xlsxId
     */
    public void updateXlsxStatus(long xlsxId, int status) {
        // Stores the status as given and leaves the update time unchanged.
        isXlsxDao();
        Xlsx xlsx = getXlsx(xlsxId);
        if (xlsx != null) {
            xlsx.setStatus(status);
            xlsxDao.update(xlsx);
        }
    }

    /**
     * 修改表格的文件夹
     *
     * @param xlsxId
     */
    public void updateXlsxFolder(long xlsxId, long folderId) {
        // Unlike updateXlsxStatus, a move also bumps the update time, so the sheet sorts first in
        // its new folder.
        isXlsxDao();
        Xlsx xlsx = getXlsx(xlsxId);
        if (xlsx != null) {
            xlsx.setFolderId(folderId);
            xlsx.setUpdateTime(TimeUtils.getCurrentTime());
            xlsxDao.update(xlsx);
        }
    }

    /**
     * 处理表格数据（更新表格描述，保存json数据）
     *
     * @param xlsxId
     * @param xlsxData
     * @param fileId
     */
    private void handleXlsxData(long xlsxId, long fileId, XlsxData xlsxData) {
        // This runs on one background thread, after the saves called before it, so the json file
        // and the info description are written after the caller has returned. Cells that fail
        // isChangeOrNotEmpty are removed from the lists taken from xlsxData.
        xlsxDataExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Null data or a null sheet list writes nothing, not even the description.
                if (xlsxData != null) {
                    List<SheetData> listSheetData = xlsxData.getData();
                    if (listSheetData != null) {
                        int sheetSize = listSheetData.size();
                        String describe = "";
                        for (int i = 0; i < sheetSize; i++) {
                            List<CellData> listCellData = listSheetData.get(i).getCelldata();
                            if (listCellData != null) {
                                int cellSize = listCellData.size();
                                for (int j = 0; j < cellSize; j++) {
                                    // Cells are removed from the list while it is walked by index,
                                    // so j and cellSize are both stepped back. The element that
                                    // shifts into slot j is then checked next, and the loop never
                                    // reads past the shortened end.
                                    if (!SheetCellUtils.isChangeOrNotEmpty(listCellData.get(j))) {
                                        listCellData.remove(j);
                                        --j;
                                        --cellSize;
                                        continue;
                                    }
                                    // Each kept cell that has a ct object gets its fa field set to
                                    // "@" before the list is serialized, so the json on disk
                                    // carries that value.
                                    if (listCellData.get(j).getV() != null && listCellData.get(j).getV().getCt() != null) {
                                        listCellData.get(j).getV().getCt().setFa("@");
                                    }
                                    // The description is every kept cell's m text with a space
                                    // after each; for example, cells "Name" and "Age" give "Name
                                    // Age ". searchXlsxs matches keys against this text.
                                    if (!StringUtils.isEmpty(listCellData.get(j).getV().getM())) {
                                        describe += (listCellData.get(j).getV().getM() + " ");
                                    }
                                }
                            }
                        }
                        // Creates the info row on the first save and updates it after that;
                        // searchXlsxs joins on this row.
                        updateXlsxInfo(xlsxId, describe);
                        if (!FileUtils.isFolderExist(xlsxJsonPath)) {
                            FileUtils.makeFolders(xlsxJsonPath);
                        }
                        // The json file is named by the sheet's File row, and a missing row writes
                        // nothing. The cleaned cell lists are serialized into one string inside a
                        // SheetDataBean, which readFileJson unwraps.
                        File file = getFile(fileId);
                        if (file != null) {
                            SheetDataBean json = new SheetDataBean();
                            json.setSheetData(new Gson().toJson(listSheetData));
                            FileUtils.writeFile(xlsxJsonPath + file.getFileName(), new Gson().toJson(json), false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 从本地读取json
     *
     * @return
     */
    public String readFileJson(File file) {
        // Returns the inner sheet json string. It returns "" when the File is null, the file is
        // missing or empty, the parsed bean is null, or reading or parsing throws.
        if (file == null) return "";
        String filePath = xlsxJsonPath + file.getFileName();
        try {
            String str = !StringUtils.isEmpty(filePath) && FileUtils.isFileExist(filePath) ?
                    FileUtils.readFile(filePath, "utf8").toString() : "";
            SheetDataBean json = !StringUtils.isEmpty(str) ?
                    new Gson().fromJson(str, SheetDataBean.class) : null;
            return json != null ? json.getSheetData() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 查询表格数据
     *
     * @param xlsxId
     * @return
     */
    public Xlsx getXlsx(long xlsxId) {
        isXlsxDao();
        // Gives null when no sheet has this ID.
        return xlsxDao.queryBuilder().where(XlsxDao.Properties.ID.eq(xlsxId)).unique();
    }

    /**
     * 根据标题查询表格数据
     *
     * @param title
     * @return
     */
    public Xlsx getXlsxByTitle(String title) {
        isXlsxDao();
        // Matches only sheets owned by the current userId, so unowned sheets with this title are
        // not found.
        return xlsxDao.queryBuilder().where(XlsxDao.Properties.Title.eq(title))
                .where(XlsxDao.Properties.UserId.eq(userId)).limit(1).unique();
    }

    /**
     * 获取最新的一条数据
     */
    public Xlsx getNewXlsx() {
        isXlsxDao();
        // Newest sheet by update time across all users and folders, or null when the table is
        // empty.
        return xlsxDao.queryBuilder().orderDesc(XlsxDao.Properties.UpdateTime).limit(1).unique();
    }

    /**
     * 查询xlsx表格列表
     * 如果是没有登陆的，则查询userId=0的数据
     * <p>
     * 如果是登陆后的，则查询userId=0或者userId为当前用户id的数据
     *
     * @param folderId 文件夹id
     * @return
     */
    public List<Xlsx> getXlsxLists(long folderId) {
        isXlsxDao();
        // Logged in: sheets in the folder owned by nobody or by userId. Logged out: only unowned
        // sheets. Both lists are newest first.
        if (UserContants.userBean != null) {
            return xlsxDao.queryBuilder().where(XlsxDao.Properties.FolderId.eq(folderId))
                    .whereOr(
                            XlsxDao.Properties.UserId.eq(NOUSERID),
                            XlsxDao.Properties.UserId.eq(userId))
                    .orderDesc(XlsxDao.Properties.UpdateTime).list();
        } else {
            return xlsxDao.queryBuilder().where(XlsxDao.Properties.FolderId.eq(folderId))
                    .where(XlsxDao.Properties.UserId.eq(NOUSERID))
                    .orderDesc(XlsxDao.Properties.UpdateTime).list();
        }
    }


    /**
     * 搜索数据
     */
    public List<SearchXlsxBean> searchXlsxs(long folderId, String key) {
        db = getReadableDatabase();
        Cursor cursor = null;
        // Like the folder listing: sheets without an owner, and the logged-in user's own.
        String[] args = new String[]{"%" + key + "%", "%" + key + "%", String.valueOf(UserContants.userBean != null ? userId : NOUSERID)};
        // A folderId of 1 or less searches every folder except the recycle folder (ID 2). An ID
        // above 2 searches only that folder. Exactly 2 leaves the cursor null, and the method
        // returns null. The inner join drops sheets that have no info row yet, which is the case
        // until their first save.
        if (folderId <= DEFALUTFOLDER) {
            cursor = db.rawQuery("select xlsx.ID,xlsx.title,xlsx.updateTime,info.describe from xlsx " +
                    "inner join xlsx_info info on xlsx.ID=info.xlsxId " +
                    "where (xlsx.title like ? or info.describe like ?) and xlsx.folderId <> 2 and (xlsx.userId=0 or xlsx.userId=?) " +
                    "order by xlsx.updateTime desc,xlsx.ID", args);
        } else if (folderId > RECYCLEFOLDER) {
            cursor = db.rawQuery("select xlsx.ID,xlsx.title,xlsx.updateTime,info.describe from xlsx " +
                    "inner join xlsx_info info on xlsx.ID=info.xlsxId " +
                    "where (xlsx.title like ? or info.describe like ?) and xlsx.folderId=" + folderId + " and (xlsx.userId=0 or xlsx.userId=?) " +
                    "order by xlsx.updateTime desc,xlsx.ID", args);
        }
        if (cursor != null) {
            SearchXlsxBean bean;
            List<SearchXlsxBean> list = new ArrayList<>();
            // Columns are read by position, in select order: ID, title, updateTime, describe.
            while (cursor.moveToNext()) {
                bean = new SearchXlsxBean();
                bean.setID(cursor.getLong(0));
                bean.setTitle(cursor.getString(1));
                bean.setUpdateTime(cursor.getLong(2));
                bean.setDescribe(cursor.getString(3));
                list.add(bean);
            }
            cursor.close();
            return list;
        } else {
            return null;
        }

    }

    /**
     * 更新xlsxInfo数据
     *
     * @param xlsxId
     * @param describe
     */
    public void updateXlsxInfo(long xlsxId, String describe) {
        // Inserts a row when none exists and otherwise overwrites the description. The lookup also
        // sets up xlsxInfoDao before the update uses it.
        XlsxInfo xlsxInfo = getXlsxInfo(xlsxId);
        if (xlsxInfo == null) {
            createXlsxInfo(xlsxId, describe);
        } else {
            xlsxInfo.setDescribe(describe);
            xlsxInfoDao.update(xlsxInfo);
        }
    }

    /**
     * 新增xlsxInfo数据
     *
     * @param xlsxId 表格id
     */
    public void createXlsxInfo(long xlsxId, String describe) {
        isXlsxInfoDao();
        XlsxInfo xlsxInfo = new XlsxInfo();
        xlsxInfo.setXlsxId(xlsxId);
        xlsxInfo.setDescribe(describe);
        xlsxInfoDao.insert(xlsxInfo);
    }

    /**
     * 获取表格详情
     */
    public XlsxInfo getXlsxInfo(long xlsxId) {
        isXlsxInfoDao();
        return xlsxInfoDao.queryBuilder().where(XlsxInfoDao.Properties.XlsxId.eq(xlsxId)).limit(1).unique();
    }

    /**
     * ====================================== File ======================================
     */

    /**
     * 创建本地文件名
     *
     * @param fileName 文件名称
     * @return
     */
    public File addFile(String fileName) {
        isFileDao();
        // The File row gets the current rootFileID, so a File made before createDefalutRootFile
        // sets that field points at root 0.
        File file = new File();
        file.setFileName(fileName);
        file.setSyncStatus(NOTSYNC);
        file.setRootId(rootFileID);
        fileDao.insert(file);
        return file;
    }

    /**
     * 查询本地文件名
     *
     * @param fileId 文件id
     * @return
     */
    public File getFile(long fileId) {
        isFileDao();
        // Gives null when no row has this ID.
        return fileDao.queryBuilder().where(FileDao.Properties.ID.eq(fileId)).unique();
    }

    /**
     * ====================================== HistoryXlsx ======================================
     */

    /**
     * 保存当前的这条数据
     *
     * @param xlsx
     */
    public void saveHistoryXlsx(Xlsx xlsx) {
        // Takes a snapshot only when the sheet has a File row and its json file exists; otherwise
        // nothing happens.
        if (xlsx != null && xlsx.getFile() != null) {
            isHistoryXlsxDao();
            HistoryXlsx history = historyXlsxDao.queryBuilder()
                    .where(HistoryXlsxDao.Properties.XlsxId.eq(xlsx.getID()))
                    .orderDesc(HistoryXlsxDao.Properties.CreateTime).limit(1).unique();
            String path = xlsxJsonPath + xlsx.getFile().getFileName();
            if (!FileUtils.isFileExist(path)) return;
            // Compares the newest snapshot with the current json. If both read and parse and their
            // inner sheet strings are equal, no snapshot is added. A missing snapshot, missing
            // file or empty content falls through, and a new snapshot is made.
            if (history == null || history.getFile() == null ||
                    !FileUtils.isFileExist(xlsxHistoryJsonPath + history.getFile().getFileName())) {
            } else {
                String json = FileUtils.readFile(xlsxHistoryJsonPath + history.getFile().getFileName(), "utf8").toString();
                if (StringUtils.isEmpty(json)) {
                } else {
                    String newData = FileUtils.readFile(path, "utf8").toString();
                    if (StringUtils.isEmpty(newData)) {
                    } else {
                        SheetDataBean historyJson = new Gson().fromJson(json, SheetDataBean.class);
                        SheetDataBean nowJson = new Gson().fromJson(newData, SheetDataBean.class);
                        if (historyJson != null && nowJson != null && historyJson.getSheetData().equals(nowJson.getSheetData())) {
                            return;
                        }
                    }
                }
            }
            // Copies the current json under a fresh key into the history folder, then records it
            // with a File row and a HistoryXlsx row. The snapshot's createTime is the sheet's last
            // update time, not the current time.
            String key = KeyUtils.getXlsxKey();
            String filePath = xlsxHistoryJsonPath + key;
            if (!FileUtils.isFolderExist(xlsxHistoryJsonPath)) {
                FileUtils.makeDirs(xlsxHistoryJsonPath);
            }
            FileUtils.copyFile(path, filePath);
            File file = addFile(key);
            if (file == null) return;
            HistoryXlsx tempXlsx = new HistoryXlsx();
            tempXlsx.setCreateTime(xlsx.getUpdateTime());
            tempXlsx.setIsTitle(xlsx.getIsTitle());
            tempXlsx.setXlsxId(xlsx.getID());
            tempXlsx.setTitle(xlsx.getTitle());
            tempXlsx.setFileId(file.getID());
            historyXlsxDao.insert(tempXlsx);
        }
    }

    /**
     * ====================================== User ======================================
     */

    /**
     * 保存当前的用户信息
     */
    public void addUser() {
        // Nothing happens unless user data is loaded. A known union ID gets its nickname and type
        // updated. A new one first stores an image row, with the avatar URL or a fixed default
        // address, then inserts the user. On both paths userId ends as that user's row ID.
        if (UserContants.userBean != null) {
            isUserDao();
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                user.setNickname(UserContants.userBean.getNickname());
                user.setUserType(UserContants.userBean.getUserType());
                userDao.update(user);
            } else {
                Images images = addImages(UserContants.userBean.getUser_avatar() != null ?
                        UserContants.userBean.getUser_avatar().getImgUrl() :
                        "http://img.example/ico_share_logo.png", 0);
                if (images != null) {
                    user = new User();
                    user.setUnionID(UserContants.userBean.getUnionid());
                    user.setNickname(UserContants.userBean.getNickname());
                    user.setUserType(UserContants.userBean.getUserType());
                    user.setImgId(images.getID());
                    userDao.insert(user);
                }
            }
            if (user != null) {
                userId = user.getID();
            }
        }
    }

    /**
     * 查询用户信息
     *
     * @param unionID
     */
    public User findUser(String unionID) {
        isUserDao();
        // First user with this union ID, or null.
        return userDao.queryBuilder().where(UserDao.Properties.UnionID.eq(unionID)).limit(1).unique();
    }

    /**
     * ====================================== Images ======================================
     */

    /**
     * 保存图片信息
     */
    public Images addImages(String url, long size) {
        isImagesDao();
        // Returns the entity after insert with greenDAO's generated ID filled in; addUser stores
        // that ID as the user's imgId.
        Images images = new Images();
        images.setSize(size);
        images.setUrl(url);
        imagesDao.insert(images);
        return images;
    }


    /**
     * ====================================== SearchRecord ======================================
     */

    /**
     * 获取搜索记录(根据时间倒序)
     *
     * @return
     */
    public List<SearchRecord> getSearchRecord() {
        isSearchRecordDao();
        // Works only for a logged-in user with a positive userId and otherwise returns null.
        // Returns at most 15 records, newest first.
        if (UserContants.userBean != null && userId > 0) {
            List<SearchRecord> searchRecordList = searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(userId))
                    .orderDesc(SearchRecordDao.Properties.CreateTime).limit(15).list();
            // Trims once 15 records come back: the user's rows strictly older than the 15th newest
            // are deleted. For example, with 20 records the 5 oldest go, but a record with exactly
            // the 15th's time stays.
            if (searchRecordList.size() >= 15) {
                searchRecordDao.queryBuilder().where(
                        SearchRecordDao.Properties.UserId.eq(userId),
                        SearchRecordDao.Properties.CreateTime.lt(searchRecordList.get(14).getCreateTime()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
            return searchRecordList;
        } else {
            return null;
        }
    }

    /**
     * 添加搜索记录
     *
     * @param keyWord
     */
    public SearchRecord addSearckKeyWord(String keyWord) {
        isSearchRecordDao();
        // A repeated keyword adds no row; the existing one gets the current time and moves to the
        // top of getSearchRecord. Returns null for an empty keyword or when no user is logged in.
        if (!StringUtils.isEmpty(keyWord) && UserContants.userBean != null && userId > 0) {
            SearchRecord searchRecord = findSearchRecord(keyWord, userId);
            if (searchRecord == null) {
                searchRecord = new SearchRecord();
                searchRecord.setCreateTime(TimeUtils.getCurrentTime());
                searchRecord.setKeyWord(keyWord);
                searchRecord.setUserId(userId);
                searchRecordDao.insert(searchRecord);
            } else {
                searchRecord.setCreateTime(TimeUtils.getCurrentTime());
                searchRecordDao.update(searchRecord);
            }
            return searchRecord;
        } else {
            return null;
        }
    }

    /**
     * 查询搜索记录
     */
    private SearchRecord findSearchRecord(String keyWord, long userId) {
        isSearchRecordDao();
        return searchRecordDao.queryBuilder().where(
                SearchRecordDao.Properties.KeyWord.eq(keyWord),
                SearchRecordDao.Properties.UserId.eq(userId)).limit(1).unique();
    }

    /**
     * 删除搜索记录
     */
    public void delSearchRecord(long id) {
        isSearchRecordDao();
        if (UserContants.userBean != null && userId > 0) {
            // Deletes the row only when it belongs to the current user; any other ID is left
            // alone.
            searchRecordDao.queryBuilder().where(
                    SearchRecordDao.Properties.UserId.eq(userId),
                    SearchRecordDao.Properties.ID.eq(id))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 删除全部搜索记录
     */
    public void delAllSearchRecord() {
        isSearchRecordDao();
        if (UserContants.userBean != null && userId > 0) {
            // Clears only the current user's records, and only while logged in.
            searchRecordDao.queryBuilder().where(
                    SearchRecordDao.Properties.UserId.eq(userId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }


    /**
     * ====================================== HistoryXlsx ======================================
     */

    /**
     * 查询此文件下的历史记录
     *
     * @param xlsxId
     * @return
     */
    public List<HistoryXlsx> getHistoryXlsxs(long xlsxId) {
        isHistoryXlsxDao();
        // Snapshots of one sheet, newest createTime first; null for a non-positive ID.
        if (xlsxId > 0) {
            return historyXlsxDao.queryBuilder().where(HistoryXlsxDao.Properties.XlsxId.eq(xlsxId))
                    .orderDesc(HistoryXlsxDao.Properties.CreateTime).list();
        } else {
            return null;
        }
    }

    /**
     * 查询一条历史记录
     *
     * @param historyXlsxId
     * @return
     */
    public HistoryXlsx getHistoryXlsx(long historyXlsxId) {
        isHistoryXlsxDao();
        if (historyXlsxId > 0) {
            // Gives null for a non-positive ID or an unknown row.
            return historyXlsxDao.queryBuilder().where(HistoryXlsxDao.Properties.ID.eq(historyXlsxId)).unique();
        } else {
            return null;
        }
    }

    /**
     * 删除一条或者多条历史记录
     *
     * @param historyXlsx
     */
    public void delHistoryXlsx(Collection<?> historyXlsx) {
        isHistoryXlsxDao();
        isFileDao();
        // Same order as deleteXlsx: file names are read before the snapshot and File rows are
        // deleted. Then only history json files are removed in the background, with no .xlsx
        // paths.
        if (historyXlsx != null && historyXlsx.size() > 0) {
            List<Long> listFileID = new ArrayList<>();
            List<HistoryXlsx> listHistory = historyXlsxDao.queryBuilder().where(HistoryXlsxDao.Properties.ID.in(historyXlsx)).list();
            int size2 = listHistory.size();
            for (int i = 0; i < size2; i++) {
                listFileID.add(listHistory.get(i).getFileId());
            }
            List<File> listFile = fileDao.queryBuilder().where(FileDao.Properties.ID.in(listFileID)).list();
            List<String> listFileName = new ArrayList<>();
            int size1 = listFile.size();
            for (int i = 0; i < size1; i++) {
                listFileName.add(listFile.get(i).getFileName());
            }
            historyXlsxDao.queryBuilder().where(HistoryXlsxDao.Properties.ID.in(historyXlsx)).buildDelete().executeDeleteWithoutDetachingEntities();
            fileDao.queryBuilder().where(FileDao.Properties.ID.in(listFileID)).buildDelete().executeDeleteWithoutDetachingEntities();
            goLocationFile(listFileName, null);
        }
    }

    /**
     * 从本地读取历史记录的json
     *
     * @return
     */
    public String readHistoryFileJson(File file) {
        // Same unwrapping as readFileJson, but reads from the history folder; each call logs the
        // path at error level.
        if (file == null) return "";
        String filePath = xlsxHistoryJsonPath + file.getFileName();
        Log.e("xlsxHistoryJsonPath", filePath);
        try {
            String str = !StringUtils.isEmpty(filePath) && FileUtils.isFileExist(filePath) ?
                    FileUtils.readFile(filePath, "utf8").toString() : "";
            SheetDataBean json = !StringUtils.isEmpty(str) ?
                    new Gson().fromJson(str, SheetDataBean.class) : null;
            return json != null ? json.getSheetData() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
