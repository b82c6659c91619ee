/*
 * Holds a picker row's label, icon and selection flag for display, and package and activity names
 * for identity.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * One app of the clock or calendar app picker. Two entries for the same activity are equal, so an
 * app that two queries return is listed once.
 */
public final class AppEntry {
    public boolean selected;
    public String label;
    public String processName;
    public String packageName;
    public String activityName;
    public Drawable icon;

    @Override
    public boolean equals(Object other) {
        return other instanceof AppEntry && String.valueOf(packageName).equals(((AppEntry) other).packageName)
                && String.valueOf(activityName).equals(((AppEntry) other).activityName);
    }

    @Override
    public int hashCode() {
        // Uses the same two names that equals compares, so equal entries hash alike; a null name
        // hashes as the text "null".
        return String.valueOf(packageName).hashCode() * 31 + String.valueOf(activityName).hashCode();
    }
}
