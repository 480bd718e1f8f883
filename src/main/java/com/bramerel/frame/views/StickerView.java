package com.bramerel.frame.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An emoji or text sticker over the photo. A touch first lets the callback deselect every sticker
 * and then selects this one, shown by a border. One finger drags it; two fingers scale and turn it.
 */
public class StickerView extends FrameLayout {
    public interface StickerCallback {
        void reset();
    }

    private ImageView imageView;
    private StickerCallback callback;
    private GradientDrawable border = new GradientDrawable();

    private float lastX, lastY;
    private float lastDistance, lastAngle;

    public StickerView(Context context, StickerCallback callback) {
        super(context);
        this.callback = callback;
        border.setStroke(4, Color.WHITE);
        imageView = new ImageView(context);
        // The padding leaves room for the border around the image.
        setPadding(8, 8, 8, 8);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Takes the selected look away, so that a save draws the sticker alone.
     */
    public void reset() {
        setBackground(null);
    }

    // The pointers' distance and angle as the screen shows them: event coordinates are in this
    // view's own space, which is scaled and turned.
    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) * getScaleX();
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))) + getRotation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                callback.reset();
                setBackground(border);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    if (!Float.isNaN(lastX)) {
                        setX(getX() + event.getRawX() - lastX);
                        setY(getY() + event.getRawY() - lastY);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else {
                    float distance = distance(event);
                    float angle = angle(event);
                    setScaleX(getScaleX() * distance / lastDistance);
                    setScaleY(getScaleX());
                    setRotation(getRotation() + angle - lastAngle);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays drags from its next move on, not from where the first was.
                lastX = Float.NaN;
                break;
        }
        return true;
    }
}
