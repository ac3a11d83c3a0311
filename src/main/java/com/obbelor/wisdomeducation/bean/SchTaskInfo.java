package com.obbelor.wisdomeducation.bean;

/**
 * 任务列表项（"tasks" 中的元素）。type 1 为我分配的，其他为给自己的
 */
public class SchTaskInfo {

    private String taskId;
    // 我的执行记录 id
    private String executeId;
    private String content;
    /**
     * 毫秒时间戳的字符串
     */
    private String endTime;
    private String createTime;
    private int readNum;
    private int totalNum;
    private int completeNum;
    private boolean completed;
    // 我是执行人
    private boolean self;
    /**
     * Only the value 1 is singled out; any other number counts as a task given to oneself.
     */
    private int type;

    public String getTaskId() {
        return taskId;
    }

    public String getExecuteId() {
        return executeId;
    }

    public String getContent() {
        return content;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getCompleteNum() {
        return completeNum;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isSelf() {
        return self;
    }

    public int getType() {
        return type;
    }
}
