/*
 * Classifies one UTF-16 char at a time by its numeric code: each helper tests a fixed set of
 * ranges, isSpecialLetter ORs all of them, and isAnyLetter adds ASCII a–z and A–Z on top.
 */
package syncplaylist;

/**
 * 
 * SpecialCharacter is a utility that classifies special (non-ASCII) letter characters
 * 
 */

public class SpecialCharacter {

	public static boolean SpecicalAlphabeticPresentationForms(char arg) {
		int x = arg;
		return x >= 0xfb00 && x <= 0xfb4f;
	}

	public static boolean SpecialLatin1SupplementLetter(char arg) {
		int x = arg;
		// True for any of three groups: single codes below 0xA0, three single codes up to 0xB5, or
		// three ranges that skip 0xD7 and 0xF7; 'é' (0xE9) falls in 0xD8–0xD6..0xF6 range.
		boolean i = (x == 0x80 || x == 0x83
				|| x == 0x8a || x == 0x8e || x == 0x9a || x == 0x9e || x == 0x9f);
		boolean j = (x == 0xA1 || x == 0xAA || x == 0xB5);
		boolean k = (x >= 0xC0 && x <= 0xD6 || x >= 0xD8 && x <= 0xF6 || x >= 0xF8 && x <= 0xFF);
		return j||i|k;
	}

	public static boolean SpecialLatinExtendedALetter(char arg) {
		int x = arg;
		return x >= 0x100 && x <= 0x17f;
	}

	public static boolean SpecialLatinExtendedBLetter(char arg) {
		int x = arg;
		// Drops only 0x1C0–0x1C3, so 0x1C1 is false while 0x1C4 is true.
		return x >= 0x180 && x <= 0x24f && (x < 0x01c0 || x > 0x01c3);
	}

	public static boolean SpecialIPAExtensionsLetter(char arg) {
		int x = arg;
		return x >= 0x250 && x <= 0x2af;
	}

	public static boolean SpecialSpacingModifierLetters(char arg) {
		int x = arg;
		return x >= 0x2b0 && x <= 0x2b8 || x >= 0x2e0 && x <= 0x2e3 || x == 0x2ea;
	}

	public static boolean SpecialLatinExtendedAdditionalLetter(char arg) {
		int x = arg;
		return x >= 0x1e00 && x <= 0x1eff;
	}

	/**
	 * The seven range sets do not overlap, so the order of tests never changes the result.
	 */
	public static boolean isSpecialLetter(char arg) {
		return SpecicalAlphabeticPresentationForms(arg) ||
				SpecialLatin1SupplementLetter(arg) || 
				SpecialLatinExtendedALetter(arg) ||
				SpecialLatinExtendedBLetter(arg) ||
				SpecialIPAExtensionsLetter(arg) ||
				SpecialSpacingModifierLetters(arg) ||
				SpecialLatinExtendedAdditionalLetter(arg);
	}

	public static boolean isAnyLetter(char c) {
		boolean letter = c >= 'a' && c <= 'z'  || c >= 'A' && c <= 'Z';
		return letter || isSpecialLetter(c);
	}

	public static boolean isApostrophe(char c) {
		// Both the ASCII quote and U+2019 count as apostrophes.
		char rightSingleQuote = 0x2019;
		return c == '\'' || c == rightSingleQuote;
	}
 }
