/*
 * Exercises TeleNavPrefsManager on the mypna pool for user 13001001, whose login name is that
 * number. Preferences are stored, stored again with a changed language, and read back by phone
 * string and by id. A user without stored preferences gets a default object.
 */
package com.belrebex.db.telenav.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

import com.belrebex.db.DbUtil;

/** Handset preferences on pool mypna; user 13001001. */
public class TeleNavPrefsManagerTest {

	private final TeleNavPrefsManager mgr = new TeleNavPrefsManager();

	@Test
	public void preferencesJob() throws Exception {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			// Seeds the login so that fetchTeleNavPreferences("13001001") can resolve the phone
			// string to the user.
			PreparedStatement ps = conn.prepareStatement("insert into tn_login (user_id, login_name) values (13001001, '13001001')");
			ps.executeUpdate();
		} finally {
			DbUtil.cleanUp(conn);
		}
		TeleNavPreferences prefs = new TeleNavPreferences();
		prefs.setUserId(13001001);
		prefs.setAudioLevel(TeleNavPreferences.AUDIO_JINGLES);
		prefs.setLanguage(TeleNavPreferences.LANGUAGE_SPANISH);
		prefs.setDisplayContinue(TeleNavPreferences.DISPLAY_TURN_ICON);
		prefs.setUnitsSystem(TeleNavPreferences.UNITS_METRIC);
		assertTrue(mgr.storeTeleNavPreferences(prefs));
		prefs.setLanguage(TeleNavPreferences.LANGUAGE_FRENCH);
		// The second store for the same user still returns true, and the fetches show French, so
		// it replaces the first.
		assertTrue(mgr.storeTeleNavPreferences(prefs));

		TeleNavPreferences byPhone = mgr.fetchTeleNavPreferences("13001001");
		assertEquals(13001001, byPhone.getUserId());
		assertEquals(TeleNavPreferences.AUDIO_JINGLES, byPhone.getAudioLevel());
		assertEquals(TeleNavPreferences.LANGUAGE_FRENCH, byPhone.getLanguage());
		assertEquals(TeleNavPreferences.DISPLAY_TURN_ICON, byPhone.getDisplayContinue());
		assertEquals(TeleNavPreferences.UNITS_METRIC, byPhone.getUnitsSystem());
		// Fetching by long id gives the same row as fetching by phone string.
		assertEquals(TeleNavPreferences.LANGUAGE_FRENCH, mgr.fetchTeleNavPreferences(13001001L).getLanguage());

		// no row: the defaults
		TeleNavPreferences none = mgr.fetchTeleNavPreferences(13001099L);
		// An unknown user yields an object holding the defaults and user id 0, not null.
		assertEquals(0, none.getUserId());
		assertEquals(TeleNavPreferences.AUDIO_PROMPTS, none.getAudioLevel());
		assertEquals(TeleNavPreferences.LANGUAGE_ENGLISH, none.getLanguage());
		assertEquals(TeleNavPreferences.DISPLAY_CONTINUE, none.getDisplayContinue());
		assertEquals(TeleNavPreferences.UNITS_USCUSTOMARY, none.getUnitsSystem());
	}
}
