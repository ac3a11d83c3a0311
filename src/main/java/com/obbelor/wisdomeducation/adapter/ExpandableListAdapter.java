/*
 * Feeds an ExpandableListView of attendance statistics. Each group row shows a label and a count
 * taken from a map in the group list, and each child row shows a time and a text from an
 * ArrayAttBean. Groups and children live in separate structures, set through updateList and
 * updateMap, and are linked only by position: the children of group n are the map entry under key
 * n. Group and child views are inflated fresh on each call, and the arrow icon follows the
 * expanded state.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.ArrayAttBean;
import com.obbelor.wisdomeducation.interfaces.StatisticsCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：出勤统计ExpandableListView Adapter
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Each map needs the keys "txt" and "count". The list starts empty, so getGroupCount is zero
     * before the first update.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private Context context;
    private String month;
    private StatisticsCallBack statisticsCallBack;
    /**
     * Keyed by group position, not by any id; a missing key means the group has no children.
     */
    private Map<Integer, List<ArrayAttBean>> maps = new HashMap<>();

    /**
     * The month is stored alongside the list; both are replaced and the view is redrawn.
     */
    public void updateList(List<Map<String, String>> list, String month) {
        this.list = list;
        this.month = month;
        notifyDataSetChanged();
    }

    public void setStatisticsCallBack(StatisticsCallBack statisticsCallBack) {
        this.statisticsCallBack = statisticsCallBack;
    }

    public void updateMap(Map<Integer, List<ArrayAttBean>> maps) {
        this.maps = maps;
        notifyDataSetChanged();
    }

    public ExpandableListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no entry in maps counts as having no children, so expanding it shows
        // nothing.
        return maps.get(groupPosition) == null ? 0 : maps.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the label, the same "txt" value the group row displays.
        return list.get(groupPosition).get("txt");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return maps.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no state carries
        // over between groups.
        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.item_group_layout, null);
        TextView group_title = linearLayout.findViewById(R.id.group_title);
        TextView group_content = linearLayout.findViewById(R.id.group_content);
        // The right-hand arrow points up for an expanded group and down for a collapsed one.
        if (isExpanded) {
            group_content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_up, 0);
        } else {
            group_content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_down, 0);
        }
        if (list != null && list.size() > 0) {
            // Both keys must be present in the group's map, since toString is called on each
            // value.
            group_content.setText(list.get(groupPosition).get("count").toString());
            group_title.setText(list.get(groupPosition).get("txt").toString());
        }

        return linearLayout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LinearLayout linerLayout = (LinearLayout) RelativeLayout.inflate(context, R.layout.item_child_layout, null);
        TextView child_text1 = linerLayout.findViewById(R.id.child_text1);
        TextView child_text2 = linerLayout.findViewById(R.id.child_text2);

        // If a group's child list is missing or empty, the child row is hidden. When maps itself
        // is empty, the row is returned unfilled.
        if(maps!=null&&maps.size()>0){
            if(maps.get(groupPosition)!=null&&maps.get(groupPosition).size()>0){
                ArrayAttBean arrayAttBean = maps.get(groupPosition).get(childPosition);
                child_text1.setText(arrayAttBean.getTime());
                child_text2.setText(arrayAttBean.getText());
            }else{
                linerLayout.setVisibility(View.GONE);
            }

        }
        return linerLayout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
