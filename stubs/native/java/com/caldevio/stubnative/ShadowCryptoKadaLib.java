// Stand-in for the app's native library libCryptoKada.so (not in the first commit, can't be had): a Robolectric
// shadow of cryptokada.CryptoKadaLib's native methods that the reading and listening paths call. The stand-in
// server (stubs/server) sends book details and sounds unencrypted, so "decrypting" hands the content on as it is.
package com.caldevio.stubnative;

import com.caldevio.cryptokada.CryptoKadaLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CryptoKadaLib.class)
public class ShadowCryptoKadaLib {

    /** Every content version the server hands out can be read. */
    @Implementation
    protected boolean isCompat(int sourceId) {
        return sourceId >= 0;
    }

    /** The request for a content key (CryptKeyHelper): the server reads the plain text. */
    @Implementation
    protected String getCST(String spk, String plainStr) {
        return plainStr;
    }

    /** The content key from the server's answer to that request. */
    @Implementation
    protected String getAESST(String sst) {
        return sst;
    }

    /** A book detail's text (BookService.decrypt). */
    @Implementation
    protected String doDecryptString(int keyIndex, String sst, String encypString) {
        return encypString;
    }

    /** A sound file's bytes (MediaServer's proxy): out gets the bytes, the answer is their count. */
    @Implementation
    protected int doDecrypt(int keyIndex, String sst, byte[] inBytes, int inLen, byte[] outBytes, int outLen) {
        int size = Math.min(inLen, outLen);
        System.arraycopy(inBytes, 0, outBytes, 0, size);
        return size;
    }
}
