package com.caldevio.kada.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wave shown while recording: sine lines that run across the view, as high as the last
 * level given (0 flat, about 1 to 3 for speech). stop() / stopWave() flatten it and halt it.
 */
public class SiriView extends View {

    private static final int WAVE_COUNT = 3;
    private static final float MAX_LEVEL = 3f;
    private static final float PERIODS = 1.5f;
    private static final long PHASE_PERIOD_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float targetLevel;
    private float level;
    private boolean running;

    public SiriView(Context context) {
        this(context, null);
    }

    public SiriView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The level to show; the wave moves towards it.
     */
    public void setWaveHeight(float height) {
        targetLevel = Math.max(0f, Math.min(MAX_LEVEL, height));
        running = true;
        invalidate();
    }

    public void stopWave() {
        running = false;
        targetLevel = 0;
        level = 0;
        invalidate();
    }

    public void stop() {
        stopWave();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        level += (targetLevel - level) * 0.2f;
        float centerY = height / 2f;
        float phase = running ? (SystemClock.uptimeMillis() % PHASE_PERIOD_MS) / (float) PHASE_PERIOD_MS * 2f * (float) Math.PI : 0f;
        for (int w = 0; w < WAVE_COUNT; w++) {
            // the front wave strongest, the ones behind fainter and lower
            float amplitude = (height / 2f - paint.getStrokeWidth()) * (level / MAX_LEVEL) * (1f - w * 0.3f);
            paint.setColor(Color.argb(255 - w * 70, 0x14, 0xba, 0xff));
            path.reset();
            for (int x = 0; x <= width; x += 4) {
                float t = x / (float) width;
                // fades to nothing at both ends
                float envelope = (float) Math.sin(Math.PI * t);
                float y = centerY + amplitude * envelope
                        * (float) Math.sin(2 * Math.PI * PERIODS * t + phase + w * 0.8f);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
