/*
 * Single no-argument callback fired for an approval item click.
 */
package com.obbelor.wisdomeducation.interfaces;

/**
 * 描述：审批申请的item点击事件
 */

public interface IApprovalItemClick {

    void onApprovalItemClick();
}
