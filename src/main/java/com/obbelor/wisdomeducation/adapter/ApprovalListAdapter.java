/*
 * Drives a RecyclerView of work-approval entries in which group headers and content tiles share
 * one flat list, told apart by isTags(). Headers show a key and an expand or collapse label; tiles
 * show an icon loaded through Glide and a name. Clicks on tiles and on a header's toggle are
 * forwarded by adapter position to a TabRecycleOnItemClick listener, which must be set before any
 * click arrives. When attached to a GridLayoutManager it installs a span lookup in which wide rows
 * take four spans and tiles one.
 */
package com.obbelor.wisdomeducation.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.WorkApprovalEntity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.TabRecycleOnItemClick;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ApprovalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;
    /**
     * data is the list shown; tempData holds the same reference so a header toggle can re-submit
     * it through updateView.
     */
    private ArrayList<WorkApprovalEntity> data;
    private ArrayList<WorkApprovalEntity> tempData;
    private TabRecycleOnItemClick tabRecycleOnItemClick;

    public ApprovalListAdapter() {
    }

    public void setTabRecycleOnItemClickListener(TabRecycleOnItemClick tabRecycleOnItemClick) {
        this.tabRecycleOnItemClick = tabRecycleOnItemClick;
    }

    /**
     * Both fields take the caller's list without copying, so toggling a header changes the
     * caller's entities in place.
     */
    public void updateView(ArrayList<WorkApprovalEntity> data) {
        this.data = data;
        tempData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry whose isTags is true is drawn as a header, any other as a content tile.
        return getItem(position).isTags() ? TYPE_TITLE : TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public WorkApprovalEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The lookup is only installed for a GridLayoutManager; a span size of 4 fills a row when
        // the grid has four columns.
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions 0 and 1 always span four; from position 2 on the size comes from
                    // the entry two places earlier, e.g. position 5 checks getItem(3) and spans
                    // four only if that entry is a tag.
                    if (position == 0) {
                        return 4;
                    } else if (position == 1) {
                        return 4;
                    } else {
                        if (ApprovalListAdapter.this.getItem(position - 2).isTags()) {
                            return 4;
                        } else {
                            return 1;
                        }
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Only the two types from getItemViewType are handled, and both layouts are inflated
        // without a parent.
        switch (viewType) {
            case TYPE_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xrecycle_tab_work_title, null);
                holder = new ViewHolderTitle(view);
                break;
            case TYPE_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xrecycle_tab_work_content, null);
                holder = new ViewHolderContent(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WorkApprovalEntity item = getItem(position);
        if (holder instanceof ViewHolderTitle) {
            ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
            // The position is stored in the holder because its click listener is created once in
            // the constructor and must act on whichever row is currently bound.
            viewHolderTitle.position = position;
            viewHolderTitle.title.setText(item.getKey());
            // An open group shows the collapse label, a closed one the expand label.
            viewHolderTitle.retract.setText(item.isOpen() ? "收起" : "展开");
        } else if (holder instanceof ViewHolderContent) {
            ViewHolderContent viewHolderContent = (ViewHolderContent) holder;
            viewHolderContent.position = position;
            //设置Item显示的内容
            Glide.with(viewHolderContent.icon.getContext())
                    .load(MainUrl.getImgUrl(item.getIcon()))
                    .into(viewHolderContent.icon);

            viewHolderContent.text.setText(item.getName());
        }
    }

    /**
     * 分组标题，可展开或收起
     */
    class ViewHolderTitle extends RecyclerView.ViewHolder {
        public TextView title, retract;
        public int position;

        public ViewHolderTitle(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tab_item_work_title);
            retract = itemView.findViewById(R.id.tab_item_work_retract);
            retract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears of the click before the flag flips, so it still sees the
                    // group's old isOpen value.
                    tabRecycleOnItemClick.onItemButtonClick(position);
                    // The flag is flipped on the entity itself and the label is set at once,
                    // before the full rebind.
                    getItem(position).setOpen(!getItem(position).isOpen());
                    retract.setText(getItem(position).isOpen() ? "收起" : "展开");
                    // Re-submitting the same list calls notifyDataSetChanged, so every row rebinds
                    // against the flipped flag.
                    updateView(tempData);
                }
            });
        }
    }

    /**
     * 单个条目的主要内容
     */
    class ViewHolderContent extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView text;
        public int position;

        public ViewHolderContent(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.tab_item_work_icon);
            text = itemView.findViewById(R.id.tab_item_work_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position last bound to this holder;
                    // setTabRecycleOnItemClickListener must have been called first.
                    tabRecycleOnItemClick.onItemClick(position);
                }
            });
        }
    }
}
