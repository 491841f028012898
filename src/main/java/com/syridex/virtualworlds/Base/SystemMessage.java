/*
 * Holds a message text and a length that the constructor multiplies by 60, so 3 becomes 180.
 */
package com.syridex.virtualworlds.Base;

public class SystemMessage {

	public int id = 0;
	public String message = "";
	public int length = 0;

	public SystemMessage(String i_message, int i_length) {
		length = i_length * 60;
		message = i_message;
	}
	
}
