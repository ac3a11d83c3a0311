/*
 * Shows TaskStateInfo entries in a grid. Each task_finished_gridview_item cell holds the entry's
 * name and a round avatar that Glide loads from the URL MainUrl builds out of the head image path.
 * When loading fails, a drawable from BitmapUtil, made from a background resource and the name,
 * takes its place. Data arrives only through updateView, so the grid is empty until that is
 * called.
 */
package com.obbelor.wisdomeducation.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.TaskStateInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class TaskIFinishStatusAdapter extends BaseAdapter {

    private ArrayList<TaskStateInfo> data;

    /**
     * Holds no Context: inflation takes one from the parent, and Glide takes one from the image
     * view.
     */
    public TaskIFinishStatusAdapter() {

    }

    /**
     * Replaces the list reference as given and refreshes every cell.
     */
    public void updateView(ArrayList<TaskStateInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false applies the layout's root
            // parameters without adding the view to the grid twice.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_finished_gridview_item, parent, false);
            holder = new TaskHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskHolder) convertView.getTag();
        }

        // getItem returns Object, so the cast recovers the TaskStateInfo.
        TaskStateInfo info = (TaskStateInfo) getItem(position);
        holder.taskName.setText(info.getName());
        String headImage = info.getHeadImage();
        // getErrorDrawable runs on every bind, whether or not the load later fails, because Java
        // evaluates the argument before calling error. An empty or null name becomes "".
        // DiskCacheStrategy.SOURCE caches the downloaded original, the memory cache stays enabled,
        // and no transformation or animation is applied.
        Glide.with(holder.taskImg.getContext())
                .load(MainUrl.getImgUrl(headImage))
                .error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(info.getName())?"":info.getName()))
                .skipMemoryCache(false)
                .dontTransform()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.taskImg);
        return convertView;
    }

    public class TaskHolder {
        public TaskHolder(View itemView) {
            taskImg = itemView.findViewById(R.id.task_grid_img);
            taskText = itemView.findViewById(R.id.task_grid_text);
            taskName = itemView.findViewById(R.id.task_grid_name);
        }

        private RoundImageView taskImg;
        private TextView taskText;
        private TextView taskName;
    }
}
