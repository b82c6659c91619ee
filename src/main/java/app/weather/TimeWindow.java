package app.weather;

/**
 * Pairs a start and an end long in final fields.
 */
public final class TimeWindow {
   public final long start;
   public final long end;

   public TimeWindow(long start, long end) {
      this.start = start;
      this.end = end;
   }
}
