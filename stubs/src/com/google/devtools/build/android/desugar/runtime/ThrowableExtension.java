// Stand-in for the Android build tools' desugar runtime class, which no registry serves: only the
// member the app calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}
