/*
 * Feeds a ListView with approval programs: each row shows the title, formatted start time, status
 * text and a head image loaded through Glide, above a nested non-scrolling list built from the
 * program's key/value properties. Inflated rows are reused through a ViewHolder kept in the view
 * tag, while the nested list gets a new ApprovalListItemAdapter on every bind.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.ApprovalInfo;
import com.obbelor.wisdomeducation.bean.MessageListItemBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.view.NoScrollListView;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class ApprovalAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * May be null, which getCount reports as zero rows; getItem and getView index it directly.
     */
    private ArrayList<ApprovalInfo.Program> data;
    /**
     * Both fields are overwritten on each getView call, so they hold only the row bound last.
     */
    private ApprovalListItemAdapter adapter;
    private ArrayList<MessageListItemBean> itemData;

    public ApprovalAdapter(Context ctx, ArrayList<ApprovalInfo.Program> data) {
        this.ctx = ctx;
        this.data = data;
    }

    public void updateView(ArrayList<ApprovalInfo.Program> data) {
        this.data = data;
        notifyDataSetChanged();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means nothing to recycle, so the layout is inflated and its children looked
        // up once; recycled rows read the holder back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(ctx, R.layout.approval_listview_item, null);
            holder.headImage = view.findViewById(R.id.item_img);
            holder.headImgName = view.findViewById(R.id.item_text);
            holder.time = view.findViewById(R.id.tv_time);
            holder.title = view.findViewById(R.id.tv_title);
            holder.isFinish = view.findViewById(R.id.tv_isFinish);
            holder.listView = view.findViewById(R.id.message_list_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ApprovalInfo.Program program = data.get(i);
        holder.title.setText(program.title);
        holder.time.setText(DateUtils.getTime(new Long(program.startTime)));
        holder.isFinish.setText(program.status);

        // The relative image path is resolved by MainUrl, with the program's own error drawable as
        // fallback; unmodified source data is cached on disk and no transform or animation runs.
        Glide.with(holder.headImage.getContext())
                .load(MainUrl.getImgUrl(program.headImage))
                .error(program.getErrorDrawable())
                .skipMemoryCache(false)
                .dontTransform()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.headImage);

        // Each property becomes one nested row with a colon after its key, e.g. key Reason and
        // value Leave give Reason: and Leave; an empty procProps gives an empty nested list.
        itemData = new ArrayList<>();
        ArrayList<ApprovalInfo.Program.ProcProps> procProps = program.procProps;
        for (int m = 0; m < procProps.size(); m++) {
            itemData.add(new MessageListItemBean(procProps.get(m).key + ":", procProps.get(m).value));
        }

        adapter = new ApprovalListItemAdapter(ctx, itemData);
        holder.listView.setAdapter(adapter);

        // Focus, clicks, pressed state and the list itself are switched off so the nested list
        // takes no interaction of its own inside the outer row.
        holder.listView.setFocusable(false);
        holder.listView.setClickable(false);
        holder.listView.setPressed(false);
        holder.listView.setEnabled(false);
        return view;
    }

    class ViewHolder {
        RoundImageView headImage;
        TextView headImgName, time, title, isFinish;
        NoScrollListView listView;
    }
}
