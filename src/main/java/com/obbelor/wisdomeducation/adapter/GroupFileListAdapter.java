/*
 * Lists group files in a ListView. Each row shows the uploader's name and head image, the upload
 * date, the file name, a type icon chosen from the name's ending, and the size in b or kb. getView
 * reuses a recycled row through the ViewHolder kept in its tag and inflates a new row only when
 * none is given. updateView swaps the list and redraws.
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
import com.obbelor.wisdomeducation.bean.GroupFileBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.StringUtils;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 群文件-列表视图adpater
 */
public class GroupFileListAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<GroupFileBean>data;
	
	/**
	 * The list may be null; getCount then reports 0 rows.
	 */
	public GroupFileListAdapter(Context ctx,ArrayList<GroupFileBean>data){
		this.ctx=ctx;
		this.data=data;
	}
	
	public void updateView(ArrayList<GroupFileBean>data){
		this.data=data;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data==null?0:data.size();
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
		View view = convertView;
		ViewHolder holder = null;
		// A new row is built only when the ListView has none to recycle. Its child views are
		// looked up once and kept in the tag, so later binds skip findViewById.
		if (convertView == null) {
			holder= new ViewHolder();
			view = View.inflate(ctx, R.layout.item_group_file_list, null);
			holder.icon = view.findViewById(R.id.icon_type);
			holder.name = view.findViewById(R.id.contact_list_item_name);
			holder.headImgName= view.findViewById(R.id.contact_list_item_img_text);
			holder.time = view.findViewById(R.id.tv_date);
			holder.fileName = view.findViewById(R.id.tv_fileName);
			holder.fileSize = view.findViewById(R.id.tv_fileSize);
			holder.headImg = view.findViewById(R.id.contact_list_item_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		GroupFileBean item = data.get(position);
		// Takes the last four characters of the name, e.g. "a.docx" gives "docx" and "b.xls" gives
		// ".xls". A name shorter than four characters is taken whole. The pdf test checks the whole
		// name.
		String suffix = item.getFile_name().substring(Math.max(0, item.getFile_name().length() - 4));
		if (suffix.contains("doc")) {
			holder.icon.setBackgroundResource(R.mipmap.icon_world);
		} else if (suffix.contains("xls")) {
			holder.icon.setBackgroundResource(R.mipmap.icon_excel);
		} else if (suffix.contains("ppt") || item.getFile_name().contains("pdf")) {
			holder.icon.setBackgroundResource(R.mipmap.icon_ppt);

		}
		// The size is a byte count held in a string, and a value that is not a whole number makes
		// parseLong throw NumberFormatException. Sizes below 1024 print as given with "b", so
		// "500" gives "500b". Larger sizes use integer division, so 1536 gives "1kb" and 2048
		// gives "2kb".
		Long size = Long.parseLong(item.getFile_size());
		if (size < 1024) {
			holder.fileSize.setText(item.getFile_size() + "b");
		} else {
			holder.fileSize.setText(size / 1024 + "kb");
		}
		holder.name.setText(item.getName());
		// The timestamp string is parsed into a Long and formatted by DateUtils.getDate, and a
		// non-numeric value throws NumberFormatException.
		holder.time.setText(DateUtils.getDate(new Long(item.getTimestamp())));
		holder.fileName.setText(item.getFile_name());
		// With no head image, the last two characters of the name are drawn on the placeholder.
		// With an image, the text label is hidden. A recycled row drops the image it loaded before.
		if (TextUtils.isEmpty(item.getHeadImage())) {
			Glide.clear(holder.headImg);
			holder.headImg.setBackgroundResource(R.mipmap.name_backgroud);
			holder.headImgName.setText(StringUtils.getLaterFew(item.getName(), 2));
			holder.headImgName.setVisibility(View.VISIBLE);
		} else {
			// Glide loads the image as stored, with no transform and no fade, and caches the
			// source on disk. It shows the item's error drawable if loading fails.
			Glide.with(holder.headImg.getContext()).
					load(MainUrl.getImgUrl(item.getHeadImage())).
					error(item.getErrorDrawable()).
					skipMemoryCache(false).
					dontTransform().
					dontAnimate().
					diskCacheStrategy(DiskCacheStrategy.SOURCE).
					into(holder.headImg);
			holder.headImgName.setVisibility(View.GONE);
		}
		return view;
	}


	class ViewHolder{
		ImageView icon;
		TextView name;
		TextView time;
		TextView fileName;
		TextView fileSize;
		RoundImageView headImg;
		TextView headImgName;
	}

}
