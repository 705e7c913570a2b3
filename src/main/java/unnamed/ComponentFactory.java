/*
 * Returns the application's components for the Registry base. Most methods ignore their id and
 * return one shared instance from a holder class, so repeated calls give the same object.
 * createSlot alone chooses by id, and the list page, channel and stream methods return null.
 */
package unnamed;

/**
 * Application specific implementation of Registry.
 *
 */
public final class ComponentFactory extends Registry {
		
	public final ScreenWrapper createPrimary(int screenId) {
		return MsnMenuScreenHolder.get();
	}
	
	public final BaseFactoryItem createRequest(int messageId) {
		return new RowModel();
	}
	
	public final FormListPage createListPage(int id) {
		return null;
	}
	
	public final ScreenSlot createSlot(int id) {
		ScreenSlot result = null;
		
		switch (id) {
			case 10000:
				result = ScreenFactoryHolder.get();
				break;
			case 10005:
				result = StoreHolder.get();
				break;
			// Any id other than 10000 or 10005 leaves result null.
			default:
				break;
		}
		
		return result;
	}
	
	public final ScreenWrapper createWrapper(int id) {
		return TransportHolder.get();
	}

	public final PushSubscriber createSubscriber(int id) {
		return HandlerHolder.get();
	}
	
	public final FeatureSlot createChannel(int vcsId) {
		return null;
	}
	
	public final ResultSlot createStream(int vcsId) {
		return null;
	}
}
