/*
 * Transaction progress codes, from waiting for a card to online authorisation.
 */
package com.payment;

public class Status {
	public final static int WAIT_FOR_CARD = 0;
	public final static int CARD_PRECENTED = 1;
	public final static int WAIT_FOR_PIN = 2;
	public final static int ONLINE_AUTH = 3;
}
