/*
 * Records voice while the button is held. DOWN builds a MediaRecorder that writes AMR_NB to a new
 * UUID-named file under files/voice. MOVE marks a cancel once the finger is far enough above the
 * button. UP or CANCEL stops and releases the recorder, then deletes the file or passes its length
 * and path to the listener. A non-null recorder field means a recording is running, and startTime
 * is taken from elapsedRealtime.
 */
package com.obbelor.wisdomeducation.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Hold-to-talk button. Pressing starts an AMR recording; releasing finishes it and hands the
 * file and its length to the listener. Sliding the finger up off the button and releasing
 * cancels, and a recording under one second is dropped.
 */
public class AudioRecordButton extends Button {

    /**
     * onStart runs only after the recorder has actually started; onFinished runs only for
     * recordings that are kept.
     */
    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);

        void onStart();
    }

    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";
    private static final String TEXT_CANCEL = "松开手指，取消发送";

    private AudioFinishRecorderListener listener;
    /**
     * Null when idle or when prepare failed; finishRecording treats null as nothing to finish.
     */
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private boolean wantCancel;
    /**
     * How far above the button's top the finger must go to cancel: 50dp, which is 150 px at
     * density 3.
     */
    private int cancelDistance;

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        cancelDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        setText(TEXT_NORMAL);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // getY is relative to the button's top and goes negative above it. At 150 px,
                    // y = -151 marks a cancel, and moving back down clears it.
                    wantCancel = event.getY() < -cancelDistance;
                    setText(wantCancel ? TEXT_CANCEL : TEXT_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                finishRecording(wantCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always discards, whatever the finger's position.
                finishRecording(true);
                break;
            default:
                break;
        }
        // Returning true keeps MOVE and UP arriving even if the Button's own handling would not
        // claim the gesture.
        super.onTouchEvent(event);
        return true;
    }

    private void startRecording() {
        File dir = new File(getContext().getFilesDir(), "voice");
        // The mkdirs result is ignored; it is false when the directory already exists.
        dir.mkdirs();
        file = new File(dir, UUID.randomUUID().toString() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            // If prepare fails, the recorder is released and left null, so the text stays normal,
            // no listener call is made, and the later UP returns early.
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
        // Timing starts after start(), so setup time is not counted in the length.
        startTime = SystemClock.elapsedRealtime();
        wantCancel = false;
        setText(TEXT_RECORDING);
        if (listener != null) {
            listener.onStart();
        }
    }

    private void finishRecording(boolean cancel) {
        // The text is reset first, so the button recovers even when there is no recorder.
        setText(TEXT_NORMAL);
        if (recorder == null) {
            return;
        }
        // Measured before stop: 1500 ms gives 1.5 seconds.
        float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio arrived yet; the file is then unusable.
            recorded = false;
        }
        recorder.release();
        recorder = null;

        // A cancel deletes silently. A failed stop, or a length such as 0.8 seconds, deletes the
        // file and shows a toast.
        if (cancel) {
            file.delete();
        } else if (!recorded || seconds < 1) {
            file.delete();
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
        } else if (listener != null) {
            // With no listener, a kept recording stays on disk unreported.
            listener.onFinished(seconds, file.getAbsolutePath());
        }
    }
}
