package com.obbelor.wisdomeducation.view.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView adapter over groups of children. The rows are the children of all groups in
 * order; GroupItemDecoration draws each group's title above the group's first row.
 */
public abstract class GroupRecyclerAdapter<Parent, Child> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected LayoutInflater mInflater;

    private final List<Child> items = new ArrayList<>();
    /** Title of each group, in group order. */
    private final List<Parent> titles = new ArrayList<>();
    /** Row where each group starts, in group order. */
    private final List<Integer> groupStarts = new ArrayList<>();

    public GroupRecyclerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows with the children of each group in the map, in the map's order; the
     * group at index i is titled titles.get(i). The children are copied, so the caller's lists
     * may change afterwards.
     */
    public void resetGroups(LinkedHashMap<Parent, List<Child>> groups, List<Parent> titles) {
        items.clear();
        this.titles.clear();
        groupStarts.clear();
        this.titles.addAll(titles);
        for (Map.Entry<Parent, List<Child>> entry : groups.entrySet()) {
            groupStarts.add(items.size());
            if (entry.getValue() != null) {
                items.addAll(entry.getValue());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Whether the row is the first of its group.
     */
    public boolean isGroupStart(int position) {
        return groupStarts.contains(position);
    }

    /**
     * The title of the group that holds the row.
     */
    public Parent getGroupTitle(int position) {
        int group = 0;
        for (int i = 0; i < groupStarts.size(); i++) {
            if (groupStarts.get(i) <= position) {
                group = i;
            }
        }
        return group < titles.size() ? titles.get(group) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateDefaultViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Child item, int position);
}
