/*
 * Drives a sectioned RecyclerView. Each TabWorkEntity in dataList is a section header, and that
 * section's items are the list stored in dataMap under the entity's id. Each header has a toggle
 * that flips a per-section flag in mBooleanMap. While the flag is set and the section has at least
 * four items, only the first four appear. An item tap reports its in-section position and section
 * to the TabRecycleOnItemClick given at construction. setData replaces the list and the map
 * together, and both must agree, since every section id is looked up in the map.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.HotelEntity;
import com.obbelor.wisdomeducation.bean.TabWorkEntity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.TabRecycleOnItemClick;
import com.obbelor.wisdomeducation.utils.ObjectUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WorkEntityAdapter extends SectionedRecyclerViewAdapter<WorkEntityAdapter.HeaderHolder,
        WorkEntityAdapter.DescHolder, RecyclerView.ViewHolder> {

    public ArrayList<HotelEntity.TagsEntity> allTagList;
    /**
     * The list and map start empty so the adapter can answer count queries before setData runs.
     */
    private ArrayList<TabWorkEntity> dataList = new ArrayList();
    private Map<String, ArrayList<TabWorkEntity>> dataMap = new HashMap();
    private Context mContext;
    private LayoutInflater mInflater;
    private TabRecycleOnItemClick tabRecycleOnItemClick;
    // true means the section is collapsed to at most 4 items
    private SparseBooleanArray mBooleanMap;

    public WorkEntityAdapter(Context context, TabRecycleOnItemClick tabRecycleOnItemClick) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.tabRecycleOnItemClick = tabRecycleOnItemClick;
        // SparseBooleanArray.get returns false for keys never put, so every section starts
        // expanded.
        mBooleanMap = new SparseBooleanArray();
    }

    /**
     * Keeps both references as given and rebuilds all sections and items.
     */
    public void setData(ArrayList<TabWorkEntity> data, Map<String, ArrayList<TabWorkEntity>> dataMap) {
        this.dataList = data;
        this.dataMap = dataMap;
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        return ObjectUtils.isEmpty(dataList) ? 0 : dataList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A section's items are found by the id of its header entity, not by index.
        ArrayList<TabWorkEntity> sectionItems = dataMap.get(dataList.get(section).getId());
        if (ObjectUtils.isEmpty(sectionItems)) {
            return 0;
        }
        int size = sectionItems.size();
        int resultSize;
        // The cap applies only when the section is collapsed and large enough. Ten items give 4
        // when collapsed and 10 when expanded, and three items give 3 either way.
        if (size >= 4 && mBooleanMap.get(section)) {
            resultSize = 4;
        } else resultSize = size;
        return resultSize;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(mInflater.inflate(R.layout.item_xrecycle_tab_work_title, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // Returns no holder, which is consistent with hasFooterInSection always being false.
        return null;
    }

    @Override
    protected DescHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new DescHolder(mInflater.inflate(R.layout.item_xrecycle_tab_work_content, parent, false));
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {
        // A new listener is attached on each bind and captures this section index. A click flips
        // the flag and then refreshes everything, so getItemCountForSection recounts the section
        // and the header is bound again with the label taken from the new flag.
        holder.retract.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean isShow = mBooleanMap.get(section);
                String retractString = isShow ? "更多" : "收起";
                mBooleanMap.put(section, !isShow);
                holder.retract.setText(retractString);
                notifyDataSetChanged();

            }
        });

        holder.title.setText(dataList.get(section).getName());
        // The label follows the flag: "更多" while collapsed and "收起" while expanded.
        holder.retract.setText(mBooleanMap.get(section) ? "更多" : "收起");
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(DescHolder holder, int section, int position) {

        // Here position is the index within the section. Storing it together with the section lets
        // the listener fixed in DescHolder report the current binding rather than the one it was
        // created for.
        holder.position = position;
        holder.section = section;
        // Each of these lines repeats the dataMap lookup for this section's id and this item
        // index.
        holder.tagId = dataMap.get(dataList.get(section).getId()).get(position).getId();

        holder.text.setText(dataMap.get(dataList.get(section).getId()).get(position).getName());
        // The icon URL is built by MainUrl.getImgUrl from the item's icon path and loaded into the
        // row with Glide.
        Glide.with(holder.icon.getContext()).load(MainUrl.getImgUrl(dataMap.get(dataList.get(section).getId()).get(position).getIcon())).into(holder.icon);
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView retract;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tab_item_work_title);
            retract = itemView.findViewById(R.id.tab_item_work_retract);
        }

    }

    class DescHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView text;
        public String tagId;
        public int position;
        public int section;

        public DescHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.tab_item_work_icon);
            text = itemView.findViewById(R.id.tab_item_work_text);
            // The listener is set once per holder, and it reads position and section at click
            // time, which onBindItemViewHolder refreshes on every bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabRecycleOnItemClick.onItemClick(position, section);
                }
            });
        }

    }
}
