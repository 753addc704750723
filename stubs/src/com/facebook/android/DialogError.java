// Stand-in for the Facebook client's dialog failure (see Facebook.java).
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
