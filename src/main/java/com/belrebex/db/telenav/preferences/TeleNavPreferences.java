/*
 * Carries one user's navigation settings as int codes named by the constant groups declared here:
 * units, audio level, voice and display mode. Field initializers give a new instance usable
 * defaults before any setter runs. The setters store any int unchecked, so a value outside those
 * constants is kept as is. toString prints the raw codes, and the class is Serializable.
 */
package com.belrebex.db.telenav.preferences;

import java.io.Serializable;

/**
 * This class/bean represents settings preferences for each TeleNav user.
 * this class serves as an object representation of the tn_telenav_user_preferences table in the database.
 */
public class TeleNavPreferences implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after recompiling, as long as the field layout
	 * stays compatible.
	 */
	static final long serialVersionUID = -2404688209661433L;

	// units enumeration values used to describe the units systems.
	public final static int UNITS_METRIC = 0;
	/**
	 * Stored in unitsSystem, whose default is US customary (1).
	 */
	public final static int UNITS_USCUSTOMARY = 1;

	// audio levels enumerations values used to describe the audio levels.
	public final static int AUDIO_NONE = 0;
	public final static int AUDIO_JINGLES = 1;
	public final static int AUDIO_PROMPTS = 2;
	/**
	 * Stored in audioLevel, whose default is AUDIO_PROMPTS (2).
	 */
	public final static int AUDIO_EVERYTHING = 3;

	// languages, possible text voices with their enumerations values used for reference
	public final static int LANGUAGE_ENGLISH = 0;
	public final static int LANGUAGE_SPANISH = 1;
	public final static int LANGUAGE_CHINESE = 2;
	public final static int LANGUAGE_RUSSIAN = 3;
	public final static int LANGUAGE_FRENCH = 4;
	public final static int LANGUAGE_CANTONESE = 5;
	public final static int LANGUAGE_VIETNAMESE = 6;
	public final static int LANGUAGE_PORTUEGESE = 7;
	public final static int LANGUAGE_SANTACLAUS = 8;
	public final static int LANGUAGE_NEWYORKCABBY = 9;
	public final static int LANGUAGE_CONFUCIUSSAY = 10;
	public final static int LANGUAGE_SAMMYTHESWAMI = 11;
	public final static int LANGUAGE_RASTAMAN = 12;
	public final static int LANGUAGE_VATOLOCO = 13;
	public final static int LANGUAGE_ANDRIODANDY = 14;
	public final static int LANGUAGE_COOLCATCARL = 15;
	public final static int LANGUAGE_SURFERSTEVE = 16;
	/**
	 * Codes 0 to 17 go into language; the list also holds character voices, so the value is a
	 * voice code rather than only a spoken language.
	 */
	public final static int LANGUAGE_THEDON = 17;
	
	public final static int DISPLAY_TURN_ICON = 0;
	/**
	 * Stored in displayContinue, whose default is DISPLAY_CONTINUE (1) rather than the turn icon
	 * (0).
	 */
	public final static int DISPLAY_CONTINUE = 1;

	/**
	 * Stays 0 until set.
	 */
	private long userId;
	private int audioLevel = TeleNavPreferences.AUDIO_PROMPTS;
	private int language = TeleNavPreferences.LANGUAGE_ENGLISH;
	private int displayContinue = TeleNavPreferences.DISPLAY_CONTINUE;
	private int unitsSystem = TeleNavPreferences.UNITS_USCUSTOMARY;
	
	/**
	 * Prints numbers, not constant names; for example, a fresh instance shows audio level 2 and
	 * units system 1.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\n----------- Preferences ------------\n");
		buf.append("user id = " + this.getUserId() + "\n");
		buf.append("audio level = " + this.getAudioLevel() + "\n");
		buf.append("language = " + this.getLanguage() + "\n");
		buf.append("display continue  = " + this.getDisplayContinue() + "\n");
		buf.append("units system = " + this.getUnitsSystem() + "\n");
		return buf.toString();
	}
	public int getAudioLevel() {
		return audioLevel;
	}
	/**
	 * No range check, so a value such as 7 is kept even though no AUDIO constant matches it.
	 */
	public void setAudioLevel(int audioLevel) {
		this.audioLevel = audioLevel;
	}
	public int getDisplayContinue() {
		return displayContinue;
	}
	public void setDisplayContinue(int displayContinue) {
		this.displayContinue = displayContinue;
	}
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	public int getUnitsSystem() {
		return unitsSystem;
	}
	public void setUnitsSystem(int unitsSystem) {
		this.unitsSystem = unitsSystem;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
}
