/*
 * Declares callbacks for indexed item additions, removals and updates, loading and title changes,
 * and lifecycle events.
 */
package unnamed;

public interface ChatListener {
    void onRefresh();

    void onResume();

    void onItemAdded(int index, String text);

    void onItemRemoved(int index);

    void onItemUpdated(int index, String text);

    void onClose();

    void onLoadingChanged(boolean loading);

    void onTitleChanged(String title);

    void onStart();

    void onPause();
}
