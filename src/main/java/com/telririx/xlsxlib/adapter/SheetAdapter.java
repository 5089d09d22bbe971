/*
 * Shows sheet names as rows in a RecyclerView, highlights the row at selectPos, and forwards taps
 * to an OnRecyclerViewItemClickListener. The adapter is the click and long-click listener of every
 * row. Each bind stores the row's position as the row view's tag, and the handlers read it back to
 * report which row was hit. The caller moves the highlight by calling setSelectPos.
 */
package com.telririx.xlsxlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.StringUtils;
import com.telririx.xlsxlib.R;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class SheetAdapter extends RecyclerView.Adapter<SheetAdapter.SheetViewholder> implements View.OnClickListener,
        View.OnLongClickListener {
    private List<String> listSheets;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    /**
     * Index of the row that gets the highlight colors. It starts at 0, so the first sheet is
     * highlighted until setSelectPos changes it.
     */
    private int selectPos = 0;

    /**
     * notifyDataSetChanged rebinds every row, which clears the old highlight and paints the new
     * one. onClick never updates selectPos, so the highlight moves only when this is called.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    public SheetAdapter(List<String> listSheets, Context context, OnRecyclerViewItemClickListener onItemClickListener) {
        this.listSheets = listSheets;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public SheetViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sheet_item, parent, false);
        return new SheetViewholder(view);
    }

    @Override
    public void onBindViewHolder(SheetViewholder holder, int position) {
        // Holders are recycled, so the default colors are set first and then overridden for the
        // selected row. Without this reset, a reused holder could keep another position's
        // highlight.
        holder.tvSheetText.setBackgroundColor(ContextCompat.getColor(context, R.color.color_transparent));
        holder.tvSheetText.setTextColor(ContextCompat.getColor(context, R.color.color363636));
        if (position == selectPos) {
            holder.tvSheetText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorbar));
            holder.tvSheetText.setTextColor(ContextCompat.getColor(context, R.color.color_control_activated));
        }
        if (!StringUtils.isEmpty(listSheets.get(position))) {
            holder.tvSheetText.setText(listSheets.get(position));
        }
        //将position保存在rlSheetItem的Tag中，以便点击的时候进行获取
        holder.rlSheetItem.setTag(position);
        holder.rlSheetItem.setOnClickListener(this);
        holder.rlSheetItem.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listSheets.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) {
            return;
        }
        if (v.getId() == R.id.rlSheetItem) {
            int position = (int) v.getTag();
            // A tap on the row that is already selected reports nothing. For example, with
            // selectPos 2 a tap on row 2 is dropped, while a tap on row 0 calls OnItemClick with
            // 0.
            if (position != selectPos) {
                onItemClickListener.OnItemClick(v, position);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener == null) {
            return true;
        }
        if (v.getId() == R.id.rlSheetItem) {
            int position = (int) v.getTag();
            onItemClickListener.OnItemLongClick(v, position);
        }
        // Long clicks are always consumed, even when no listener is set, so no normal click fires
        // after a long press.
        return true;
    }


    public class SheetViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView tvSheetText;
        private RelativeLayout rlSheetItem;

        public SheetViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvSheetText = itemView.findViewById(R.id.tvSheetText);
            rlSheetItem = itemView.findViewById(R.id.rlSheetItem);
        }
    }
}
