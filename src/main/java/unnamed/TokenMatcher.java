/*
 * Declares a count, a Drawable source, a key lookup and close.
 */
package unnamed;

public interface TokenMatcher {
    int getCount();

    Drawable getSource();

    int lookup(String key, int fallback);

    void close();
}
