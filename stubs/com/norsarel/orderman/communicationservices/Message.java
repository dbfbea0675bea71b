/*
 * Stand-in for the Orderman SDK's message (Message). The peers only hand it on unchanged
 * through onMessageReceived, so it has no members.
 */
package com.norsarel.orderman.communicationservices;

public class Message
{
}
