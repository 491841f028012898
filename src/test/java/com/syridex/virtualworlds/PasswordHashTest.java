/*
 * Pins NetworkJobObject.hashParameters to the Base64 text of a SHA-256 digest over the UTF-8 bytes
 * of a fixed key followed directly by the password.
 */
package com.syridex.virtualworlds;

import com.syridex.virtualworlds.Networking.NetworkJobObject;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import static org.junit.Assert.assertEquals;

public class PasswordHashTest extends AppHarness {

    @Test
    public void passwordHashIsBase64Sha256OfKeyAndPassword() throws Exception {
        // No separator sits between the key and the password.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("HASH_KEY_PLACEHOLDERsecret1".getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(digest), NetworkJobObject.hashParameters("secret1"));
    }
}
