package com.telririx.xlsx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telririx.xlsx.R;
import com.telririx.xlsxlib.dao.SearchRecord;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;

import java.util.List;

/**
 * 搜索记录列表：单击再次搜索，长按删除，行的位置放在 tag 中
 */
public class SearchRecordAdapter extends RecyclerView.Adapter<SearchRecordAdapter.RecordViewholder>
        implements View.OnClickListener, View.OnLongClickListener {

    private List<SearchRecord> listRecords;
    private OnRecyclerViewItemClickListener onItemClickListener;

    public SearchRecordAdapter(List<SearchRecord> listRecords, OnRecyclerViewItemClickListener onItemClickListener) {
        this.listRecords = listRecords;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecordViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_record_item, viewGroup, false);
        return new RecordViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewholder recordViewholder, int i) {
        recordViewholder.tvKeyWord.setText(listRecords.get(i).getKeyWord());
        recordViewholder.rlRecordItem.setTag(i);
        recordViewholder.rlRecordItem.setOnClickListener(this);
        recordViewholder.rlRecordItem.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listRecords.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        return true;
    }

    public class RecordViewholder extends RecyclerView.ViewHolder {

        private RelativeLayout rlRecordItem;
        private TextView tvKeyWord;

        public RecordViewholder(View v) {
            super(v);
            rlRecordItem = v.findViewById(R.id.rlRecordItem);
            tvKeyWord = v.findViewById(R.id.tvKeyWord);
        }
    }
}
