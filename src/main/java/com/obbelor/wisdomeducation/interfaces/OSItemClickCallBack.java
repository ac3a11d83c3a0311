/*
 * Separate position callbacks for department rows and person rows.
 */
package com.obbelor.wisdomeducation.interfaces;

/**描述：部门人员按钮点击回调*/
public interface OSItemClickCallBack {

    void departItemClick(int position);

    void personItemClick(int position);

}
