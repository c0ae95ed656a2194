package com.caldevio.cryptokada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldevio.android.common.ServiceProxyFactory;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Content keys kept in the security database, as the book player and the downloads store and look them up. */
@RunWith(RobolectricTestRunner.class)
public class CryptoDBTest {

    /**
     * After the start's ClientJob has built the client (which sets the helper's key up); the helper
     * is then built again and opens the "security" file anew, as in a new process.
     */
    @Before
    public void restart() throws Exception {
        ServiceProxyFactory.getProxy().getService("client");
        restartHelper();
    }

    private static void restartHelper() throws Exception {
        Field f = CryptKeyHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Asks for a key off the main thread, as the players do: a key not in the database is fetched. */
    private static String aesst(final long id, final int type, final int version) throws Exception {
        final List<String> got = new ArrayList<String>();
        final CryptKeyHelper helper = CryptKeyHelper.getInstance();
        helper.setSPK("spk");
        Thread worker = new Thread() {
            @Override
            public void run() {
                helper.getAESST(id, type, version, 0, new CryptKeyHelper.Listener() {
                    @Override
                    public void onSuccess(String aesst) {
                        got.add(aesst);
                    }

                    @Override
                    public void onError(int code, String message) {
                        got.add("error " + code);
                    }
                });
            }
        };
        worker.start();
        worker.join();
        return got.get(0);
    }

    @Test
    public void keyReadsBackFromANewSessionByIdTypeAndVersion() throws Exception {
        CryptKeyHelper.getInstance().saveSecurityKey(42L, 1, 3, "old-key");
        CryptKeyHelper.getInstance().saveSecurityKey(42L, 1, 3, "new-key");
        CryptKeyHelper.getInstance().saveSecurityKey(42L, 2, 3, "story-key");
        restartHelper();

        assertEquals("new-key", aesst(42L, 1, 3));
        assertEquals("story-key", CryptKeyHelper.getInstance().getSavedSecurityKeyFromDB(42L, 2, 3));
        assertEquals("", CryptKeyHelper.getInstance().getSavedSecurityKeyFromDB(42L, 1, 4));
        assertEquals("", CryptKeyHelper.getInstance().getSavedSecurityKeyFromDB(7L, 1, 3));
    }

    @Test
    public void keyWithReservedCharactersComesBackUnchangedButOneWithASpaceIsFetchedAgain() throws Exception {
        CryptKeyHelper.getInstance().saveSecurityKey(1L, 1, 1, "a+b/=%");
        CryptKeyHelper.getInstance().saveSecurityKey(2L, 1, 1, "a b");
        restartHelper();

        assertEquals("a+b/=%", aesst(1L, 1, 1));
        assertEquals("a b", CryptKeyHelper.getInstance().getSavedSecurityKeyFromDB(2L, 1, 1));
        // not served from the cache: fetched from the server, which this test doesn't start
        assertTrue(aesst(2L, 1, 1).startsWith("error "));
    }
}
