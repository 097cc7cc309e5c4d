/*
 * Pins StringUtils' rules with fixed examples: md5 hex output, the email pattern, account kinds
 * told by their suffix, and escape decoding.
 */
package com.solmera.fbsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void md5IsLowercaseHexOfUtf8() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.md5("abc"));
		// Non-ASCII input still gives 32 hex characters.
		assertEquals(32, StringUtils.md5("台灣").length());
	}

	@Test
	public void emailRule() {
		assertTrue(StringUtils.isEmail("player.one@mail.example.com"));
		// A domain with no dot fails.
		assertFalse(StringUtils.isEmail("player@localhost"));
		assertTrue(StringUtils.isEmail("a.b.c+tag@my-mail.com"));
	}

	@Test
	public void accountKinds() {
		assertTrue(StringUtils.isTourist("dev123@tourist"));
		assertTrue(StringUtils.isFBLogin("42@facebook"));
		assertTrue(StringUtils.isKingnetid("10086"));
		assertFalse(StringUtils.isKingnetid("42@google"));
		assertEquals("42", StringUtils.getFBidFromAccount("42@facebook"));
	}

	@Test
	public void decodeEscapes() {
		assertEquals("台\n\tx", StringUtils.decode("\\u53f0\\n\\tx"));
		assertEquals("\\uzz12", StringUtils.decode("\\uzz12"));
		assertEquals("\\q\\", StringUtils.decode("\\q\\"));
	}
}
