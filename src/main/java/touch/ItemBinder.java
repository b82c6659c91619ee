package touch;

/**
 * A row holder that ManageLocationsTouchCallback highlights while it is dragged or swiped.
 */
public interface ItemBinder {
}
