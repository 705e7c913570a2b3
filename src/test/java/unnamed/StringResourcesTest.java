package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringResourcesTest {
	@Test
	public void builtInAndFileIdsResolve() {
		assertEquals("AM", StringResources.getString(34));
		assertEquals("Sign In", StringResources.getString(1015));
		assertEquals("%I:%M %P", StringResources.getString(1005));
		assertEquals("Google account", StringResources.getString(1219));
		assertEquals("", StringResources.getString(1000));
	}
}
