package touch;

/**
 * An adapter whose rows ManageLocationsTouchCallback moves and swipes away (LocationsAdapter).
 */
public interface ItemMoveListener {
}
