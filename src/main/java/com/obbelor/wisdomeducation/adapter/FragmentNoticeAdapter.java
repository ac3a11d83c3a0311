/*
 * Lists notices with a title, content, creation time, a thumbnail, and a marker view shown only
 * when getPublish is true. Data comes from the constructor or from updateView. getView binds each
 * NoticeInfo to a recycled row through its ViewHolder, loading the thumb with Glide or falling
 * back to a default icon.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.NoticeInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 功能描述：公告消息listview
 */
public class FragmentNoticeAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * May be null, in which case the list is empty.
     */
    private ArrayList<NoticeInfo> data;

    public FragmentNoticeAdapter(Context ctx, ArrayList<NoticeInfo> data) {
        this.ctx = ctx;
        this.data = data;
    }

    public void updateView(ArrayList<NoticeInfo> data) {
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
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(ctx, R.layout.notice_listview_item, null);
            holder.icon = view.findViewById(R.id.imageView);
            holder.title = view.findViewById(R.id.tv_title);
            holder.content = view.findViewById(R.id.tv_content);
            holder.me = view.findViewById(R.id.tv_me);
            holder.date = view.findViewById(R.id.tv_date);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        NoticeInfo bean = data.get(position);
        holder.title.setText(bean.getTitle());
        holder.content.setText(bean.getContent());
        // The creation time is shown as the stored string, with no formatting.
        holder.date.setText(bean.getCreateTime());
        // INVISIBLE keeps the marker's space, so rows with and without it keep the same layout.
        if (bean.getPublish()) {
            holder.me.setVisibility(View.VISIBLE);
        } else {
            holder.me.setVisibility(View.INVISIBLE);
        }
        // With an empty thumb no request is made; a recycled row's earlier image is cleared and
        // the default icon is set as the background. A failed load shows the same icon.
        if(!TextUtils.isEmpty(bean.getThumb())){
            // The error drawable is built by BitmapUtil from the default icon. The disk cache
            // keeps the original download, and no transform or fade is applied.
            Glide.with(holder.icon.getContext())
                    .load(MainUrl.getImgUrl(bean.getThumb()))
                    .error(BitmapUtil.getErrorDrawable(R.mipmap.icon_new,""))
                    .skipMemoryCache(false)
                    .dontTransform()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.icon);
        }else{
            Glide.clear(holder.icon);
            holder.icon.setBackgroundResource(R.mipmap.icon_new);
        }

        return view;
    }

    class ViewHolder {
        TextView title;
        TextView content;
        TextView me;
        TextView date;
        ImageView icon;
    }
}
