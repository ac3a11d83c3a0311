/*
 * Turns each JSON chat payload delivered by the MobileIMSDK SDK into a ChatMessageBean and routes
 * it by its type field. While MainUrl.isChat is true, the bean goes to the ChatTransDataCallBack
 * registered through setMainGUI. Otherwise it is stamped with the local receive time and saved
 * through the application's xUtils DbManager. Text, image, file, system and notice messages share
 * one sender, receiver and timestamp mapping and differ only in the extra fields they copy. Audio
 * messages outside chat are first downloaded on a background thread and saved from there. Notice
 * messages also mark the conversation's stored messages as read, and server errors go straight to
 * the callback.
 */
package com.obbelor.wisdomeducation.utils.event;

import android.annotation.SuppressLint;
import android.util.Log;

import com.obbelor.wisdomeducation.adapter.ChatRecyclerAdapter;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.bean.ChatMessageBean;
import com.obbelor.wisdomeducation.bean.TypeEvent;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.ChatTransDataCallBack;
import com.obbelor.wisdomeducation.utils.DateUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 聊天管理
 */
public class ChatTransDataEventImpl implements ChatTransDataEvent
{
    private static final String TAG = "ChatTransDataEventImpl";

    /**
     * Set by setMainGUI and used for every message in chat mode and for every server error, so it
     * must be set before those arrive.
     */
    private ChatTransDataCallBack chatTransDataCallBack;
    /**
     * Fetched again from the application singleton on each incoming message; the audio download
     * thread reads this field when it saves.
     */
    public   DbManager manager ;

    // 初始化.与baseactivity 聊天生命周期绑定
    public void setMainGUI(ChatTransDataCallBack chatTransDataCallBack)
    {
        this.chatTransDataCallBack = chatTransDataCallBack;
    }

    /**
     * fingerPrint and typeu reach only the debug log; all routing is decided by the JSON in
     * content.
     */
    @Override
    public void onTransBuffer(String fingerPrint, String from_userId, String content,int typeu)
    {
        // 为了测试目的的调试信息
        Log.e("123", "【DEBUG_UI】[typeu="+typeu+"]"+"收到来自用户"+from_userId+"的消息:"+content);
        try {

            // Content that is not a JSON object, or that lacks any key read below with getString
            // or getLong, raises JSONException; the outer catch then drops the message.
            JSONObject json = new JSONObject(content);

            String messgaeType = json.getString("type");
            // Every type except notice is broadcast on the default EventBus as a TypeEvent holding
            // the raw content before any other field is read. Subscribers therefore see the event
            // even if parsing below fails or the type matches no branch.
            if (!messgaeType.equals("notice")) {
                EventBus.getDefault().post(new TypeEvent(content));
            }

            // A type that matches none of the branches leaves this bean unused, so the message is
            // neither shown nor stored.
            ChatMessageBean chatMessageBean = new ChatMessageBean();
             manager = BaseApplication.getInstance().getDbManager();

            if (messgaeType.equals("text")) {
                //文本消息存储和操作界面——参数存储
                chatMessageBean.setFinger_id(json.getString("finger_id"));
                chatMessageBean.setMessagetype(messgaeType); //重构----普通文本消息是text,通知消息是notice
                chatMessageBean.setContent(json.getString("content"));

                // For one-to-one messages the two ids are stored swapped, and for group messages
                // to_user holds the group id. For example,
                // {"to_user_type":"user","f_user":"A","to_user":"B"} stores F_user=B and
                // To_user=A, while a group message from A to "G1" stores F_user=A and To_user=G1.
                if(json.getString("to_user_type").equals("user")){
                    chatMessageBean.setF_user(json.getString("to_user"));
                    chatMessageBean.setTo_user(json.getString("f_user"));
                }else{
                    chatMessageBean.setF_user(json.getString("f_user"));
                    chatMessageBean.setTo_user(json.getString("to_group"));
                }
                chatMessageBean.setTo_user_type(json.getString("to_user_type"));

                chatMessageBean.setTimestamp(json.getLong("timestamp"));

                chatMessageBean.setMessagetype(messgaeType);


                Log.e("Object", chatMessageBean.toString());
                //操作界面
                if (MainUrl.isChat){
                    // In chat mode the bean is handed over without setTime and is not saved by
                    // this method; it carries only the server timestamp.
                    chatTransDataCallBack.onTransBuffer(chatMessageBean);
                }else {
                    // returnTime is applied only on the save path, so every stored row gets the
                    // device's local receive time alongside the server timestamp.
                    chatMessageBean.setTime(returnTime());
                    manager.save(chatMessageBean);
                }
            } else if (messgaeType.equals("image")) {
                //图片消息存储和操作界面——参数存储
                chatMessageBean.setType(ChatRecyclerAdapter.FROM_USER_IMG); //UI显示操作
                chatMessageBean.setMessagetype(messgaeType);
                chatMessageBean.setFinger_id(json.getString("finger_id"));
                chatMessageBean.setContent(json.getString("content"));

                if(json.getString("to_user_type").equals("user")){
                    chatMessageBean.setF_user(json.getString("to_user"));
                    chatMessageBean.setTo_user(json.getString("f_user"));
                }else{
                    chatMessageBean.setF_user(json.getString("f_user"));
                    chatMessageBean.setTo_user(json.getString("to_group"));
                }
                chatMessageBean.setTo_user_type(json.getString("to_user_type"));   //判断单聊还是群聊
                chatMessageBean.setTimestamp(json.getLong("timestamp"));    //时间戳

                // extra supplies the image path and its pixel size; image_w and image_h must be
                // numeric or getInt throws JSONException and the message is dropped.
                JSONObject extra = json.optJSONObject("extra");
                chatMessageBean.setImage_path(extra.getString("image_path"));
                chatMessageBean.setImageWidth(extra.getInt("image_w"));
                chatMessageBean.setImageHeight(extra.getInt("image_h"));

                Log.e("Object", chatMessageBean.toString());
                //操作界面
                if (MainUrl.isChat){
                    chatTransDataCallBack.onTransBuffer(chatMessageBean);
                }else {
                    chatMessageBean.setTime(returnTime());
                    manager.save(chatMessageBean);
                }
            } else if (messgaeType.equals("audio")) {
                //语音/视频消息存储和操作界面——参数存储
                final JSONObject extra = json.optJSONObject("extra");
                // Besides the shared fields, audio needs extra.audio_duration as an int; the audio
                // path is filled in later, differently for each mode.
                chatMessageBean.setType(ChatRecyclerAdapter.FROM_USER_VOICE); //UI显示操作
                chatMessageBean.setMessagetype(messgaeType);
                chatMessageBean.setFinger_id(json.getString("finger_id"));
                chatMessageBean.setContent(json.getString("content"));

                if(json.getString("to_user_type").equals("user")){  //区分群组跟个人发送消息处理的情况
                    chatMessageBean.setF_user(json.getString("to_user"));
                    chatMessageBean.setTo_user(json.getString("f_user"));
                }else{
                    chatMessageBean.setF_user(json.getString("f_user"));
                    chatMessageBean.setTo_user(json.getString("to_group"));
                }
                chatMessageBean.setTo_user_type(json.getString("to_user_type"));
                chatMessageBean.setTimestamp(json.getLong("timestamp"));   //时间戳
                chatMessageBean.setAudio_duration(extra.getInt("audio_duration"));

                Log.e("Object", chatMessageBean.toString());
                //下载音频文件到手机音频文件夹，以便后期多次播放
                if (!MainUrl.isChat) {
                    //异步下载音频到手机
                    new Thread(){
                        // This runs after onTransBuffer has returned, so its exceptions never
                        // reach the outer catch; outside chat, an audio message is saved only from
                        // this thread.
                        @Override
                        public void run() {
                            String audioPath;
                            try {
                                //读取本地音频地址——音频路径链接
                                String audioUrl = MainUrl.getImgUrl(extra.getString("audio_path"));

                                // The remote relative path is turned into a full URL by
                                // MainUrl.getImgUrl and downloaded under the name from
                                // getFileName, which is the last path segment without its
                                // extension.
                                File file = DateUtil.getFileFromServer(audioUrl, getFileName(extra.getString("audio_path")));  //file存储成功后地址
                                //成功后——判断路径是否创建成功——非网络路径-本地路径
                                if (file.exists()) {
                                    // On success the local file path is stored so later playback
                                    // uses the downloaded copy; if the returned file does not
                                    // exist, neither this branch nor the catch saves the message.
                                    audioPath = file.getPath();
                                    chatMessageBean.setAudio_path(audioPath);

                                    //音频存储操作
                                    chatMessageBean.setTime(returnTime());
                                    manager.save(chatMessageBean);
                                }
                            } catch (Exception e) {
                                // On any download failure the bean is saved with the remote path,
                                // so the message is kept.
                                try {   //网络路径
                                    // The raw audio_path from the payload is stored here, not the
                                    // full URL built by getImgUrl.
                                    chatMessageBean.setAudio_path(extra.getString("audio_path"));
                                    chatMessageBean.setTime(returnTime());
                                    manager.save(chatMessageBean);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                } catch (DbException e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }else{
                    //UI界面逻辑-音频存储/显示操作
                    chatMessageBean.setAudio_path(extra.getString("audio_path"));
                    // In chat mode nothing is downloaded and the remote path goes to the callback
                    // as it is.
                    chatTransDataCallBack.onTransBuffer(chatMessageBean);
                }
            } else if (messgaeType.equals("file")) {
                //文件消息参数存储
                chatMessageBean.setType(ChatRecyclerAdapter.FROM_USER_FILE); //UI显示操作
                // extra must hold file_path, file_name and file_size; the file branch sets
                // messagetype only after all of these are copied.
                final JSONObject extra = json.optJSONObject("extra");
                chatMessageBean.setFinger_id(json.getString("finger_id"));
                chatMessageBean.setContent(json.getString("content"));

                if(json.getString("to_user_type").equals("user")){
                    chatMessageBean.setF_user(json.getString("to_user"));
                    chatMessageBean.setTo_user(json.getString("f_user"));
                }else{
                    chatMessageBean.setF_user(json.getString("f_user"));
                    chatMessageBean.setTo_user(json.getString("to_group"));
                }
                chatMessageBean.setTo_user_type(json.getString("to_user_type"));
                chatMessageBean.setTimestamp(json.getLong("timestamp"));    //时间戳

                // file_size is kept as the string the payload carries and is not parsed as a
                // number.
                chatMessageBean.setFilePath(extra.getString("file_path"));
                chatMessageBean.setFileName(extra.getString("file_name"));
                chatMessageBean.setFileSize(extra.getString("file_size"));

                chatMessageBean.setMessagetype(messgaeType);
                //操作界面
                if (MainUrl.isChat){
                    chatTransDataCallBack.onTransBuffer(chatMessageBean);
                }else {
                    chatMessageBean.setTime(returnTime());
                    manager.save(chatMessageBean);
                }
            } else if (messgaeType.equals("system")) {
                //系统消息存储和显示+操作——参数存储
                chatMessageBean.setType(ChatRecyclerAdapter.SYSTEM_MSG); //UI显示操作
                chatMessageBean.setFinger_id(json.getString("finger_id"));
                chatMessageBean.setMessagetype(messgaeType);
                chatMessageBean.setContent(json.getString("content"));

                if(json.getString("to_user_type").equals("user")){
                    chatMessageBean.setF_user(json.getString("to_user"));
                    chatMessageBean.setTo_user(json.getString("f_user"));
                }else{
                    chatMessageBean.setF_user(json.getString("f_user"));
                    chatMessageBean.setTo_user(json.getString("to_group"));
                }
                chatMessageBean.setTo_user_type(json.getString("to_user_type"));   //判断单聊还是群聊
                chatMessageBean.setTimestamp(json.getLong("timestamp"));

                chatMessageBean.setMessagetype(messgaeType);

                Log.e("Object", chatMessageBean.toString());
                //操作界面
                if (MainUrl.isChat){
                    chatTransDataCallBack.onTransBuffer(chatMessageBean);
                }else {
                    chatMessageBean.setTime(returnTime());
                    manager.save(chatMessageBean);
                }
            }else if(messgaeType.equals("notice")){
                //通知消息存储和界面显示——参数存储
                chatMessageBean.setType(9); //UI显示操作
                // Notices use the literal display type 9 and must carry a notice_type string;
                // unlike the other types, they were not posted to EventBus above.
                chatMessageBean.setFinger_id(json.getString("finger_id"));
                chatMessageBean.setContent(json.getString("content"));
                chatMessageBean.setNotice_type(json.getString("notice_type"));

                if(json.getString("to_user_type").equals("user")){
                    chatMessageBean.setF_user(json.getString("to_user"));
                    chatMessageBean.setTo_user(json.getString("f_user"));
                }else{
                    chatMessageBean.setF_user(json.getString("f_user"));
                    chatMessageBean.setTo_user(json.getString("to_group"));
                }
                chatMessageBean.setTo_user_type(json.getString("to_user_type"));   //判断单聊还是群聊
                chatMessageBean.setTimestamp(json.getLong("timestamp"));    //时间戳
                chatMessageBean.setMessagetype(messgaeType);

                Log.e("Object", chatMessageBean.toString());

                // 将该会话的已有消息全部标为已读
                List<ChatMessageBean> list = manager.selector(ChatMessageBean.class).where("to_user","=",chatMessageBean.getTo_user()).findAll();
                // Every stored row whose to_user equals this notice's To_user gets read=1. For
                // example, a group notice for "G1" marks all saved G1 messages as read, and an
                // empty result leaves nothing to update.
                for(int i =0;i<list.size();i++){
                    ChatMessageBean messageBean = list.get(i);
                    messageBean.setRead(1);
                    list.set(i,messageBean);
                }
                // The update runs before the notice itself is saved, so the notice's own row is
                // not in the list it marks.
                manager.saveOrUpdate(list);

                if (MainUrl.isChat){
                    chatTransDataCallBack.onTransBuffer(chatMessageBean);
                }else {
                    chatMessageBean.setTime(returnTime());
                    manager.save(chatMessageBean);
                }
            }
        }catch (JSONException e) {
            // A parse or database failure ends processing for this one message; it is printed, and
            // the callback is not told.
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMsg)
    {
        // Errors are forwarded whatever the value of MainUrl.isChat, and before the log line, so
        // the callback must already be set.
        chatTransDataCallBack.onErrorResponse(errorCode, errorMsg);
        Log.d(TAG, "【DEBUG_UI】收到服务端错误消息，errorCode="+errorCode
        	+", errorMsg="+errorMsg);
    }

    @SuppressLint("SimpleDateFormat")
    public static String  returnTime(){
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe, between the SDK callback and the audio thread. The result is a 19-character
        // local-time string such as "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    //从网络地址中获取文件名
    public String getFileName(String url){
        String fileName = null;
        //指定开始截取的位置为 字符最后一个'/'的位置
        int beginIndex = url.lastIndexOf("/");
        //指定结束截取的位置为 字符最后一个'.'的位置
        int endIndex = url.lastIndexOf(".");
        // Both a '/' and a '.' must be present, otherwise null is returned. For example,
        // "voice/abc/123.amr" has its last '/' at index 9 and its last '.' at index 13, which
        // gives substring(10, 13) = "123".
        if(beginIndex != -1 && endIndex != -1){
            fileName = url.substring(beginIndex+1,endIndex);
        }else {
            return null;
        }
        return fileName;
    }
}
