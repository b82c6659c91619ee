package app.weather;

/**
 * Wraps a single SunWindow in a final field.
 */
public final class WindowHolder {
   public final SunWindow window;

   public WindowHolder(SunWindow window) {
      this.window = window;
   }
}
