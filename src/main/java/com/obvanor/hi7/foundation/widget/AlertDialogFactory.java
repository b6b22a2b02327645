/*
 * Builds ready-made AlertDialog instances: each factory creates a new dialog, chains its title and
 * message setters and then one preset button setter, and returns the dialog without showing it, so
 * callers can configure it further. Every preset comes in two overloads, one taking string
 * resource ids and one taking CharSequence text.
 */
package com.obvanor.hi7.foundation.widget;

import android.support.annotation.StringRes;

public class AlertDialogFactory {
	
	/**
	 * The int overloads pass resource ids straight to the int setters, and the CharSequence
	 * overloads pass text to the matching text setters.
	 */
	public static AlertDialog dialogWithCancelAndOk(@StringRes int title, @StringRes int message) {
		return (new AlertDialog()).setTitle(title).setMessage(message).setButtonCancelAndOk();
	}
	
	public static AlertDialog dialogWithCancelAndOk(CharSequence title, CharSequence message) {
		return (new AlertDialog()).setTitle(title).setMessage(message).setButtonCancelAndOk();
	}
	
	public static AlertDialog dialogWithCancelAndRetry(@StringRes int title, @StringRes int message) {
		return (new AlertDialog()).setTitle(title).setMessage(message).setButtonCancelAndRetry();
	}
	
	public static AlertDialog dialogWithCancelAndRetry(CharSequence title, CharSequence message) {
		return (new AlertDialog()).setTitle(title).setMessage(message).setButtonCancelAndRetry();
	}
	
	public static AlertDialog dialogWithNoAndYes(@StringRes int title, @StringRes int message) {
		return (new AlertDialog()).setTitle(title).setMessage(message).setButtonNoAndYes();
	}
	
	public static AlertDialog dialogWithNoAndYes(CharSequence title, CharSequence message) {
		return (new AlertDialog()).setTitle(title).setMessage(message).setButtonNoAndYes();
	}
	
	public static AlertDialog dialogWithOk(@StringRes int title, @StringRes int message) {
		return (new AlertDialog()).setTitle(title).setMessage(message).setButtonOk();
	}
	
	public static AlertDialog dialogWithOk(CharSequence title, CharSequence message) {
		return (new AlertDialog()).setTitle(title).setMessage(message).setButtonOk();
	}
}
