/*
 * Shows search results as xlsx_item rows and highlights the constructor's keyword in the
 * R.color.fc color and in bold. A title is highlighted at every match through getTitleSpannable. A
 * description is cut to a window around its first match by getInfoSpannable. When the description
 * is empty, the formatted update time is shown instead. Clicks on the row and on the more button
 * reach the two listeners through the position tag set while binding.
 */
package com.telririx.xlsx.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.StringUtils;
import com.telririx.xlsx.R;
import com.telririx.xlsx.listener.OnMoreListener;
import com.telririx.xlsxlib.bean.SearchXlsxBean;
import com.telririx.xlsxlib.listener.OnRecyclerViewItemClickListener;
import com.telririx.xlsxlib.utils.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class SearchXlsxAdapter extends RecyclerView.Adapter<SearchXlsxAdapter.XlsxViewholder>
        implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private List<SearchXlsxBean> listXlsxs;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    private OnMoreListener onMoreListener;
    /**
     * Set only in the constructor; both spannable helpers search for it, and they run only when it
     * is non-empty, because an empty keyword would match at every index and never advance their
     * loops.
     */
    private String keyWord;

    public SearchXlsxAdapter(List<SearchXlsxBean> listXlsxs, Context context, OnRecyclerViewItemClickListener onItemClickListener, OnMoreListener onMoreListener, String keyWord){
        this.listXlsxs = listXlsxs;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.onMoreListener = onMoreListener;
        this.keyWord = keyWord;
    }

    @NonNull
    @Override
    public XlsxViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xlsx_item, viewGroup, false);
        return new XlsxViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull XlsxViewholder xlsxViewholder, int i) {
        SearchXlsxBean searchXlsxBean = listXlsxs.get(i);
        // Both visibilities are reset because holders are recycled; the header stays hidden for
        // every search row.
        xlsxViewholder.tvCycleTime.setVisibility(View.GONE);
        xlsxViewholder.viewLine.setVisibility(View.VISIBLE);

        if(i == listXlsxs.size() - 1){
            xlsxViewholder.viewLine.setVisibility(View.GONE);
        }

        if(searchXlsxBean != null){
            if(!StringUtils.isEmpty(searchXlsxBean.getTitle())){
                // Without a keyword the plain title is shown, skipping the span search entirely.
                if(!StringUtils.isEmpty(keyWord)){
                    xlsxViewholder.tvXlsxName.setText(getTitleSpannable(searchXlsxBean.getTitle()));
                }else{
                    xlsxViewholder.tvXlsxName.setText(searchXlsxBean.getTitle());
                }

            }else{
                xlsxViewholder.tvXlsxName.setText("");
            }

            // The description takes priority over the date; the update time is only formatted when
            // there is no description.
            if(!StringUtils.isEmpty(searchXlsxBean.getDescribe())){
                if(!StringUtils.isEmpty(keyWord)){
                    xlsxViewholder.tvXlsxInfo.setText(getInfoSpannable(searchXlsxBean.getDescribe()));
                }else{
                    xlsxViewholder.tvXlsxInfo.setText(searchXlsxBean.getDescribe());
                }
            }else{
                try{
                    SimpleDateFormat format = FormatUtils.xdateformat;
                    // getUpdateTime is in seconds and is converted to milliseconds; any formatting
                    // exception leaves the previous text.
                    String dateTime = format.format(searchXlsxBean.getUpdateTime() * 1000L);
                    xlsxViewholder.tvXlsxInfo.setText(dateTime);
                }catch (Exception e){}
            }
        }

        // Tags carry the bind-time position that onClick and onLongClick cast back to int.
        xlsxViewholder.ibtnMore.setTag(i);
        xlsxViewholder.rlXlsxItem.setTag(i);
        xlsxViewholder.ibtnMore.setOnClickListener(this);
        xlsxViewholder.rlXlsxItem.setOnClickListener(this);
        xlsxViewholder.rlXlsxItem.setOnLongClickListener(this);
    }

    // Cuts a snippet of up to 40 chars starting 10 chars before the first match and highlights the key word in it
    private SpannableString getInfoSpannable(String describe){
        // Worked cases: length 100 with a match at 25 gives start 15 and, since 85 > 40, the
        // window 15..55; a match at 5 clamps start to 0 and gives 0..40; length 30 with a match at
        // 20 gives start 10 and, since 20 is not > 40, ends at 30; with no match the whole text is
        // returned unstyled.
        int index = describe.indexOf(keyWord);
        SpannableString spannableString = new SpannableString(describe);

        if(index > -1){
            int start = index - 10;
            if(start <= 0){
                start = 0;
            }
            // The end index is start + 40 only when more than 40 chars remain after start,
            // otherwise the text end, so the snippet never exceeds 40 chars.
            String sub = describe.substring(start, describe.length() - start > 40 ? (start + 40) : describe.length());
            int startText = 0;
            spannableString = new SpannableString(sub);
            // Matches are searched inside the snippet only, and the search resumes after each
            // match, so occurrences never overlap: "aa" in "aaaa" marks indexes 0 and 2.
            while(sub.indexOf(keyWord, startText) > -1){
                int i = sub.indexOf(keyWord, startText);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fc)),i, i + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),i,i + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startText = i + keyWord.length();
            }
        }
        return spannableString;
    }

    /**
     * Marks every occurrence of keyWord across the full title in color and bold, without trimming;
     * a title with no match comes back unstyled.
     */
    private SpannableString getTitleSpannable(String title){
        SpannableString spannableString = new SpannableString(title);
        // Java's indexOf treats a negative fromIndex as 0, so the first search starts at the
        // beginning of the title.
        int startText = -1;
        while(title.indexOf(keyWord, startText) > -1){
            int i = title.indexOf(keyWord, startText);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fc)),i, i + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),i,i + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Advancing past the matched text guarantees progress for a non-empty keyword, which
            // is what ends the loop.
            startText = i + keyWord.length();
        }
        return spannableString;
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
     * Caches the row's child views once when the view is inflated.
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
