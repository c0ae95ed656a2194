/*
 * Draws a list of straight line segments on a plain View, all with one shared paint. Callers pass
 * in segment coordinates and the view redraws them on its next frame. Nothing is drawn until a
 * list is supplied.
 */
package com.caldevio.kada.module.talentplan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.module.talentplan.model.TalentPlanLineModel;

import java.util.List;

public class TalentPlanLineView extends View {
    private Paint mPaint;
    private List<TalentPlanLineModel> lineModelList;

    public TalentPlanLineView(Context context) {
        super(context);
        initPaint();
    }

    public TalentPlanLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TalentPlanLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // The paint is built once in every constructor and reused for each segment, so onDraw
        // allocates nothing. Stroke width 6 is in pixels, not dp.
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#ffd71c"));
        mPaint.setStrokeWidth(6);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or empty list simply draws nothing, so clearing the lines means passing null or
        // an empty list.
        if (lineModelList != null && lineModelList.size() > 0) {
            for (TalentPlanLineModel lineModel : lineModelList) {
                canvas.drawLine(lineModel.startX, lineModel.startY, lineModel.endX, lineModel.endY, mPaint);
            }
        }
    }

    public void drawLineList(List<TalentPlanLineModel> lineList) {
        // Only the reference is stored, and invalidate schedules onDraw. If the caller later
        // changes the same list, those changes appear only on the next redraw.
        lineModelList = lineList;
        invalidate();
    }

}
