/*
 * Backs a list of reminder options with three row layouts: position 0 is always a header row, rows
 * whose bean reports isShowFoot use the footer layout with a pair of radio buttons, and all other
 * rows are content rows. Header and content rows share single selection through click(): a tap
 * clears the checked flag on every bean, sets it on the tapped one and redraws, so only that row
 * shows its icon and blue text. The footer mirrors the bean's isDefaultApp flag in its radio pair
 * and reports a tap on its message button through the callback set with
 * setItemRadioGroupCheckedCallBack. Rows appear only after updateView supplies a list.
 */
package com.obbelor.wisdomeducation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.RemindTypeBean;
import com.obbelor.wisdomeducation.interfaces.ItemRadioGroupCheckedCallBack;
import com.obbelor.wisdomeducation.utils.ResourceUtil;

import java.util.ArrayList;

public class RemindListAdapter extends BaseAdapter {
    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1, because ListView uses them to
     * index its pools of recycled rows.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_FOOTER = 2;
    private ArrayList<RemindTypeBean> data;
    /**
     * Must be set before the footer's message button is tapped, since that listener calls it
     * directly.
     */
    private ItemRadioGroupCheckedCallBack itemRadioGroupCheckedCallBack;

    /**
     * Keeps a reference to the caller's list rather than a copy, so click() later changes the
     * caller's beans.
     */
    public void updateView(ArrayList<RemindTypeBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setItemRadioGroupCheckedCallBack(ItemRadioGroupCheckedCallBack itemRadioGroupCheckedCallBack) {
        this.itemRadioGroupCheckedCallBack = itemRadioGroupCheckedCallBack;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE_ constants. ListView keeps one recycle pool per type, so a
        // convertView passed to getView always carries the holder kind for that row's type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is a header whatever its bean's isShowFoot flag says; other positions go by
        // the flag. Example: four beans where only index 3 has isShowFoot true give header,
        // content, content, footer.
        if (position == 0)
            return TYPE_HEADER;
        if (data.get(position).isShowFoot())
            return TYPE_FOOTER;
        else
            return TYPE_CONTENT;
    }

    @Override
    public int getCount() {
        // A null list before the first updateView gives an empty list, so getItem and getView are
        // not reached without data.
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

        int type = getItemViewType(position);
        // After the two switches below, only the holder for this row's type is non-null, and the
        // bind switch uses only that one.
        ContentHolder contentHolder = null;
        HeaderHolder headerHolder = null;
        FootHolder footHolder = null;
        View view = convertView;
        if (view == null) {
            switch (type) {
                case TYPE_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_list_header, parent, false);
                    headerHolder = new HeaderHolder(view);
                    view.setTag(headerHolder);
                    break;
                case TYPE_CONTENT:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_list_content, parent, false);
                    contentHolder = new ContentHolder(view);
                    view.setTag(contentHolder);
                    break;
                case TYPE_FOOTER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_list_footer, parent, false);
                    footHolder = new FootHolder(view);
                    view.setTag(footHolder);
                    break;
            }
        } else {
            // The recycle pool for this type only hands back views of the same type, so the tag
            // cast matches the holder created for that layout.
            switch (type) {
                case TYPE_HEADER:
                    headerHolder = (HeaderHolder) view.getTag();
                    break;
                case TYPE_CONTENT:
                    contentHolder = (ContentHolder) view.getTag();
                    break;
                case TYPE_FOOTER:
                    footHolder = (FootHolder) view.getTag();
                    break;
            }
        }

        RemindTypeBean remindTypeBean = (RemindTypeBean) getItem(position);
        switch (type) {
            case TYPE_HEADER:
                // The click listener is attached once, when the holder is built, and reads this
                // field at tap time. Refreshing it on every bind lets a recycled row report the
                // position it now shows.
                headerHolder.position = position;
                headerHolder.headerType.setText(remindTypeBean.getValue());
                showOrHideImage(headerHolder.headerType, headerHolder.headerIcon, remindTypeBean);
                break;
            case TYPE_CONTENT:
                contentHolder.position = position;
                contentHolder.contentType.setText(remindTypeBean.getValue());
                showOrHideImage(contentHolder.contentType, contentHolder.contentIcon, remindTypeBean);
                break;
            case TYPE_FOOTER:
                footHolder.position = position;
                // Both buttons are set in each branch because a recycled footer may still hold the
                // opposite state. When isDefaultApp is true, app is checked; when false, msg is
                // checked.
                if (remindTypeBean.isDefaultApp()) {
                    footHolder.app.setChecked(true);
                    footHolder.msg.setChecked(false);
                } else {
                    footHolder.app.setChecked(false);
                    footHolder.msg.setChecked(true);
                }
                break;
        }
        return view;
    }

    /**
     * A checked bean shows the icon and blue text. An unchecked bean gets black text and an
     * INVISIBLE icon, which keeps its layout space, so the text does not shift when the selection
     * changes.
     */
    private void showOrHideImage(TextView textView, ImageView imageView, RemindTypeBean remindTypeBean) {
        if (remindTypeBean.isChecked()) {
            imageView.setVisibility(View.VISIBLE);
            textView.setTextColor(ResourceUtil.getColors(R.color.colorBlue));
        } else {
            textView.setTextColor(ResourceUtil.getColors(R.color.black));
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears every bean's checked flag, header and footer beans included, then checks the tapped
     * one and redraws. Example: if position 1 was checked and position 2 is tapped, only position
     * 2 stays checked.
     */
    private void click(int position) {
        for (RemindTypeBean remindTypeBean : data) {
            remindTypeBean.setChecked(false);
        }
        data.get(position).setChecked(true);
        notifyDataSetChanged();

    }

    /**
     * Caches a header row's views in the view tag. The click listener is bound once per inflated
     * view and acts on whatever position getView last stored.
     */
    public class HeaderHolder {
        private TextView headerType;
        private ImageView headerIcon;
        private int position;

        public HeaderHolder(View view) {
            headerType = view.findViewById(R.id.header_tv_remind);
            headerIcon = view.findViewById(R.id.header_iv_icon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);

                }
            });
        }
    }

    public class ContentHolder {
        private TextView contentType;
        private ImageView contentIcon;
        private int position;

        public ContentHolder(View view) {
            contentType = view.findViewById(R.id.content_tv_remind);
            contentIcon = view.findViewById(R.id.content_iv_icon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);
                }
            });
        }
    }

    /**
     * Caches the footer's radio pair, which getView sets from isDefaultApp on each bind.
     */
    public class FootHolder {
        private RadioGroup radioGroup;
        private RadioButton app, msg;
        private int position;

        public FootHolder(View view) {
            radioGroup = view.findViewById(R.id.rg_footer);
            app = view.findViewById(R.id.rb_app);
            msg = view.findViewById(R.id.rb_message);
            app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.setChecked(true);
                    msg.setChecked(false);
                    // Tells the owner that the message option was tapped; this needs the callback
                    // to be set already.
                    itemRadioGroupCheckedCallBack.onMsgChecked();
                }
            });
        }

    }
}
