/*
 * Where the PMS bridge looks up each terminal's settings: the terminal password and the merchant
 * header lines printed on its receipts. Both lookups throw when the terminal is not configured.
 */
package at.evronix.pos.ecr.data;

public interface InterfaceTerminal {

	String getPassword(String tid) throws Exception;

	String[] getHeaders(String tid) throws Exception;
}
