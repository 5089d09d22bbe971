package com.telririx.xlsx.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.xlsx.R;
import com.telririx.xlsxlib.activity.BaseActivity;
import com.telririx.xlsxlib.activity.XlsxEditorActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.utils.XlsxRecordTypeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 新建工作表：新建空白表格，或导入一个 .xlsx 文件，然后打开编辑器
 */
public class NewExcelActivity extends BaseActivity {

    private static final int IMPORT = 1001;
    private static final String XLSXTYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private DaoManager daoManager;
    private long folderId;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_new_excel);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initDatas() {
        folderId = getIntent().getLongExtra("folderId", DaoManager.DEFALUTFOLDER);
        daoManager = DaoManager.getInstance(this);
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
        findViewById(R.id.btnNewXlsx).setOnClickListener(this);
        findViewById(R.id.btnImportXlsx).setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNewXlsx) {//新建表格
            long xlsxId = daoManager.createXlsx("", folderId);
            addHandle(XlsxRecordTypeUtils.CREATE);
            openEditor(xlsxId, null);
        } else if (view.getId() == R.id.btnImportXlsx) {//导入表格：系统文件选择器
            Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
            picker.addCategory(Intent.CATEGORY_OPENABLE);
            picker.setType(XLSXTYPE);
            startActivityForResult(picker, IMPORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消选择时什么也不做
        if (requestCode != IMPORT || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        String name = getFileName(uri);
        if (name.toLowerCase().endsWith(".xlsx"))
            name = name.substring(0, name.length() - 5);
        if (StringUtils.isEmpty(name))
            name = "导入表格";
        // 拷贝到应用自己的目录，编辑器从这里读取
        String importDir = getExternalFilesDir(null) + "/import/";
        if (!FileUtils.isFolderExist(importDir)) {
            FileUtils.makeDirs(importDir);
        }
        String filePath = importDir + name + ".xlsx";
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            ToastUtils.show(this, "文件读取失败");
            return;
        }
        long xlsxId = daoManager.createXlsx(name, folderId);
        addHandle(XlsxRecordTypeUtils.IMPORT);
        openEditor(xlsxId, filePath);
    }

    /**
     * 所选文件的显示名称，取不到时用路径的最后一段
     */
    private String getFileName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !StringUtils.isEmpty(cursor.getString(0)))
                return cursor.getString(0);
        } catch (Exception ignored) {
        }
        String last = uri.getLastPathSegment();
        return last == null ? "" : new File(last).getName();
    }

    private void openEditor(long xlsxId, String filePath) {
        intent = new Intent(this, XlsxEditorActivity.class);
        intent.putExtra("xlsxId", xlsxId);
        if (filePath != null)
            intent.putExtra("filePath", filePath);
        Jump(intent);
        finish();
    }
}
