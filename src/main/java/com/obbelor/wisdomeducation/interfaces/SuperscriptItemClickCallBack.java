/*
 * Passes a row's view holder, its badge and position, so the implementer can hide that badge.
 */
package com.obbelor.wisdomeducation.interfaces;

import com.obbelor.wisdomeducation.adapter.FragmentTabMsgAdapter;

import q.rorbin.badgeview.Badge;

/**描述：角标点击回调*/
public interface SuperscriptItemClickCallBack {

    void hideSuperscript(FragmentTabMsgAdapter.ViewHolder holder, Badge badge, int position);

}
