/*
 * Builds the app's server endpoint addresses and holds numeric request codes plus a few mutable
 * process-wide values. On first initialization the class reads the "server" preference through
 * SharedPreferencesUtils with the BaseApplication instance, and each URL constant is that value
 * followed by a fixed "/open/api/..." path. Image addresses use the separate "file_server"
 * preference through getImgUrl instead. The URLs are final, so a server value saved later does not
 * change them while the class stays loaded. The application instance must therefore already exist
 * when a URL or getImgUrl is first used.
 */
package com.obbelor.wisdomeducation.config;

import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

/**
 * Static fields are initialized in textual order, so server must stay declared above every URL
 * that uses it; Java rejects a simple-name reference to server from an initializer placed above
 * its declaration. JAVA_FILE_SERVER sits lower down, but any outside call to getImgUrl first
 * completes class initialization, so the method always sees it set. If the stored server value is
 * empty, each URL is just its path, such as "/open/api/login". URL_WORK_NOTICE and
 * URL_TAB_WORK_NOTICE hold the same string. URL_MY_INFO differs from URL_MY_MESSAGE only by a
 * trailing slash.
 */
public final class MainUrl {
    /**
     * APP_DEBUG and every int code below are compile-time constants, so other classes get their
     * values inlined, and reading them does not by itself initialize MainUrl or read preferences.
     * Reading any String URL, lv, time or isChat does trigger initialization, because server and
     * JAVA_FILE_SERVER come from method calls rather than constant expressions.
     */
    public static final boolean APP_DEBUG = false;

    // 服务器
    public static final String server = SharedPreferencesUtils.getParam(BaseApplication.getInstance(), "server", "").toString();

    // 登录
    public static final String URL_LOGIN = server + "/open/api/login";
    // 消息—审批
    public static final String URL_MESSAGE_AUDIT = server + "/open/api/message/approval";
    // 消息—会议
    public static final String URL_MESSAGE_MEETING = server + "/open/api/message/meeting";
    // 消息—任务
    public static final String URL_MESSAGE_TASK = server + "/open/api/message/task";
    // 任务列表
    public static final String URL_SCH_TASK_LIST = server + "/open/api/task/list";
    // 会议列表
    public static final String URL_SCH_MEETING_LIST = server + "/open/api/meeting/list";
    // 消息--日程
    public static final String URL_MESSAGE_PROGRAM = server + "/open/api/message/program";
    // 通知
    public static final String URL_MESSAGE_NOTICE = server + "/open/api/message/notice";
    // 任务详情
    public static final String URL_TASK_DETAIL = server + "/open/api/task/detail";
    // 标记任务完成
    public static final String URL_TASK_FINISH = server + "/open/api/task/complete/do";
    // 标记任务未完成
    public static final String URL_TASK_UNFINISH = server + "/open/api/task/complete/cancel";
    // 会议详情
    public static final String URL_MEETING_DETAIL = server + "/open/api/meeting/detail";
    // 确定参加会议
    public static final String URL_MEETING_JOIN = server + "/open/api/meeting/join/do";
    // 我
    public static final String URL_MY_MESSAGE = server + "/open/api/my";
    // 工作通知
    public static final String URL_WORK_NOTICE = server + "/open/api/work/notice";
    // 退出登录
    public static final String URL_LOGIN_OUT = server + "/open/api/login/out";
    // 工作列表
    public static final String URL_TAB_WORK = server + "/open/api/work";
    // 消息列表
    public static final String URL_TAB_MESSAGE = server + "/open/api/message";
    // 通知列表
    public static final String URL_TAB_WORK_NOTICE = server + "/open/api/work/notice";
    // 添加通知
    public static final String URL_ADD_NOTICE = server + "/open/api/work/notice/add/do";
    // 添加日程
    public static final String URL_ADD_SCH = server + "/open/api/program/add";
    // 添加任务
    public static final String URL_ADD_TASK = server + "/open/api/task/add";
    // 添加会议
    public static final String URL_ADD_MEETING = server + "/open/api/meeting/add";
    // 日历 ——搜索
    public static final String URL_SEARCH_SCH = server + "/open/api/program/search";
    // 更改个人信息
    public static final String URL_CHANGE_MESSAGE = server + "/open/api/my/change";
    // 获取 个人信息
    public static final String URL_MY_INFO = server + "/open/api/my/";
    // 联系人行收藏
    public static final String URL_TAB_CONTACT = server + "/open/api/contact/fav";
    // 搜索联系人
    public static final String URL_SEARCH_CONTACT = server + "/open/api/contact/search/do";
    // 组织架构
    public static final String URL_ORGANIZATIONAL_STRUCTURE = server + "/open/api/contact";
    // 联系人信息
    public static final String URL_CONTACT_DETAILS = server + "/open/api/contact/detail";
    // 通讯录收藏
    public static final String URL_ADD_CONTACT = server + "/open/api/contact/fav/add/do";
    // 删除 收藏联系人
    public static final String URL_DELETE_CONTACT = server + "/open/api/contact/delete/fav/do";
    // 根据干部类型 获取消息
    public static final String URL_SELECT_TYPE = server + "/open/api/message/type";
    // 获取类型
    public static final String URL_SELECT_NOTICE_TYPE = server + "/open/api/work/notice/type";
    // 是否有新建权限
    public static final String URL_GET_RELEASE_PERMISSION = server + "/open/api/common/publish/privileges";
    // 获取到表单配置项
    public static final String URL_COMMON_FORM = server + "/open/api/common/form/token";
    // 查看状态
    public static final String URL_TASK_FINISH_STATE = server + "/open/api/task/complete";
    // 查看会议状态
    public static final String URL_MEETING_JOIN_STATE = server + "/open/api/meeting/join";
    // 获取提醒类型
    public static final String URL_GET_REMIND_TYPE = server + "/open/api/program/remind/type";
    // 任务已读
    public static final String URL_TASK_READ_STATE = server + "/open/api/task/read";
    // 会议已读
    public static final String URL_MEETING_READ_STATE = server + "/open/api/meeting/read";
    // 审批
    public static final String URL_WORK_APPROVAL = server + "/open/api/message/approval/group/data";
    // 审批——涉及我的
    public static final String URL_APPROVAL_INVOLVED = server + "/open/api/message/approval/involved";
    // 审批——选择类型
    public static final String URL_APPROVAL_SELECT = server + "/open/api/message/approval/select";
    // 审批——发起审批
    public static final String URL_APPROVAL_LAUNCH = server + "/open/api/message/approval/launch";
    // 轨迹考勤
    public static final String URL_FOOT_PRINT = server + "/open/api/app/sign/foot/print";
    // 添加考勤签到
    public static final String URL_ADD_SIGN = server + "/open/api/app/sign/add/do";
    // 统计
    public static final String URL_STATISTICAL_DATA = server + "/open/api/work/attence/statistical";
    // 统计数据
    public static final String URL_STATISTICAL_DETAILED_DATA = server + "/open/api/work/attence/statistical/data";
    // 考勤
    public static final String URL_WORK_ATTENCE = server + "/open/api/work/attence";
    // 获取 IP 地址列表
    public static final String URL_CHECK_IP = server + "/open/api/work/attence/ip/addr";
    // 考勤操作
    public static final String URL_ATTENCE_DO = server + "/open/api/work/attence/attence/do";
    // 创建群
    public static final String URL_CREATE_GROUP = server + "/open/api/im/group/create";
    // 退出
    public static final String URL_QUIT_GROUP = server + "/open/api/im/group/quit";
    // 群详情
    public static final String URL_GROUP_DETAIL = server + "/open/api/im/group/detail";
    // 文件
    public static final String URL_GROUP_HISTORY_FILE = server + "/open/api/im/group/history/file";
    // 图片
    public static final String URL_GROUP_HISTORY_IMAGE = server + "/open/api/im/group/history/image";
    // 修改群信息
    public static final String URL_GROUP_MODIFY_INFO = server + "/open/api/im/group/update";
    // 申请加群
    public static final String URL_GROUP_JOIN = server + "/open/api/im/group/join";
    // 附件预览url
    public static final String URL_PREVIEW_COMMON = server + "/open/api/common/preview/url";
    // 根据文件路径获取时间
    public static final String URL_PREVIEW_COMMON_URL = server + "/open/api/common/time";
    // 日常考勤判断
    public static final String URL_SIGN_IS_TIME = server + "/open/api/app/sign/is/time";
    // 是否弹出选择框
    public static final String SIGN_IS_PHONE = server + "/open/api/app/sign/is/phone";

    // 获取图片地址
    private static final String JAVA_FILE_SERVER = SharedPreferencesUtils.getParam(BaseApplication.getInstance(), "file_server", "").toString();
    /**
     * Prefixes a relative image path with the "file_server" preference value, which was read once
     * at class initialization. A value saved to that preference later is not seen here.
     */
    public static String getImgUrl(String imgUrl) {
        // No separator is added or removed, so the stored value and imgUrl must supply exactly one
        // slash between them. A stored value without a trailing slash plus "/a.png" gives a single
        // slash, while a trailing slash on both sides gives two. A null imgUrl is appended as the
        // text "null" by string concatenation, and an empty one returns the bare stored value.
        return JAVA_FILE_SERVER + imgUrl;
    }
    // 上传文件
    public static final String URL_FILE_UPLOAD = server + "/open/api/common/upload";
    // 版本更新
    public static final String URL_APK_UPDATE = server + "/open/api/config/update/android/version";

    // 权限
    public static int lv = 0;
    // 完成时间
    public static String time = null;

    /**
     * Together with lv and time above, isChat is mutable process-wide state shared by every caller
     * of this class; this class sets nothing beyond their starting values of false, 0 and null.
     */
    public static boolean isChat = false;

    // returnCode
    public static final int MESSAGE_REQUEST_CODE = 100001;
    /**
     * The int codes in this class are all distinct. Most lie between 100001 and 100076, but
     * CODE_STATISTICAL_DETAILED_DATA is 110058. The codes are not listed in numeric order, and
     * 100038, 100039 and 100058 do not appear, so scan the whole list before adding a new value.
     */
    public static final int NOTICE__UNREAD_REQUEST_CODE = 100002;
    public static final int NOTICE_READ_REQUEST_CODE = 100003;
    public static final int NOTICE_LIMIT_REQUEST_CODE = 100004;
    // 消息——通知——未读通知
    public static final int MESSAGE_NOTICE_UNREAD_REQUEST_CODE = 100005;
    // 消息——通知——所有通知
    public static final int MESSAGE_NOTICE_ALL_REQUEST_CODE = 100006;
    // 消息——审批——未读审批
    public static final int MESSAGE_AUDIT_UNREAD_REQUEST_CODE = 100007;
    // 消息——审批——所有审批
    public static final int MESSAGE_AUDIT_ALL_REQUEST_CODE = 100008;
    // 消息——任务——未读任务
    public static final int MESSAGE_TASK_UNREAD_REQUEST_CODE = 100009;
    // 消息——任务——所有任务
    public static final int MESSAGE_TASK_ALL_REQUEST_CODE = 100010;
    // 消息——会议——未读会议
    public static final int MESSAGE_MEETING_UNREAD_REQUEST_CODE = 100011;
    // 消息——会议——所有会议
    public static final int MESSAGE_MEETING_ALL_REQUEST_CODE = 100012;
    // 消息——日程——未读日程
    public static final int MESSAGE_PROGRAM_UNREAD_REQUEST_CODE = 100013;
    // 消息——日程——所有日程
    public static final int MESSAGE_PROGRAM_ALL_REQUEST_CODE = 100014;
    // 工作——通知
    public static final int TAB_WORK_REQUEST_CODE = 100015;
    // 日程日历 返回日程
    public static final int DAY_SCH_REQUEST_CODE = 100016;
    // 日程详情
    public static final int SCH_DETAILS_REQUEST_CODE = 100017;
    // 任务详情
    public static final int TASK_DETAIL = 100018;
    // 通讯录
    public static final int CODE_TAB_CONTACT = 100019;
    // 通讯录_搜索
    public static final int CODE_SEARCH_CONTACT = 100020;
    // 通讯录_组织架构
    public static final int CODE_ORGANIZATIONAL_STRUCTURE = 100021;
    // 通讯录_通讯录详情
    public static final int CODE_CONTACT_DETAILS = 100022;
    // 更改信息
    public static final int CODE_CHANGE_INFO = 100023;
    // 选择干部类型
    public static final int CODE_SELECT_TYPE = 100024;
    // 会议详情
    public static final int CODE_MEETING_DETAILS = 100025;
    // 待办 _完成
    public static final int CODE_TASK_FINISH = 100026;
    // 待办 _取消完成
    public static final int CODE_TASK_UNFINISH = 100027;
    // 参加会议
    public static final int CODE_MEETING_JOIN = 100028;
    // 群——》 详情
    public static final int CODE_GROUP_DETAIL = 100069;

    // 获取提醒类型
    public static final int CODE__GET_REMIND_TYPE = 100043;
    // 任务已读
    public static final int CODE_TASK_READ_STATE = 100044;
    // 会议已读
    public static final int CODE_MEETING_READ_STATE = 100045;
    // 任务完成状态
    public static final int CODE_TASK_FINISH_STATE = 100046;
    // 会议完成状态
    public static final int CODE_MEETING_FINISH_STATE = 100047;


    // 添加通讯录
    public static final int CODE_ADD_CONTACT = 100029;
    // 删除通讯录
    public static final int CODE_DELETE_CONTACT = 100030;
    // 退出登录
    public static final int CODE_LOGIN_OUT = 100031;
    // 工作_通知_获取通知类型 接口
    public static final int CODE_NOTICE_TYPE = 100032;
    // 日程_添加日程
    public static final int CODE__ADD_SCH = 100040;
    // 日程-》任务
    public static final int CODE__ADD_TASK = 100041;
    // 添加会议
    public static final int CODE__ADD_MEETING = 100042;
    // 获取添加权限
    public static final int CODE_GET_RELEASE_PERMISSION = 100034;
    // 获取表单配置项
    public static final int CODE_COMMON_FORM = 100035;
    // 获取任务列表
    public static final int CODE_GET_TASK_LIST = 100036;
    // 获取会议列表
    public static final int CODE__MEETING_LIST = 100037;

    // 检测更新
    public static final int CODE_APK_UPDATE = 100048;

    // app工作
    // 工作通知 添加
    public static final int CODE_ADD_NOTICE = 100033;
    // 审批
    public static final int CODE_WORK_APPROVAL = 100049;
    // 参与审批
    public static final int CODE_APPROVAL_INVOLVED = 100050;
    // 选择
    public static final int CODE_APPROVAL_SELECT = 100051;
    // 发起审批
    public static final int CODE_APPROVAL_LAUNCH = 100052;
    // 日程——月
    public static final int CODE_SCH_MONTH = 100053;
    // 轨迹
    public static final int CODE_FOOT_PRINT = 100054;
    // 添加 考勤签到
    public static final int CODE_ADD_SIGN = 100055;
    // 搜索 日程
    public static final int CODE_SEARCH_SCH = 100056;
    // 统计
    public static final int CODE_STATISTICAL_DATA = 100057;
    // 统计数据
    public static final int CODE_STATISTICAL_DETAILED_DATA = 110058;
    // 审批 全部
    public static final int CODE_APPROVAL_SELECTALL = 100059;
    // 参与 全部
    public static final int CODE_APPROVAL_INVOLVEDALL = 100060;
    // 考勤
    public static final int CODE_WORK_ATTENCE = 100061;
    // 检查IP
    public static final int CODE_CHECK_IP = 100062;
    // 个人信息
    public static final int CODE_MY_INFO = 100063;
    // 操作
    public static final int CODE_ATTENCE_DO = 100064;
    // 判断员工是否恩允许操作
    public static final int CODE_ATTENCE_DO_GET_DATA = 100065;
    // 登录
    public static final int CODE_LOGIN = 100066;
    // 创建群
    public static final int CODE_CREATE_GROUP = 100067;
    // 退出群
    public static final int CODE_QUIT_GROUP = 100068;

    // 修改群信息
    public static final int CODE_GROUP_MODIFY_INFO = 100071;
    // 加群
    public static final int CODE_GROUP_JOIN = 100073;

    // 获取时间
    public static final int CODE_TIME = 100074;

    // 是否弹出选择框
    public static final int IS_PHONE = 100075;

    // 是否允许签到
    public static final int IS_SIGN = 100076;

    /// 群——》  修改群头像
    public static final int CODE_GROUP_MODIFY_IMAGE = 100072;
    /// 群——》  文件
    public static final int CODE_GROUP_HISTORY_FILE = 100070;

}
