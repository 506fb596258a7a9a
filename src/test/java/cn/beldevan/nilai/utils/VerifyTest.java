/*
 * Pins the input rules of the Verify helpers with boundary cases on each side of every limit.
 */
package cn.beldevan.nilai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules of the G1 login and register screens. */
public class VerifyTest {

	@Test
	public void passwordIsSixToTwelveOnRegisterAndAtLeastSixOnLogin() {
		// verifyPasswrod accepts 6 to 12 characters of any kind, spaces and symbols included: 5
		// and 13 fail.
		assertFalse(Verify.verifyPasswrod("12345"));
		assertTrue(Verify.verifyPasswrod("123456"));
		assertTrue(Verify.verifyPasswrod("abc def!@#12"));
		assertFalse(Verify.verifyPasswrod("1234567890123"));
		// verifyPasswrod2 keeps only the lower bound, so 13 characters pass.
		assertFalse(Verify.verifyPasswrod2("12345"));
		assertTrue(Verify.verifyPasswrod2("1234567890123"));
	}

	@Test
	public void loginAccountIsEmailOrPhone() {
		// verifyLoginStyle returns the strings "Email" or "Phone", which callers compare against.
		assertEquals("Email", Verify.verifyLoginStyle("li.lei@mail.example.com"));
		assertTrue(Verify.verifyEmail("li.lei@mail.example.com"));
		// A domain without a dot is rejected, and so is a space in the local part.
		assertFalse(Verify.verifyEmail("li.lei@mail"));
		assertFalse(Verify.verifyEmail("li lei@mail.example.com"));
		assertEquals("Phone", Verify.verifyLoginStyle("13800138000"));
		assertTrue(Verify.verifyPhoneNumber("13800138000"));
		// Dashes and too few digits are both rejected.
		assertFalse(Verify.verifyPhoneNumber("138-0013"));
		assertFalse(Verify.verifyPhoneNumber("12345"));
	}

	@Test
	public void nameIsAtMostEightHanziOrSixteenCharsOfHanziLettersDigits() {
		// Eight hanzi pass the limit of 16, so each hanzi counts as two; one extra letter makes 17
		// and fails.
		assertTrue(Verify.verifyUsernameLength("李雷李雷李雷李雷", 16));
		assertFalse(Verify.verifyUsernameLength("李雷李雷李雷李雷a", 16));
		// Letters count one each, so 16 of them still fit.
		assertTrue(Verify.verifyUsernameLength("abcdefghijklmnop", 16));
		assertTrue(Verify.verifyUsernameContent("李雷Lei1"));
		// Spaces and underscores are outside the allowed hanzi, letters and digits.
		assertFalse(Verify.verifyUsernameContent("Li Lei"));
		assertFalse(Verify.verifyUsernameContent("李雷_"));
	}
}
