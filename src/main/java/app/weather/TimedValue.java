package app.weather;

/**
 * Pairs a long timestamp with the WeatherEntry it belongs to.
 */
public final class TimedValue {
   public final long timestamp;
   public final WeatherEntry value;

   public TimedValue(long timestamp, WeatherEntry value) {
      this.timestamp = timestamp;
      this.value = value;
   }
}
