/*
 * Draws a step-progress dial: a 270° background ring, a gradient progress arc, tick marks inside
 * the ring, a rotated pointer bitmap, and three text lines stacked around the center. The
 * constructor reads colors and sizes from layout attributes, then initPaints builds the paints and
 * decodes the pointer bitmap, so it must run after the attributes are read. onDraw recomputes the
 * center from the current size on every pass and derives one progress sweep that it passes to the
 * pointer and tick drawing. The text helpers share one Paint, and each sets its own size and color
 * before drawing.
 */
package com.selvebex.meditate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import www.cslxmmo.superlflashbright.R;

public class StepView extends View {
    // background ring color
    private int ringColor = Color.RED;
    // progress gradient start color
    private int gradientStartColor = Color.BLUE;
    // progress gradient end color
    private int gradientEndColor = Color.BLUE;
    // title text size in px; 10dp unless the layout sets it
    private int titleSize = 10;
    // title text color
    private int titleColor = Color.BLACK;
    // center text color
    private int textColor = Color.BLACK;
    // center text size
    private int textSize = 10;
    // arc stroke width
    private float strokeWidth = 38;
    // text shown in the middle of the ring
    private String centerText = "0";
    /**
     * Half the view width and height, reset at the start of every onDraw.
     */
    private float centerX;
    private float centerY;
    private Paint ringPaint;
    private Paint textPaint;
    // arc start angle
    private float startAngle = 135;
    // total arc sweep
    private float sweepAngle = 270;
    /**
     * Progress angle in degrees; onDraw scales it into the progress sweep, and drawArrow adds it
     * to startAngle to rotate and place the pointer.
     */
    private float angleOffset = 0;
    /**
     * Printed after the target text, and the progress arc is drawn only while it is above zero.
     */
    private int steps;
    /**
     * Pointer center used by drawArrow when the sweep is nonzero; initPaints creates it at (0, 0).
     */
    private PointF arrowPoint;
    private Bitmap arrowBitmap;
    private int maxSteps = 2000;
    private float extraOffset = 0;
    private Paint progressPaint;

    public StepView(Context context) {
        this(context, null);
    }


    public StepView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values are read by index into the styleable array, so each index must match the
        // attribute order in that declaration; attributes absent from the layout keep the field
        // defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.selvebex.meditate.R.styleable.StepView);
        ringColor = typedArray.getColor(5, ringColor);
        gradientStartColor = typedArray.getColor(1, gradientStartColor);
        gradientEndColor = typedArray.getColor(2, gradientEndColor);
        // The dimension is truncated to whole pixels before it is stored back as a float.
        strokeWidth = (int) typedArray.getDimension(0, strokeWidth);
        titleColor = typedArray.getColor(6, titleColor);
        // Only the title default is converted from dp; the center text default of 10 is used as
        // raw pixels.
        titleSize = typedArray.getDimensionPixelSize(7, dpToPx(titleSize));
        textSize = typedArray.getDimensionPixelSize(4, textSize);
        textColor = typedArray.getColor(3, textColor);
        typedArray.recycle();
        // Runs after the attributes are read because the paints capture ringColor, strokeWidth and
        // gradientStartColor when they are created.
        initPaints();
    }

    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 10dp at density 2.75 gives 27.5 + 0.5, which truncates to
        // 28.
        return (int) (dp * density + (dp >= 0 ? 1 : -1) * 0.5f); // add rounding offset
    }

    // height of the center text at the given size
    private int measureTextHeight(float textSize) {
        // Measures centerText whatever string is being placed, with a fresh default Paint, so the
        // spacing of the title and target lines follows the current center text.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Rect rect = new Rect();
        paint.getTextBounds(centerText, 0, centerText.length(), rect);
        return rect.height();
    }
    private void initPaints() {
        arrowPoint = new PointF();
        // The bitmap's height also sets how far inside the ring drawTicks places the ticks.
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.up_biao);
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStyle(Paint.Style.STROKE);
        progressPaint = new Paint(Paint.DITHER_FLAG);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        // This color is only a fallback; onDraw installs a sweep gradient shader before drawing
        // the progress arc.
        progressPaint.setColor(gradientStartColor);
        // text paint
        textPaint = new Paint();
        // Center alignment makes each drawText x coordinate the horizontal middle of the text, so
        // passing centerX centers every line.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        // Replaced by textColor or titleColor before each draw.
        textPaint.setColor(Color.BLUE);
    }
    private void drawTicks(Canvas canvas, float centerX, float centerY, float percent) {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(5);
        linePaint.setColor(getResources().getColor(com.cssq.sign_utils.R.color.teal_200));

        // Sixty ticks span the whole arc with 59 gaps between them: 270 / 59 ≈ 4.58 degrees apart,
        // so the first and last ticks sit on the arc's ends.
        final float tickAngleInterval = sweepAngle/ (60 - 1); // angle between two ticks
        float tickLength = 25;
        // Keeps the outer tick ends inside both the ring stroke and the pointer bitmap, with 20 px
        // more clearance.
        float outRadius = centerX - strokeWidth - arrowBitmap.getHeight() - 20;
        PointF outPoint = new PointF();
        PointF inPoint = new PointF();
        // Lights ticks in proportion to the progress sweep: a sweep of 135 gives 135 / 270 × 60 =
        // 30 ticks, and a sweep of 0 draws none.
        int tickNum = (int) ((percent / (float)sweepAngle) * 60);
        for (int i = 0; i < tickNum; i++) {
            // The degree value is truncated to a whole number before conversion to radians, so
            // tick angles land on whole degrees.
            double angle = (int) (startAngle + i * tickAngleInterval) * (Math.PI / 180); // tick angle in radians
            outPoint.x = centerX + outRadius * (float)Math.cos(angle);
            outPoint.y = centerY + outRadius * (float)Math.sin(angle);
            inPoint.x = centerX + (outRadius - tickLength) * (float)Math.cos(angle);
            inPoint.y = centerY + (outRadius - tickLength) * (float)Math.sin(angle);
            canvas.drawLine(outPoint.x, outPoint.y, inPoint.x, inPoint.y, linePaint);
        }
    }
    /** Draws the rotated pointer bitmap on the ring. */
    private void drawArrow(Canvas canvas, float centerX, float centerY, float sweep) {
        Matrix matrix = new Matrix();
        // Rotates by the pointer's angle on the ring plus 90 degrees; a new rotated copy of the
        // bitmap is created on every draw.
        matrix.postRotate(startAngle + angleOffset + 90);

        Bitmap rotatedBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);

        // With no progress the pointer is placed at the computed angle just inside the ring;
        // otherwise it is centered on arrowPoint.
        if (sweep == 0) {
            // Sits half the bitmap height plus 10 px inside the stroke; the halving uses integer
            // division.
            float radius = centerX - strokeWidth - rotatedBitmap.getHeight() / 2 - 10;
            float x = (float) (centerX + radius * Math.cos(Math.toRadians(startAngle + angleOffset)));
            float y = (float) (centerY + radius * Math.sin(Math.toRadians(startAngle + angleOffset)));
            Paint paint = new Paint(Paint.DITHER_FLAG);
            canvas.drawBitmap(rotatedBitmap, x - rotatedBitmap.getWidth() / 2, y - rotatedBitmap.getHeight() / 2, paint);
        } else {
            Paint paint = new Paint(Paint.DITHER_FLAG);
            canvas.drawBitmap(rotatedBitmap, arrowPoint.x - rotatedBitmap.getWidth() / 2, arrowPoint.y - rotatedBitmap.getHeight() / 2, paint);
        }
    }
    // draws the text in the middle of the ring
    private void drawCenterText(Canvas canvas, float centerX, float centerY) {
        Rect bounds = new Rect();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        textPaint.getTextBounds(centerText, 0, centerText.length(), bounds);
        // drawText takes a baseline, so adding half the glyph bounds height moves the text down to
        // sit roughly centered on centerY.
        canvas.drawText(centerText, centerX, centerY + bounds.height()/2, textPaint);
    }
    // draws the target line below and the title above the center text
    private void drawTargetAndTitle(Canvas canvas, float centerX, float centerY) {
        textPaint.setTextSize(titleSize);
        textPaint.setColor(titleColor);
        // The target line ends with the steps value.
        String targetText = "\u76ee\u6807 " + steps;
        Rect bounds = new Rect();
        textPaint.getTextBounds(targetText, 0, targetText.length(), bounds);
        // The baseline goes below center by the center text height plus this line's own height, so
        // the line clears the center text.
        canvas.drawText(targetText, centerX, bounds.height() + centerY + measureTextHeight(textSize), textPaint);

        Rect titleBounds = new Rect();
        String titleText = "\u4eca\u5929\u6b65\u6570";
        textPaint.getTextBounds(titleText, 0, titleText.length(), titleBounds);
        // The title baseline sits the center text's height above center.
        canvas.drawText(titleText, centerX, centerY - measureTextHeight(textSize), textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is divided as an integer before widening to float, so an odd width loses half a
        // pixel.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Radius comes from the width alone, pulled in by half the stroke so its outer edge meets
        // the sides: width 400 and stroke 38 give 200 − 19 = 181.
        int radius = (int) (centerX - strokeWidth / 2);
        // background ring
        final RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Canvas angles run clockwise from three o'clock, so a 135° start with a 270° sweep ends
        // at 45° and leaves a 90° gap at the bottom.
        canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);
        // This local shadows the field; this.sweepAngle below still reads the 270 total.
        float sweepAngle = 0F;
        // progress arc
        if (steps > 0) {
            // With the total at 270 this reduces to angleOffset itself; for example 135 gives a
            // 135 degree arc.
            sweepAngle = this.angleOffset * 270F / this.sweepAngle;
            Shader shader = new SweepGradient(centerX, centerY, gradientStartColor, gradientEndColor);
            Matrix matrix = new Matrix();
            // A SweepGradient starts at three o'clock; rotating it 90 degrees moves the color seam
            // to the bottom, inside the ring's gap, so the visible arc blends from the start color
            // toward the end color.
            matrix.preRotate(90, centerX, centerY);
            shader.setLocalMatrix(matrix);
            progressPaint.setShader(shader);
            canvas.drawArc(oval, startAngle, sweepAngle, false, progressPaint);
        }
        drawCenterText(canvas, centerX, centerY);
        drawTargetAndTitle(canvas, centerX, centerY);
        // The local sweep is passed, not the field, so the pointer and ticks follow the current
        // progress.
        drawArrow(canvas, centerX, centerY, sweepAngle);
        drawTicks(canvas, centerX, centerY, sweepAngle);
    }

    /**
     * Chooses a size from the decimal digit count of the argument, not its value: 12345 has five
     * digits and gives 30dp, and a minus sign counts as a digit, so -123 gives 40dp.
     */
    public void setTextSize(int textSize) {
        final int length = String.valueOf(textSize).length();
        if (length <= 4) {
            this.textSize = dpToPx(40);
        } else if (length > 4 && length <= 6) {
            this.textSize = dpToPx(30);
        } else if (length > 6 && length <= 8) {
            this.textSize = dpToPx(25);
        } else if (length > 8) {
            this.textSize = dpToPx(20);
        }
    }


}
