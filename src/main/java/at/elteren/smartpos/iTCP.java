/*
 * Adds a hostname and a port, both held as strings, to the postman contract.
 */
package at.elteren.smartpos;

interface iTCP extends iPostman
{
	String getHostname();

	void setHostname(String host);

	String getPort();

	void setPort(String port);
}
