/*
 * A PropertyStore with nothing stored reads a log level of 0. A value given to save is not seen by
 * a fresh PropertyStore over the same name until flush writes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * BaseMidlet's "MainProperties": an unset remote log level must read 0 (off).
 */
public class PropertyStoreTest {
	@Test
	public void logLevelIsOffUntilSavedAndFlushed() {
		Rms.install();
		PropertyStore properties = new PropertyStore("t_main", (short) 0);
		assertEquals(0, properties.getLogLevel());
		properties.save(5);
		assertEquals(0, new PropertyStore("t_main", (short) 0).getLogLevel());
		properties.flush();
		assertEquals(5, new PropertyStore("t_main", (short) 0).getLogLevel());
	}
}
