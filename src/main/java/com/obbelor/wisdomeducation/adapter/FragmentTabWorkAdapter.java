/*
 * Feeds a grid RecyclerView of work entries in which entries flagged as tags become title rows and
 * the rest become icon cells. updateView installs the list and redraws. getItemViewType and
 * onCreateViewHolder pick the title or content layout from the entity's tag flag. When attached to
 * a GridLayoutManager, the adapter installs a span lookup that widens the first two positions and
 * tag titles to four cells. A title row flips its entity's open flag and label when its retract
 * text is clicked. A content row reports taps through the listener, using the position stored at
 * bind time.
 */
package com.obbelor.wisdomeducation.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.TabWorkEntity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.TabRecycleOnItemClick;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * description=工作主界面
 */
public class FragmentTabWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;
    /**
     * Both this field and tempData refer to the list last passed to updateView, and the title
     * click redraws from tempData.
     */
    private ArrayList<TabWorkEntity> data;
    private ArrayList<TabWorkEntity> tempData;
    /**
     * Both holder types call this listener directly on a click, so it must be set before any row
     * is tapped.
     */
    private TabRecycleOnItemClick tabRecycleOnItemClick;
    private boolean closed = true;

    public FragmentTabWorkAdapter() {
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, not the entity, so an entry gets a new id when the list
        // shifts.
        return position;
    }

    public void setTabRecycleOnItemClickListener(TabRecycleOnItemClick tabRecycleOnItemClick) {
        this.tabRecycleOnItemClick = tabRecycleOnItemClick;
    }

    /**
     * Replaces both references with the given list and redraws every row. A null list shows
     * nothing, because getItemCount then returns 0.
     */
    public void updateView(ArrayList<TabWorkEntity> data) {
        this.data = data;
        this.tempData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes only from the entity's tag flag: a tag gives a title row, anything else
        // gives an icon cell.
        if (getItem(position).isTags()) {
            return TYPE_TITLE;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public TabWorkEntity getItem(int position) {
        return data.get(position);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Only a GridLayoutManager gets the lookup, and only when the adapter is attached, so a
        // layout manager set on the list afterwards keeps its own span sizes.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the two leading rows and tag titles fill the whole row, other items take one of four cells
                    if (position == 0) {
                        return 4;
                    } else if (position == 1) {
                        return 4;
                    } else if (getItem(position - 2).isTags()) {
                        return 4;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case TYPE_TITLE:
                // Inflating without a parent means the RecyclerView does not apply the layout
                // root's layout parameters.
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
        TabWorkEntity tabWorkEntity = getItem(position);
        if (holder instanceof ViewHolderTitle) {
            ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
            // The position is kept on the holder so its click listener knows which entity to
            // change. It is refreshed at every bind.
            viewHolderTitle.position = position;
            viewHolderTitle.title.setText(tabWorkEntity.getName());
            // The label shows the action the next click takes: open entries offer to fold, closed
            // ones offer to unfold.
            if (tabWorkEntity.isOpen()) {
                viewHolderTitle.retract.setText("收起");
            } else {
                viewHolderTitle.retract.setText("展开");
            }
        } else if (holder instanceof ViewHolderContent) {
            ViewHolderContent viewHolderContent = (ViewHolderContent) holder;
            viewHolderContent.position = position;
            // MainUrl.getImgUrl turns the entity's icon value into the address Glide loads into
            // the cell.
            Glide.with(viewHolderContent.icon.getContext())
                    .load(MainUrl.getImgUrl(tabWorkEntity.getIcon()))
                    .into(viewHolderContent.icon);
            viewHolderContent.text.setText(tabWorkEntity.getName());

        }

    }

    private void setShowOrHide(String tagCode) {
        for (int i = 0; i < tempData.size(); i++) {
            TextUtils.equals(tempData.get(i).getTagCode(), tagCode);
        }
    }

    class ViewHolderTitle extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView retract;
        public int position;

        public ViewHolderTitle(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tab_item_work_title);
            retract = itemView.findViewById(R.id.tab_item_work_retract);
            retract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears of the click before the open flag flips, so it sees the
                    // old state.
                    tabRecycleOnItemClick.onItemButtonClick(position);
                    // Toggling changes the shared entity itself, so the new state survives
                    // rebinding.
                    getItem(position).setOpen(!getItem(position).isOpen());
                    closed = !getItem(position).isOpen();
                    if (getItem(position).isOpen()) {
                        retract.setText("收起");
                    } else {
                        retract.setText("展开");
                    }
                    setShowOrHide(getItem(position).getTagCode());

                    // Redraws the whole list from tempData, so every bound title and cell picks up
                    // the changed entity.
                    updateView(tempData);
                }
            });
        }
    }

    class ViewHolderContent extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView text;
        public int position;

        public ViewHolderContent(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.tab_item_work_icon);
            text = itemView.findViewById(R.id.tab_item_work_text);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position saved at the last bind, not a fresh adapter position.
                    tabRecycleOnItemClick.onItemClick(position);
                }
            });
        }
    }

}
