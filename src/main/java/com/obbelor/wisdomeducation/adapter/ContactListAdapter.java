/*
 * Backs a contact list: each row shows a round head image loaded by Glide from a URL built by
 * MainUrl, the user name, and a star shown only for favourites. The list starts empty and is
 * filled by updateView, which swaps in a new list and asks the attached view to redraw. getView
 * then binds each ContactInfo to a row, reusing recycled rows through a ViewHolder kept in the
 * row's tag.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.ContactInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 功能描述：联系人列表listview
 */
public class ContactListAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * Stays null until updateView is called, so getCount reports zero rather than failing before
     * the first load.
     */
    private ArrayList<ContactInfo> data;

    public ContactListAdapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Keeps the caller's list itself, so changes made to it later show up after the next notify.
     */
    public void updateView(ArrayList<ContactInfo> data) {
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
        // Views are looked up once per inflated row and cached in the tag; later calls only rebind
        // them.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(ctx, R.layout.contact_listview_item, null);
            holder.headImg = view.findViewById(R.id.contact_list_item_img);
            holder.headName = view.findViewById(R.id.contact_list_item_name);
            holder.iv_star = view.findViewById(R.id.iv_star);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        ContactInfo bean = data.get(position);

        // Both branches are needed because a recycled row may still show the star from the contact
        // it held before.
        if(bean.isFav()){
            holder.iv_star.setVisibility(View.VISIBLE);
        }else{
            holder.iv_star.setVisibility(View.GONE);
        }

        // The error drawable comes from the contact itself. SOURCE disk caching keeps the
        // downloaded original, and no transform or animation is applied.
        Glide.with(holder.headImg.getContext())
                .load(MainUrl.getImgUrl(bean.getHeadImg()))
                .error(bean.getErrorDrawable())
                .skipMemoryCache(false)
                .dontTransform()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.headImg);

        holder.headName.setText(bean.getUserName());
        return view;
    }

    class ViewHolder{
        RoundImageView headImg;
        TextView headName;
        ImageView iv_star;
    }
}
