package unnamed;

public final class MessagingApp$NamePair {
    public String first = null;
    public String second = null;

    private MessagingApp$NamePair(MessagingApp app) {
    }

    public MessagingApp$NamePair(MessagingApp app, MessagingApp$NamePair unused) {
        this(app);
    }
}
