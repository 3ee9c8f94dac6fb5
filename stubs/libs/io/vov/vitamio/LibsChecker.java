/*
 * Stand-in for Vitamio's io.vov.vitamio.LibsChecker, written for this project because no registry
 * serves Vitamio. There are no native libraries to check, so the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
