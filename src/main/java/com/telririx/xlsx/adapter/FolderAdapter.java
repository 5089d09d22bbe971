package com.telririx.xlsx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telririx.xlsx.R;
import com.telririx.xlsxlib.dao.Folder;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;

import java.util.List;

/**
 * 文件夹列表，行的位置放在 tag 中
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewholder> implements View.OnClickListener {

    private List<Folder> listFolders;
    private OnRecyclerViewItemClickListener onItemClickListener;

    public FolderAdapter(List<Folder> listFolders, OnRecyclerViewItemClickListener onItemClickListener) {
        this.listFolders = listFolders;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public FolderViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.folder_item, viewGroup, false);
        return new FolderViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewholder folderViewholder, int i) {
        folderViewholder.tvFolderName.setText(listFolders.get(i).getName());
        folderViewholder.rlFolderItem.setTag(i);
        folderViewholder.rlFolderItem.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listFolders.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    public class FolderViewholder extends RecyclerView.ViewHolder {

        private RelativeLayout rlFolderItem;
        private TextView tvFolderName;

        public FolderViewholder(View v) {
            super(v);
            rlFolderItem = v.findViewById(R.id.rlFolderItem);
            tvFolderName = v.findViewById(R.id.tvFolderName);
        }
    }
}
