/*
 * Backs a grid RecyclerView of group images grouped under date titles. Each bean is either a title
 * showing its time text, or an image cell that Glide loads from the bean's image path. updateView
 * installs the list and redraws. onAttachedToRecyclerView sets a span lookup so that titles take a
 * full row and images take a quarter of one. Image cells report taps to the click listener with
 * the position saved at bind time.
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
import com.obbelor.wisdomeducation.bean.GroupImageBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.TabRecycleOnItemClick;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 当xRecycleView的适配器中有用标签添加多个Item条目 TYPE_TITLE = "0" TYPE_CONTENT = "1"
 */
public class GroupImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;
    private ArrayList<GroupImageBean> data;
    /**
     * Image cells call this listener directly when tapped, so it must be set before one is tapped.
     */
    private TabRecycleOnItemClick tabRecycleOnItemClick;
    private boolean is = true;

    public GroupImageAdapter() {
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position rather than the bean.
        return position;
    }

    public void setTabRecycleOnItemClickListener(TabRecycleOnItemClick tabRecycleOnItemClick) {
        this.tabRecycleOnItemClick = tabRecycleOnItemClick;
    }

    /**
     * A null list shows nothing, because getItemCount then returns 0.
     */
    public void updateView(ArrayList<GroupImageBean> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    /**
     * A bean with tag set is a date title; the others are images.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).tag ? TYPE_TITLE : TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public GroupImageBean getItem(int position) {
        return data.get(position);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // In a four-span grid, date titles and the rows the list adds around the items (its
        // refresh header) each fill a row, and images sit four per row. The positions are those of
        // the list's own adapter.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The adapter is read once, at attach time, and the lookup keeps asking it for view types
        // afterwards.
        final RecyclerView.Adapter shown = recyclerView.getAdapter();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Any type other than TYPE_CONTENT gets all four spans, including types the
                    // list uses for its own rows: type 0 gives 4, type 1 gives 1.
                    return shown.getItemViewType(position) == TYPE_CONTENT ? 1 : 4;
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
                // Inflating without a parent means the layout root's layout parameters are not
                // applied by the RecyclerView.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xrecycle_group_image_title, null);
                holder = new ViewHolderTitle(view);
                break;
            case TYPE_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xrecycle_group_image_content, null);
                holder = new ViewHolderContent(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupImageBean bean = getItem(position);
        if (holder instanceof ViewHolderTitle) {
            ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
            // The saved position is refreshed at every bind, as a holder may be reused for a
            // different title.
            viewHolderTitle.position = position;
            viewHolderTitle.title.setText(bean.time);

        } else if (holder instanceof ViewHolderContent) {
            ViewHolderContent viewHolderContent = (ViewHolderContent) holder;
            viewHolderContent.position = position;
            // dontAnimate puts the image straight into the cell without Glide's default fade.
            Glide.with(viewHolderContent.icon.getContext()).load(MainUrl.getImgUrl(bean.image))
                    .dontAnimate().into(viewHolderContent.icon);

        }

    }

    class ViewHolderTitle extends RecyclerView.ViewHolder {

        public TextView title;
        public int position;

        public ViewHolderTitle(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
        }
    }

    class ViewHolderContent extends RecyclerView.ViewHolder {

        public ImageView icon;
        public int position;

        public ViewHolderContent(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position from the last bind, which indexes the bean list.
                    tabRecycleOnItemClick.onItemClick(position);
                }
            });
        }
    }
}
