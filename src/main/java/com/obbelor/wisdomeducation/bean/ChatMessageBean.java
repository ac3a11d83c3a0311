/*
 * Message record stored with xUtils in the table ChatMessageBean: text content plus image, audio
 * and file attachment fields, sender and target, send state and read flag. The id column is the
 * primary key with autoGen false, so each record needs an id before it is saved, and two records
 * with the same id collide. The full constructor sets every column except time.
 */
package com.obbelor.wisdomeducation.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 推送消息实体
 */
@Table(name = "ChatMessageBean")
public class ChatMessageBean {

    // 主键
    @Column(name = "id", isId = true, autoGen = false)
    private Long id;

    // 消息唯一ID
    @Column(name = "finger_id")
    private String finger_id;

    //消息类型
    @Column(name = "type")
    private int type;

    //消息通知类型
    @Column(name = "notice_type")
    private String notice_type;

    // 消息内容
    @Column(name = "content")
    private String content;

    // 消息来源用户ID
    @Column(name = "f_user")
    private String f_user;

    // 消息目标id
    @Column(name = "to_user")
    private String to_user;

    //消息业务类型
    @Column(name = "to_user_type")
    private String to_user_type;

    /**
     * Kept as a nullable Long, separate from the free-form time string column.
     */
    @Column(name = "timestamp")
    private Long timestamp;

    /**
     * 保存图片的path
     */
    @Column(name = "image_path")
    private String image_path;

    /**
     * 保存图片的url
     */
    @Column(name = "image_url")
    private String image_url;

    /**
     * 图片的宽高 根据宽高可以对图片进行等比例缩放
     */

    @Column(name = "imageWidth")
    private int imageWidth;

    /**
     * Together with imageWidth it defaults to 0 when no size was given, so any scaling must guard
     * against dividing by zero.
     */
    @Column(name = "imageHeight")
    private int imageHeight;

    /**
     * Paired with audio_url in the same way image_path pairs with image_url.
     */
    @Column(name = "audio_path")
    private String audio_path;
    @Column(name = "audio_url")
    private String audio_url;

    /**
     * Stored as a float; this class fixes no unit.
     */
    @Column(name = "audio_duration")
    private float audio_duration;

    @Column(name = "fileUrl")
    private String fileUrl;

    @Column(name = "filePath")
    private String filePath;

    @Column(name = "fileName")
    private String fileName;

    /**
     * Stored as text, so comparing or summing sizes needs parsing first.
     */
    @Column(name = "fileSize")
    private String fileSize;

    /**
     * 发送状态
     */
    @Column(name = "sendState")
    private int sendState;

    /**
     * 消息的类型audio video
     */
    @Column(name = "messagetype")
    private String messagetype;

    /**
     * 判断消息是否已读
     */
    @Column(name = "isRead")
    private int isRead;

    //时间
    @Column(name = "time")
    private String time;

    /**
     * No-argument constructor for the database layer, which builds entities reflectively when
     * reading rows.
     */
    public ChatMessageBean() {

    }

    /**
     * Parameter order puts filePath before fileUrl, the reverse of the field order, so callers
     * must pass them carefully; time is left null.
     */
    public ChatMessageBean(Long id, String finger_id, int type, String notice_type, String content,
                           String f_user, String to_user, String to_user_type, Long timestamp,
                           String image_path, String image_url, int imageWidth, int imageHeight,
                           String audio_path, String audio_url,
                           float audio_duration, String filePath, String fileUrl, String fileName,
                           String fileSize, int sendState, String messagetype, int isRead) {
        super();
        this.id = id;
        this.finger_id = finger_id;
        this.type = type;
        this.notice_type = notice_type;
        this.content = content;
        this.f_user = f_user;
        this.to_user = to_user;
        this.to_user_type = to_user_type;
        this.timestamp = timestamp;
        this.image_path = image_path;
        this.image_url = image_url;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.audio_path = audio_path;
        this.audio_url = audio_url;
        this.audio_duration = audio_duration;
        this.fileUrl = fileUrl;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.sendState = sendState;
        this.messagetype = messagetype;
        this.isRead = isRead;
    }

    /**
     * Null until set, since the database does not generate it.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    /**
     * The only column the full constructor leaves out, so it has to be set separately.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFinger_id() {
        return finger_id;
    }

    public void setFinger_id(String finger_id) {
        this.finger_id = finger_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getF_user() {
        return f_user;
    }

    public void setF_user(String f_user) {
        this.f_user = f_user;
    }

    public String getTo_user() {
        return to_user;
    }

    public void setTo_user(String to_user) {
        this.to_user = to_user;
    }

    public String getTo_user_type() {
        return to_user_type;
    }

    public void setTo_user_type(String to_user_type) {
        this.to_user_type = to_user_type;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * An int code with no meaning defined in this class.
     */
    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public float getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(float audio_duration) {
        this.audio_duration = audio_duration;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Returns the stored int rather than a boolean; setRead stores any value as given.
     */
    public int isRead() {
        return isRead;
    }

    public void setRead(int read) {
        isRead = read;
    }

    /**
     * Includes every column, time among them, so two records can be compared by their printed
     * form.
     */
    @Override
    public String toString() {
        return "ChatMessageBean{" +
                "id=" + id +
                ", finger_id='" + finger_id + '\'' +
                ", type=" + type +
                ", notice_type='" + notice_type + '\'' +
                ", content='" + content + '\'' +
                ", f_user='" + f_user + '\'' +
                ", to_user='" + to_user + '\'' +
                ", time='" + time + '\'' +
                ", to_user_type='" + to_user_type + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", image_path='" + image_path + '\'' +
                ", image_url='" + image_url + '\'' +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", audio_path='" + audio_path + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", audio_duration=" + audio_duration +
                ", filePath='" + filePath + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", sendState=" + sendState +
                ", messagetype='" + messagetype + '\'' +
                ", isRead=" + isRead +
                '}';
    }
}
