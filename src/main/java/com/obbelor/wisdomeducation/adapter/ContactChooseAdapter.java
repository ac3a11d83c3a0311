/*
 * Lists contacts, each with a favorite star, an avatar and a checkbox for picking people. On each
 * bind, a row's checked and locked state is rebuilt from the shared
 * BaseApplication.getInstance().imgResId. Clicking a row changes the contact's checked flag, as a
 * single choice when isSingle is the string "true". It then asks for a redraw and passes the
 * clicked contact to the ItemCheckBoxCallBack. Because the redraw rebuilds the checks from
 * imgResId, a click stays visible only if the listener's code records it there.
 */
package com.obbelor.wisdomeducation.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.ItemCheckBoxCallBack;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class ContactChooseAdapter extends BaseAdapter {
    private ArrayList<OSInfo> data; // 数据
    private ItemCheckBoxCallBack itemCheckBoxCallBack;
    /**
     * Only the exact string "true" turns on single choice; any other value, null included, means
     * multiple choice.
     */
    private String isSingle;

    public ContactChooseAdapter(String isSingle) {
        this.isSingle = isSingle;
    }

    public void updateView(ArrayList<OSInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Must be set before the first row click, which calls it without a null check.
     */
    public void setItemCheckBoxListener(ItemCheckBoxCallBack itemCheckBoxCallBack) {
        this.itemCheckBoxCallBack = itemCheckBoxCallBack;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChooseHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_choose_listview_item, parent, false);
            holder = new ChooseHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChooseHolder) convertView.getTag();
        }

        OSInfo info = (OSInfo) getItem(position);
        // Updated on each bind, because the click listener is created once per holder and reads
        // this field to find its current record.
        holder.position = position;
        // Both branches set the visibility, so a reused row does not keep another contact's star.
        if (info.isFav()) {
            holder.iv_star.setVisibility(View.VISIBLE);
        } else {
            holder.iv_star.setVisibility(View.GONE);
        }
        // The avatar always goes through Glide, and the contact's error drawable covers a failed
        // load.
        Glide.with(holder.headImg.getContext()).load(MainUrl.getImgUrl(info.getHeadImg()))
                .error(info.getErrorDrawable()).skipMemoryCache(false).dontTransform().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.headImg);
        // This runs on every bind. A row is checked exactly when its user is in BaseApplication's
        // imgResId, which the other chooser screens share and may have changed. Users marked
        // isNoCancle there are also locked here and get the gray mark; other rows the plain box.
        info.setChecked(false);
        holder.item_cb.setBackgroundResource(R.drawable.selector_checkbox);
        for (OSInfo bean : BaseApplication.getInstance().imgResId) {
            if (TextUtils.equals(info.getUserId(), bean.getUserId())) {
                if (bean.isNoCancle()) {
                    //已选且不可取消的人员
                    info.setNoCancle(true);
                    holder.item_cb.setBackgroundResource(R.mipmap.gray_select);
                } else {
                    holder.item_cb.setBackgroundResource(R.drawable.selector_checkbox);
                }
                info.setChecked(true);
            }
        }
        holder.headName.setText(info.getUserName());
        // Applied after the loop, so the box shows the flag just rebuilt from imgResId.
        holder.item_cb.setChecked(info.isChecked());
        return convertView;
    }

    /**
     * In single-choice mode, clears every row's check when any entry of resultList is checked;
     * isAllCheckNo is true in exactly that case. Only the flags change: no redraw is requested,
     * and the next bind rebuilds the checks from imgResId in any case.
     */
    public void setCheckNo(ArrayList<OSInfo> resultList) {
        if (TextUtils.equals("true", isSingle)) { //单选
            boolean isAllCheckNo = false;
            for (OSInfo info : resultList) {
                if (info.isChecked()) {
                    isAllCheckNo = true;
                    break;
                }
            }
            if (isAllCheckNo) {
                for (OSInfo info : data) {
                    info.setChecked(false);
                }
            }
        }
    }

    public class ChooseHolder {
        public int position;
        public RoundImageView headImg;
        public TextView headImgName;
        public TextView headName;
        public ImageView iv_star;
        public CheckBox item_cb;

        public ChooseHolder(View itemView) {
            headImg = itemView.findViewById(R.id.contact_list_item_img);
            headImgName = itemView.findViewById(R.id.contact_list_item_text);
            headName = itemView.findViewById(R.id.contact_list_item_name);
            iv_star = itemView.findViewById(R.id.iv_star);
            item_cb = itemView.findViewById(R.id.item_cb);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks on locked users are ignored entirely, with no state change and no
                    // callback.
                    if (data.get(position).isNoCancle()) {
                        return;
                    }
                    if (TextUtils.equals("true", isSingle)) { //单选，只保留一个选中
                        for (OSInfo info : data) {
                            info.setChecked(false);
                        }
                        data.get(position).setChecked(true);
                    } else {
                        // Toggles from the box as currently drawn, which matches the flag set at
                        // the last bind.
                        data.get(position).setChecked(!item_cb.isChecked());
                    }
                    // notifyDataSetChanged only schedules a redraw, so the callback below still
                    // receives the record with the state this click set.
                    notifyDataSetChanged();
                    itemCheckBoxCallBack.itemCheckBoxClick(data.get(position));
                }
            });
        }
    }
}
