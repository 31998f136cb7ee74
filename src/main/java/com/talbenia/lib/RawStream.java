/*
 * Wraps a raw resource as an InputStream, decrypting it on the fly when the resource path ends in
 * ".enc" and passing other resources straight through. For an encrypted resource, initialize must
 * be called before any read. It reads a header from the stream, decrypts it with RSA using the
 * public key of the app's signing certificate, checks it against a SHA-1 of the package name, and
 * sets up an AES/CBC cipher from the rest. Reads then pull 512-byte blocks through fillBuffer,
 * which decrypts them into buffer; bufferPos and bufferLen mark the unread part.
 */
package com.talbenia.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RawStream extends FilterInputStream {
    private Context context;
    private boolean encrypted;
    private Cipher cipher;

    private byte[] buffer;
    private byte[] inBuffer = new byte[512];
    private boolean eof = false;
    private int bufferPos = 0;
    private int bufferLen = 0;

    public RawStream(Context context, int resId) {
        super(context.getResources().openRawResource(resId));
        this.context = context;

        TypedValue value = new TypedValue();
        this.context.getResources().getValue(resId, value, true);
        // value.string holds the resource's file path, and its ".enc" suffix alone selects
        // decrypting mode.
        encrypted = value.string.toString().endsWith(".enc");
    }

    public boolean initialize() throws SignatureException {
        try {
            // Returns false for a plain resource and true once the AES cipher is ready.
            if (!encrypted) return false;

            // Read signature
            byte[] signature = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();

            // Get public key
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signature));
            PublicKey publicKey = certificate.getPublicKey();

            // Read length of raw data
            int key = super.read();

            // Read encrypted password, IV and signature from stream
            byte[] decipheredData = new byte[key << 5];
            super.read(decipheredData, 0, decipheredData.length);

            // Decipher password and IV
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // The decrypted header layout is: bytes 0–19 hold a SHA-1 of the package name, bytes
            // 20–35 the AES key, and bytes 36–51 the IV.
            decipheredData = cipher.doFinal(decipheredData);

            // Verify signature
            byte[] decipheredSignature = new byte[20];
            System.arraycopy(decipheredData, 0, decipheredSignature, 0, decipheredSignature.length);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] digeredSignature = messageDigest.digest(context.getPackageName().getBytes("UTF-8"));

            // The decrypted digest must match the SHA-1 of this app's package name; otherwise
            // setup stops before any cipher is created.
            if (!MessageDigest.isEqual(decipheredSignature, digeredSignature))
                throw new SignatureException();

            // Split password and IV
            SecretKey secretKey = new SecretKeySpec(decipheredData, 20, 16, "AES");
            IvParameterSpec iv = new IvParameterSpec(decipheredData, 36, 16);

            this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

            return true;
        }
        catch (Exception e) {
            // Any failure, including a digest mismatch, is rethrown as a SignatureException that
            // wraps the cause, so callers handle a single exception type.
            throw new SignatureException("Piracy detected! This is non-genuine and counterfeit application", e);
        }
    }

    /**
     * Returns -1 at the end of the stream, 0 when the cipher produced no output yet, and otherwise
     * the number of decrypted bytes now in buffer.
     */
    private int fillBuffer() throws IOException {
        if (cipher == null) throw new IOException("Cipher is not initialized");
        if (eof) return -1;

        int len  = super.read(inBuffer, 0, inBuffer.length);
        // At the end of the input, doFinal emits the last block and strips the padding. A padding
        // or block-size error is treated as the end of the stream, and eof makes later calls
        // return -1.
        if (len == -1) {
            eof = true;
            try {
                buffer = cipher.doFinal();
            }
            catch (IllegalBlockSizeException | BadPaddingException e) {
                buffer = null;
            }
            if (buffer == null) return -1;

            bufferPos = 0;
            bufferLen = buffer.length;
            return buffer.length;
        }

        try {
            // Cipher.update returns null when the input is too short to complete a block, which is
            // why a zero-length result is possible.
            buffer = cipher.update(inBuffer, 0, len);
        }
        catch (IllegalStateException e) {
            buffer = null;
        }
        bufferPos = 0;
        bufferLen = (buffer == null ? 0 : buffer.length);

        return bufferLen;
    }

    public int read() throws IOException {
        if (!encrypted) return super.read();

        if (bufferPos >= bufferLen) {
            int len = 0;
            // Zero-length fills are repeated until data arrives or the stream ends.
            while (len == 0)
                len = fillBuffer();
            if (len == -1) return -1;
        }

        // The mask keeps the result in 0..255; a byte above 127 would otherwise be negative, and
        // 0xFF would read as -1, the end-of-stream marker.
        return (buffer[bufferPos++] & 0xFF);
    }

    public int read(byte[] target) throws IOException {
        return read(target, 0, target.length);
    }

    public int read(byte[] target, int offset, int length) throws IOException {
        if (!encrypted) return super.read(target, offset, length);

        if (bufferPos >= bufferLen) {
            int len = 0;
            while (len == 0)
                len = fillBuffer();
            if (len == -1) return -1;
        }

        if (length <= 0) return 0;
        // Returns at most what is left in the current buffer, so a request for 512 bytes with 100
        // remaining returns 100; callers must loop for more.
        int n = bufferLen - bufferPos;
        if (length >= n) length = n;
        if (target != null) System.arraycopy(buffer, bufferPos, target, offset, length);
        bufferPos += length;
        return length;
    }

    /**
     * Skips only within the already decrypted buffer and never refills it. For example, with 40
     * bytes left, skip(100) returns 40, and with an empty buffer it returns 0 even before the end.
     */
    public long skip(long value) throws IOException {
        if (!encrypted) return super.skip(value);

        long n = bufferLen - bufferPos;
        if (value > n) value = n;
        if (value < 0) return 0;
        bufferPos += value;
        return value;
    }

    public void close() throws IOException {
        super.close();
        if (!encrypted) return;

        try {
            // Calls doFinal to finish and reset the cipher; its padding errors are ignored because
            // any remaining data is discarded.
            if (cipher != null) cipher.doFinal();
        }
        catch (BadPaddingException | IllegalBlockSizeException e) {
        }
        bufferPos = 0;
        bufferLen = 0;
    }

    /**
     * Mark and reset are not offered, because a position inside the decrypted data cannot be
     * rewound.
     */
    public boolean markSupported() {
        return false;
    }
}
