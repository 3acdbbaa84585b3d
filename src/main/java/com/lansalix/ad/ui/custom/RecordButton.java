/*
 * A FrameLayout that builds its layered children in code and turns touches into start and stop
 * calls on a RecordStateListener. From bottom to top, it stacks the progress ring filling the
 * button, an inner image inset 8 dp, a centred label, the record image and the help-read image.
 * showRecordIdle and reset swap the two top images, and the recording flag pairs each stop with a
 * press the button accepted.
 */
package com.lansalix.ad.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lansalix.ad.R;
import com.lansalix.ad.replacelib.ofs.RecordStateListener;

/**
 * The hold-to-read button: a progress ring around its face, the idle record image, the
 * help-read image. Press starts recording, release or cancel stops it.
 */
public class RecordButton extends FrameLayout {
    private final CircularProgressView voiceIntroduceProgress;
    private final ImageView imageView;
    private final ImageView recordImage;
    private final ImageView helpReadImage;
    private RecordStateListener recordListener;
    private boolean recording;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        voiceIntroduceProgress = new CircularProgressView(context, null);
        addView(voiceIntroduceProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 8 dp converted to pixels, for example 24 px at density 3, is twice the ring's 4 dp
        // stroke, so the inner images leave the ring visible.
        int ring = (int) (8 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        // The inner image takes its drawable state, pressed included, from this button, so a
        // state-list drawable on it follows setPressed.
        imageView.setDuplicateParentStateEnabled(true);
        LayoutParams inner = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        inner.setMargins(ring, ring, ring, ring);
        addView(imageView, inner);
        TextView label = new TextView(context);
        label.setText(R.string.xzvoice_record);
        label.setTextColor(ContextCompat.getColor(context, R.color.xzvoice_white));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        recordImage = new ImageView(context);
        // Copying inner gives each top image its own params object with the same margins.
        addView(recordImage, new LayoutParams(inner));
        helpReadImage = new ImageView(context);
        helpReadImage.setVisibility(INVISIBLE);
        addView(helpReadImage, new LayoutParams(inner));
    }

    public RecordStateListener getRecordListener() { return recordListener; }

    public void setRecordListener(RecordStateListener recordListener) { this.recordListener = recordListener; }

    public ImageView getImageView() { return imageView; }

    public ImageView getRecordImage() { return recordImage; }

    public ImageView getHelpReadImage() { return helpReadImage; }

    public CircularProgressView getVoiceIntroduceProgress() { return voiceIntroduceProgress; }

    public Context getViewContext() { return getContext(); }

    /** Back to idle: not recording, not pressed. */
    public void reset() {
        // Clearing recording first means an UP that arrives after reset sends no stop.
        recording = false;
        setPressed(false);
        showRecordIdle();
    }

    public void showRecordIdle() {
        helpReadImage.setVisibility(INVISIBLE);
        recordImage.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN refuses the gesture, so its UP or CANCEL never arrives
                // here and no stop is sent.
                if (!isEnabled()) return false;
                setPressed(true);
                recording = true;
                if (recordListener != null) recordListener.onRecordStart();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (recording && recordListener != null) recordListener.onRecordStop();
                recording = false;
                return true;
        }
        // Other actions, such as MOVE, are consumed with no effect; sliding off the button does
        // not stop recording, and only UP or CANCEL does.
        return true;
    }
}
