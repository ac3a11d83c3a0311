/*
 * Shows a chat as a list of rows, one per message, with layouts chosen by the message type.
 * Binding puts in the time label, avatar and name, the send state of sent rows, and then exactly
 * one content view per kind (text with face pictures, image, voice or file). The sender records
 * used for received avatars are read from the local database once per user id and cached in this
 * adapter. One MediaPlayer at a time plays voice messages, and playingPosition marks the dimmed
 * row. The picture viewer relies on setImageList and setImagePosition having been called with
 * matching data.
 */
package com.obbelor.wisdomeducation.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.FileDetailsActivity;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.bean.ChatMessageBean;
import com.obbelor.wisdomeducation.bean.MessageBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.FaceData;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.ex.DbException;

/**
 * Rows of the chat screen. The row kind is the message type: received text 0, image 2, voice 4,
 * file 6 and sent text 1, image 3, voice 5, file 7, plus 8 for a system notice. Sent rows show the
 * send state (0 sending, 1 sent, 2 failed, tap to resend) and, in a one-to-one chat, whether the
 * peer has read them.
 */
public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The parity of each value decides the layout in onCreateViewHolder and ChatHolder.sent, so
     * any new received kind must stay even and any new sent kind odd.
     */
    public static final int FROM_USER_MSG = 0;
    public static final int TO_USER_MSG = 1;
    public static final int FROM_USER_IMG = 2;
    public static final int TO_USER_IMG = 3;
    public static final int FROM_USER_VOICE = 4;
    public static final int TO_USER_VOICE = 5;
    public static final int FROM_USER_FILE = 6;
    public static final int TO_USER_FILE = 7;
    public static final int SYSTEM_MSG = 8;

    /**
     * A time label is put above a row sent more than this long after the row before it.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;
    /**
     * Matches one bracketed run with no brackets inside, so "a[x][y]" yields "[x]" and then "[y]";
     * runs with no face entry stay as plain text.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Runs the deferred face rendering of text rows. The chat screen clears it when the list
     * starts or stops scrolling.
     */
    public Handler handler = new Handler();
    /**
     * When false, an image row that already shows its picture is not loaded again on rebind.
     */
    public boolean isPicRefresh = true;
    /**
     * List indexes, as strings, of received voice rows not played yet.
     */
    public List<String> unReadPosition = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference; after changing it the caller must notify the adapter,
     * since the count and positions are read from it on every bind.
     */
    private List<ChatMessageBean> messages;
    /**
     * 0 for a group chat, 1 for a one-to-one chat.
     */
    private int isGroup;
    /**
     * Empty until setImageList is called; showPictures then falls back to the tapped picture
     * alone.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Keys are adapter positions of image rows and values are indexes into imageList.
     */
    private Map<Integer, Integer> imagePosition = new HashMap<>();
    /**
     * When true, faces in text rows are drawn while binding; when false they are drawn through
     * the handler once the row is shown.
     */
    private boolean isGif = true;
    private SendErrorListener sendErrorListener;
    private VoiceIsRead voiceIsRead;
    private MediaPlayer mediaPlayer;
    /**
     * -1 means no voice row is playing; any other value is the row drawn dimmed.
     */
    private int playingPosition = -1;
    /**
     * Read once in the constructor, so a later change of the saved avatar or name shows only in a
     * new adapter.
     */
    private String myHeadImage;
    private String myName;
    /**
     * Conversation records of the people seen in this chat, by user id, for their name and
     * avatar. A null value means no record was found.
     */
    private Map<String, MessageBean> peers = new HashMap<>();

    /**
     * isGroup must be 0 or 1; other values fall into the branches used for 1 in bindHead and for 0
     * in bindSendState.
     */
    public ChatRecyclerAdapter(Context context, List<ChatMessageBean> messages, int isGroup) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
        this.isGroup = isGroup;
        this.myHeadImage = SharedPreferencesUtils.getParam(context, "headImage", "").toString();
        this.myName = SharedPreferencesUtils.getParam(context, "userName", "").toString();
    }

    /**
     * Receives the adapter position of the failed row that was tapped.
     */
    public interface SendErrorListener {
        void onClick(int position);
    }

    /**
     * Called before the row is redrawn; this adapter never removes the position from
     * unReadPosition itself, so the dot stays unless the listener does.
     */
    public interface VoiceIsRead {
        void voiceOnClick(int position);
    }

    public void setSendErrorListener(SendErrorListener sendErrorListener) {
        this.sendErrorListener = sendErrorListener;
    }

    public void setVoiceIsReadListener(VoiceIsRead voiceIsRead) {
        this.voiceIsRead = voiceIsRead;
    }

    /**
     * Every picture of the chat, in list order, for the picture viewer.
     */
    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * Maps a list index of an image row to its index in the image list.
     */
    public void setImagePosition(Map<Integer, Integer> imagePosition) {
        this.imagePosition = imagePosition;
    }

    /**
     * Does not redraw; the new mode applies only to rows bound afterwards.
     */
    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    @Override
    public int getItemViewType(int position) {
        // The message type is used as the view type as is, so it must be one of the constants
        // above.
        return messages.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty chat instead of failing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SYSTEM_MSG) {
            return new SystemHolder(inflater.inflate(R.layout.item_chat_system, parent, false));
        }
        // Even kinds are received, odd kinds are sent.
        int layout = viewType % 2 == 0 ? R.layout.item_chat_received : R.layout.item_chat_sent;
        // The kind is stored in the holder, and binding dispatches on it rather than on the bean.
        return new ChatHolder(inflater.inflate(layout, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessageBean bean = messages.get(position);
        if (holder instanceof SystemHolder) {
            SystemHolder systemHolder = (SystemHolder) holder;
            bindTime(systemHolder.time, position);
            systemHolder.content.setText(bean.getContent());
            return;
        }
        ChatHolder chatHolder = (ChatHolder) holder;
        // Each layout holds all four content views, so all are hidden first and only the one for
        // this kind is shown again.
        bindTime(chatHolder.time, position);
        bindHead(chatHolder, bean);
        if (chatHolder.sent) {
            bindSendState(chatHolder, bean, position);
        }
        chatHolder.text.setVisibility(View.GONE);
        chatHolder.image.setVisibility(View.GONE);
        chatHolder.voice.setVisibility(View.GONE);
        chatHolder.file.setVisibility(View.GONE);
        // unread is only found by id and may be absent from a layout, hence the null check.
        if (chatHolder.unread != null) {
            chatHolder.unread.setVisibility(View.GONE);
        }
        switch (chatHolder.kind) {
            case FROM_USER_MSG:
            case TO_USER_MSG:
                bindText(chatHolder, bean);
                break;
            case FROM_USER_IMG:
            case TO_USER_IMG:
                bindImage(chatHolder, bean, position);
                break;
            case FROM_USER_VOICE:
            case TO_USER_VOICE:
                bindVoice(chatHolder, bean, position);
                break;
            case FROM_USER_FILE:
            case TO_USER_FILE:
                bindFile(chatHolder, bean);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the label for the first row, for rows without a timestamp, or when the gap to the row
     * above exceeds TIME_GAP. Example: above at 10:00:00 and this at 10:04:00 is a 240000 ms gap,
     * under 300000, so hidden; at 10:06:00 it is shown.
     */
    private void bindTime(TextView time, int position) {
        ChatMessageBean bean = messages.get(position);
        Long stamp = bean.getTimestamp();
        Long before = position > 0 ? messages.get(position - 1).getTimestamp() : null;
        boolean show = position == 0 || stamp == null || before == null || stamp - before > TIME_GAP;
        // A timestamp is formatted with the default locale and time zone; otherwise the bean's own
        // time text is used, and an empty text hides the label.
        String text = stamp != null
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(stamp))
                : bean.getTime();
        if (show && !TextUtils.isEmpty(text)) {
            time.setVisibility(View.VISIBLE);
            time.setText(text);
        } else {
            time.setVisibility(View.GONE);
        }
    }

    /**
     * Sent rows use the signed-in user's saved avatar and name; received rows use the cached peer
     * record, with empty strings when none exists.
     */
    private void bindHead(ChatHolder holder, ChatMessageBean bean) {
        String headImage;
        String name;
        if (holder.sent) {
            headImage = myHeadImage;
            name = myName;
        } else {
            // A received one-to-one message carries the peer in to_user; in a group the sender
            // is f_user.
            MessageBean peer = getPeer(isGroup == 0 ? bean.getF_user() : bean.getTo_user());
            headImage = peer == null ? "" : peer.getInterfaceUrl();
            name = peer == null ? "" : peer.getValue();
        }
        // Turns a null name into "" so the error drawable is built from an empty string instead of
        // null.
        name = TextUtils.isEmpty(name) ? "" : name;
        if (holder.name != null) {
            // Names are shown on received rows of a group chat only.
            if (isGroup == 0 && !TextUtils.isEmpty(name)) {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(name);
            } else {
                holder.name.setVisibility(View.GONE);
            }
        }
        // The avatar path goes through MainUrl.getImgUrl; if loading fails, a drawable built from
        // the name over the background image is shown, and dontAnimate stops Glide fading the
        // picture in on every rebind.
        Glide.with(holder.head.getContext())
                .load(MainUrl.getImgUrl(headImage))
                .error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, name))
                .dontAnimate()
                .into(holder.head);
    }

    /**
     * A null result is cached as well, so a user with no record, or whose lookup threw
     * DbException, is queried once per adapter and a record saved later is not seen.
     */
    private MessageBean getPeer(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (!peers.containsKey(userId)) {
            MessageBean bean = null;
            try {
                bean = BaseApplication.getInstance().getDbManager().findById(MessageBean.class, userId);
            } catch (DbException e) {
                e.printStackTrace();
            }
            peers.put(userId, bean);
        }
        return peers.get(userId);
    }

    /**
     * The listener is set again on every bind with the current position and cleared for other
     * states, so a recycled holder never resends an older row.
     */
    private void bindSendState(ChatHolder holder, ChatMessageBean bean, final int position) {
        holder.sending.setVisibility(bean.getSendState() == 0 ? View.VISIBLE : View.GONE);
        if (bean.getSendState() == 2) {
            holder.sendError.setVisibility(View.VISIBLE);
            holder.sendError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendErrorListener != null) {
                        sendErrorListener.onClick(position);
                    }
                }
            });
        } else {
            holder.sendError.setVisibility(View.GONE);
            holder.sendError.setOnClickListener(null);
        }
        // Read receipts exist only in one-to-one chats.
        if (isGroup == 1) {
            holder.readState.setVisibility(View.VISIBLE);
            // Shows "已读" when isRead is 1 and "未读" for any other value.
            holder.readState.setText(bean.isRead() == 1 ? "已读" : "未读");
        } else {
            holder.readState.setVisibility(View.GONE);
        }
    }

    /**
     * The bean is tagged on the text view so the posted face rendering can tell whether the holder
     * still shows the same message.
     */
    private void bindText(final ChatHolder holder, final ChatMessageBean bean) {
        holder.text.setVisibility(View.VISIBLE);
        // A null content is shown as an empty text.
        final String content = bean.getContent() == null ? "" : bean.getContent();
        holder.text.setTag(R.id.item_chat_text, bean);
        if (isGif) {
            holder.text.setText(withFaces(content, holder.text));
        } else {
            // Shows plain text at once and swaps in the face pictures on a later pass of the
            // handler, so the bind itself stays cheap.
            holder.text.setText(content);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The holder may have been rebound to another message meanwhile.
                    if (holder.text.getTag(R.id.item_chat_text) == bean) {
                        holder.text.setText(withFaces(content, holder.text));
                    }
                }
            });
        }
    }

    /**
     * Replaces every face tag such as "[微笑]" with its picture, sized to the text.
     */
    private CharSequence withFaces(String content, TextView textView) {
        SpannableString spannable = new SpannableString(content);
        Matcher matcher = FACE_PATTERN.matcher(content);
        // Faces are square at 1.3 times the text size, e.g. 52 px for 40 px text.
        int size = (int) (textView.getTextSize() * 1.3f);
        while (matcher.find()) {
            Integer resId = FaceData.gifFaceInfo.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Example at density 2: max is 240 px; a 800×400 picture becomes 240×120 and a 300×600 one
     * 120×240. An unknown size gives a 240×240 square.
     */
    private void bindImage(ChatHolder holder, ChatMessageBean bean, final int position) {
        holder.image.setVisibility(View.VISIBLE);
        final String path = bean.getImage_path();
        // Pictures are scaled to at most 120dp on their longer side, keeping their ratio.
        int max = (int) (120 * context.getResources().getDisplayMetrics().density);
        int width = bean.getImageWidth();
        int height = bean.getImageHeight();
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        if (width > 0 && height > 0) {
            if (width >= height) {
                params.width = max;
                params.height = max * height / width;
            } else {
                params.height = max;
                params.width = max * width / height;
            }
        } else {
            params.width = max;
            params.height = max;
        }
        holder.image.setLayoutParams(params);

        // The tag holds the path last loaded into this view; with isPicRefresh false, a view
        // already showing the same path is not loaded again.
        boolean shown = path != null && path.equals(holder.image.getTag(R.id.item_chat_image));
        if (isPicRefresh || !shown) {
            holder.image.setTag(R.id.item_chat_image, path);
            loadPicture(holder.image, path);
        }
        // The listener captures this row's position and path, so it is replaced on every bind.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictures(position, path);
            }
        });
    }

    /**
     * A sent picture is still a local file; a received one is a server path.
     */
    private void loadPicture(ImageView imageView, String path) {
        // Tried in order: an existing local file, then a full http address, then any other value,
        // null included, passed through MainUrl.getImgUrl.
        if (path != null && new File(path).exists()) {
            Glide.with(imageView.getContext()).load(new File(path)).dontAnimate().into(imageView);
        } else if (path != null && path.startsWith("http")) {
            Glide.with(imageView.getContext()).load(path).dontAnimate().into(imageView);
        } else {
            Glide.with(imageView.getContext()).load(MainUrl.getImgUrl(path)).dontAnimate().into(imageView);
        }
    }

    /**
     * Full-screen pager over the chat's pictures, opened at the tapped one. A tap closes it.
     */
    private void showPictures(int position, String path) {
        // Uses the whole image list, opened at the mapped index, only when the position is mapped
        // and the index is below the list size; e.g. with three pictures and this row mapped to 2,
        // the viewer opens on the third. Otherwise it shows only the tapped path.
        List<String> pictures = new ArrayList<>();
        int current = 0;
        Integer index = imagePosition == null ? null : imagePosition.get(position);
        if (index != null && imageList != null && index < imageList.size()) {
            pictures.addAll(imageList);
            current = index;
        } else {
            pictures.add(path);
        }
        // Builds one ImageView per picture up front and loads all of them, not only the visible
        // page.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        List<View> pages = new ArrayList<>();
        for (String picture : pictures) {
            ImageView page = new ImageView(context);
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadPicture(page, picture);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            pages.add(page);
        }
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new GuidePageAdapter(pages));
        pager.setCurrentItem(current);
        dialog.setContentView(pager);
        dialog.show();
    }

    /**
     * Example: a 10 s recording is 70 + 40 = 110 dp wide (220 px at density 2); from 33 s on, 70 +
     * 132 passes the 200 dp cap.
     */
    private void bindVoice(final ChatHolder holder, final ChatMessageBean bean, final int position) {
        holder.voice.setVisibility(View.VISIBLE);
        int seconds = Math.round(bean.getAudio_duration());
        holder.voiceLength.setText(seconds + "''");
        // The bubble grows with the length of the recording, from 70dp up to 200dp.
        float density = context.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = holder.voice.getLayoutParams();
        params.width = (int) (Math.min(200, 70 + seconds * 4) * density);
        holder.voice.setLayoutParams(params);
        holder.voice.setAlpha(position == playingPosition ? 0.6f : 1f);
        // unReadPosition holds strings, so the position is turned into text before each lookup.
        if (holder.unread != null && unReadPosition.contains(position + "")) {
            holder.unread.setVisibility(View.VISIBLE);
        }
        holder.voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the playing row stops it; tapping another row stops the current one
                // first, so at most one voice plays.
                if (playingPosition == position) {
                    stopPlayVoice();
                    return;
                }
                stopPlayVoice();
                // Only received rows count as unread; the row is redrawn so the dot can go once
                // the listener has updated unReadPosition.
                if (!holder.sent && unReadPosition.contains(position + "")) {
                    if (voiceIsRead != null) {
                        voiceIsRead.voiceOnClick(position);
                    }
                    notifyItemChanged(position);
                }
                playVoice(bean.getAudio_path(), position);
            }
        });
    }

    private void playVoice(String path, final int position) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A local file or http address is played as is; any other path goes through
        // MainUrl.getImgUrl.
        String source = new File(path).exists() || path.startsWith("http") ? path : MainUrl.getImgUrl(path);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback starts once asynchronous preparation ends, and completion goes through
        // stopPlayVoice, which releases the player and redraws the row.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayVoice();
            }
        });
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
            // Set after prepareAsync is started, so the row is dimmed while the audio is still
            // loading.
            playingPosition = position;
            notifyItemChanged(position);
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed data source the player is released and playingPosition keeps the -1 left
            // by the earlier stopPlayVoice call.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops the voice message being played, if any.
     */
    public void stopPlayVoice() {
        // Public so code outside the adapter can stop playback; it releases the player and then
        // redraws the row that was playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingPosition != -1) {
            int position = playingPosition;
            playingPosition = -1;
            // The list may have shrunk since playback began, so only a position still in range is
            // redrawn.
            if (position < getItemCount()) {
                notifyItemChanged(position);
            }
        }
    }

    private void bindFile(ChatHolder holder, ChatMessageBean bean) {
        holder.file.setVisibility(View.VISIBLE);
        final String fileName = bean.getFileName() == null ? "" : bean.getFileName();
        final String fileSize = bean.getFileSize() == null ? "" : bean.getFileSize();
        // A local path is preferred, and the file's URL is used when the path is empty.
        final String filePath = TextUtils.isEmpty(bean.getFilePath()) ? bean.getFileUrl() : bean.getFilePath();
        holder.fileName.setText(fileName);
        // Only an all-digit size is formatted, with integer division: "512" shows "512b", "2048"
        // and "3000" both show "2kb". Any other text is shown as it is.
        if (fileSize.matches("\\d+")) {
            long size = Long.parseLong(fileSize);
            holder.fileSize.setText(size < 1024 ? size + "b" : size / 1024 + "kb");
        } else {
            holder.fileSize.setText(fileSize);
        }
        String name = fileName.toLowerCase();
        // Checked in order on the lowercased name by substring, so "notes.docx" gets the Word
        // icon, "a.pdf" the slides icon, and a name with no match gets no icon.
        if (name.contains("doc")) {
            holder.fileIcon.setImageResource(R.mipmap.icon_world);
        } else if (name.contains("xls")) {
            holder.fileIcon.setImageResource(R.mipmap.icon_excel);
        } else if (name.contains("ppt") || name.contains("pdf")) {
            holder.fileIcon.setImageResource(R.mipmap.icon_ppt);
        } else {
            holder.fileIcon.setImageDrawable(null);
        }
        holder.file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FileDetailsActivity with the chosen path or URL, the name and the raw size
                // text.
                Intent intent = new Intent(context, FileDetailsActivity.class);
                intent.putExtra("fileUrl", filePath);
                intent.putExtra("fileName", fileName);
                intent.putExtra("fileSize", fileSize);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Reuses the time and text ids for the system row layout.
     */
    static class SystemHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView content;

        SystemHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.item_chat_time);
            content = itemView.findViewById(R.id.item_chat_text);
        }
    }

    /**
     * findViewById gives null for an id missing from a layout; only name and unread are
     * null-checked when bound.
     */
    static class ChatHolder extends RecyclerView.ViewHolder {
        int kind;
        boolean sent;
        TextView time;
        ImageView head;
        TextView name;
        TextView text;
        ImageView image;
        LinearLayout voice;
        TextView voiceLength;
        View unread;
        LinearLayout file;
        ImageView fileIcon;
        TextView fileName;
        TextView fileSize;
        ProgressBar sending;
        TextView sendError;
        TextView readState;

        ChatHolder(View itemView, int kind) {
            super(itemView);
            this.kind = kind;
            // Odd kinds are sent, e.g. 5 is a sent voice and 4 a received one.
            this.sent = kind % 2 == 1;
            time = itemView.findViewById(R.id.item_chat_time);
            head = itemView.findViewById(R.id.item_chat_head);
            name = itemView.findViewById(R.id.item_chat_name);
            text = itemView.findViewById(R.id.item_chat_text);
            image = itemView.findViewById(R.id.item_chat_image);
            voice = itemView.findViewById(R.id.item_chat_voice);
            voiceLength = itemView.findViewById(R.id.item_chat_voice_length);
            unread = itemView.findViewById(R.id.item_chat_voice_unread);
            file = itemView.findViewById(R.id.item_chat_file);
            fileIcon = itemView.findViewById(R.id.item_chat_file_icon);
            fileName = itemView.findViewById(R.id.item_chat_file_name);
            fileSize = itemView.findViewById(R.id.item_chat_file_size);
            sending = itemView.findViewById(R.id.item_chat_sending);
            sendError = itemView.findViewById(R.id.item_chat_send_error);
            readState = itemView.findViewById(R.id.item_chat_read_state);
        }
    }
}
