package unnamed;

import java.util.Hashtable;

/**
 * Registry of the shell: the tree asks it by id for slots, wrappers, storages and the other
 * per-id objects. The application installs its factory (ComponentFactory) with
 * setComponentFactory; the static getters hand the factory methods' results to the callers. What
 * the factory does not make (session entries, signed-in views, detail screens, the layout rule)
 * the registry makes on first use.
 */
public abstract class Registry {

	private static Registry factory = null;

	// The signed-in view of each sub-app, made on first use.
	private static final Hashtable views = new Hashtable();

	// One session entry per session id, made on first use.
	private static final Hashtable sessions = new Hashtable();

	// The detail screen of each id, made on first use.
	private static final Hashtable details = new Hashtable();

	private static RuleSet ruleSet = null;

	public abstract ScreenWrapper createPrimary(int screenId);

	public abstract BaseFactoryItem createRequest(int messageId);

	public abstract FormListPage createListPage(int id);

	public abstract ScreenSlot createSlot(int id);

	public abstract ScreenWrapper createWrapper(int id);

	public abstract PushSubscriber createSubscriber(int id);

	public static final void setComponentFactory(Registry componentFactory) {
		factory = componentFactory;
	}

	public static final ScreenSlot getSlot(int id) {
		return factory.createSlot(id);
	}

	public static final ScreenSlot findSlot(int id) {
		return factory.createSlot(id);
	}

	/**
	 * The primary screen (the sign-in screen) of a sub-app.
	 */
	public static final ScreenWrapper getPrimary(int id) {
		return factory.createPrimary(id);
	}

	public static final ScreenWrapper getWrapper(int id) {
		return factory.createWrapper(id);
	}

	public static final ScreenWrapper getScreenWrapper(int id) {
		return factory.createWrapper(id);
	}

	public static final BaseFactory getFactory(int id) {
		return (BaseFactory) factory.createSlot(id);
	}

	public static final AppStorage getAppStorage(int id) {
		return (AppStorage) getFactory(id);
	}

	public static final AppStorage forScreenType(int id) {
		return (AppStorage) getFactory(id);
	}

	/**
	 * The slot of the id; its field state is the sub-app's UI state.
	 */
	public static final ScreenSlot getScreenState(int id) {
		return factory.createSlot(id);
	}

	public static final PushSubscriber getSubscriber(int id) {
		return factory.createSubscriber(id);
	}

	/**
	 * The alerts of a sub-app go through its push subscriber.
	 */
	public static final PushSubscriber getAlerter(int id) {
		return factory.createSubscriber(id);
	}

	/**
	 * The page the factory makes on request (the add-contact form).
	 */
	public static final BaseFactoryItem getRequest(int id) {
		return factory.createRequest(id);
	}

	public static final FormListPage getListPage(int id) {
		return factory.createListPage(id);
	}

	/**
	 * The conversation screen (DetailScreen) of an id, made on first use.
	 */
	public static final DetailScreen getScreen(int id) {
		Integer key = new Integer(id);
		DetailScreen screen = (DetailScreen) details.get(key);
		if (screen == null) {
			screen = new DetailScreen();
			details.put(key, screen);
		}
		return screen;
	}

	public static final RuleSet getRuleSet(int id) {
		if (ruleSet == null) {
			ruleSet = new RuleSet();
		}
		return ruleSet;
	}

	public static final SessionEntry getSession(int id) {
		Integer key = new Integer(id);
		SessionEntry entry = (SessionEntry) sessions.get(key);
		if (entry == null) {
			entry = new SessionEntry();
			sessions.put(key, entry);
		}
		return entry;
	}

	/**
	 * The view to show for a sub-app: its signed-in view once the service is up, else null.
	 */
	public static final CredentialsView getCredentialsView(int id) {
		if (!ServiceTimers.isState7(id)) {
			return null;
		}
		Integer key = new Integer(id);
		CredentialsView view = (CredentialsView) views.get(key);
		if (view == null) {
			view = new CredentialsView(id);
			views.put(key, view);
		}
		return view;
	}
}
