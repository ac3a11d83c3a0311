/*
 * Drives the home-screen message list: each MessageBean becomes a row with an icon, a badge, a
 * title, a text, a small side image and a time. updateView replaces the list, redraws it, and
 * writes the sum of every bean's number to the static sliding tab layout in TabMainActivity, so
 * the tab count follows the list. The icon is a fixed resource for five known keys and is
 * otherwise loaded through Glide. A click on any row passes the row's holder, badge and position
 * to the SuperscriptItemClickCallBack.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.TabMainActivity;
import com.obbelor.wisdomeducation.bean.MessageBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.SuperscriptItemClickCallBack;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 功能描述：首页list列表
 */
public class FragmentTabMsgAdapter extends BaseAdapter {
    private Context ctx;
    private ArrayList<MessageBean> data;
    /**
     * Receives each row click; it must be non-null, because onClick calls it directly.
     */
    private SuperscriptItemClickCallBack superscriptItemClickCallBack;

    public FragmentTabMsgAdapter(Context ctx, ArrayList<MessageBean> data, SuperscriptItemClickCallBack superscriptItemClickCallBack) {
        this.ctx = ctx;
        this.data = data;
        this.superscriptItemClickCallBack = superscriptItemClickCallBack;
    }

    public void updateView(ArrayList<MessageBean> data) {
        this.data = data;
        notifyDataSetChanged();

        // Sums the per-bean numbers; for example, beans with 2, 0 and 5 put 7 on the tab. data
        // must be non-null here, unlike in getCount.
        int count = 0;
        for(MessageBean bean: data){
            count = count + bean.getNumber();
        }
        TabMainActivity.slidingTabLayout.setNumberText(count);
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
            view = View.inflate(ctx, R.layout.item_fragmen_tab_msg, null);
            holder.icon = view.findViewById(R.id.item_tab_msg_icon);
            holder.text = view.findViewById(R.id.item_tab_msg_text);
            holder.time = view.findViewById(R.id.item_tab_msg_time);
            holder.detail = view.findViewById(R.id.item_tab_msg_detail);
            holder.iv_icon = view.findViewById(R.id.iv_icon);
            // The badge is bound to the icon once per inflated row and kept in the holder, so a
            // recycled row reuses the same badge.
            holder.badge = new QBadgeView(ctx).bindTarget(holder.icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        MessageBean bean = data.get(position);
        holder.detail.setText(bean.getTitle());
        holder.text.setText(bean.getValue());
        holder.iv_icon.setImageResource(R.mipmap.circle);
        holder.iv_icon.setImageBitmap(bean.getImgBitmap(ctx, R.mipmap.circle));

        // The key must be non-null for the string switch. Known keys use fixed icons; any other
        // key loads an image from the server.
        switch (bean.getKey()){
            case "MEETING":
                holder.icon.setImageResource(R.mipmap.icon_meeting);
                break;
            case "NOTICE":
                holder.icon.setImageResource(R.mipmap.gonggao);
                break;
            case "TASK":
                holder.icon.setImageResource(R.mipmap.icon_task1);
                break;
            case "AUDIT":
                holder.icon.setImageResource(R.mipmap.icon_sheng_pi);
                break;
            case "PROGRAM":
                holder.icon.setImageResource(R.mipmap.icon_sch1);
                break;
            default:

                // Message type 0 loads from the interface URL, with the error image chosen by
                // type: 0 falls back to the group image and anything else to the name background.
                // Other message types load the bean's own icon path.
                if(bean.getMessagetype()==0){
                    if(bean.getType()==0){
                        Glide.with(holder.icon.getContext())
                                .load(MainUrl.getImgUrl(bean.getInterfaceUrl()))
                                .skipMemoryCache(false)
                                .dontTransform()
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .error(R.mipmap.group)
                                .into(holder.icon);
                    }else{
                        Glide.with(holder.icon.getContext())
                                .load(MainUrl.getImgUrl(bean.getInterfaceUrl()))
                                .skipMemoryCache(false)
                                .dontTransform()
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .error(R.mipmap.name_backgroud)
                                .into(holder.icon);
                    }

                }else{
                    Glide.with(holder.icon.getContext())
                            .load(MainUrl.getImgUrl(bean.getIcon()))
                            .skipMemoryCache(false)
                            .dontTransform()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .error(R.mipmap.name_backgroud)
                            .into(holder.icon);
                }

                break;
        }


        // The row's time text is produced by DateUtils.getTime from the bean's interval value.
        holder.time.setText(DateUtils.getTime(bean.getTimeInterval()));

        // A new listener is set on every bind, so a recycled row reports its current position and
        // holder, not those of the item it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                superscriptItemClickCallBack.hideSuperscript(holder, holder.badge, position);
            }
        });


        return view;
    }

    /**
     * Public so the callback can reach the row's views and badge from outside the adapter.
     */
    public class ViewHolder {
        public RoundImageView icon;
        public ImageView iv_icon;
        public TextView text;
        public TextView time;
        public TextView detail;

        public Badge badge;
    }


}
