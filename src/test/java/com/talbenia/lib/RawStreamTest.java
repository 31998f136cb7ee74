/*
 * Checks RawStream on two raw resources. For the words CSV, initialize returns false and the bytes
 * read as the plain CSV; for secret, initialize throws SignatureException in the test environment.
 */
package com.talbenia.lib;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.SignatureException;

@RunWith(RobolectricTestRunner.class)
public class RawStreamTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPlainResourcePassesThrough() throws Exception {
        RawStream stream = new RawStream(context, R.raw.words);
        assertFalse(stream.initialize());
        assertTrue(FileUtils.read(stream).startsWith("word,meaning,example\napple,"));
    }

    @Test(expected = SignatureException.class)
    public void anEncryptedResourceIsRefusedWithoutTheAppsSignature() throws Exception {
        new RawStream(context, R.raw.secret).initialize();
    }
}
