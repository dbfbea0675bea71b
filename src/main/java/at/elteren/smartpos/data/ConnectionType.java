/*
 * Names the transports a postman uses to reach the smartPOS.
 */
package at.elteren.smartpos.data;

public enum ConnectionType
{
	BLUETOOTH,
	TCP
}
