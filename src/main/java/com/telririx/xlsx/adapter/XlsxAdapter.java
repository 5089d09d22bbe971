/*
 * Lists Xlsx records under time headers computed from each record's update time. The constructor
 * fixes four day-start boundaries in seconds once through initStamp, so the boundaries do not move
 * while the adapter lives. onBindViewHolder places each record in the first group whose lower
 * bound it reaches. It shows the group header only when the record is at position 0 or the
 * previous record falls in a newer group, and in that case the header replaces the divider.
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
import com.telririx.xlsxlib.dao.Xlsx;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;
import com.telririx.xlsxlib.utils.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class XlsxAdapter extends RecyclerView.Adapter<XlsxAdapter.XlsxViewholder> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private List<Xlsx> listXlsxs;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    private OnMoreListener onMoreListener;

    /**
     * All four boundaries are in seconds, the same unit as getUpdateTime, which is multiplied by
     * 1000 only for display.
     */
    private long todayStamp;
    private long yesterdayStamp;
    private long weekStamp;
    private long monthStamp;

    public XlsxAdapter(List<Xlsx> listXlsxs, Context context, OnRecyclerViewItemClickListener onItemClickListener, OnMoreListener onMoreListener){
        this.listXlsxs = listXlsxs;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.onMoreListener = onMoreListener;

        // The boundaries are computed here only, before any binding can compare against them.
        initStamp();
    }

    // Start-of-day timestamps in seconds for the grouping headers
    private void initStamp(){
        // Each boundary formats a moment 0, 1, 7 or 31 days of 86,400,000 ms back with dateformat,
        // parses it back to milliseconds with dayToStamp, and divides by 1000 to get seconds.
        long current = System.currentTimeMillis();
        todayStamp = FormatUtils.dayToStamp(FormatUtils.dateformat.format(current)) / 1000L;
        yesterdayStamp = FormatUtils.dayToStamp(FormatUtils.dateformat.format(current - 24L * 3600L * 1000L)) / 1000L;
        weekStamp = FormatUtils.dayToStamp(FormatUtils.dateformat.format(current - 7L * 24L * 3600L * 1000L)) / 1000L;
        monthStamp = FormatUtils.dayToStamp(FormatUtils.dateformat.format(current - 31L * 24L * 3600L * 1000L)) / 1000L;
    }

    @NonNull
    @Override
    public XlsxViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xlsx_item, viewGroup, false);
        return new XlsxViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull XlsxViewholder xlsxViewholder, int i) {
        Xlsx xlsx = listXlsxs.get(i);
        xlsxViewholder.tvCycleTime.setVisibility(View.GONE);
        xlsxViewholder.viewLine.setVisibility(View.VISIBLE);
        // The default covers the newest group, which has no newer neighbour: current milliseconds
        // is about 1000 times any current seconds value, so the previous-item test below fails and
        // the header shows only at position 0.
        long lastStamp = System.currentTimeMillis();

        if(xlsx != null){
            // lastStamp is the lower bound of the newer group; a header is shown when the previous item belongs to it
            if(xlsx.getUpdateTime() >= todayStamp){
                xlsxViewholder.tvCycleTime.setText("今天");
            }else if(xlsx.getUpdateTime() >= yesterdayStamp){
                xlsxViewholder.tvCycleTime.setText("昨天");
                lastStamp = todayStamp;
            }else if(xlsx.getUpdateTime() >= weekStamp){
                xlsxViewholder.tvCycleTime.setText("一周内");
                lastStamp = yesterdayStamp;
            }else if(xlsx.getUpdateTime() >= monthStamp){
                xlsxViewholder.tvCycleTime.setText("一月内");
                lastStamp = weekStamp;
            }else{
                xlsxViewholder.tvCycleTime.setText("更早");
                lastStamp = monthStamp;
            }
            // The first row always opens a group, so it shows its header and hides the divider.
            if(i == 0){
                xlsxViewholder.tvCycleTime.setVisibility(View.VISIBLE);
                xlsxViewholder.viewLine.setVisibility(View.GONE);
            }else{
                Xlsx lastXlsx = listXlsxs.get(i - 1);
                // If the previous item reached the newer group's lower bound, this row starts a
                // new group; otherwise the header stays hidden from the reset above.
                if(lastXlsx.getUpdateTime() >= lastStamp){
                    xlsxViewholder.tvCycleTime.setVisibility(View.VISIBLE);
                    xlsxViewholder.viewLine.setVisibility(View.GONE);
                }

            }
            if(!StringUtils.isEmpty(xlsx.getTitle())){
                xlsxViewholder.tvXlsxName.setText(xlsx.getTitle());
            }else{
                xlsxViewholder.tvXlsxName.setText("");
            }
            try{
                SimpleDateFormat format = FormatUtils.xdateformat;
                // Seconds are converted to milliseconds for formatting; a failed format is
                // swallowed and leaves the old info text.
                String dateTime = format.format(xlsx.getUpdateTime() * 1000L);
                xlsxViewholder.tvXlsxInfo.setText(dateTime);
            }catch (Exception e){}
        }

        // The position tags are what onClick and onLongClick cast back to int.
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
     * Finds the row's child views once per inflated view so binding only updates them.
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
