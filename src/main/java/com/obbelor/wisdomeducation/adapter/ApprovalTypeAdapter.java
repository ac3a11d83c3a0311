/*
 * Lays out a single-choice picker in a RecyclerView whose flat list mixes section titles, where
 * isTag is true, with selectable option cells. Title rows show the section name and a marker whose
 * shape depends on the title, while option cells take text colour and background straight from the
 * bean. Tapping a cell unchecks every bean sharing its flag, checks the tapped one, redraws the
 * list and notifies the IApprovalItemClick listener. On a GridLayoutManager a span lookup makes
 * some rows two spans wide and the rest one.
 */
package com.obbelor.wisdomeducation.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.ApprovalSelectBean;
import com.obbelor.wisdomeducation.interfaces.IApprovalItemClick;

import java.util.ArrayList;

public class ApprovalTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;
    private ArrayList<ApprovalSelectBean> data;
    private IApprovalItemClick iApprovalItemClick;

    public ApprovalTypeAdapter() {
    }

    public void setIApprovalItemClick(IApprovalItemClick iApprovalItemClick) {
        this.iApprovalItemClick = iApprovalItemClick;
    }

    /**
     * The list is kept by reference, so the click handler's setChecked calls change the caller's
     * beans directly.
     */
    public void updateView(ArrayList<ApprovalSelectBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isTag() ? TYPE_TITLE : TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public ApprovalSelectBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A span size of 2 fills a row when the grid has two columns; other layout managers get no
        // lookup.
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions 0 and 1 always span two; after that the size follows the entry one
                    // place earlier, e.g. position 4 checks getItem(3) and spans two only when
                    // that entry is a tag.
                    if (position == 0) {
                        return 2;
                    } else if (position == 1) {
                        return 2;
                    } else {
                        if (ApprovalTypeAdapter.this.getItem(position - 1).isTag()) {
                            return 2;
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
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xrecycle_approval_type_title, null);
                holder = new ViewHolderTitle(view);
                break;
            case TYPE_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xrecycle_approval_type_content, null);
                holder = new ViewHolderContent(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ApprovalSelectBean item = getItem(position);
        if (holder instanceof ViewHolderTitle) {
            ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
            // Stored so any listener created once per holder acts on the row currently bound.
            viewHolderTitle.position = position;
            viewHolderTitle.title.setText(item.getTitle());
            // A title equal to the status section text gets the status marker shape and every
            // other title the type marker; getTitle must not be null here.
            if (item.getTitle().equals("状态")) {
                viewHolderTitle.oval.setBackgroundResource(R.drawable.approval_status_shape);
            }else{
                viewHolderTitle.oval.setBackgroundResource(R.drawable.approval_type_shape);
            }
        } else if (holder instanceof ViewHolderContent) {
            ViewHolderContent viewHolderContent = (ViewHolderContent) holder;
            // The click listener built in the constructor reads this position to know which bean
            // was tapped.
            viewHolderContent.position = position;
            //设置Item显示的内容
            viewHolderContent.content.setText(item.getTitle());
            // getTextColor is used as a colour value while getBackgroundColor goes to
            // setBackgroundResource and so must be a drawable or colour resource id.
            viewHolderContent.content.setTextColor(item.getTextColor());
            viewHolderContent.content.setBackgroundResource(item.getBackgroundColor());

        }
    }

    /**
     * 分组标题
     */
    class ViewHolderTitle extends RecyclerView.ViewHolder {
        public TextView title;
        public View oval;
        public int position;

        public ViewHolderTitle(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            oval = itemView.findViewById(R.id.view_oval);
        }
    }

    /**
     * 单个条目的主要内容
     */
    class ViewHolderContent extends RecyclerView.ViewHolder {
        public TextView content;
        public int position;

        public ViewHolderContent(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置单选
                    data.get(position).isChecked();
                    // Selection is single per group: beans whose flag matches the tapped bean's
                    // are unchecked, with TextUtils.equals treating two null flags as equal. E.g.
                    // flags A, A, B with the first checked: tapping the second leaves only it
                    // checked among the A beans and the B bean untouched.
                    for (ApprovalSelectBean bean : data) {
                        if (TextUtils.equals(bean.getFlag(), data.get(position).getFlag())) {
                            bean.setChecked(false);
                        }
                    }
                    data.get(position).setChecked(true);
                    // A full refresh rebinds every cell so each shows its new checked state; the
                    // listener is then notified and must already be set.
                    notifyDataSetChanged();
                    //向上层汇报选择结果
                    iApprovalItemClick.onApprovalItemClick();
                }
            });
        }
    }
}
