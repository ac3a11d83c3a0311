package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A-Z member list. The list must already be sorted by letter; the first row of each letter shows
 * that letter above the name.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<SortModel> mData = new ArrayList<>();

    public SortAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public void setmData(List<SortModel> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Shows a filtered list in place of the current one.
     */
    public void updateList(List<SortModel> list) {
        this.mData = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SortModel model = mData.get(position);
        String letters = model.getLetters();
        // The letter is shown only on the first row of its group.
        if (position == getPositionForSection(letters.charAt(0))) {
            holder.tvTag.setVisibility(View.VISIBLE);
            holder.tvTag.setText(letters);
        } else {
            holder.tvTag.setVisibility(View.GONE);
        }
        holder.tvName.setText(model.getName());
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Position of the first row whose letter is the given one, or -1 if no row has it.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mData.get(i).getLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTag;
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.item_sort_tag);
            tvName = itemView.findViewById(R.id.item_sort_name);
        }
    }
}
