package unnamed;

/**
 * The conversation of a session entry: hasAttachment marks an open edit screen to close,
 * deleted a view to hide.
 */
public class ConversationSession extends MessageBase {
}
