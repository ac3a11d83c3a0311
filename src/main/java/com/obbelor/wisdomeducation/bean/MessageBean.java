package com.obbelor.wisdomeducation.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 消息列表的一条会话，按 key（业务分组 key、对方用户 id 或群 id）保存在本地数据库
 */
@Table(name = "MessageBean")
public class MessageBean {

    // 主键：会话 key
    @Column(name = "key", isId = true, autoGen = false)
    public String key;

    // 会话名称
    @Column(name = "value")
    private String value;

    // 最新一条消息内容
    @Column(name = "title")
    private String title;

    @Column(name = "icon")
    private String icon;

    @Column(name = "url")
    private String url;

    // 头像或群图片
    @Column(name = "interfaceUrl")
    private String interfaceUrl;

    @Column(name = "token")
    private String token;

    // 所属的登录用户
    @Column(name = "userId")
    private String userId;

    // 未读数
    @Column(name = "number")
    private int number;

    // 0 群聊, 1 单聊或业务消息
    @Column(name = "type")
    private int type;

    // 0 聊天消息, 其他为业务消息
    @Column(name = "messagetype")
    private int messagetype;

    // 最新消息时间（毫秒）
    @Column(name = "timeInterval")
    private Long timeInterval;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public void setInterfaceUrl(String interfaceUrl) {
        this.interfaceUrl = interfaceUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }

    /**
     * The time is a boxed Long, so a row without a time reads back as null, and unboxing that into
     * a long throws NullPointerException.
     */
    public Long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(Long timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * 未读角标：在 resId 的图片上居中写出未读数。没有未读时返回 null，图标不显示。
     */
    public Bitmap getImgBitmap(Context context, int resId) {
        // A count of zero or below gives no badge at all, so callers must handle the null result.
        if (number <= 0) {
            return null;
        }
        // decodeResource usually yields an immutable bitmap, and a Canvas can only draw on a
        // mutable one, so the image is copied as a mutable ARGB_8888 bitmap first.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is 60% of the image height; a 40-pixel-tall image gets 24-pixel text.
        // Counts are drawn in full, whatever their number of digits.
        paint.setTextSize(bitmap.getHeight() * 0.6f);
        String text = String.valueOf(number);
        // ascent is negative and descent is positive, so subtracting half their sum from the
        // middle centres the digits vertically. With ascent -22 and descent 6 on a 40-pixel image,
        // y = 20 - (6 - 22) / 2 = 28.
        float y = bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        // With Align.CENTER the x given is the midpoint of the text, so half the width places it
        // in the middle.
        canvas.drawText(text, bitmap.getWidth() / 2f, y, paint);
        return bitmap;
    }

    @Override
    public String toString() {
        return "MessageBean{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", interfaceUrl='" + interfaceUrl + '\'' +
                ", userId='" + userId + '\'' +
                ", number=" + number +
                ", type=" + type +
                ", messagetype=" + messagetype +
                ", timeInterval=" + timeInterval +
                '}';
    }
}
