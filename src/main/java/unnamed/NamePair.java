/*
 * Holds two public strings, first and second, both null until a caller assigns them.
 */
package unnamed;

public final class NamePair {
    public String first = null;
    public String second = null;

    public NamePair() {
    }
}
