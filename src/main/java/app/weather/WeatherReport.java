package app.weather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups a TimeWindow, a list of days, a WindowHolder named current and a name in final fields.
 * The static initializer sets NONE to zero.
 */
public final class WeatherReport {
   public static final int NONE;
   public final TimeWindow window;
   public final List days;
   public final WindowHolder current;
   public final String name;

   static {
      NONE = 0;
      Collections.unmodifiableList(new ArrayList());
   }

   public WeatherReport(TimeWindow window, List days, WindowHolder current, String name) {
      this.window = window;
      this.days = days;
      this.current = current;
      this.name = name;
   }
}
