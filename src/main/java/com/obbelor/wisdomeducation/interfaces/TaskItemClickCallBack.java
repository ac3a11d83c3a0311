/*
 * Separate position callbacks for clicks on a list row and on an image.
 */
package com.obbelor.wisdomeducation.interfaces;

/**描述：成绩列表item点击事件*/
public interface TaskItemClickCallBack {

    void listItemClick(int position);

    void imageItemClick(int position);

}
