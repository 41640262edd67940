/*
 * Draws a semicircular gauge for an on-time percentage that is read from XML attributes or set
 * later through setOnTimePerformancePercentage. The constructor reads the percentage and font path
 * before initialize builds the paints, because the text paint's typeface needs the font path. Each
 * onDraw sizes the arc to fit above a strip reserved for large text. It then points a needle from
 * a small centre circle out to the arc at an angle derived from the percentage. Finally it labels
 * the arc's left end, its right end and the bottom strip.
 */
package com.teldarel.mbta.app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.teldarel.mbta.app.R;

public class OnTimePerformanceView extends View {
    //Stroke Width for lines
    private static final int STROKE_WIDTH = 6;

    //Colors with transparency
    private static final int SHADE_ALPHA = 100;

    //Resources
    private Resources resources;

    //Fonts
    private String fontPath;

    //Degrees
    private static final int HALF_CIRCLE_DEGREES = 180;

    //Points
    private PointF centerPoint;

    //Rectangular Bounds
    private RectF oval = new RectF();

    //Paints
    private Paint textPaint;
    private Paint whiteStrokePaint;
    private Paint transparentWhiteFillPaint;
    private Paint opaqueWhiteFillAndStrokePaint;

    //Percentages
    private int underFiveMinutePercentage;
    /**
     * Left end of the gauge: lower percentages are drawn at this position, and the scale from here
     * to 100 spans the 180 degrees of the arc.
     */
    private static final int MIN_ON_TIME_PERFORMANCE_PERCENTAGE = 50;
    private float mediumTextSize;
    private float largeTextSize;

    /**
     * Attribute reading has to come first because initialize uses fontPath.
     */
    public OnTimePerformanceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        findAttributes(context, attrs);
        initialize();
    }

    private void findAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.OnTimePerformanceView, 0, 0);

        // The finally block recycles the TypedArray even if a read throws; a missing percentage
        // attribute reads as 0.
        try {
            underFiveMinutePercentage = typedArray.getInteger(
                    R.styleable.OnTimePerformanceView_underFiveMinutePercentage,
                    0);
            fontPath = typedArray.getString(R.styleable.OnTimePerformanceView_fontPath);
        } finally {
            typedArray.recycle();
        }
    }

    private void initialize() {
        resources = getResources();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));

        whiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setStrokeWidth(STROKE_WIDTH);
        whiteStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        transparentWhiteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentWhiteFillPaint.setStyle(Paint.Style.FILL);
        transparentWhiteFillPaint.setColor(Color.WHITE);
        transparentWhiteFillPaint.setAlpha(SHADE_ALPHA);

        opaqueWhiteFillAndStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        opaqueWhiteFillAndStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        opaqueWhiteFillAndStrokePaint.setColor(Color.WHITE);

        mediumTextSize = getDimensionPixelSize(R.dimen.on_time_performance_medium_text_size);
        largeTextSize = getDimensionPixelSize(R.dimen.on_time_performance_large_text_size);

        centerPoint = new PointF();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float circleEndsXMargin = getDimensionPixelSize(
                R.dimen.on_time_performance_view_side_margin);
        //Width and Height
        float width = getWidth();
        float height = getHeight();

        //Radius for half Circle
        float radius = Math.min(
                height - circleEndsXMargin - largeTextSize,
                ((width - (2 * circleEndsXMargin)) / 2));

        // The radius above is the smaller of two values: the height left after the margin and the
        // bottom text strip, and half the width between the side margins. For example, a 400x300
        // view with margin 20 and large text 40 gives min(240, 180) = 180.
        float centerX = width / 2;
        // The centre sits one large-text height above the bottom, leaving that strip for the
        // under-five text, whose baseline is the view's bottom edge.
        float centerY = height - largeTextSize;
        centerPoint.set(centerX, centerY);
        // Canvas angles run clockwise from 3 o'clock with y pointing down, so starting at 180 and
        // sweeping 180 draws the upper half from left to right.
        oval.set(centerX - radius,
                 centerY - radius,
                 centerX + radius,
                 centerY + radius);

        //Draw Semi-Circle
        canvas.drawArc(oval,
                       HALF_CIRCLE_DEGREES,
                       HALF_CIRCLE_DEGREES,
                       false,
                       whiteStrokePaint);

        //Draw top text -- under five minutes
        textPaint.setTextSize(largeTextSize);
        canvas.drawText(getResources().getString(
                R.string.on_time_performance_under_five,
                underFiveMinutePercentage),
                        centerX, height,
                        textPaint);

        //Draw Circle
        float circleRadius = getDimensionPixelSize(
                R.dimen.on_time_performance_view_circle_radius);
        canvas.drawCircle(centerX, centerY, circleRadius, whiteStrokePaint);

        //Draw Line and circle
        float dotRadius = getDimensionPixelSize(
                R.dimen.on_time_performance_view_dot_radius);

        // Percentages under 50 pin the needle to the left end; for example, 30 is drawn as 50,
        // which is 180 degrees, while its real value appears in the left label.
        int percentage = underFiveMinutePercentage < MIN_ON_TIME_PERFORMANCE_PERCENTAGE
                ? MIN_ON_TIME_PERFORMANCE_PERCENTAGE
                : underFiveMinutePercentage;
        int degree = getDegreesFromPercentage(percentage);
        // The needle starts on the edge of the centre circle, not at the centre, and ends on the
        // arc, where a filled dot is drawn.
        PointF startPoint = getPointPosition(centerPoint, circleRadius, degree);
        PointF endPoint = getPointPosition(centerPoint, radius, degree);
        canvas.drawLine(startPoint.x,
                        startPoint.y,
                        endPoint.x,
                        endPoint.y,
                        whiteStrokePaint);
        canvas.drawCircle(endPoint.x, endPoint.y, dotRadius, opaqueWhiteFillAndStrokePaint);

        //Draw left-end text
        String text = underFiveMinutePercentage < MIN_ON_TIME_PERFORMANCE_PERCENTAGE
                ? getResources().getString(R.string.on_time_performance_percentage,
                                           underFiveMinutePercentage)
                : getResources().getString(R.string.fifty_percent);
        textPaint.setTextSize(mediumTextSize);
        // The left label shows the actual percentage when it is below 50 and the fixed 50% text
        // otherwise. It is centred under the arc's left end, one medium-text height below the
        // centre line.
        canvas.drawText(text, centerX - radius, centerY + mediumTextSize, textPaint);

        //Draw 100% text
        canvas.drawText(getResources().getString(R.string.one_hundred_percent),
                        centerX + radius,
                        centerY + mediumTextSize,
                        textPaint);
    }

    /**
     * invalidate schedules a redraw with the new angle and labels; the value is not clamped here,
     * and onDraw applies only the lower clamp.
     */
    public void setOnTimePerformancePercentage(int percentage) {
        underFiveMinutePercentage = percentage;
        invalidate();
        requestLayout();
    }

    /**
     * Uses the resources field set in initialize, so it cannot run before initialize.
     */
    private float getDimensionPixelSize(int dimensionResourceId) {
        return resources.getDimensionPixelSize(dimensionResourceId);
    }

    /**
     * Maps 50..100 linearly onto 180..360 using integer division. For example, 75 gives 180 +
     * 25*180/50 = 270, which is straight up, and 51 gives 180 + 180/50 = 183 because 3.6 truncates
     * to 3.
     */
    private int getDegreesFromPercentage(int percentage) {
        return HALF_CIRCLE_DEGREES + ((percentage - MIN_ON_TIME_PERFORMANCE_PERCENTAGE) * HALF_CIRCLE_DEGREES) / 50;
    }

    /**
     * @param degree in between 0 and 360
     *
     * @return PointF - position around the arc with first center point and second radius
     */
    private PointF getPointPosition(PointF center, float radius, float degree) {
        // With y growing downward, angles between 180 and 360 give points above the centre; for
        // example, 270 gives (center.x, center.y - radius).
        return new PointF((float) (center.x + (radius * Math.cos(Math.toRadians(degree)))),
                          (float) (center.y + (radius * Math.sin(Math.toRadians(degree)))));
    }

}
