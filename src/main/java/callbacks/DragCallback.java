package callbacks;

/**
 * The screen whose rows LocationsAdapter lets the user drag (ManageLocationsActivity).
 */
public interface DragCallback {
}
