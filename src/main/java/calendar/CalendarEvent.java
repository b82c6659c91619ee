/*
 * Plain mutable holder with public fields and no behaviour; allDay is an int, not a boolean.
 */
package calendar;

/**
 * One instance of a calendar event, as CalendarHelper.cursorToEvent reads it from the calendar
 * provider.
 */
public class CalendarEvent {
    public long id;
    public String title;
    public String location;
    public long begin;
    public long end;
    public int allDay;
}
