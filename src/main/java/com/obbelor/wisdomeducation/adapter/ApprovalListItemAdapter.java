package com.obbelor.wisdomeducation.adapter;

import android.content.Context;

import com.obbelor.wisdomeducation.bean.MessageListItemBean;

import java.util.ArrayList;

/**
 * The procProps rows of an approval card. Same rows as MessageListItemAdapter, under the name the
 * approval list uses.
 */
public class ApprovalListItemAdapter extends MessageListItemAdapter {

    public ApprovalListItemAdapter(Context ctx, ArrayList<MessageListItemBean> data) {
        super(ctx, data);
    }
}
