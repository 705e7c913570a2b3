package unnamed;

public interface DataSource2 {
    int getCount();

    Drawable getSource();

    int lookup(String key, int fallback);

    void close();
}
