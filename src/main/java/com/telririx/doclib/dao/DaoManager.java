/*
 * Keeps the app's local greenDAO document store in step with the files stored beside it.
 * getInstance hands out one shared manager. Folders, documents, history snapshots, search
 * summaries and search keywords are created, read and deleted through it. Editor data saved
 * through updateDoc goes two ways: a Docs row is updated at once, and a background thread writes a
 * DocsInfo search summary and a JSON cache file named after the document's File row. Static state
 * links the calls: userId (set by addUser) decides ownership and query scope, and rootFileID (set
 * by createDefalutRootFile) is stamped on each new File row.
 */
package com.telririx.doclib.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseApplication;
import com.telririx.doclib.bean.DocDataBean;
import com.telririx.doclib.bean.SearchDocBean;
import com.telririx.doclib.bean.SheetDataBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.TimeUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.xlsx.data.CellData;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.doclib.web.xlsx.data.SheetData;
import com.telririx.doclib.web.xlsx.utils.SheetCellUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Process-wide singleton over the greenDAO session for telririx_docs.db. The legacy xlsx.db is only
 * opened for the raw-SQL import in copysyncDb. Most queries are scoped by the static userId, and
 * rows owned by NOUSERID belong to no logged-in user.
 */
public class DaoManager {
    //保存
    public static final int YESSAVE = 1;
    /**
     * Values for Docs.status. createDoc starts a document at NOTSAVE, and updateDoc picks one from
     * its isSave flag. updateDoc's early return also requires the stored status to be YESSAVE.
     */
    public static final int NOTSAVE = 0;

    //是否手动修改过标题
    public static final int YESTITLE = 1;
    /**
     * Values for Docs.isTitle. YESTITLE is set when a title comes from createDoc's name or from
     * saveDocTitle. NOTITLE lets updateDoc replace the title with the one carried in the editor
     * data.
     */
    public static final int NOTITLE = 0;

    /**
     * Current database that the greenDAO session is built on.
     */
    private static final String DBNAME = "telririx_docs.db";
    /**
     * Legacy database; copysyncDb opens it only to read rows out of it.
     */
    private static final String DBXNAME = "xlsx.db";//需要升级原xlsx.db数据库
    /**
     * Owner value for rows that belong to no logged-in user. The two fixed folders are stored with
     * it, and documents created while userId is not positive get it too.
     */
    public static final long NOUSERID = 0;
    /**
     * Fixed primary key of the root folder. createDefalutFolder inserts it with exactly this ID,
     * so lookups by ID 1 find it on any install.
     */
    public static final long DEFALUTFOLDER = 1L;
    private static final String DEFALUTFOLDERNAME = "根目录";
    /**
     * Fixed primary key of the recycle folder. Searches skip it, and both searchDocs and
     * copysyncDb treat folder IDs above this value as user-created folders.
     */
    public static final long RECYCLEFOLDER = 2L;
    private static final String RECYCLEFOLDERNAME = "回收站";

    /**
     * Local primary key of the logged-in User row, with NOUSERID meaning logged out. addUser sets
     * it, and queries and ownership rules read it. Changing it changes what every scoped query
     * returns.
     */
    public static long userId = NOUSERID;

    //云栈同步状态
    private static final int YESSYNC = 1;
    /**
     * Values for the syncStatus column. createDoc and addFile start new rows at NOTSYNC.
     */
    private static final int NOTSYNC = 0;

    //是否查看
    private static final int YESSEE = 0;
    /**
     * Values for Docs.see. createDoc marks each new document with YESSEE.
     */
    private static final int NOTSEE = 1;

    //数据库根目录路径ID
    public static Long rootFileID = 0L;

    //云创文档缓存数据用来判断是否需要保存
    public static String docData = "";

    //云创文档数据缓存路径
    private static final String docJsonPath = BaseApplication.AppPath + "/assets/doc/json/";
    //云创文档历史数据缓存路径
    private static final String docHistoryJsonPath = BaseApplication.AppPath + "/assets/doc/history_json/";

    //云创文档文件路径
    public static final String docPath = BaseApplication.AppPath + "/assets/doc/";

    //原表格应用json缓存路径
    private static final String xlsxJsonPath = BaseApplication.AppPath + "/assets/xlsx/json/";//用来读取
    /**
     * The three xlsx paths point into the legacy layout and are read only while copysyncDb
     * imports. The doc json and history_json folders hold the current and snapshot JSON, keyed by
     * File.fileName.
     */
    private static final String xlsxHistoryJsonPath = BaseApplication.AppPath + "/assets/xlsx/history_json/";//用来读取
    //原表格文件路径
    public static final String xlsxPath = BaseApplication.AppPath + "/assets/xlsx/";//用来读取


    /**
     * Lazily created singleton. It keeps the Context from the first getInstance call for its whole
     * life.
     */
    private static DaoManager daoManager;
    private Context context;
    /**
     * Helper for the current database. The getters rebuild it if it is null.
     */
    private DBOpenHelper mHelper;//创建数据库的辅助类

    private DaoMaster mDaoMaster;//获取Dao对象管理者
    /**
     * Session that every cached DAO below is taken from. It is bound to the writable database
     * opened in the constructor.
     */
    private DaoSession mDaoSession;//管理数据库

    /**
     * DAO caches. Each one starts null and is filled by its matching is*Dao helper.
     */
    private HistoryDocsDao historyDocsDao;//历史文档
    private DocsDao docsDao;//文档
    private FileDao fileDao;//文件名
    private FolderDao folderDao;//文件夹
    private ImagesDao imagesDao;//图片
    private RootFileDao rootFileDao;//根目录地址
    private SearchRecordDao searchRecordDao;//查询记录
    private UserDao userDao;//用户
    //原表格数据库辅助类
    private DBOpenHelper xHelper;
    /**
     * Last database handle opened by searchDocs or copysyncDb. It is reassigned on each call
     * rather than kept open on purpose.
     */
    private SQLiteDatabase db;

    /**
     * DAO for the per-document search summary rows that searchDocs joins against.
     */
    private DocsInfoDao docsInfoDao;

    /**
     * Opens the current database right away, so a failing open surfaces in getInstance. The legacy
     * helper is created here but opens nothing until copysyncDb asks for it.
     */
    public DaoManager(Context context) {
        this.context = context;
        mHelper = new DBOpenHelper(context, DBNAME, null);
        xHelper = new DBOpenHelper(context, DBXNAME, null);
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        // These are static greenDAO switches, so SQL and bound values are logged for every
        // QueryBuilder in the process, not only for this manager.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    //获取可读写的数据库
    private SQLiteDatabase getWritableDatabase() {
        // Recreates the helper if it was cleared, so the database is opened again, or created, on
        // demand.
        if (mHelper == null) {
            mHelper = new DBOpenHelper(context, DBNAME, null);
        }
        //返回一个已经创建好的数据库
        return mHelper.getWritableDatabase();
    }

    //获取可读的数据库
    private SQLiteDatabase getReadableDatabase() {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(context, DBNAME, null);
        }
        //返回一个已经创建好的数据库
        return mHelper.getReadableDatabase();
    }

    /**
     * Write access to the legacy database. Nothing in this class calls it; the import reads
     * through getXReadableDatabase.
     */
    private SQLiteDatabase getXWritableDatabase() {
        if (xHelper == null) {
            xHelper = new DBOpenHelper(context, DBXNAME, null);
        }
        return xHelper.getWritableDatabase();
    }

    /**
     * Read access to the legacy database, used by copysyncDb for its raw SQL.
     */
    private SQLiteDatabase getXReadableDatabase() {
        if (xHelper == null) {
            xHelper = new DBOpenHelper(context, DBXNAME, null);
        }
        return xHelper.getReadableDatabase();
    }

    ///单例模式
    public static DaoManager getInstance(Context context) {
        // Checks for an instance again inside the class lock, so two threads racing on the first
        // call build only one manager between them.
        if (daoManager == null) {
            synchronized (DaoManager.class) {
                if (daoManager == null) {
                    daoManager = new DaoManager(context);
                }
            }
        }
        return daoManager;
    }

    ///初始化文件操作对象
    private void isFileDao() {
        // Each is*Dao helper fills its DAO from mDaoSession on first use. Public methods call the
        // matching helper before touching a field, because the fields start out null.
        if (fileDao == null) {
            fileDao = mDaoSession.getFileDao();
        }
    }

    ///初始化根目录操作对象
    private void isRootFileDao() {
        if (rootFileDao == null) {
            rootFileDao = mDaoSession.getRootFileDao();
        }
    }

    ///初始化文件夹操作对象
    private void isFolderDao() {
        if (folderDao == null) {
            folderDao = mDaoSession.getFolderDao();
        }
    }

    ///初始化文档历史操作对象
    private void isHistoryDocsDao() {
        if (historyDocsDao == null) {
            historyDocsDao = mDaoSession.getHistoryDocsDao();
        }
    }

    ///初始化关键字查询记录操作对象
    private void isSearchRecordDao() {
        if (searchRecordDao == null) {
            searchRecordDao = mDaoSession.getSearchRecordDao();
        }
    }

    ///初始化图片操作对象
    private void isImagesDao() {
        if (imagesDao == null) {
            imagesDao = mDaoSession.getImagesDao();
        }
    }

    ///初始化用户操作对象
    private void isUserDao() {
        if (userDao == null) {
            userDao = mDaoSession.getUserDao();
        }
    }

    ///初始化文档操作对象
    private void isDocsDao() {
        if (docsDao == null) {
            docsDao = mDaoSession.getDocsDao();
        }
    }

    ///初始化文档信息操作对象
    private void isDocsInfoDao() {
        if (docsInfoDao == null) {
            docsInfoDao = mDaoSession.getDocsInfoDao();
        }
    }

    ///创建默认文件夹，和回收站
    public boolean createDefalutFolder() {
        // Inserts the two fixed folders only if their IDs are missing, so calling this again does
        // no harm. It returns false when a lookup or insert throws, and in that case the root
        // folder may already have been inserted.
        isFolderDao();
        try {
            Folder folder = getFolder(DEFALUTFOLDER);
            if (folder == null) {
                folder = new Folder();
                folder.setID(DEFALUTFOLDER);
                folder.setName(DEFALUTFOLDERNAME);
                folder.setUserId(NOUSERID);
                folder.setCreateTime(TimeUtils.getCurrentTime());
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folderDao.insert(folder);
            }
            folder = getFolder(RECYCLEFOLDER);
            if (folder == null) {
                folder = new Folder();
                folder.setID(RECYCLEFOLDER);
                folder.setName(RECYCLEFOLDERNAME);
                folder.setUserId(NOUSERID);
                folder.setCreateTime(TimeUtils.getCurrentTime());
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folderDao.insert(folder);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    ///创建文件夹
    public Folder createFolder(String name) {
        // Creates a folder owned by the current userId. The ID is left unset, so the returned
        // folder carries the key that the insert produced. An empty name creates nothing and
        // returns null.
        isFolderDao();
        if (!StringUtils.isEmpty(name)) {
            Folder folder = new Folder();
            folder.setUserId(userId);
            folder.setUpdateTime(TimeUtils.getCurrentTime());
            folder.setCreateTime(TimeUtils.getCurrentTime());
            folder.setName(name);
            folderDao.insert(folder);
            return folder;
        }
        return null;
    }

    //修改文件夹名称
    public Folder updateFolder(long folderId, String name) {
        Folder folder = null;
        // Needs a non-empty name and a positive ID. getFolder runs isFolderDao, so folderDao is
        // set before the update below runs.
        if (!StringUtils.isEmpty(name) && folderId > 0) {
            folder = getFolder(folderId);
            if (folder != null) {
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folder.setName(name);
                folderDao.update(folder);
            }
        }

        return folder;
    }

    //删除文件夹
    public boolean delFolder(long id) {
        // Deletes a folder only when getDocLists finds no documents in it. That list covers only
        // NOUSERID documents and the current user's documents. It returns false if id is not
        // positive or the folder still holds visible documents.
        isFolderDao();
        boolean isRight = false;
        if (id > 0) {
            List<Docs> list = getDocLists(id);
            if (list == null || list.size() == 0) {
                folderDao.queryBuilder()
                        .where(FolderDao.Properties.ID.eq(id))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                isRight = true;
            }
        }
        return isRight;
    }

    //获取文件夹By Id
    public Folder getFolder(long id) {
        isFolderDao();
        return folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(id)).unique();
    }

    //获取所有的文件夹
    public List<Folder> getFolders(boolean isRecycle) {
        isFolderDao();
        // When logged out, only the single fixed folder is returned: the recycle folder if
        // isRecycle is true, otherwise the root folder.
        if (UserContants.userBean == null) {
            return folderDao.queryBuilder()
                    .where(FolderDao.Properties.ID.eq(isRecycle ? RECYCLEFOLDER : DEFALUTFOLDER))
                    .orderDesc(FolderDao.Properties.UpdateTime).list();
        } else {
            // When logged in, the fixed folder is matched by ID OR-ed with every folder of the
            // user. So the user's own folders appear whichever fixed folder was asked for, newest
            // update first.
            return folderDao.queryBuilder()
                    .whereOr(FolderDao.Properties.ID.eq(isRecycle ? RECYCLEFOLDER : DEFALUTFOLDER),
                            FolderDao.Properties.UserId.eq(userId))
                    .orderDesc(FolderDao.Properties.UpdateTime).list();
        }
    }

    public Folder getFolderByName(String folderName) {
        isFolderDao();
        // folderName must not be null. The two fixed names map straight to their fixed IDs,
        // whoever owns the rows.
        if (folderName.equals(RECYCLEFOLDERNAME)) {
            return folderDao.queryBuilder()
                    .where(FolderDao.Properties.ID.eq(RECYCLEFOLDER))
                    .limit(1)
                    .unique();
        } else if (folderName.equals(DEFALUTFOLDERNAME)) {
            return folderDao.queryBuilder()
                    .where(FolderDao.Properties.ID.eq(DEFALUTFOLDER))
                    .limit(1)
                    .unique();
        } else {
            // Any other name is looked up within the current user's folders only. Two users may
            // each have a folder with the same name.
            return folderDao.queryBuilder()
                    .where(FolderDao.Properties.Name.eq(folderName))
                    .where(FolderDao.Properties.UserId.eq(userId))
                    .limit(1)
                    .unique();
        }
    }

    //创建根目录
    public boolean createDefalutRootFile(Context context) {
        try {
            // A stored root ID of 0 means none was saved in shared preferences, so a root is
            // looked up or created for docPath. Any exception returns false and leaves rootFileID
            // as it was.
            rootFileID = SharedUtils.getRootID(context);
            if (rootFileID == 0) {
                rootFileID = createRootFile(docPath);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    ///创建根目录文件
    public Long createRootFile(String savePath) {
        // Passing 0L makes getRootFile skip the ID branch and search by path, so an existing row
        // for savePath is reused. getRootFile also runs isRootFileDao, which the insert below
        // depends on.
        RootFile file = getRootFile(0L, savePath);
        if (file == null) {
            file = new RootFile();
            file.setBasePath(savePath);
            rootFileDao.insert(file);
        }
        return file.getID();
    }

    //获取根目录文件
    public RootFile getRootFile(Long id, String savePath) {
        isRootFileDao();
        // The ID takes priority over the path. An ID of 0 or less with an empty path returns null.
        if (id > 0) {
            return rootFileDao.queryBuilder().where(RootFileDao.Properties.ID.eq(id)).unique();
        } else if (!StringUtils.isEmpty(savePath)) {
            return rootFileDao.queryBuilder().where(RootFileDao.Properties.BasePath.eq(savePath)).limit(1).unique();
        }
        return null;
    }

    ///创建文档
    public long createDoc(String docName, long folderId, int docType) {
        // Each document gets its own File row under a fresh key. That key later names its JSON
        // cache file through addFile and the handle*Data methods.
        isDocsDao();
        File file = addFile(KeyUtils.getDocKey());
        Docs docs = new Docs();
        docs.setType(docType);
        if (file != null) {
            docs.setFileId(file.getID());
        }
        // A supplied name counts as chosen by the user (YESTITLE). Without one, KeyUtils supplies
        // a default title per type, and later saves may replace it (NOTITLE).
        if (!StringUtils.isEmpty(docName)) {
            docs.setTitle(docName);
            docs.setIsTitle(YESTITLE);
        } else {
            docs.setTitle(KeyUtils.getDocName(docType));
            docs.setIsTitle(NOTITLE);
        }
        docs.setStatus(NOTSAVE);
        docs.setSyncStatus(NOTSYNC);
        docs.setSee(YESSEE);
        docs.setFolderId(folderId);
        docs.setCreateTime(TimeUtils.getCurrentTime());
        docs.setUpdateTime(TimeUtils.getCurrentTime());
        // Any userId of 0 or less is stored as NOUSERID, so documents created while logged out
        // stay shared with that owner value.
        if (userId > 0) {
            docs.setUserId(userId);
        } else {
            docs.setUserId(NOUSERID);
        }
        // insert assigns the primary key onto the entity, which is why the ID can be read right
        // after it.
        docsDao.insert(docs);
        return docs.getID();
    }

    //保存文档标题
    public void saveDocTitle(long docId, String newtitle) {
        // Moves the exported file on disk as well as renaming the row. It does nothing for an
        // empty title, a docId of 0 or less, or a missing document. The file is read from the
        // owner's folder and written to the current user's folder.
        if (!StringUtils.isEmpty(newtitle) && docId > 0) {
            isDocsDao();
            Docs docs = getDoc(docId);
            if (docs != null) {
                // Both paths join the RootFile base path straight to "user_<id>/". With userId 5
                // and owner 0, the file moves from base+"user_0/Title.ext" to
                // base+"user_5/New.ext".
                String newFolder = docs.getFile().getRootFile().getBasePath() + "user_" + userId + "/";
                //原文件在文档所有者的目录下
                String oldFolder = docs.getFile().getRootFile().getBasePath() + "user_" + docs.getUserId() + "/";
                if (!FileUtils.isFolderExist(newFolder)) {
                    FileUtils.makeFolders(newFolder);
                }
                // The file is moved only when the title really changes. A target that already
                // exists is deleted first so the copy can take its place.
                if (!newtitle.equals(docs.getTitle())) {
                    String suffix = KeyUtils.getDocSuffix(docs.getType());
                    if (FileUtils.isFileExist(newFolder + newtitle + suffix)) {
                        FileUtils.deleteFile(newFolder + newtitle + suffix);
                    }
                    if (FileUtils.isFileExist(oldFolder + docs.getTitle() + suffix)) {
                        FileUtils.copyFile(oldFolder + docs.getTitle() + suffix, newFolder + newtitle + suffix);
                        FileUtils.deleteFile(oldFolder + docs.getTitle() + suffix);
                    }
                }
                docs.setTitle(newtitle);
                docs.setIsTitle(YESTITLE);
                // A document with no owner is taken over by the logged-in user when it is renamed.
                if (docs.getUserId() == NOUSERID && userId > 0) {
                    docs.setUserId(userId);
                }
                docs.setUpdateTime(TimeUtils.getCurrentTime());
                docsDao.update(docs);
            }
        }
    }

    //保存文档
    public void updateDoc(long docId, DocData docData1, boolean isSave) {
        // Saves editor data for a document: it updates the row at once, then hands the content to
        // the background writer for the document's type. It does nothing if the document is
        // missing or docData1 is null.
        isDocsDao();
        Docs docs = getDoc(docId);
        if (docs != null && docData1 != null) {
            String suffix = KeyUtils.getDocSuffix(docs.getType());
            // Path of the exported file in the owner's folder. Its only use is the early-return
            // check below.
            String savePath = docs.getFile().getRootFile().getBasePath() + "/user_" + docs.getUserId() + "/" + docs.getTitle() + suffix;
            // All four must hold to skip the save: the cached docData equals the Gson JSON of
            // docData1, the row is already YESSAVE, it has a real owner, and the exported file
            // exists. While docData is empty it cannot equal the JSON of an object, so the save
            // always goes ahead.
            if (docData.equals(new Gson().toJson(docData1)) && docs.getStatus() == YESSAVE && docs.getUserId() > 0 && FileUtils.isFileExist(savePath)) {
                return;
            }
            // A title carried in the content renames the document only if the user has not chosen
            // a title.
            if (!StringUtils.isEmpty(docData1.getTitle()) && docs.getIsTitle() == NOTITLE) {
                docs.setTitle(docData1.getTitle());
            }
            docs.setUpdateTime(TimeUtils.getCurrentTime());
            if (docs.getUserId() == NOUSERID && userId > 0) {
                docs.setUserId(userId);
            }
            if (isSave) {
                docs.setStatus(YESSAVE);
            } else {
                docs.setStatus(NOTSAVE);
            }
            docsDao.update(docs);
            // Spreadsheets, word/PDF, pictures and the three cloud types each have their own
            // handler. Any other type only gets the row update above.
            if (docs.getType() == Config.XLSXTYPE) {
                handleXlsxData(docId, docs.getFileId(), docData1);
            } else if (docs.getType() == Config.DOCXTYPE || docs.getType() == Config.PDFTYPE) {
                handleDocData(docId, docs.getFileId(), docData1);
            } else if (docs.getType() == Config.PICTURETYPE) {
                handlePicData(docId, docs.getFileId(), docData1);
            } else if (docs.getType() == Config.PPTXCLOUDTYPE || docs.getType() == Config.XLSXCLOUDTYPE || docs.getType() == Config.DOCXCLOUDTYPE) {
                handleCloudData(docId, docData1);
            }
        }
    }

    /**
     * Cloud documents have no local JSON cache. Only the title carried in the data is stored as
     * the search summary, or "" if there is none.
     */
    private void handleCloudData(long docId, DocData docData1) {
        String describe = "";
        if (!StringUtils.isEmpty(docData1.getTitle())) {
            describe = docData1.getTitle();
        }
        updateDocInfo(docId, describe);
    }

    /**
     * Runs on a new thread, so the method returns before the file is written. The base64 image
     * goes into the JSON cache, and the search summary is cleared to "".
     */
    private void handlePicData(final long docId, final Long fileId, final DocData docData1) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base64 = "";
                if (!StringUtils.isEmpty(docData1.getBase64())) {
                    base64 = docData1.getBase64();
                }
                String describe = base64;
                updateDocInfo(docId, "");
                if (!FileUtils.isFolderExist(docJsonPath)) {
                    FileUtils.makeFolders(docJsonPath);
                }
                File file = getFile(fileId);
                if (file != null) {
                    DocDataBean docDataBean = new DocDataBean();
                    docDataBean.setData(describe);
                    FileUtils.writeFile(docJsonPath + file.getFileName(), new Gson().toJson(docDataBean), false);
                }
            }
        }).start();
    }

    /**
     * Runs on a new thread. Plain text taken from the HTML becomes the search summary, while the
     * raw HTML is what goes into the JSON cache.
     */
    private void handleDocData(final long docId, final Long fileId, final DocData docData1) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String describe = "";
                String htmlContent = "";
                if (!StringUtils.isEmpty(docData1.getHtml())) {
                    htmlContent = docData1.getHtml();
                }
                describe = HtmlUtils.HtmlToStr(htmlContent);
                updateDocInfo(docId, describe);
                if (!FileUtils.isFolderExist(docJsonPath)) {
                    FileUtils.makeFolders(docJsonPath);
                }
                File file = getFile(fileId);
                if (file != null) {
                    DocDataBean docDataBean = new DocDataBean();
                    docDataBean.setData(htmlContent);
                    FileUtils.writeFile(docJsonPath + file.getFileName(), new Gson().toJson(docDataBean), false);
                }
            }
        }).start();
    }

    ///更新文档openfileid
    public void updateKopenfileid(long docId, String openfileid) {
        isDocsDao();
        Docs docs = getDoc(docId);
        if (docs != null) {
            // Only the stored ID changes. updateTime stays as it was, so list order is not
            // affected.
            docs.setKopenfileid(openfileid);
            docsDao.update(docs);
        }
    }

    //更新文档kdocId和kgroupId
    public void updateKdocIdAndKgroupId(long docId, String kDocId, String kGroupId) {
        isDocsDao();
        Docs docs = getDoc(docId);
        if (docs != null) {
            docs.setKdocId(kDocId);
            docs.setKgroupId(kGroupId);
            docsDao.update(docs);
        }
    }

    //回收文件
    public void recycleDoc(long docId) {
        // Recycling just moves the document into folder 2 and bumps updateTime. The row and its
        // files stay until deleteDoc is called.
        isDocsDao();
        Docs docs = getDoc(docId);
        if (docs != null) {
            docs.setFolderId(RECYCLEFOLDER);
            docs.setUpdateTime(TimeUtils.getCurrentTime());
            docsDao.update(docs);
        }
    }

    //恢复文件
    public void recoveryDoc(long docId, HistoryDocs historyDocs, DocData docData1) {
        // Replaces the document's current JSON cache with the chosen snapshot, then runs the type
        // handler on docData1 to rebuild the summary. That handler writes the cache again from
        // docData1 on its own thread.
        isDocsDao();
        if (docId > 0 && historyDocs != null) {
            Docs docs = getDoc(docId);
            if (docs != null) {
                docs.setUpdateTime(TimeUtils.getCurrentTime());
                docsDao.update(docs);
                if (historyDocs.getFile() != null && docs.getFile() != null) {
                    if (!FileUtils.isFolderExist(docJsonPath)) {
                        FileUtils.makeFolders(docJsonPath);
                    }
                    // The two paths are built from the snapshot's File row and the document's File
                    // row. The current file is deleted before copying, so the snapshot takes its
                    // place.
                    String historyPath = docHistoryJsonPath + historyDocs.getFile().getFileName();
                    String lastPath = docJsonPath + docs.getFile().getFileName();
                    if (FileUtils.isFileExist(lastPath)) {
                        FileUtils.deleteFile(lastPath);
                    }
                    if (FileUtils.isFileExist(historyPath)) {
                        FileUtils.copyFile(historyPath, lastPath);
                    }
                }
                // Only local types are handled here. Cloud types get the timestamp and file copy
                // but no summary update.
                if (docs.getType() == Config.XLSXTYPE) {
                    handleXlsxData(docId, docs.getFileId(), docData1);
                } else if (docs.getType() == Config.DOCXTYPE || docs.getType() == Config.PDFTYPE) {
                    handleDocData(docId, docs.getFileId(), docData1);
                } else if (docs.getType() == Config.PICTURETYPE) {
                    handlePicData(docId, docs.getFileId(), docData1);
                }
            }
        }
    }

    //删除文档
    public void deleteDoc(Collection<?> ids) {
        // Deletes documents together with their history rows, summary rows and File rows. It then
        // removes their JSON caches and exported files on a background thread. Null or empty ids
        // does nothing.
        isDocsDao();
        isHistoryDocsDao();
        isDocsInfoDao();
        isFileDao();
        if (ids != null && ids.size() > 0) {
            List<Long> fileIds = new ArrayList<>();
            //文档列表
            List<Docs> list = docsDao.queryBuilder().where(DocsDao.Properties.ID.in(ids)).list();
            //历史文档列表
            List<HistoryDocs> historyDocsList = historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.DocId.in(ids)).list();
            List<String> docPathList = new ArrayList<>();
            // File names and export paths are collected before any delete, because getFile() and
            // getRootFile() need rows that are about to be removed.
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String suffix = KeyUtils.getDocSuffix(list.get(i).getType());
                fileIds.add(list.get(i).getFileId());
                // Export path per document: base path, "/user_<owner>/", title, then the type's
                // suffix.
                docPathList.add(list.get(i).getFile().getRootFile().getBasePath() + "/user_" + list.get(i).getUserId() + "/" + list.get(i).getTitle() + suffix);
            }
            int hsize = historyDocsList.size();
            for (int j = 0; j < hsize; j++) {
                fileIds.add(historyDocsList.get(j).getFileId());
            }
            // File IDs from both the documents and their history snapshots, so both kinds of JSON
            // files are found.
            List<File> fileList = fileDao.queryBuilder().where(FileDao.Properties.ID.in(fileIds)).list();
            List<String> fileNames = new ArrayList<>();
            int fsize = fileList.size();
            for (int j = 0; j < fsize; j++) {
                fileNames.add(fileList.get(j).getFileName());
            }
            // Row deletes run in bulk without detaching entities, so any Docs objects already
            // loaded stay in greenDAO's identity scope.
            docsDao.queryBuilder()
                    .where(DocsDao.Properties.ID.in(ids))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            historyDocsDao.queryBuilder()
                    .where(HistoryDocsDao.Properties.DocId.in(ids))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            docsInfoDao.queryBuilder()
                    .where(DocsInfoDao.Properties.DocId.in(ids))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            fileDao.queryBuilder()
                    .where(FileDao.Properties.ID.in(fileIds))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            // Disk cleanup starts only after the rows are gone, and it runs on its own thread.
            goLocationFile(fileNames, docPathList);
        }
    }

    //删除文件
    private void goLocationFile(final List<String> listFileNames, final List<String> listDocPaths) {
        // For each file name it tries both the current and the history JSON folder, since a File
        // row may belong to either one. Missing files are skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listFileNames != null && listFileNames.size() > 0) {
                    int size = listFileNames.size();
                    for (int i = 0; i < size; i++) {
                        if (FileUtils.isFileExist(docJsonPath + listFileNames.get(i))) {
                            FileUtils.deleteFile(docJsonPath + listFileNames.get(i));
                        }
                        if (FileUtils.isFileExist(docHistoryJsonPath + listFileNames.get(i))) {
                            FileUtils.deleteFile(docHistoryJsonPath + listFileNames.get(i));
                        }
                    }
                }
                // Absolute export paths are deleted as given. delHistoryDocs passes null here.
                if (listDocPaths != null && listDocPaths.size() > 0) {
                    int size = listDocPaths.size();
                    for (int i = 0; i < size; i++) {
                        if (FileUtils.isFileExist(listDocPaths.get(i))) {
                            FileUtils.deleteFile(listDocPaths.get(i));
                        }
                    }
                }
            }
        }).start();
    }

    //更新保存状态
    public void updateDocStatus(long docId, int status) {
        // Writes the status as given, without range checks or a timestamp change.
        isDocsDao();
        Docs docs = getDoc(docId);
        if (docs != null) {
            docs.setStatus(status);
            docsDao.update(docs);
        }
    }

    ///更新文档类型
    public void updateDocType(long docId, int docType) {
        // The type decides the suffix used in later export paths. Files already on disk are not
        // renamed.
        isDocsDao();
        Docs docs = getDoc(docId);
        if (docs != null) {
            docs.setType(docType);
            docsDao.update(docs);
        }
    }

    //更新文档所属文件夹
    public void updateDocFolder(long docId, long folderId) {
        // Moving a document bumps updateTime, so it comes first in lists sorted by update time.
        isDocsDao();
        Docs docs = getDoc(docId);
        if (docs != null) {
            docs.setFolderId(folderId);
            docs.setUpdateTime(TimeUtils.getCurrentTime());
            docsDao.update(docs);
        }
    }

    /**
     * Runs on a new thread and changes the caller's DocData in place. Cells that SheetCellUtils
     * rejects are removed, and the text shown in the remaining cells is joined into the search
     * summary.
     */
    private void handleXlsxData(final long docId, final long fileId, final DocData xlsxData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String describe = "";
                if (xlsxData != null) {
                    List<SheetData> sheetdata = xlsxData.getData();
                    if (sheetdata != null) {
                        int size = sheetdata.size();
                        for (int i = 0; i < size; i++) {
                            List<CellData> celldata = sheetdata.get(i).getCelldata();
                            if (celldata != null) {
                                int csize = celldata.size();
                                for (int j = 0; j < csize; j++) {
                                    // After removing index j, the loop steps j and csize back so
                                    // the cell that shifted into j is checked next. With cells [a,
                                    // empty, b], index 1 is removed and b is read at index 1.
                                    if (!SheetCellUtils.isChangeOrNotEmpty(celldata.get(j))) {
                                        celldata.remove(j);
                                        j--;
                                        csize--;
                                    } else {
                                        if (celldata.get(j).getV() != null && celldata.get(j).getV().getCt() != null) {
                                            // Every kept cell whose ct is present gets its fa set
                                            // to "@" before the sheets are written out.
                                            celldata.get(j).getV().getCt().setFa("@");
                                        }
                                        if (!StringUtils.isEmpty(celldata.get(j).getV().getM())) {
                                            // Each non-empty m value is appended with a trailing
                                            // space. Cells "a" and "b" give the summary "a b ".
                                            describe += celldata.get(j).getV().getM() + " ";
                                        }
                                    }
                                }
                            }
                        }
                        // The summary is stored only when the sheet list is not null. A null list
                        // writes neither a summary nor a cache.
                        updateDocInfo(docId, describe);
                        if (!FileUtils.isFolderExist(docJsonPath)) {
                            FileUtils.makeFolders(docJsonPath);
                        }
                        File file = getFile(fileId);
                        if (file != null) {
                            DocDataBean docDataBean = new DocDataBean();
                            // The sheet list is serialized to a string and then stored inside
                            // DocDataBean, so the file holds JSON nested in a JSON string field.
                            docDataBean.setData(new Gson().toJson(sheetdata));
                            FileUtils.writeFile(docJsonPath + file.getFileName(), new Gson().toJson(docDataBean), false);
                        }
                    }
                }
            }
        }).start();
    }

    ///获取Json文本
    public String readFileJson(File file) {
        // Returns the data field of the document's JSON cache. It returns "" for a null file, a
        // missing or empty file, or any read or parse exception.
        String json = "";
        if (file != null) {
            String filepath = docJsonPath + file.getFileName();
            try {
                String content = "";
                if (!StringUtils.isEmpty(filepath) && FileUtils.isFileExist(filepath)) {
                    content = FileUtils.readFile(filepath, "utf8").toString();
                }
                DocDataBean docdata = null;
                if (!StringUtils.isEmpty(content)) {
                    docdata = new Gson().fromJson(content, DocDataBean.class);
                }
                if (docdata != null) {
                    json = docdata.getData();
                }
            } catch (Exception ex) {
            }
        }
        return json;
    }

    ///获取文档By Id
    public Docs getDoc(long docId) {
        // Looks up one document by primary key. The result is null if there is no such row.
        isDocsDao();
        return docsDao.queryBuilder().where(DocsDao.Properties.ID.eq(docId)).unique();
    }

    //获取文档By Title
    public Docs getDocByTitle(String title, List<Integer> docTypes) {
        // Matches by exact title, the current user and any of the given types, taking the first
        // match. A document of another user with the same title is not found.
        isDocsDao();
        return docsDao.queryBuilder()
                .where(DocsDao.Properties.Title.eq(title))
                .where(DocsDao.Properties.UserId.eq(userId))
                .where(DocsDao.Properties.Type.in(docTypes))
                .limit(1).unique();
    }

    public Docs getNewDoc() {
        isDocsDao();
        // Takes the most recently updated document of any user. If that one is in the recycle
        // folder the result is null, with no fallback to the next one.
        Docs doc = docsDao.queryBuilder().orderDesc(DocsDao.Properties.UpdateTime).limit(1).unique();
        if (doc != null && doc.getFolderId() == RECYCLEFOLDER) {
            doc = null;
        }
        return doc;
    }

    //获取文档列表
    public List<Docs> getDocLists(long folderId) {
        isDocsDao();
        // When logged out, only NOUSERID documents are listed. When logged in, documents without
        // an owner are listed together with the user's own, newest first.
        if (UserContants.userBean == null) {
            return docsDao.queryBuilder()
                    .where(DocsDao.Properties.FolderId.eq(folderId))
                    .where(DocsDao.Properties.UserId.eq(NOUSERID))
                    .orderDesc(DocsDao.Properties.UpdateTime).list();
        } else {
            return docsDao.queryBuilder()
                    .where(DocsDao.Properties.FolderId.eq(folderId))
                    .whereOr(DocsDao.Properties.UserId.eq(NOUSERID), DocsDao.Properties.UserId.eq(userId))
                    .orderDesc(DocsDao.Properties.UpdateTime).list();
        }
    }

    ///搜索文档
    public List<SearchDocBean> searchDocs(long folderId, String keyword) {
        // Raw SQL search over titles and summaries. Documents without a docs_info row never match
        // because of the inner join.
        Cursor cursor = null;
        db = getReadableDatabase();
        //关键字作为参数绑定，避免拼接进SQL
        String likeKeyword = "%" + keyword + "%";
        // A folderId of 0 or 1 searches every folder of the current user except the recycle
        // folder. Folder 2 matches neither branch.
        if (folderId <= DEFALUTFOLDER) {//在全部中搜索
            cursor = db.rawQuery("select docs.ID,docs.title,docs.updateTime,docs.type,info.describe from docs inner join docs_info info on docs.ID=info.docId where (docs.title like ? or info.describe like ?) and docs.folderId <> " + RECYCLEFOLDER + " and docs.userId=" + userId + " order by docs.updateTime desc,docs.ID", new String[]{likeKeyword, likeKeyword});
        } else if (folderId > RECYCLEFOLDER) {//在文件夹中搜索
            // Folder IDs above 2 search one folder only. Results are ordered newest first, with
            // ties broken by ID.
            cursor = db.rawQuery("select docs.ID,docs.title,docs.updateTime,docs.type,info.describe from docs inner join docs_info info on docs.ID=info.docId where (docs.title like ? or info.describe like ?) and docs.folderId=" + folderId + " and docs.userId=" + userId + " order by docs.updateTime desc,docs.ID", new String[]{likeKeyword, likeKeyword});
        }
        // A null result means no branch ran, which only happens for folder 2. Otherwise the list
        // may be empty but is never null.
        if (cursor != null) {
            List<SearchDocBean> docs = new ArrayList<>();
            while (cursor.moveToNext()) {
                SearchDocBean docBean = new SearchDocBean();
                docBean.setID(cursor.getLong(0));
                docBean.setTitle(cursor.getString(1));
                docBean.setUpdateTime(cursor.getLong(2));
                docBean.setType(cursor.getInt(3));
                docBean.setDescribe(cursor.getString(4));
                docs.add(docBean);
            }
            cursor.close();
            return docs;
        }
        return null;

    }

    ///更新文档信息
    public synchronized void updateDocInfo(long docId, String describe) {
        // Synchronized because the background writers call it at the same time. That way two
        // threads cannot both find no row and each insert one for the same document. getDocsInfo
        // runs isDocsInfoDao, so the DAO used below is already set.
        DocsInfo docsInfo = getDocsInfo(docId);
        if (docsInfo == null) {
            createDocsInfo(docId, describe);
        } else {
            docsInfo.setDescribe(describe);
            docsInfoDao.update(docsInfo);
        }
    }

    ///新建文档信息
    public void createDocsInfo(long docId, String describe) {
        // Inserts without checking whether a row already exists. updateDocInfo is the path that
        // avoids duplicates.
        isDocsInfoDao();
        DocsInfo docsInfo = new DocsInfo();
        docsInfo.setDocId(docId);
        docsInfo.setDescribe(describe);
        docsInfoDao.insert(docsInfo);
    }

    ///获取文档信息
    public DocsInfo getDocsInfo(long docId) {
        isDocsInfoDao();
        return docsInfoDao.queryBuilder()
                .where(DocsInfoDao.Properties.DocId.eq(docId))
                .limit(1)
                .unique();
    }

    ///新建文件名
    public File addFile(String fileName) {
        // New File rows point at the current rootFileID, which is still 0 until
        // createDefalutRootFile has run.
        isFileDao();
        File file = new File();
        file.setFileName(fileName);
        file.setSyncStatus(NOTSYNC);
        file.setRootId(rootFileID);
        fileDao.insert(file);
        return file;
    }

    ///获取文件
    public File getFile(long fileId) {
        isFileDao();
        return fileDao.queryBuilder().where(FileDao.Properties.ID.eq(fileId)).unique();
    }

    ///保存历史文档
    public void saveHistoryDoc(Docs doc) {
        // Snapshots a local document's current JSON cache. It skips cloud types, documents without
        // a cache file, and content equal to the newest snapshot.
        if (doc != null && doc.getFile() != null && doc.getType() != Config.DOCXCLOUDTYPE && doc.getType() != Config.PPTXCLOUDTYPE && doc.getType() != Config.XLSXCLOUDTYPE && doc.getType() != Config.PDFCLOUDTYPE) {
            isHistoryDocsDao();
            HistoryDocs historyDocs = historyDocsDao
                    .queryBuilder()
                    .where(HistoryDocsDao.Properties.DocId.eq(doc.getID()))
                    .orderDesc(HistoryDocsDao.Properties.CreateTime)
                    .limit(1)
                    .unique();
            // Without a current cache file there is nothing to snapshot.
            String lastPath = docJsonPath + doc.getFile().getFileName();
            if (!FileUtils.isFileExist(lastPath)) {
                return;
            }
            //和最近一次历史记录对比
            if (historyDocs != null && historyDocs.getFile() != null) {
                // The data fields of the newest snapshot and the current cache are compared. If
                // they are equal, nothing new is recorded.
                String oldPath = docHistoryJsonPath + historyDocs.getFile().getFileName();
                if (FileUtils.isFileExist(oldPath)) {
                    String oldContent = FileUtils.readFile(oldPath, "utf8").toString();
                    if (!StringUtils.isEmpty(oldContent)) {
                        String lastContent = FileUtils.readFile(lastPath, "utf8").toString();
                        if (!StringUtils.isEmpty(lastContent)) {
                            DocDataBean oldData = new Gson().fromJson(oldContent, DocDataBean.class);
                            DocDataBean lastData = new Gson().fromJson(lastContent, DocDataBean.class);
                            if (oldData != null && lastData != null) {
                                if (oldData.getData().equals(lastData.getData())) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // The snapshot gets its own fresh key, which names both the copied file and its File
            // row.
            String keyName = KeyUtils.getDocKey();
            String newPath = docHistoryJsonPath + keyName;
            if (!FileUtils.isFolderExist(docHistoryJsonPath)) {
                FileUtils.makeDirs(docHistoryJsonPath);
            }
            FileUtils.copyFile(lastPath, newPath);
            File file = addFile(keyName);
            if (file == null) {
                return;
            }
            HistoryDocs docs = new HistoryDocs();
            // The snapshot's time is the document's last update time, not the moment the snapshot
            // was made.
            docs.setCreateTime(doc.getUpdateTime());
            docs.setIsTitle(doc.getIsTitle());
            docs.setDocId(doc.getID());
            docs.setTitle(doc.getTitle());
            docs.setFileId(file.getID());
            historyDocsDao.insert(docs);
        }
    }

    ///保存用户
    public void addUser() {
        // Records or refreshes the logged-in account, found by union ID, then points the static
        // userId at that row. It does nothing when UserContants.userBean is null.
        if (UserContants.userBean != null) {
            User user = null;
            isUserDao();
            // An existing user only has its nickname and type refreshed. The stored avatar image
            // row is not touched.
            user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                user.setNickname(UserContants.userBean.getNickname());
                user.setUserType(UserContants.userBean.getUserType());
                userDao.update(user);
            } else {
                String imgUrl = "http://images.example/ico_share_logo.png";
                if (UserContants.userBean.getUser_avatar() != null) {
                    imgUrl = UserContants.userBean.getUser_avatar().getImgUrl();
                }
                // A new user first gets an Images row for its avatar. The user row stores that
                // image's ID.
                Images images = addImages(imgUrl, 0L);
                if (images != null) {
                    user = new User();
                    user.setUnionID(UserContants.userBean.getUnionid());
                    user.setNickname(UserContants.userBean.getNickname());
                    user.setUserType(UserContants.userBean.getUserType());
                    user.setImgId(images.getID());
                    userDao.insert(user);
                }
            }
            // userId changes only when a user row was found or inserted.
            if (user != null) {
                userId = user.getID();
            }
        }
    }

    ///查找用户
    public User findUser(String unionId) {
        // Returns the first user with this union ID, or null.
        isUserDao();
        return userDao.queryBuilder().where(UserDao.Properties.UnionID.eq(unionId)).limit(1).unique();
    }

    ///新建图片
    public Images addImages(String url, long size) {
        isImagesDao();
        Images images = new Images();
        images.setSize(size);
        images.setUrl(url);
        imagesDao.insert(images);
        return images;
    }

    ///获取搜索关键字记录
    public List<SearchRecord> getSearchRecord(int type) {
        // Returns the user's newest keywords of one type: 15 for type 0, 6 for any other type.
        // Older records are trimmed as a side effect. Without a logged-in user it returns null.
        isSearchRecordDao();
        if (UserContants.userBean != null && userId > 0) {
            int limit = type == 0 ? 15 : 6;
            List<SearchRecord> list = searchRecordDao
                    .queryBuilder()
                    .where(SearchRecordDao.Properties.UserId.eq(userId))
                    .where(SearchRecordDao.Properties.Type.eq(type))
                    .orderDesc(SearchRecordDao.Properties.CreateTime)
                    .limit(limit).list();
            // When the limit is reached, records older than the last one kept are deleted. For
            // type 0 with 20 records, everything older than the 15th newest is removed, but
            // records sharing its exact time stay.
            if (list.size() >= limit) {
                searchRecordDao.queryBuilder()
                        .where(SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.CreateTime.lt(list.get(limit - 1).getCreateTime()), SearchRecordDao.Properties.Type.eq(type))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
            return list;
        } else {
            return null;
        }
    }

    ///添加搜索关键字
    public SearchRecord addSearckKeyWord(String keyWord, int type) {
        // Stores each keyword once per user and type. It needs a non-empty keyword and a logged-in
        // user, and returns null otherwise.
        isSearchRecordDao();
        if (!StringUtils.isEmpty(keyWord) && UserContants.userBean != null && userId > 0) {
            SearchRecord search = findSearchRecord(keyWord, userId, type);
            if (search == null) {
                search = new SearchRecord();
                search.setCreateTime(TimeUtils.getCurrentTime());
                search.setKeyWord(keyWord);
                search.setType(type);
                search.setUserId(userId);
                searchRecordDao.insert(search);
            } else {
                // Repeating a keyword refreshes its time, so it moves to the top of
                // getSearchRecord and is not trimmed.
                search.setCreateTime(TimeUtils.getCurrentTime());
                searchRecordDao.update(search);
            }
            return search;
        }
        return null;
    }

    //查询关键字
    private SearchRecord findSearchRecord(String keyWord, long userId, int type) {
        isSearchRecordDao();
        // The userId parameter hides the static field of the same name. Callers pass the value to
        // match.
        return searchRecordDao.queryBuilder()
                .where(SearchRecordDao.Properties.KeyWord.eq(keyWord),
                        SearchRecordDao.Properties.UserId.eq(userId),
                        SearchRecordDao.Properties.Type.eq(type))
                .limit(1).unique();
    }

    ///删除x搜索关键字
    public void delSearchRecord(long searchId) {
        isSearchRecordDao();
        // Deletes only records owned by the current user, so another user's record ID deletes
        // nothing.
        if (UserContants.userBean == null || userId <= 0) {
            return;
        }
        searchRecordDao.queryBuilder()
                .where(SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.ID.eq(searchId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    ///删除搜索关键字
    public void delAllSearchRecord(int type) {
        isSearchRecordDao();
        if (UserContants.userBean == null || userId <= 0) {
            return;
        }
        // Clears every keyword of one type for the current user.
        searchRecordDao.queryBuilder()
                .where(SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.Type.eq(type))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    ///获取历史文档列表
    public List<HistoryDocs> getHistoryDocLists(long docId) {
        // Returns null for a docId of 0 or less. Otherwise snapshots come newest first.
        isHistoryDocsDao();
        List<HistoryDocs> list = null;
        if (docId > 0) {
            list = historyDocsDao
                    .queryBuilder()
                    .where(HistoryDocsDao.Properties.DocId.eq(docId))
                    .orderDesc(HistoryDocsDao.Properties.CreateTime).list();
        }
        return list;
    }

    ///获取历史文档
    public HistoryDocs getHistoryDoc(long id) {
        isHistoryDocsDao();
        HistoryDocs historyDocs = null;
        if (id > 0) {
            historyDocs = historyDocsDao
                    .queryBuilder()
                    .where(HistoryDocsDao.Properties.ID.eq(id))
                    .unique();
        }
        return historyDocs;
    }

    ///删除历史文档
    public void delHistoryDocs(Collection<?> ids) {
        // Deletes snapshot rows, their File rows and their JSON files in the same order as
        // deleteDoc, reading the names before the rows go.
        isHistoryDocsDao();
        isFileDao();
        if (ids != null && ids.size() > 0) {
            List<Long> fileIds = new ArrayList<>();
            List<HistoryDocs> historyDocsList = historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.ID.in(ids)).list();
            int size = historyDocsList.size();
            for (int j = 0; j < size; j++) {
                fileIds.add(historyDocsList.get(j).getFileId());
            }
            List<File> fileList = fileDao.queryBuilder().where(FileDao.Properties.ID.in(fileIds)).list();
            List<String> fileNames = new ArrayList<>();
            int fsize = fileList.size();
            for (int j = 0; j < fsize; j++) {
                fileNames.add(fileList.get(j).getFileName());
            }
            historyDocsDao.queryBuilder()
                    .where(HistoryDocsDao.Properties.ID.in(ids))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            fileDao.queryBuilder()
                    .where(FileDao.Properties.ID.in(fileIds))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            // There are no export files for snapshots, so only JSON names are passed on for
            // deletion.
            goLocationFile(fileNames, null);
        }
    }

    ///读取历史文件json
    public String readHistoryFileJson(File file) {
        // Same as readFileJson but reads from the history_json folder. It returns "" on any
        // missing data or error.
        String json = "";
        if (file != null) {
            String filepath = docHistoryJsonPath + file.getFileName();
            try {
                String content = "";
                if (!StringUtils.isEmpty(filepath) && FileUtils.isFileExist(filepath)) {
                    content = FileUtils.readFile(filepath, "utf8").toString();
                }
                DocDataBean docdata = null;
                if (!StringUtils.isEmpty(content)) {
                    docdata = new Gson().fromJson(content, DocDataBean.class);
                }
                if (docdata != null) {
                    json = docdata.getData();
                }
            } catch (Exception ex) {
            }
        }
        return json;
    }

    /**
     * Runs the legacy import on a background thread until it finishes once. The flag is set to 1
     * only when copysyncDb did not throw, so a failed import runs again on the next call.
     */
    public void copyDb(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SharedUtils.getUpSql(context) == 0) {
                        copysyncDb();
                    }
                    SharedUtils.setUpSql(context, 1);
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Imports the legacy database in three passes: users, then folders, then spreadsheets with
     * their summaries and history. Each row is matched against existing rows first, so running it
     * again skips what was already imported.
     */
    public void copysyncDb() {
        Cursor cursor = null;
        db = getXReadableDatabase();
        // Users are matched by union ID. Legacy users without a joined image row are left out by
        // the inner join.
        cursor = db.rawQuery("select user.unionID,user.nickname,user.userType,img.url,img.size from user inner join images img on user.imgId=img.ID", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Log.e("user_db", cursor.getString(0) + "--" + cursor.getString(1) + "--" + cursor.getInt(2) + "--" + cursor.getString(3) + "--" + cursor.getLong(4));
                String unionID = cursor.getString(0);
                // findUser runs isUserDao, so userDao is set before the insert below.
                User user = findUser(unionID);
                if (user == null) {
                    Images images = addImages(cursor.getString(3), cursor.getLong(4));
                    if (images != null) {
                        user = new User();
                        user.setUnionID(unionID);
                        user.setNickname(cursor.getString(1));
                        user.setUserType(cursor.getInt(2));
                        user.setImgId(images.getID());
                        userDao.insert(user);
                    }
                }
            }
            cursor.close();
        }
        isFolderDao();
        // Only user-created folders are read, oldest update first. Folders of legacy users that
        // failed to import are skipped.
        cursor = db.rawQuery("select folder.name,folder.createTime,folder.updateTime,user.unionID from folder inner join user on folder.userId=user.ID where folder.ID>" + RECYCLEFOLDER + " order by folder.updateTime asc", null);
        if (cursor != null) {
            int index = 1;
            while (cursor.moveToNext()) {
                String userUnion = cursor.getString(3);
                String folderName = cursor.getString(0);
                Log.e("folder_db", cursor.getString(0) + "--" + cursor.getLong(1) + "--" + cursor.getLong(2) + "--" + cursor.getString(3));
                User user = findUser(userUnion);
                if (user != null) {
                    Folder folder = folderDao.queryBuilder().where(FolderDao.Properties.Name.eq(folderName)).where(FolderDao.Properties.UserId.eq(user.getID())).limit(1).unique();
                    if (folder == null) {
                        folder = new Folder();
                        folder.setCreateTime(cursor.getLong(1));
                        // index grows with each insert, so imported folders keep their legacy
                        // order. Three new folders get now+1, now+2 and now+3, so the last one is
                        // listed first.
                        folder.setUpdateTime(TimeUtils.getCurrentTime() + index);
                        folder.setName(folderName);
                        folder.setUserId(user.getID());
                        folderDao.insert(folder);
                        index++;
                    }
                }
            }
            cursor.close();
        }
        isFileDao();
        isDocsDao();
        isHistoryDocsDao();

        if (!FileUtils.isFolderExist(docPath)) {
            FileUtils.makeFolders(docPath);
        }
        if (!FileUtils.isFolderExist(docJsonPath)) {
            FileUtils.makeFolders(docJsonPath);
        }
        if (!FileUtils.isFolderExist(docHistoryJsonPath)) {
            FileUtils.makeFolders(docHistoryJsonPath);
        }
        // Each spreadsheet is joined to its owner, File row and folder. Rows missing any of these
        // are left out.
        cursor = db.rawQuery("select xlsx.title,xlsx.status,xlsx.createTime,xlsx.updateTime,xlsx.isTitle,file.fileName,folder.name,user.unionID,folder.ID,xlsx.ID as xlsxId,xlsx.userId from xlsx inner join user on xlsx.userId=user.ID inner join file on xlsx.fileId=file.ID  inner join folder on xlsx.folderId=folder.ID", null);
        // These types are used to check whether a document of the same title already exists for
        // the user, in which case the spreadsheet is skipped.
        List<Integer> docTypes = KeyUtils.getDocTypes(1);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String userUnion = cursor.getString(7);
                String folderName = cursor.getString(6);
                String fileName = cursor.getString(5);
                String title = cursor.getString(0);
                long oldFolderId = cursor.getLong(8);
                long xlsxId = cursor.getLong(9);
                long oldUserId = cursor.getLong(10);
                Log.e("xlsx_db", cursor.getString(0) + "--" + cursor.getInt(1) + "--" + cursor.getLong(2) + "--" + cursor.getLong(3) + "--" + cursor.getInt(4) + "--" + cursor.getString(5) + "--" + cursor.getString(6) + "--" + cursor.getString(7));
                if (!StringUtils.isEmpty(userUnion)) {
                    User user = findUser(userUnion);
                    if (user != null) {
                        Docs doc = docsDao.queryBuilder().where(DocsDao.Properties.Title.eq(title))
                                .where(DocsDao.Properties.UserId.eq(user.getID()))
                                .where(DocsDao.Properties.Type.in(docTypes))
                                .limit(1).unique();
                        if (doc == null) {
                            Folder folder = folderDao.queryBuilder().where(FolderDao.Properties.Name.eq(folderName)).where(FolderDao.Properties.UserId.eq(user.getID())).limit(1).unique();
                            // A spreadsheet in a user folder needs its imported twin. One in the
                            // fixed root or recycle folder keeps its old ID, because those IDs
                            // match here.
                            if (folder != null || oldFolderId <= RECYCLEFOLDER) {
                                // File rows are reused by name, so the key carries over and cache
                                // files keep their names.
                                File file = fileDao.queryBuilder().where(FileDao.Properties.FileName.eq(fileName)).unique();
                                if (file == null) {
                                    file = addFile(fileName);
                                }
                                if (file != null) {
                                    doc = new Docs();
                                    doc.setType(Config.XLSXTYPE);
                                    doc.setCreateTime(cursor.getLong(2));
                                    doc.setFileId(file.getID());
                                    // The old folder ID is used only when there is no imported
                                    // twin folder, which means it is 1 or 2.
                                    long newFolderId = oldFolderId;
                                    if (folder != null) {
                                        newFolderId = folder.getID();
                                    }
                                    doc.setFolderId(newFolderId);
                                    doc.setIsTitle(cursor.getInt(4));
                                    doc.setStatus(cursor.getInt(1));
                                    doc.setTitle(title);
                                    doc.setUpdateTime(cursor.getLong(3));
                                    doc.setUserId(user.getID());
                                    docsDao.insert(doc);

                                    // The legacy export is read from the old owner ID's folder and
                                    // copied into the new user ID's folder.
                                    String oldDocPath = xlsxPath + "/user_" + oldUserId + "/" + title + ".xlsx";
                                    String oldJsonPath = xlsxJsonPath + fileName;
                                    //新用户文档目录
                                    String newDocPath = docPath + "/user_" + user.getID() + "/";
                                    String newJsonPath = docJsonPath + file.getFileName();
                                    if (!FileUtils.isFolderExist(newDocPath)) {
                                        FileUtils.makeFolders(newDocPath);
                                    }
                                    String suffix = KeyUtils.getDocSuffix(doc.getType());
                                    // Existing targets are deleted first, so the copy and the
                                    // rewrite replace them instead of leaving stale content.
                                    if (FileUtils.isFileExist(newDocPath + doc.getTitle() + suffix)) {
                                        FileUtils.deleteFile(newDocPath + doc.getTitle() + suffix);
                                    }
                                    if (FileUtils.isFileExist(newJsonPath)) {
                                        FileUtils.deleteFile(newJsonPath);
                                    }
                                    //文档复制
                                    if (FileUtils.isFileExist(oldDocPath)) {
                                        FileUtils.copyFile(oldDocPath, newDocPath + doc.getTitle() + suffix);
                                    }
                                    //json文档
                                    if (FileUtils.isFileExist(oldJsonPath)) {
                                        String fileContent = FileUtils.readFile(oldJsonPath, "utf8").toString();
                                        if (!StringUtils.isEmpty(fileContent)) {
                                            // The legacy cache wraps sheet data in SheetDataBean.
                                            // It is rewrapped as DocDataBean so readFileJson can
                                            // read it.
                                            SheetDataBean sheet = new Gson().fromJson(fileContent, SheetDataBean.class);
                                            if (sheet != null) {
                                                DocDataBean docDataBean = new DocDataBean();
                                                docDataBean.setData(sheet.getSheetData());
                                                FileUtils.writeFile(newJsonPath, new Gson().toJson(docDataBean), false);
                                            }
                                        }
                                    }
                                    //复制概要
                                    Cursor cInfo = db.rawQuery("select describe from xlsx_info where xlsxId=" + xlsxId, null);
                                    // Only the first summary row is imported. It goes through
                                    // updateDocInfo, so no duplicate summary is created.
                                    if (cInfo != null) {
                                        if (cInfo.moveToFirst()) {
                                            Log.e("xlsx_info_db", cInfo.getString(0));
                                            updateDocInfo(doc.getID(), cInfo.getString(0));
                                        }
                                        cInfo.close();
                                    }
                                    //复制历史文档
                                    Cursor hisCursor = db.rawQuery("select hxlsx.title,hxlsx.createTime,hxlsx.isTitle,file.fileName from history_xlsx as hxlsx inner join file on hxlsx.fileId=file.ID where hxlsx.xlsxId=" + xlsxId, null);
                                    // Every legacy snapshot of this spreadsheet becomes a
                                    // HistoryDocs row under the new document. Its JSON is
                                    // rewrapped the same way as the current cache.
                                    if (hisCursor != null) {
                                        while (hisCursor.moveToNext()) {
                                            Log.e("history_xlsx_db", hisCursor.getString(0) + "--" + hisCursor.getLong(1) + "--" + hisCursor.getInt(2) + "--" + hisCursor.getString(3));
                                            String hisFileName = hisCursor.getString(3);
                                            // Snapshot File rows are also reused by name, so a
                                            // second run does not add another File row for the
                                            // same key.
                                            File hisFile = fileDao.queryBuilder().where(FileDao.Properties.FileName.eq(hisFileName)).unique();
                                            if (hisFile == null) {
                                                hisFile = addFile(hisFileName);
                                            }
                                            if (hisFile != null) {
                                                HistoryDocs historyDoc = new HistoryDocs();
                                                historyDoc.setDocId(doc.getID());
                                                historyDoc.setCreateTime(hisCursor.getLong(1));
                                                historyDoc.setFileId(hisFile.getID());
                                                historyDoc.setIsTitle(hisCursor.getInt(2));
                                                historyDoc.setTitle(hisCursor.getString(0));
                                                historyDocsDao.insert(historyDoc);
                                                // The old snapshot JSON is read from the legacy
                                                // history folder and written under the same file
                                                // name in the new history folder.
                                                String oldHistoryJsonPath = xlsxHistoryJsonPath + hisFileName;
                                                String newHistoryJsonPath = docHistoryJsonPath + hisFile.getFileName();
                                                if (FileUtils.isFileExist(newHistoryJsonPath)) {
                                                    FileUtils.deleteFile(newHistoryJsonPath);
                                                }
                                                if (FileUtils.isFileExist(oldHistoryJsonPath)) {
                                                    String hiscontent = FileUtils.readFile(oldHistoryJsonPath, "utf8").toString();
                                                    if (!StringUtils.isEmpty(hiscontent)) {
                                                        SheetDataBean sheet = new Gson().fromJson(hiscontent, SheetDataBean.class);
                                                        if (sheet != null) {
                                                            DocDataBean docDataBean = new DocDataBean();
                                                            docDataBean.setData(sheet.getSheetData());
                                                            FileUtils.writeFile(newHistoryJsonPath, new Gson().toJson(docDataBean), false);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        hisCursor.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
    }
}
