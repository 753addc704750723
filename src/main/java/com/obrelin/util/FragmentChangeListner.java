/*
 * Callback with one no-argument method, onChange, that implementers supply to receive change
 * notices.
 */
package com.obrelin.util;

public interface FragmentChangeListner {

	public void onChange();
}
