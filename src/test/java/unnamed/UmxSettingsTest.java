package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The transport settings (CommonTransportProperties) are kept in RMS across a reopen.
 */
public class UmxSettingsTest {
	private static UmxSettings reopen() {
		return new UmxSettings(new PropertyBag("CommonTransportProperties", 1, true));
	}

	@Test
	public void settingsSurviveAReopenOfTheStore() {
		Rms.install();
		UmxSettings settings = TransportFactory.getCommonProperties();
		settings.setUserId("id-42");
		settings.setSavedSessionKey(new byte[] {1, 2, 3});
		settings.setLastSyncTime(1234567890123L);
		settings.setAccessRetryCount(3);
		settings.setFirstRun(true);

		UmxSettings again = reopen();
		assertEquals("id-42", again.getUserId());
		assertArrayEquals(new byte[] {1, 2, 3}, again.getSavedSessionKey());
		assertEquals(1234567890123L, again.getLastSyncTime());
		assertEquals(3, again.getAccessRetryCount());
		assertTrue(again.isFirstRun());

		settings.clearIdentity();
		assertNull(reopen().getUserId());
	}
}
