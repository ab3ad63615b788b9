/*
 * Checks that AESCrypt returns the original UTF-8 JSON for the key it used and gives a different
 * ciphertext each time for the same input. It also checks that decrypt throws for a wrong key or
 * for text it did not produce.
 */
package ir.peltetec;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESCryptTest {
    @Test
    public void roundTripsAndRefusesForeignText() throws Exception {
        String sealed = AESCrypt.encrypt("token", "{\"name\":\"سلام\"}");
        assertEquals("{\"name\":\"سلام\"}", AESCrypt.decrypt("token", sealed));
        assertNotEquals(sealed, AESCrypt.encrypt("token", "{\"name\":\"سلام\"}"));
        try {
            AESCrypt.decrypt("other", sealed);
            fail("decrypted with the wrong key");
        } catch (Exception expected) {
        }
        try {
            AESCrypt.decrypt("token", "c29tZSBvdGhlciBhcHAncyBzZWFsZWQgdGV4dCBoZXJl");
            fail("decrypted text it did not make");
        } catch (Exception expected) {
        }
    }
}
