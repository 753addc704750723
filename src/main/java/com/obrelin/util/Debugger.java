/*
 * Logging entry points whose bodies are all empty, so every call does nothing.
 */
package com.obrelin.util;

public class Debugger {

	public static String TAG = "ObreLin";

	public static void debugI(String message) {
	}

	public static void debugE(String message) {
	}

	public static void debugE(String tag, String message) {
	}
}
