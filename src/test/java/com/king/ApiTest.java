/*
 * Checks that api.encrypt hides the plaintext, that api.decrypt with the same 16-character key
 * restores it, and that a different key yields null.
 */
package com.king;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ApiTest extends AppHost {
    @Test
    public void aesRoundTripAndAWrongKey() {
        String secret = api.encrypt("score=100", "0123456789abcdef");
        assertFalse(secret.contains("score"));
        assertEquals("score=100", api.decrypt(secret, "0123456789abcdef"));
        assertNull(api.decrypt(secret, "fedcba9876543210"));
    }
}
