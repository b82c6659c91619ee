/*
 * Plain data holder with public fields; selected starts false until set.
 */
package calendar;

/** One of the device's calendars in the event calendar chooser, checked when its events are shown. */
public final class CalendarEventSummary {
    public long id;
    public String accountName;
    public String displayName;
    public boolean selected;
}
