/*
 * Shows one level of an organisation tree as a list of departments and persons to choose from,
 * with one row layout per kind picked by OSInfo.isDepart. Taps go to the OSItemClickCallBack given
 * through setItemClickListener, which must be set before any row is tapped. A person row's
 * checkbox is rebuilt on every bind from BaseApplication.getInstance().imgResId. A tap edits the
 * checked flags in data, requests a redraw and then reports the position, and the isSingle string
 * picks single or multiple choice.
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
import com.obbelor.wisdomeducation.interfaces.OSItemClickCallBack;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 选择组织架构子项
 */
public class OSChooseListAdapter extends BaseAdapter {

    private ArrayList<OSInfo> data;
    /**
     * Only the exact string "true" turns on single choice; null or any other value gives multiple
     * choice.
     */
    private String isSingle;
    private OSItemClickCallBack osItemClickCallBack;
    /**
     * Scratch slot for the holder of the person row being bound; getView overwrites it each time,
     * so it is only valid inside one call.
     */
    private ViewHolderPerson personHolder;

    /**
     * These values double as indices into the two recycle pools, so they must stay between 0 and
     * getViewTypeCount() minus one.
     */
    private static final int TYPE_DEPART=0;
    private static final int TYPE_PERSON=1;

    public OSChooseListAdapter(String isSingle){
        this.isSingle = isSingle;
    }

    public void setItemClickListener( OSItemClickCallBack osItemClickCallBack){
        this.osItemClickCallBack = osItemClickCallBack;
    }

    public void updateView(ArrayList<OSInfo> data){
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data ==null? 0:data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public int getItemViewType(int position) {

        OSInfo osInfo =(OSInfo)getItem(position);
       if(osInfo.isDepart()){
          return TYPE_DEPART;
       }else{
           return TYPE_PERSON;
       }

    }

    @Override
    public int getViewTypeCount() {
        // Two types make ListView keep separate recycle pools, so a recycled view passed to
        // getView always has the layout and tag of the row's own type.
        return 2;
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);

        ViewHolderDepart holderDepart = null;
        if(view==null){
            switch (type){
                case TYPE_DEPART:
                    view =LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_os_list_depart,viewGroup,false);
                    holderDepart = new ViewHolderDepart(view);
                    view.setTag(holderDepart);
                    break;
                case TYPE_PERSON:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_choose_os_list_person,viewGroup,false);
                    personHolder = new ViewHolderPerson(view);
                    view.setTag(personHolder);
                    break;
            }

        }else{
            switch (type){
                case TYPE_DEPART:
                    holderDepart = (ViewHolderDepart)view.getTag();
                    break;
                case TYPE_PERSON:
                    personHolder = (ViewHolderPerson)view.getTag();
                    break;
            }
        }

        OSInfo osInfo =(OSInfo)getItem(i);
        switch(type){
            case TYPE_DEPART:
                // The position is refreshed on every bind because the click listener is created
                // once per row view and reads it when tapped.
                holderDepart.position=i;
                holderDepart.osName.setText(osInfo.getUnitName());
                break;
            case TYPE_PERSON:
                personHolder.position = i;
                String username = osInfo.getUserName();
                osInfo.getHeadImg();
                if(osInfo.isFav()){
                    personHolder.osStar.setVisibility(View.VISIBLE);
                }else{
                    personHolder.osStar.setVisibility(View.GONE);
                }

                // The image URL comes from MainUrl.getImgUrl and the item supplies its own
                // fallback drawable; dontAnimate avoids a fade when a recycled row is given a new
                // picture.
                Glide.with(personHolder.osImg.getContext())
                        .load(MainUrl.getImgUrl(osInfo.getHeadImg()))
                        .error(osInfo.getErrorDrawable())
                        .skipMemoryCache(false)
                        .dontTransform()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(personHolder.osImg);
                personHolder.imgText.setVisibility(View.GONE);

                personHolder.osName.setText(username);

                // persons already chosen elsewhere are shown checked; locked ones get the gray box
                osInfo.setChecked(false);
                personHolder.item_cb.setBackgroundResource(R.drawable.selector_checkbox);
                // Each chosen entry is matched by userId. Example: if imgResId holds user A marked
                // noCancle and user B, A's row is checked with the gray box, B's row is checked
                // with the normal selector, and any other user is unchecked.
                for (OSInfo chosen:BaseApplication.getInstance().imgResId){
                    if(TextUtils.equals(osInfo.getUserId(),chosen.getUserId())){
                        if(chosen.isNoCancle()){
                            // Nothing in this adapter clears this flag again, and the tap handler
                            // ignores rows whose item carries it.
                            osInfo.setNoCancle(true);
                            personHolder.item_cb.setBackgroundResource(R.mipmap.gray_select);
                        }
                        else {
                            personHolder.item_cb.setBackgroundResource(R.drawable.selector_checkbox);
                        }
                        // Membership in imgResId alone decides the checked flag on every bind.
                        osInfo.setChecked(true);
                    }
                }
                // After a tap the redraw runs this loop again, so the box shows what imgResId
                // holds at that point, not the flag the tap set.
                personHolder.item_cb.setChecked(osInfo.isChecked());
                break;
        }

        return view;
    }

    /**
     * The click listener is attached once when the row view is created and finds the current item
     * through position.
     */
    public class ViewHolderPerson{
        public RoundImageView osImg;
        public TextView osName;
        public ImageView osStar;
        public CheckBox item_cb;
        public int position;
        public TextView imgText;

        public ViewHolderPerson(View itemView){
            osImg = itemView.findViewById(R.id.os_list_item_img);
            osName =itemView.findViewById(R.id.os_list_item_name);
            osStar =itemView.findViewById(R.id.iv_star);
            item_cb = itemView.findViewById(R.id.item_cb);
            imgText = itemView.findViewById(R.id.os_list_item_img_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OSInfo entity = data.get(position);
                    if(entity.isNoCancle())
                        return;

                    // Single choice clears every item in data, departments included, before
                    // checking the tapped one; multiple choice flips the flag from what the
                    // checkbox currently shows.
                    if(TextUtils.equals("true",isSingle)){
                        for(OSInfo info : data){
                            info.setChecked(false);
                        }

                        data.get(position).setChecked(true);
                    }else
                        data.get(position).setChecked(!item_cb.isChecked());

                    // The redraw is requested before the callback runs, and the callback receives
                    // the index into data.
                    notifyDataSetChanged();
                    osItemClickCallBack.personItemClick(position);
                }
            });
        }
    }

    /**
     * Department rows only forward their position to departItemClick.
     */
    class ViewHolderDepart{
        public TextView osName;
        public int position;
        public ViewHolderDepart(View itemView){
            osName =itemView.findViewById(R.id.os_list_item_depart_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    osItemClickCallBack.departItemClick(position);
                }
            });
        }
    }

}
