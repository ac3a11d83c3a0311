/*
 * Shows the chosen contacts as round avatars, one for each OSInfo given to updateView. A contact
 * with a head image gets it from MainUrl.getImgUrl through Glide, with source disk caching and the
 * contact's own error drawable. A contact without one shows a default background overlaid with
 * StringUtils.getLaterFew(userName, 2). A null list counts as empty.
 */
package com.obbelor.wisdomeducation.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.StringUtils;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class ChooseImgAdapter extends BaseAdapter {

    /**
     * Kept by reference from updateView; it stays null until the first call.
     */
    private ArrayList<OSInfo> data;

    public void updateView(ArrayList<OSInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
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
        // The holder is stored in the view's tag, so a reused row keeps its views found once.
        ImageHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_image, parent, false);
            holder = new ImageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        OSInfo info = (OSInfo) getItem(position);
        holder.position = position;

        if (TextUtils.isEmpty(info.getHeadImg())) {
            // 默认背景图片; a photo loaded or loading for an earlier person is cleared
            Glide.clear(holder.icon);
            holder.icon.setBackgroundResource(R.mipmap.name_backgroud);
            holder.tv_text.setText(StringUtils.getLaterFew(info.getUserName(), 2));
            // Set visible explicitly, because a reused row may have hidden the text when it last
            // showed a photo.
            holder.tv_text.setVisibility(View.VISIBLE);
        } else {
            Glide.with(holder.icon.getContext()).load(MainUrl.getImgUrl(info.getHeadImg()))
                    .skipMemoryCache(false).dontTransform().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(info.getErrorDrawable()).into(holder.icon);
            // Hidden so the name text does not cover the loaded photo.
            holder.tv_text.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ImageHolder {
        public int position;
        public RoundImageView icon;
        public TextView tv_text;

        public ImageHolder(View itemView) {
            icon =  itemView.findViewById(R.id.choose_contact_list_item_img);
            tv_text = itemView.findViewById(R.id.choose_contact_list_item_text);
        }
    }
}
