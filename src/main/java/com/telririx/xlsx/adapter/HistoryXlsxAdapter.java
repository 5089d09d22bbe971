/*
 * Binds a list of HistoryXlsx records into RecyclerView rows inflated from xlsx_item, showing each
 * record's title and creation time. The adapter also acts as the click and long-click listener for
 * every row. During binding it stores the row position as a view tag, and onClick and onLongClick
 * read that tag back before calling the row listener or the more-button listener. The list is kept
 * by reference, so getItemCount and binding always reflect the caller's current list contents.
 */
package com.telririx.xlsx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.StringUtils;
import com.telririx.xlsx.R;
import com.telririx.xlsx.listener.OnMoreListener;
import com.telririx.xlsxlib.dao.HistoryXlsx;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;
import com.telririx.xlsxlib.utils.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryXlsxAdapter extends RecyclerView.Adapter<HistoryXlsxAdapter.XlsxViewholder> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder read it directly.
     */
    private List<HistoryXlsx> listXlsxs;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    private OnMoreListener onMoreListener;

    public HistoryXlsxAdapter(List<HistoryXlsx> listXlsxs, Context context, OnRecyclerViewItemClickListener onItemClickListener, OnMoreListener onMoreListener){
        this.listXlsxs = listXlsxs;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.onMoreListener = onMoreListener;
    }

    @NonNull
    @Override
    public XlsxViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xlsx_item, viewGroup, false);
        return new XlsxViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull XlsxViewholder xlsxViewholder, int i) {
        HistoryXlsx xlsx = listXlsxs.get(i);
        // Holders are recycled, so every bind first resets the header to hidden and the divider to
        // shown before deciding for this row.
        xlsxViewholder.tvCycleTime.setVisibility(View.GONE);
        xlsxViewholder.viewLine.setVisibility(View.VISIBLE);
        // Only the last row drops its divider; with 3 items, position 2 hides it.
        if(i == listXlsxs.size() - 1){
            xlsxViewholder.viewLine.setVisibility(View.GONE);
        }
        // A null entry skips text binding; only visibility, tags and listeners are set for it.
        if(xlsx != null){
            if(!StringUtils.isEmpty(xlsx.getTitle())){
                xlsxViewholder.tvXlsxName.setText(xlsx.getTitle());
            }else{
                xlsxViewholder.tvXlsxName.setText("");
            }
            try{
                SimpleDateFormat format = FormatUtils.xdateformat;
                // getCreateTime is in seconds and is widened to milliseconds before formatting,
                // e.g. 1000 becomes 1000000L; a formatting exception is swallowed and leaves the
                // old info text.
                String dateTime = format.format(xlsx.getCreateTime() * 1000L);
                xlsxViewholder.tvXlsxInfo.setText(dateTime);
            }catch (Exception e){}
        }

        // The position is boxed into the tag here and cast back with (int) in onClick and
        // onLongClick, so both views must be tagged on every bind.
        xlsxViewholder.ibtnMore.setTag(i);
        xlsxViewholder.rlXlsxItem.setTag(i);
        xlsxViewholder.ibtnMore.setOnClickListener(this);
        xlsxViewholder.rlXlsxItem.setOnClickListener(this);
        xlsxViewholder.rlXlsxItem.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listXlsxs.size();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rlXlsxItem){
            if(onItemClickListener == null){
                return;
            }
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }else if(v.getId() == R.id.ibtnMore){
            if(onMoreListener == null){
                return;
            }
            onMoreListener.onClickMore(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(onItemClickListener == null){
            return true;
        }

        if(v.getId() == R.id.rlXlsxItem){
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        return true;
    }

    /**
     * Looks up the row's child views once per inflated view so that each bind only sets their
     * content.
     */
    public class XlsxViewholder extends RecyclerView.ViewHolder{

        private View itemView, viewLine;
        private ImageView ivIcon;
        private ImageButton ibtnMore;
        private TextView tvCycleTime, tvXlsxName, tvXlsxInfo;
        private RelativeLayout rlXlsxItem;

        public XlsxViewholder(View v) {
            super(v);
            itemView = v;
            viewLine = v.findViewById(R.id.viewLine);
            ivIcon = v.findViewById(R.id.ivIcon);
            ibtnMore = v.findViewById(R.id.ibtnMore);
            tvCycleTime = v.findViewById(R.id.tvCycleTime);
            tvXlsxName = v.findViewById(R.id.tvXlsxName);
            tvXlsxInfo = v.findViewById(R.id.tvXlsxInfo);
            rlXlsxItem = v.findViewById(R.id.rlXlsxItem);
        }
    }

}
