/*
 * Read-only notice with title, content, createTime, publish, thumb and url. publish is a primitive
 * boolean, so it reads false when not filled, and its getter is named getPublish rather than
 * isPublish.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 公告（"noticeArray" 中的元素）。createTime 为直接显示的文字，publish 表示是我发布的
 */
public class NoticeInfo {

    private String title;
    private String content;
    private String createTime;
    private boolean publish;
    private String thumb;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean getPublish() {
        return publish;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }
}
