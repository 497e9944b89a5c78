/*
 * Checks how a GUB built from gub.ini properties turns its server entries into ServerConfiguration
 * objects, for the shipped file, for empty properties and for an entry with no address. Each test
 * builds its own GUB and reads getServerConfigurations.
 */
package gub;

import static org.junit.jupiter.api.Assertions.*;

import gub.net.ServerConfiguration;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The rules of gub.ini's server entries (GUB.loadServerConfigurations) that the login rests on. */
class GUBIniTest {

	/**
	 * These tests build GUB objects from their own properties, so afterwards Util is pointed back
	 * at the running client's properties, when a client exists.
	 */
	@AfterAll
	static void restore() {
		if (GUB.getGUB() != null)
			Util.setProperties(GUB.getGUB().getProperties());
	}

	@Test
	void shippedIniOffersTheLocalServersInOrder() throws Exception {
		Properties props = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/gub.ini")) {
			props.load(in);
		}
		List servers = new GUB(props).getServerConfigurations();
		assertEquals(Integer.parseInt(props.getProperty("NumOfServers")), servers.size());
		ServerConfiguration irc = (ServerConfiguration) servers.get(0);
		assertEquals("irc", irc.getType());
		assertEquals("127.0.0.1:6668", irc.getConnectionString());
		assertEquals("http", ((ServerConfiguration) servers.get(1)).getType());
		for (Object s : servers)
			assertTrue(((ServerConfiguration) s).getConnectionString().contains("127.0.0.1"));
	}

	@Test
	void noServerCountGivesTheTwoBuiltInIrcEntries() {
		// Without NumOfServers the list still holds two entries, and the second is of type irc.
		List servers = new GUB(new Properties()).getServerConfigurations();
		assertEquals(2, servers.size());
		assertEquals("irc", ((ServerConfiguration) servers.get(1)).getType());
	}

	@Test
	void entryWithoutAddressIsRejected() {
		Properties props = new Properties();
		props.setProperty("NumOfServers", "1");
		props.setProperty("server1", "irc,Name Only");
		// An entry that gives only a type and a name makes the constructor throw
		// IndexOutOfBoundsException.
		assertThrows(IndexOutOfBoundsException.class, () -> new GUB(props));
	}
}
