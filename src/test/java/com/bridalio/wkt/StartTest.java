/*
 * Drives the splash screen, the intro guide and the login screen under Robolectric and checks
 * where each one leads. The splash screen routes by the "first" flag in the "ViewPager"
 * preferences: with the flag unset the guide opens, and with it set the login screen opens. The
 * guide's last page sets that flag. Each test writes preferences through prefs before it builds
 * the activity, because the screens read them during setup.
 */
package com.bridalio.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Splash routing, the intro guide and the login screen's own checks. */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideAndClearsDraft() {
		// A leftover draft in the "school" preferences, which the splash screen must remove during
		// setup; the two asserts after setup check both keys.
		prefs("school").edit().putString("schoolStr", "x").putString("gen", "1").commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNull(prefs("school").getString("schoolStr", null));
		assertNull(prefs("school").getString("gen", null));
		// The next activity is read through waitForStarted rather than straight after setup, so
		// the routing does not have to happen inside setup itself.
		Intent next = waitForStarted(start);
		assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void finishedGuideGoesToLogin() {
		// Marks the guide as already seen, which is the same value the guide's last button writes
		// in the next test.
		prefs("ViewPager").edit().putBoolean("first", true).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForStarted(start).getComponent().getClassName());
	}

	@Test
	public void guideLastPageButtonStoresFirstAndOpensLogin() {
		ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		// Three pages, so index 2 is the last page.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		View last = null;
		// The pager keeps neighbouring pages as children, so more than one may hold a button1; the
		// loop keeps the last visible one it finds.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.button1);
			if (b != null && b.getVisibility() == View.VISIBLE) {
				last = b;
			}
		}
		assertTrue(last != null);
		last.performClick();
		assertTrue(prefs("ViewPager").getBoolean("first", false));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginScreenPrefillsAndChecksEmptyFields() {
		// The login screen prefills its user-name field from the saved "code" in the "WKT"
		// preferences.
		prefs("WKT").edit().putString("code", "saved1").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = (EditText) login.findViewById(R.id.userName_editText);
		assertEquals("saved1", user.getText().toString());
		// With the name emptied, the name check fires first; with a name typed, the password check
		// fires next. So the checks run in that order, and neither click leaves the screen or
		// starts another one.
		user.setText("");
		login.findViewById(R.id.login_button).performClick();
		assertEquals(string(R.string.userName_not_Empty), ShadowToast.getTextOfLatestToast());
		user.setText("someone");
		login.findViewById(R.id.login_button).performClick();
		assertEquals(string(R.string.passWord_not_Empty), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
