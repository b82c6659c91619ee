/*
 * Draws a dashed half-circle arc between two times, with an icon and a formatted time label under
 * each end, and animates a dot along the arc to the point matching the current time. The
 * constructor fixes the target angle from the clock. run, meant for a worker thread, steps the
 * angle, moves the dot's offset and requests redraws until the target is reached, while onDraw
 * reads that offset. onSizeChanged sets the center and radius the positions depend on, and the
 * animation cannot end before it runs.
 */
package app.weather.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.store.BitmapHelper;
import weather.TimeFormatter;
import weather.TypefaceCache;
import weather.WeatherUtils;

import java.util.Locale;
import java.util.TimeZone;

public final class ClockView extends View implements Runnable
{
    public boolean stopped;
    public Thread thread;
    public final double angleScale;
    public boolean sized;
    public final ShapeDrawable dot;
    public final double sweepAngle;
    public final Paint textPaint;
    public final RectF arcRect;
    public final Paint arcPaint;
    public final double angleStep;
    public final Bitmap icon;
    public final String startLabel;
    public final String endLabel;
    public static final int COLOR_TEAL = Color.argb((int) 255, (int) 30, (int) 190, (int) 200);
    public static final int COLOR_GOLD = Color.argb((int) 255, (int) 200, (int) 190, (int) 0);
    public final Rect startBounds;
    public double angle;
    public final Rect endBounds;
    public final int dotSize;
    public float offsetX;
    public float offsetY;
    public float radius;
    public float centerX;
    public float centerY;
    public long frameDelay;

    public ClockView(final Context context, final long startTime, final long endTime, final TimeZone timeZone, final Locale locale)
    {
        super(context);
        stopped = false;
        thread = null;
        sized = false;
        angleScale = 1.0D;
        final TimeFormatter startFormatter = new TimeFormatter(context, startTime, timeZone, locale);
        final TimeFormatter endFormatter = new TimeFormatter(context, endTime, timeZone, locale);
        startLabel = startFormatter.formatTime();
        endLabel = endFormatter.formatTime();
        // Maps now onto -π/2 at startTime, 0 halfway and +π/2 at endTime. With start 0, end 1000
        // and now 750, center is 500 and the angle is 250·(π/2)/500 = π/4; times outside the range
        // give angles beyond ±π/2.
        final float elapsed = System.currentTimeMillis() - startTime;
        final float span = endTime - startTime;
        final float center = span / 2.0F;
        sweepAngle = (elapsed - center) * 1.5707963267948966D / (span - center);
        dotSize = WeatherUtils.dpToPx(5);
        // The animation starts at the arc's left end. Each step adds π/300, so crossing the whole
        // half circle takes 300 frames.
        angle = -1.5707963267948966D;
        angleStep = 1.5707963267948966D / 150.0D;
        dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(COLOR_GOLD);
        // The dot's bounds are centered on the origin, so translating the canvas to the offset
        // puts its center on the arc.
        dot.setBounds(-dotSize, -dotSize, dotSize, dotSize);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth((float) WeatherUtils.dpToPx(1));
        arcRect = new RectF();
        arcPaint.setColor(COLOR_TEAL);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{WeatherUtils.dpToPx(2), WeatherUtils.dpToPx(2)}, 0));
        textPaint = new Paint();
        textPaint.setTextSize((float) Math.round(12 * TypefaceCache.getScaledDensity()));
        textPaint.setTypeface(TypefaceCache.getTypeface(context, "light_font.ttf"));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setShadowLayer(2.0f, 0.0f, 2.0f, ContextCompat.getColor(context, 2131099710));
        startBounds = new Rect();
        endBounds = new Rect();
        icon = BitmapHelper.loadDrawableBitmap(context, 2131231007, WeatherUtils.dpToPx(20));
        textPaint.getTextBounds(startLabel, 0, startLabel.length(), startBounds);
        textPaint.getTextBounds(endLabel, 0, endLabel.length(), endBounds);
    }

    @Override
    public final void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        final Paint paint = arcPaint;
        final RectF rect = arcRect;
        final float left = centerX;
        final float right = radius;
        final float top = centerY;
        rect.set((left - right), (top - right), (left + right), (top + right));
        // A start angle of 180 with a sweep of 180 draws the upper half of the circle around the
        // center.
        canvas.drawArc(arcRect, 180.0F, 180.0F, false, paint);
        if (icon != null)
        {
            canvas.drawBitmap(icon, ((centerX - radius) - (icon.getWidth() / 2.0F)), (radius + icon.getHeight()), new Paint());
            canvas.drawBitmap(icon, ((centerX + radius) - (icon.getWidth() / 2.0F)), (radius + icon.getHeight()), new Paint());
            float startX = (centerX - radius) - (startBounds.width() / 2.0F);
            float endX = (centerX + radius) - (endBounds.width() / 2.0F);
            final float px20 = (float) WeatherUtils.dpToPx(20);
            // The end label is pulled left to end 2dp inside the canvas if it would pass the right
            // edge, and the start label is clamped to x = 0.
            if (endBounds.width() + endX > canvas.getWidth())
            {
                endX = (canvas.getWidth() - endBounds.width()) - WeatherUtils.dpToPx(2);
            }
            if (startX < 0.0F)
            {
                startX = 0.0F;
            }
            final float startY = radius + icon.getHeight() + startBounds.height() + px20;
            canvas.drawText(startLabel, startX, startY, textPaint);
            final float endY = radius + icon.getHeight() + endBounds.height() + px20;
            canvas.drawText(endLabel, endX, endY, textPaint);
        }
        canvas.save();
        canvas.translate((offsetX + 0.0F), (offsetY + 0.0F));
        // The dot shows only while a thread is assigned and the current time lies between the
        // start and end times.
        if ((thread == null ? null : thread) != null && sweepAngle <= 1.5707963267948966D && sweepAngle >= -1.5707963267948966D)
        {
            dot.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public final void onSizeChanged(final int width, final int height, final int width2, final int height2)
    {
        centerX = width / 2.0F;
        centerY = height / 2.0F;
        // Leaves a margin: a 400×300 view gives center (200, 150) and radius 0.88·150 = 132. The
        // first offset is the top of the arc.
        radius = (float) (Math.min(centerX, centerY) * 0.88D);
        offsetX = centerX;
        offsetY = centerY - radius;
        sized = true;
    }

    @Override
    public final void run()
    {
        while (!stopped)
        {
            final double angle = (this.angle += angleStep);
            final double radius = this.radius;
            final double angleScale = this.angleScale;
            // sin and cos of the angle place the dot on the circle: -π/2 gives the left end
            // (centerX - radius, centerY), 0 the top and π/2 the right end.
            offsetX = centerX + (float) (Math.sin(angle * angleScale) * radius);
            offsetY = centerY - (float) (Math.cos((this.angle * angleScale)) * radius);
            // The loop stops only once sized is true, so before layout it keeps stepping.
            // postInvalidate is used because this can run off the UI thread.
            if (this.angle >= sweepAngle && sized)
            {
                stopped = true;
            }
            postInvalidate();
            try
            {
                Thread.sleep(frameDelay);
            }
            catch (InterruptedException ex)
            {
            }
        }
    }
}
