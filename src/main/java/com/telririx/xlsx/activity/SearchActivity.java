package com.telririx.xlsx.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.StringUtils;
import com.telririx.xlsx.R;
import com.telririx.xlsx.adapter.SearchRecordAdapter;
import com.telririx.xlsxlib.activity.BaseActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.dao.SearchRecord;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索：输入关键字或点搜索记录，在 "folderId" 给出的文件夹中查找工作表
 */
public class SearchActivity extends BaseActivity implements OnRecyclerViewItemClickListener {

    private EditText etKeyWord;
    private RecyclerView recyclerRecords;
    private List<SearchRecord> listRecords;
    private SearchRecordAdapter searchRecordAdapter;
    private DaoManager daoManager;
    private long folderId;  // 文件夹ID

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initViews() {
        etKeyWord = findViewById(R.id.etKeyWord);
        recyclerRecords = findViewById(R.id.recyclerRecords);
    }

    @Override
    public void initDatas() {
        folderId = getIntent().getLongExtra("folderId", 0);
        daoManager = DaoManager.getInstance(this);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerRecords.setLayoutManager(linearLayoutManager);
        recyclerRecords.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
        findViewById(R.id.btnSearch).setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        // 从搜索结果返回时记录已更新
        setRecordLists();
    }

    /**
     * 搜索记录（最新的在前）
     */
    private void setRecordLists() {
        listRecords = daoManager.getSearchRecord();
        if (listRecords == null)//未登录时没有记录
            listRecords = new ArrayList<>();
        searchRecordAdapter = new SearchRecordAdapter(listRecords, this);
        recyclerRecords.setAdapter(searchRecordAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSearch) {
            search(etKeyWord.getText().toString().trim());
        }
    }

    /**
     * 记下关键字并打开搜索结果，关键字为空时不搜索
     */
    private void search(String keyWord) {
        if (StringUtils.isEmpty(keyWord)) return;
        hideInput();
        daoManager.addSearckKeyWord(keyWord);
        intent = new Intent(this, SearchXlsxActivity.class);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("folderId", folderId);
        Jump(intent);
    }

    @Override
    public void OnItemClick(View view, int position) {
        if (position < 0 || position >= listRecords.size()) return;
        String keyWord = listRecords.get(position).getKeyWord();
        etKeyWord.setText(keyWord);
        etKeyWord.setSelection(keyWord.length());
        search(keyWord);
    }

    @Override
    public void OnItemLongClick(View view, int position) {//长按删除此记录
        if (position < 0 || position >= listRecords.size()) return;
        daoManager.delSearchRecord(listRecords.get(position).getID());
        listRecords.remove(position);
        searchRecordAdapter.notifyItemRemoved(position);
        searchRecordAdapter.notifyItemRangeChanged(0, listRecords.size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folder_recy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear://清空搜索记录
                daoManager.delAllSearchRecord();
                listRecords.clear();
                searchRecordAdapter.notifyDataSetChanged();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
