package app.weather;

/**
 * Holds a start and an end as a pair of longs.
 */
public final class SunWindow {
   public final long start;
   public final long end;

   public SunWindow(long start, long end) {
      this.start = start;
      this.end = end;
   }
}
