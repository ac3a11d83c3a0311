/*
 * Permission result callback: an all-granted case without arguments, and partial grant and denial
 * cases with permission lists.
 */
package com.obbelor.wisdomeducation.interfaces;

import java.util.List;

/**
 * 描述：权限请求回调接口
 */

public interface PermissionListener {

    void onGranted(); // 用户授予了所有权限，必须回调

    void onGranted(List<String> grantedPermission);  //用户授予了部分权限

    void onDenied(List<String> deniedPermission);    //用户拒绝了部分权限
}
