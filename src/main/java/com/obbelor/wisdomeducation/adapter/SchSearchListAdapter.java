/*
 * Lists search results, each row showing an avatar, a name, a title and a formatted creation time.
 * When the bean has a head image, Glide loads the avatar from MainUrl.getImgUrl(headImage) and
 * falls back to the bean's error drawable. Without a head image, a placeholder with text is shown
 * instead. Unlike the other adapters here, it takes a context and a starting list in its
 * constructor and inflates rows with that context.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.SearchSchBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.StringUtils;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class SchSearchListAdapter extends BaseAdapter {


    private ArrayList<SearchSchBean> data;
    /**
     * Used to inflate rows. The parent ViewGroup passed to getView is not used for this.
     */
    private Context ctx;

    public SchSearchListAdapter(Context context, ArrayList<SearchSchBean> data) {
        this.data = data;
        this.ctx = context;
    }

    public void updateView(ArrayList<SearchSchBean> data) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final View view;
        if (null == convertView) {//判断一开始加载，此时convertView为null
            holder = new ViewHolder();
            // Inflated with a null root, so the row gets its layout params from ListView when it
            // is attached.
            view = View.inflate(ctx, R.layout.item_list_search_sch, null);

            holder.headImg = view.findViewById(R.id.list_item_img);
            holder.headImgName = view.findViewById(R.id.item_img_text);
            holder.title = view.findViewById(R.id.tv_title);
            holder.name = view.findViewById(R.id.tv_name);
            holder.date = view.findViewById(R.id.tv_date);

            view.setTag(holder);
        } else {
            view = convertView;   //缓存不为空的情况下，convertView加载的view对象
            holder = (ViewHolder) view.getTag();
        }
        SearchSchBean searchSchBean = data.get(position);


        if (TextUtils.isEmpty(searchSchBean.getHeadImage())) {
            // With no head image, a placeholder background is shown with
            // StringUtils.getLaterFew(name, 2) drawn over it.
            // A recycled row's load is cancelled and its image cleared, so the placeholder shows.
            Glide.clear(holder.headImg);
            holder.headImg.setImageDrawable(null);
            holder.headImg.setBackgroundResource(R.mipmap.name_backgroud);
            holder.headImgName.setText(StringUtils.getLaterFew(searchSchBean.getName(),2));
            holder.headImgName.setVisibility(View.VISIBLE);
        } else {
            // Calling into() on a recycled ImageView replaces any earlier request for it, so a
            // slow load for a previous row does not land here. The image is cached on disk in
            // source form and in memory, and it is shown without transformation or animation.
            Glide.with(holder.headImg.getContext()).
                    load(MainUrl.getImgUrl(searchSchBean.getHeadImage())).
                    error(searchSchBean.getErrorDrawable()).
                    skipMemoryCache(false).
                    dontTransform().dontAnimate().
                    diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.headImg);
            // Hides the placeholder text over a loaded image. Both branches set this visibility
            // because a recycled row may come from either case.
            holder.headImgName.setVisibility(View.GONE);
        }


        // Text fields are set on every bind so that a recycled row never shows the values of the
        // row it held before.
        holder.name.setText(searchSchBean.getName());
        holder.title.setText(searchSchBean.getTitle());
        holder.date.setText(DateUtils.getTime(new Long(searchSchBean.getCreateTime())));


        return view;
    }

    /**
     * Holds the row's child views in the view tag so they are looked up only once, at inflation.
     */
    class ViewHolder {
        RoundImageView headImg;
        TextView headImgName;
        TextView name;
        TextView title;
        TextView date;

    }
}
