/*
 * Holds a name and a list of items in final fields, and the static initializer sets EMPTY to zero.
 */
package app.weather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ForecastSummary {
   public static final int EMPTY;
   public final String name;
   public final List items;

   static {
      EMPTY = 0;
      Collections.unmodifiableList(new ArrayList());
   }

   public ForecastSummary(String name, List items) {
      this.name = name;
      this.items = items;
   }
}
