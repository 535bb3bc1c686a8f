/*
 * Tests TextHelper's emptiness checks, which do not trim, its password rule and its random code.
 * The password cases show six characters pass and five fail, symbols pass, and spaces, non-ASCII
 * letters, 21 characters and null fail.
 */
package com.cylanex.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextHelperTest {

    @Test
    public void emptinessDoesNotTrim() {
        assertTrue(TextHelper.isEmpty(null));
        assertTrue(TextHelper.isEmpty(""));
        // Whitespace counts as content, since the check does not trim.
        assertFalse(TextHelper.isEmpty(" "));
        assertTrue(TextHelper.isNotEmpty("a"));
        assertFalse(TextHelper.isNotEmpty(null));
    }

    @Test
    public void passwordAndRandomCodeRules() {
        assertTrue(TextHelper.verifyPassword("abc123"));
        assertTrue(TextHelper.verifyPassword("Abc_123!@#"));
        assertFalse(TextHelper.verifyPassword("abc12"));
        assertFalse(TextHelper.verifyPassword("abc 123"));
        assertFalse(TextHelper.verifyPassword("密码abc123"));
        // One letter and twenty digits make 21 characters, which fails; ten characters pass above.
        assertFalse(TextHelper.verifyPassword("a12345678901234567890"));
        assertFalse(TextHelper.verifyPassword(null));
        String code = TextHelper.getRandomCode(8);
        assertEquals(8, code.length());
        // The code must be exactly 8 ASCII letters or digits.
        assertTrue(code.matches("[A-Za-z0-9]{8}"));
    }
}
