package com.caldevio.cryptokada;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Content keys kept in the security database, as the book and story players store and look them up. */
@RunWith(RobolectricTestRunner.class)
public class CryptoDBTest {

    @Test
    public void keyReadsBackFromANewSessionByIdTypeAndVersion() {
        CryptoDB first = new CryptoDB(RuntimeEnvironment.getApplication());
        first.saveSecurityKey(42L, 1, 3, "a+b c/=");
        first.saveSecurityKey(42L, 1, 3, "new key");
        first.saveSecurityKey(42L, 2, 3, "story key");

        CryptoDB second = new CryptoDB(RuntimeEnvironment.getApplication());
        assertEquals("new key", second.getSecurityKey(42L, 1, 3));
        assertEquals("story key", second.getSecurityKey(42L, 2, 3));
        assertEquals("", second.getSecurityKey(42L, 1, 4));
        assertEquals("", second.getSecurityKey(7L, 1, 3));
    }

    @Test
    public void keyWithReservedCharactersComesBackUnchanged() {
        CryptoDB db = new CryptoDB(RuntimeEnvironment.getApplication());
        db.saveSecurityKey(1L, 1, 1, "a+b c/=%");
        assertEquals("a+b c/=%", new CryptoDB(RuntimeEnvironment.getApplication()).getSecurityKey(1L, 1, 1));
    }
}
