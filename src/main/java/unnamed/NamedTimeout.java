/*
 * Pairs a name with a timeout that defaults to 1000 and takes only positive replacements; zero or
 * negative keeps the current value.
 */
package unnamed;

public final class NamedTimeout {
    
    public long timeout = 1000;
    public String name;

    public NamedTimeout(String name, long timeout) {
        this.name = name;
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    public final void setTimeout(long p) {
        if (p > 0) {
            this.timeout = p;
        }
    }
}
