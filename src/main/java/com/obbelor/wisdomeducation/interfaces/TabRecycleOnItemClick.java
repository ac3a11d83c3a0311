/*
 * Click callbacks for a row's button, a row, or a row within a section.
 */
package com.obbelor.wisdomeducation.interfaces;

/**描述：FragmentTabRecycler列表项点击事件*/
public interface TabRecycleOnItemClick {

    void onItemButtonClick(int position);

    void onItemClick(int position);

    void onItemClick(int position, int section);

}
