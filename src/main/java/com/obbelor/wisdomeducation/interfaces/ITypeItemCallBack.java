/*
 * Reports the position of a clicked item in a type list.
 */
package com.obbelor.wisdomeducation.interfaces;

/**描述：接口人员选择item点击事件*/
public interface ITypeItemCallBack {

    void typeItemClick(int position);

}
