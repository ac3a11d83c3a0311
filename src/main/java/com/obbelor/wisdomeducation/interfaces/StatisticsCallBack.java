/*
 * Reports a statistics click with its type code, organization id and department name.
 */
package com.obbelor.wisdomeducation.interfaces;

/**描述：统计点击回调*/

public interface StatisticsCallBack {

   void statisticsOnclick(int type, String organizeId, String deptName);

}
