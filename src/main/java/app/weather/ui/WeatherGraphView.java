/*
 * Draws an hourly forecast strip: the hour, a condition icon, the precipitation chance and the
 * temperature in four rows at the top, with a smoothed temperature curve, vertical grid lines and
 * dots below. Callers set the style fields first. setValues then builds the paints, paths,
 * preference stores and time formatter from those fields. onSizeChanged turns the values into
 * pixel points stored in graphLayout and points. onDraw reads values and points by the same index,
 * so both lists must come from the same data.
 */
package app.weather.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.forecast.db.HourWeather;
import app.messaging.SettingsStore;
import app.store.BitmapHelper;
import com.drabeto.weatheradvanced.R;
import graph.GraphPoint;
import comparators.SortComparator;
import weather.CalendarHelper;
import weather.LocationState;
import weather.TimeFormatter;
import weather.TypefaceCache;
import weather.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class WeatherGraphView extends View
{
  public static final int BACKGROUND_GRAY = Color.parseColor("#f5f5f5");
  public static final int DEFAULT_HOUR_COLOR = Color.parseColor("#8DE1F8");
  public static final int HOUR_COLOR = Color.parseColor("#8DE1F8");
  public static final int SEMI_WHITE = Color.parseColor("#88FFFFFF");
  public static final int SUN_YELLOW = Color.parseColor("#fde210");
  public static final int TRANSLUCENT_WHITE = Color.parseColor("#AAFFFFFF");
  public static final int TRANSPARENT = Color.parseColor("#00000000");
  public int backgroundColor;
  public Bitmap bitmap;
  /**
   * startIndex is the top of the plot band (60% of the view height), endIndex holds xOffsetPx,
   * entries is the value list and items holds the computed points.
   */
  public LocationState graphLayout;
  public int graphHeight;
  public int gridColor;
  public Paint gridPaint;
  public Path gridPath;
  public int hourColor;
  public int hourTextSize;
  public Typeface hourTypeface;
  public SettingsStore iconSetStore;
  public BitmapHelper iconService;
  public Paint iconPaint;
  public int lineColor;
  public int lineWidth;
  public Paint linePaint;
  public Path linePath;

  public int pointColor;
  public ShapeDrawable pointDrawable;
  public int pointRadiusDp;
  public int pointRadiusPx;
  public int precipColor;
  public String precipType;
  public int precipTextSize;
  public Typeface precipTypeface;
  /**
   * Pixel positions from onSizeChanged, one per entry of values at the time of the last size
   * change.
   */
  public ArrayList<GraphPoint> points;
  public SettingsStore temperatureStore;
  public int tempColor;
  public String tempUnit;
  public int tempTextSize;
  public Typeface tempTypeface;
  public TimeFormatter timeFormatter;
  public CalendarHelper calendarHelper;
  public TimeZone timeZone;
  public List<HourWeather> values;
  public int xOffsetDp;
  public int xOffsetPx;
  public int yOffsetDp;
  public int yOffsetPx;
  public Paint textPaint;
  public Rect textBounds;

  public WeatherGraphView(Context paramContext)
  {
    super(paramContext);
  }

  public static int getHourColor()
  {
    return HOUR_COLOR;
  }

  /**
   * Sets textPaint up for one row: 0 for hour, 1 for precipitation, 2 for temperature. Each size
   * is in sp, multiplied by the scaled density and rounded. For example, 12 at density 2.0 gives
   * 24px. Any other value keeps the previous size, typeface and colour, but still applies the
   * shadow and anti-aliasing below.
   */
  private void setTextPaint(int paramInt)
  {
    switch (paramInt)
      {
        default:
          break;
        case 0:
          this.textPaint.setTextSize(Math.round(TypefaceCache.getScaledDensity() * this.hourTextSize));
          this.textPaint.setTypeface(this.hourTypeface);
          this.textPaint.setColor(this.hourColor);
          break;
        case 1:
          this.textPaint.setTextSize(Math.round(TypefaceCache.getScaledDensity() * this.precipTextSize));
          this.textPaint.setTypeface(this.precipTypeface);
          this.textPaint.setColor(this.precipColor);
          break;
        case 2:
          this.textPaint.setTextSize(Math.round(TypefaceCache.getScaledDensity() * this.tempTextSize));
          this.textPaint.setTypeface(this.tempTypeface);
          this.textPaint.setColor(this.tempColor);
      }
   // The shadow is set on every call, so it applies to all three text rows.
   textPaint.setShadowLayer(2.0f, 2.0f, 2.0f, ContextCompat.getColor(getContext().getApplicationContext(), R.color.semi_black));
    this.textPaint.setAntiAlias(true);
  }

  public int getBackgroundColor()
  {
    return this.backgroundColor;
  }

  public int getGridColor()
  {
    return this.gridColor;
  }

  public int getHourTextSize()
  {
    return this.hourTextSize;
  }

  public Typeface getHourTypeface()
  {
    return this.hourTypeface;
  }

  public int getLineWidth()
  {
    return this.lineWidth;
  }

  public int getPointColor()
  {
    return this.pointColor;
  }

  public int getPointRadiusDp()
  {
    return this.pointRadiusDp;
  }

  public int getPrecipTextSize()
  {
    return this.precipTextSize;
  }

  public String getPrecipType()
  {
    return this.precipType;
  }

  public Typeface getPrecipTypeface()
  {
    return this.precipTypeface;
  }

  public int getTempTextSize()
  {
    return this.tempTextSize;
  }

  public Typeface getTempTypeface()
  {
    return this.tempTypeface;
  }

  public String getTempUnit()
  {
    return this.tempUnit;
  }

  public TimeZone getTimeZone()
  {
    return this.timeZone;
  }

  public List<HourWeather> getValues()
  {
    return this.values;
  }

  public int getXOffsetDp()
  {
    return this.xOffsetDp;
  }

  public int getYOffsetDp()
  {
    return this.yOffsetDp;
  }

  /**
   * Must not run before setValues and onSizeChanged, because it uses their paints, paths,
   * formatter and points. Any exception, such as a null field, is logged and ends the frame early.
   */
  @Override
  public final void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    try
    {
      // the area above the graph is split into four text/icon rows
      int rowHeight = this.graphLayout.startIndex / 4;
      // rowHeight example: a startIndex of 600 gives 150, so the hour label is centred at 75, the
      // icon at 225, the precipitation row at 375 and the temperature at 525.
      paramCanvas.drawColor(this.backgroundColor);
      // With no points, only the background is painted.
      if (this.points.size() > 0)
      {
        float prevX = 0.0F;
        float prevY = 0.0F;
        int j = 0;
        this.gridPath.reset();
        this.linePath.reset();
        while (j < this.points.size())
        {
          float pointX = ((GraphPoint) this.points.get(j)).x;
          float pointY = ((GraphPoint) this.points.get(j)).y;
          setTextPaint(0);
          long time = ((HourWeather) this.values.get(j)).getTime();
          // HourWeather time is in seconds, so it is scaled to milliseconds for the Calendar that
          // formatTime reads.
          this.timeFormatter.calendar.setTimeInMillis(time * 1000L);
          String formattedTime = this.timeFormatter.formatTime();
          this.textPaint.getTextBounds(formattedTime, 0, formattedTime.length(), this.textBounds);
          paramCanvas.drawText(formattedTime, pointX - this.textBounds.width() / 2.0f, rowHeight / 2.0f + this.textBounds.height() / 2.0f, this.textPaint);
          int iconRes = this.iconSetStore.getIconResource(((HourWeather) this.values.get(j)).getIcon());
          // The condition icon is reloaded from resources at 36dp for every point on every draw.
          this.bitmap = BitmapHelper.loadDrawableBitmap(getContext().getApplicationContext(), iconRes, WeatherUtils.dpToPx(36));
          paramCanvas.drawBitmap(this.bitmap, pointX - this.bitmap.getWidth() / 2.0f, rowHeight * 1.5f - this.bitmap.getHeight() / 2.0f, this.iconPaint);
          setTextPaint(1);
          int precipIcon = R.drawable.acc_no_rain;
          // A null or any other precipitation type falls back to the rain icon. The match ignores
          // case.
          if (this.precipType != null && (this.precipType.equalsIgnoreCase("snow") || this.precipType.equalsIgnoreCase("sleet")))
            precipIcon = R.drawable.acc_no_snow;
          this.bitmap = BitmapHelper.loadDrawableBitmap(getContext().getApplicationContext(), precipIcon, WeatherUtils.dpToPx(28));
          paramCanvas.drawBitmap(this.bitmap, pointX - this.bitmap.getWidth() / 2.0f, rowHeight * 2.5f - this.bitmap.getHeight() / 2.0f, this.iconPaint);
          String formattedPrecip = this.iconSetStore.formatPercent(((HourWeather) this.values.get(j)).getPrecipProbability());
          this.textPaint.getTextBounds(formattedPrecip, 0, formattedPrecip.length(), this.textBounds);
          // The percentage starts at the right edge of the 28dp icon and is shifted down by a
          // third of the icon height.
          paramCanvas.drawText(formattedPrecip, pointX + this.bitmap.getWidth() / 2.0f, rowHeight * 2.5f - this.textBounds.height() / 2.0f + this.bitmap.getHeight() / 3.0f, this.textPaint);
          setTextPaint(2);
          // The cast to int truncates before formatting, so 21.7 and -0.6 show as 21 and 0.
          double temperature = (int) ((HourWeather) this.values.get(j)).getTemperature();
          int temperatureUnit = this.temperatureStore.getTemperatureUnit();
          String str = SettingsStore.formatTemperature(temperature, temperatureUnit) + this.tempUnit;
          this.textPaint.getTextBounds(str, 0, str.length(), this.textBounds);
          paramCanvas.drawText(str, pointX - this.textBounds.width() / 2.0f, rowHeight * 3.5f + this.textBounds.height() / 2.0f, this.textPaint);
          // Frees the precipitation bitmap, which is loaded again for the next point.
          this.bitmap.recycle();
          // gridPath and linePath are created in setValues and reset before this loop, so each
          // onDraw builds them afresh.
          this.gridPath.moveTo(pointX, this.graphLayout.startIndex);
          this.gridPath.lineTo(pointX, this.graphHeight);
          // The first point only starts the curve; every later point adds one cubic segment that
          // ends on it.
          if (j == 0)
          {
            this.linePath.moveTo(pointX, pointY);
          }
          else
          {
            float nextX;
            float nextY;
            // The last point uses itself as its next neighbour, so its second control point sits
            // on the point.
            if (j < this.points.size() - 1)
            {
              nextX = ((GraphPoint) this.points.get(j + 1)).x;
              nextY = ((GraphPoint) this.points.get(j + 1)).y;
            }
            else
            {
              nextX = pointX;
              nextY = pointY;
            }
            // smooth the line with control points at 30% towards the neighbouring points
            float startDx = (pointX - prevX) * 0.3F;
            float startDy = (pointY - prevY) * 0.3F;
            float endDx = (nextX - pointX) * 0.3F;
            float endDy = (nextY - pointY) * 0.3F;
            // Example: prev (0,100), point (100,50), next (200,80) give control points (30,85) and
            // (70,41).
            this.linePath.cubicTo(prevX + startDx, prevY + startDy, pointX - endDx, pointY - endDy, pointX, pointY);
          }
          j++;
          prevX = pointX;
          prevY = pointY;
        }
        // Draw order puts the grid over the curve and the dots over both.
        paramCanvas.drawPath(this.linePath, this.linePaint);
        paramCanvas.drawPath(this.gridPath, this.gridPaint);
        for (int k = 0; k < this.points.size(); k++)
        {
          paramCanvas.save();
          // pointDrawable's bounds are centred on the origin, so translating to each point centres
          // the dot on it.
          paramCanvas.translate(((GraphPoint) this.points.get(k)).x, ((GraphPoint) this.points.get(k)).y);
          this.pointDrawable.draw(paramCanvas);
          paramCanvas.restore();
        }
      }
    }
    catch (Exception e)
    {
      // Draw failures are only logged, so a bad frame leaves a partial drawing and no crash.
      Log.e("app_GraphView", e.getMessage(), e);
    }
  }

  /**
   * Recomputes the layout and all points from values, which must already be set. Points are
   * rebuilt only here, so they follow the values as of the last size change.
   */
  @Override
  public final void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.graphHeight = paramInt2;
    int xOffsetPx = this.xOffsetPx;
    int yOffsetPx = this.yOffsetPx;
    LocationState localLocationState = new LocationState();
    // Plot height is 40% of the height left after yOffsetPx. With height 1000 and offset 0, float
    // rounding gives 399.99998, which truncates to 399.
    int i = (int)((paramInt2 - yOffsetPx) * 0.39999998F);
    localLocationState.startIndex = ((int)(paramInt2 * 0.6F));
    localLocationState.endIndex = xOffsetPx;
    this.graphLayout = localLocationState;
    this.graphLayout.entries = this.values;
    this.graphLayout.items = new ArrayList();
    // An empty list yields no points, so onDraw paints only the background.
    if (this.graphLayout.entries.isEmpty())
    {
      this.points = this.graphLayout.items;
      return;
    }
    // Each entry gets an equal integer column. With width 1080 and 12 entries, k is 90.
    int k = paramInt1 / this.graphLayout.entries.size();
    int m = (int) ((HourWeather)Collections.max(this.graphLayout.entries, new SortComparator(1))).getTemperature();
    int n = (int) ((HourWeather)Collections.min(this.graphLayout.entries, new SortComparator(1))).getTemperature();
    // Degrees map to whole pixels. For a max of 20 and min of 15 with i = 399, i1 is 399/6 = 66,
    // and +1 keeps the divisor nonzero when all temperatures match.
    int i1 = i / (m - n + 1);
    for (int j = 0; j < this.graphLayout.entries.size(); j++)
    {
      // Points sit at the middle of the x offset plus one column per index. An xOffsetPx of 40
      // gives 20, 110, 200 and so on.
      int i2 = this.graphLayout.endIndex / 2 + j * k;
      // Continuing the example with startIndex 600: 15 degrees maps to y 999 and 20 degrees to
      // 669. Hotter entries sit higher.
      int i3 = i - ((int)((HourWeather)this.graphLayout.entries.get(j)).getTemperature() - n) * i1 + this.graphLayout.startIndex;
      ArrayList localArrayList = this.graphLayout.items;
      GraphPoint localPoint = new GraphPoint();
      localPoint.x = i2;
      localPoint.y = i3;
      localArrayList.add(localPoint);
    }
    this.points = this.graphLayout.items;
  }

  @Override
  public void setBackgroundColor(int paramInt)
  {
    // The colour is only stored and is not passed to View; onDraw paints it with drawColor.
    this.backgroundColor = paramInt;
  }

  public void setGridColor(int paramInt)
  {
    this.gridColor = paramInt;
  }

  public void setHourColor(int paramInt)
  {
    this.hourColor = paramInt;
  }

  public void setHourTextSize(int paramInt)
  {
    this.hourTextSize = paramInt;
  }

  public void setHourTypeface(Typeface paramTypeface)
  {
    this.hourTypeface = paramTypeface;
  }

  public void setLineWidth(int paramInt)
  {
    this.lineWidth = paramInt;
  }

  public void setPointColor(int paramInt)
  {
    this.pointColor = paramInt;
  }

  public void setPointRadiusDp(int paramInt)
  {
    this.pointRadiusDp = paramInt;
  }

  public void setPrecipTextSize(int paramInt)
  {
    this.precipTextSize = paramInt;
  }

  public void setPrecipType(String paramString)
  {
    this.precipType = paramString;
  }

  public void setPrecipTypeface(Typeface paramTypeface)
  {
    this.precipTypeface = paramTypeface;
  }

  public void setTempTextSize(int paramInt)
  {
    this.tempTextSize = paramInt;
  }

  public void setTempTypeface(Typeface paramTypeface)
  {
    this.tempTypeface = paramTypeface;
  }

  public void setTempUnit(String paramString)
  {
    this.tempUnit = paramString;
  }

  public void setTimeZone(TimeZone paramTimeZone)
  {
    this.timeZone = paramTimeZone;
  }

  /**
   * Builds all drawing state from the current pointColor, pointRadiusDp, lineWidth, lineColor and
   * timeZone, so those must be set before this call. Calling it again replaces every paint, path
   * and store.
   */
  public void setValues(List<HourWeather> paramList)
  {
    this.values = paramList;
    this.pointRadiusPx = WeatherUtils.dpToPx(this.pointRadiusDp);
    OvalShape shape = new OvalShape();
    this.pointDrawable = new ShapeDrawable(shape);
    this.pointDrawable.getPaint().setColor(this.pointColor);
    this.pointDrawable.getPaint().setAntiAlias(true);
    // Bounds are centred on the origin, so a radius of 4px gives an 8px dot around the translated
    // point.
    pointDrawable.setBounds(-pointRadiusPx, -pointRadiusPx, pointRadiusPx, pointRadiusPx);
    this.textPaint = new Paint();
    this.linePaint = new Paint();
    this.iconPaint = new Paint();
    this.gridPaint = new Paint();
    this.linePath = new Path();
    this.gridPath = new Path();
    this.linePaint.setAntiAlias(true);
    this.linePaint.setStyle(Paint.Style.STROKE);
    this.linePaint.setStrokeWidth(this.lineWidth);
    this.linePaint.setColor(this.lineColor);
    this.gridPaint.setAntiAlias(true);
    this.gridPaint.setStyle(Paint.Style.STROKE);
    this.gridPaint.setStrokeWidth(1.0F);
    // The grid stroke is 1px and takes lineColor, the same colour as the curve.
    this.gridPaint.setColor(this.lineColor);
    this.calendarHelper = new CalendarHelper(getContext().getApplicationContext(), 1);
    this.iconSetStore = new SettingsStore(getContext().getApplicationContext(), 11);
    this.iconService = new BitmapHelper(11);
    this.temperatureStore = new SettingsStore(getContext().getApplicationContext(), 9);
    Context prefsContext = getContext().getApplicationContext();
    Locale locale = Locale.getDefault();
    TimeFormatter formatter = new TimeFormatter();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(prefsContext);
    prefsContext.getSharedPreferences("app_preference", 0);
    formatter.settings = new CalendarHelper(prefsContext, 1);
    // Defaults are a 12-hour clock with leading zeros removed when the preference keys are absent.
    formatter.use24Hour = preferences.getBoolean("use_24_hrs_format", false);
    formatter.removeLeadingZero = preferences.getBoolean("remove_leading_zero", true);
    formatter.calendar = Calendar.getInstance(locale);
    formatter.locale = locale;
    this.timeFormatter = formatter;
    // The time zone is read only here, so setTimeZone must come first.
    this.timeFormatter.calendar.setTimeZone(this.timeZone);
    this.textBounds = new Rect();
    this.iconPaint.setAntiAlias(true);
    setTextPaint(0);
  }

  /**
   * Converts to pixels at call time; onSizeChanged uses half of the result as the inset of the
   * first point.
   */
  public void setXOffsetDp(int paramInt)
  {
    this.xOffsetDp = paramInt;
    this.xOffsetPx = WeatherUtils.dpToPx(paramInt);
  }

  public void setYOffsetDp(int paramInt)
  {
    this.yOffsetDp = paramInt;
    this.yOffsetPx = WeatherUtils.dpToPx(paramInt);
  }
}
