/*
 * Reads the per-terminal settings from a properties file: evronix.gateway.terminal.<tid>.password
 * and evronix.gateway.terminal.<tid>.header, whose header lines are separated by '|'.
 */
package at.evronix.pos.ecr.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Loads the properties file once in the constructor and answers both lookups from it; each getter
 * goes through get, which throws a checked Exception for an absent key, so split never sees null.
 */
public class TerminalProperties implements InterfaceTerminal {

	private final Properties props = new Properties();

	public TerminalProperties(String fileName) throws IOException {
		try (FileInputStream fis = new FileInputStream(fileName)) {
			props.load(fis);
		}
	}

	@Override
	public String getPassword(String tid) throws Exception {
		return get(tid, "password");
	}

	@Override
	public String[] getHeaders(String tid) throws Exception {
		// An empty header value still yields one empty line, since splitting an empty string gives
		// a one-element array.
		return get(tid, "header").split("\\|");
	}

	private String get(String tid, String key) throws Exception {
		String value = props.getProperty("evronix.gateway.terminal." + tid + "." + key);
		if (value == null) {
			throw new Exception("No " + key + " configured for terminal " + tid);
		}
		return value;
	}
}
