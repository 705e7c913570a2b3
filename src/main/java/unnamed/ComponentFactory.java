package unnamed;

/**
 * Application specific implementation of ScreenManager2.
 *
 */
public final class ComponentFactory extends ScreenManager2 {
		
	/**
	 * Ignores the id and always returns the shared menu screen.
	 */
	public final ScreenWrapper createPrimary(int screenId) {
		return MsnMenuScreenHolder.get();
	}
	
	public final BaseFactoryItem createRequest(int messageId) {
		return new RowModel();
	}
	
	public final FormListPage createCursor(int gcsIndex) {
		return null;
	}
	
	public final ScreenSlot createTyped(int vcsId) {
		ScreenSlot result = null;
		
		// Only 10000 and 10005 have slots; any other id yields null.
		switch (vcsId) {
			case 10000:
				result = ScreenFactoryHolder.get();
				break;
			case 10005:
				result = StoreHolder.get();
				break;
			default:
				break;
		}
		
		return result;
	}
	
	/**
	 * Type is ignored; one shared wrapper serves all callers.
	 */
	public final ScreenWrapper createTransport(int type) {
		return TransportHolder.get();
	}

	public final PushSubscriber createHandler(int type) {
		return HandlerHolder.get();
	}
	
	public final FeatureSlot createChannel(int vcsId) {
		return null;
	}
	
	public final ResultSlot createStream(int vcsId) {
		return null;
	}
}
