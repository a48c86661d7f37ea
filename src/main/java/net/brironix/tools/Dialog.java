/*
 * Holds a message, one button's text and the menu state that button leads to, set through setters
 * that return the same instance so calls chain.
 */
package net.brironix.tools;

// A message box drawn by the menu; its one button closes it and takes the menu to state.
public class Dialog {

	public String message, button;
	public int state;

	public Dialog setMessage(String message){
		this.message = message;
		return this;
	}

	public Dialog setNegativeButton(String text, int state){
		button = text;
		this.state = state;
		return this;
	}
}
