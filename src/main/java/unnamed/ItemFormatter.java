package unnamed;

/**
 * Formats items for display.
 */
public interface ItemFormatter {

    /**
     * Formats the item.
     *
     * @param itemSlot     The item to format.
     * @param itemSelected Whether the item is selected.
     * @param itemFocused  Whether the item is focused.
     * @param itemEditable Whether the item is editable.
     * @return The formatted text.
     */
    String formatItem(ContactStatus itemSlot, boolean itemSelected, boolean itemFocused, boolean itemEditable);

    /**
     * Get the status icon.
     *
     * @param itemSlot     The item to show.
     * @param itemSelected Whether the item is selected.
     * @param itemFocused  Whether the item is focused.
     * @return The image index of the icon, -1 for none.
     */
    int getStatusIcon(ContactStatus itemSlot, boolean itemSelected, boolean itemFocused);

}
