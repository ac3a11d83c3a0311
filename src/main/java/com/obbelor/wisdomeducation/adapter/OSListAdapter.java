/*
 * Shows one level of an organisation tree as a list of department and person rows, picking the
 * layout by OSInfo.isDepart. Rows only display data: a department shows its unit name, a person
 * shows a head image, a favourite star and a name. Taps on either kind go to the
 * OSItemClickCallBack given through setItemClickListener, which must be set before any row is
 * tapped, along with the row's position in data.
 */
package com.obbelor.wisdomeducation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.OSItemClickCallBack;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 组织架构子项
 */
public class OSListAdapter extends BaseAdapter {


    /**
     * Stays null until updateView, and getCount then reports an empty list.
     */
    private ArrayList<OSInfo> data;
    private OSItemClickCallBack osItemClickCallBack;
    /**
     * Only meaningful during one getView call; it is overwritten with the holder of each person
     * row being bound.
     */
    private ViewHolderPerson personHolder;


    /**
     * Used as view types, so they must stay 0 and 1 to fit the count of two returned by
     * getViewTypeCount.
     */
    private static final int TYPE_DEPART=0;
    private static final int TYPE_PERSON=1;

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
        // Separate recycle pools per type mean a recycled view handed to getView always matches
        // the row's type, so the tag cast agrees with it.
        return 2;
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);

        // Stays null for person rows; only the department branch reads it.
        ViewHolderDepart holderDepart = null;
        if(view==null){
            switch (type){
                case TYPE_DEPART:
                    view =LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_os_list_depart,viewGroup,false);
                    holderDepart = new ViewHolderDepart(view);
                    view.setTag(holderDepart);
                    break;
                case TYPE_PERSON:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_os_list_person,viewGroup,false);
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
                // Positions are refreshed on each bind because the holder's click listener is
                // created once and must report the row currently shown.
                holderDepart.position=i;
                holderDepart.osName.setText(osInfo.getUnitName());
                break;
            case TYPE_PERSON:
                personHolder.position = i;
                // The star is set in both branches so a recycled row never keeps the previous
                // person's star.
                if(osInfo.isFav()){
                    personHolder.osStar.setVisibility(View.VISIBLE);
                }else{
                    personHolder.osStar.setVisibility(View.GONE);
                }

                // The item supplies its own fallback drawable for failed loads; dontAnimate avoids
                // a fade when a recycled row gets a new image.
                Glide.with(personHolder.osImg.getContext())
                        .load(MainUrl.getImgUrl(osInfo.getHeadImg()))
                        .error(osInfo.getErrorDrawable())
                        .skipMemoryCache(false)
                        .dontTransform()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(personHolder.osImg);
                personHolder.osName.setText(osInfo.getUserName());
                break;
        }

        return view;
    }

    public class ViewHolderPerson{
        public RoundImageView osImg;
        public TextView osName;
        public ImageView osStar;
        public int position;

        public ViewHolderPerson(View itemView){
            osImg = itemView.findViewById(R.id.os_list_item_img);
            osName =itemView.findViewById(R.id.os_list_item_name);
            osStar =itemView.findViewById(R.id.iv_star);

            // Installed once per row view; the tap reports whatever position was bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    osItemClickCallBack.personItemClick(position);
                }
            });
        }
    }

    class ViewHolderDepart{
        public TextView osName;
        public int position;
        public ViewHolderDepart(View itemView){
            osName =itemView.findViewById(R.id.os_list_item_depart_name);
            // Departments follow the same pattern and report through departItemClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    osItemClickCallBack.departItemClick(position);
                }
            });
        }
    }

}
