package com.lanterel.vpn.core.tunnel.shadowsocks;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Shadowsocks stream cipher: the key comes from the password by EVP_BytesToKey (MD5), a random IV
 * goes before the first encrypted bytes of a stream and is read from the first bytes on decrypt.
 * encryptOnce/decryptOnce carry their own IV in each call (datagrams). Subclasses only say how
 * to build the block cipher. The ciphers are BouncyCastle's CFB, a true stream: the
 * JDK's own CFB (SunJCE "AES/CFB/NoPadding", "Blowfish/CFB/NoPadding") holds back the bytes of an
 * incomplete block until the next update, which would stall a relayed connection.
 */
public abstract class StreamCrypt implements ICrypt {

    /**
     * One generator shared by all instances for IVs.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] key;
    private final int ivLength;
    private StreamCipher encStream;
    private StreamCipher decStream;
    /**
     * Gathers the decrypt IV across calls until ivLength bytes have come.
     */
    private final ByteArrayOutputStream decIv = new ByteArrayOutputStream();

    protected StreamCrypt(String name, String password, int keyLength, int ivLength) {
        this.ivLength = ivLength;
        this.key = bytesToKey(password, keyLength);
    }

    /** The block cipher, run in CFB mode with full-block feedback. */
    protected abstract BlockCipher newEngine();

    /** OpenSSL's EVP_BytesToKey with MD5, one round, no salt, as shadowsocks derives its key. */
    static byte[] bytesToKey(String password, int keyLength) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] pass = password.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] last = new byte[0];
            // Rounds are MD5(pass), then MD5(previous + pass); 32 key bytes take two rounds, 24
            // take two cut to 24.
            while (out.size() < keyLength) {
                md5.update(last);
                last = md5.digest(pass);
                out.write(last, 0, last.length);
            }
            return Arrays.copyOf(out.toByteArray(), keyLength);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private StreamCipher create(boolean encrypt, byte[] iv) {
        BlockCipher engine = newEngine();
        // Feedback width is the whole block: 128 bits for AES, 64 for Blowfish.
        StreamCipher cipher = CFBBlockCipher.newInstance(engine, engine.getBlockSize() * 8);
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        return cipher;
    }

    private static byte[] update(StreamCipher cipher, byte[] data, int offset, int length) {
        byte[] out = new byte[length];
        // A stream mode: output length always equals input length.
        cipher.processBytes(data, offset, length, out, 0);
        return out;
    }

    private byte[] randomIv() {
        byte[] iv = new byte[ivLength];
        RANDOM.nextBytes(iv);
        return iv;
    }

    @Override
    public byte[] encryptOnce(byte[] data) {
        byte[] iv = randomIv();
        byte[] body = update(create(true, iv), data, 0, data.length);
        // Output is the IV, then the body: ivLength + data.length bytes.
        byte[] out = Arrays.copyOf(iv, ivLength + body.length);
        System.arraycopy(body, 0, out, ivLength, body.length);
        return out;
    }

    @Override
    public byte[] decryptOnce(byte[] data) {
        // Too short to hold an IV: empty output.
        if (data.length < ivLength) return new byte[0];
        return update(create(false, Arrays.copyOf(data, ivLength)), data, ivLength, data.length - ivLength);
    }

    @Override
    public synchronized void encrypt(byte[] data, int length, ByteArrayOutputStream outStream) {
        outStream.reset();
        if (encStream == null) {
            byte[] iv = randomIv();
            encStream = create(true, iv);
            outStream.write(iv, 0, ivLength);
        }
        byte[] out = update(encStream, data, 0, length);
        outStream.write(out, 0, out.length);
    }

    @Override
    public byte[] encrypt(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encrypt(data, data.length, out);
        return out.toByteArray();
    }

    @Override
    public void encrypt(byte[] data, ByteArrayOutputStream outStream) {
        encrypt(data, data.length, outStream);
    }

    @Override
    public void decrypt(byte[] data, int length, ByteArrayOutputStream outStream) {
        // Locks decIv, not this, so encrypt and decrypt on separate relay threads do not wait on
        // each other.
        synchronized (decIv) {
            outStream.reset();
            int offset = 0;
            if (decStream == null) {
                // The IV may come split over several reads: collect it first.
                offset = Math.min(ivLength - decIv.size(), length);
                decIv.write(data, 0, offset);
                // Empty output until the IV is whole: a 16-byte IV over 10 + 10 bytes stores 10,
                // then takes 6 and decrypts 4.
                if (decIv.size() < ivLength) return;
                decStream = create(false, decIv.toByteArray());
            }
            // offset stays 0 once decStream exists.
            byte[] out = update(decStream, data, offset, length - offset);
            outStream.write(out, 0, out.length);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        decrypt(data, data.length, out);
        return out.toByteArray();
    }

    @Override
    public void decrypt(byte[] data, ByteArrayOutputStream outStream) {
        decrypt(data, data.length, outStream);
    }

    @Override
    public int getIVLength() {
        return ivLength;
    }

    @Override
    public int getKeyLength() {
        return key.length;
    }
}
