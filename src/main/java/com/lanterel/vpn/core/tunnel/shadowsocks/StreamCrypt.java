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

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shadowsocks stream cipher: the key comes from the password by EVP_BytesToKey (MD5), a random IV
 * goes before the first encrypted bytes of a stream and is read from the first bytes on decrypt.
 * encryptOnce/decryptOnce carry their own IV in each call (datagrams). Subclasses only say how
 * to build the cipher for a key and IV.
 */
public abstract class StreamCrypt implements ICrypt {

    /** One direction of a cipher: bytes in, the same number of bytes out. */
    protected interface Stream {
        byte[] update(byte[] data, int offset, int length);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    protected final String name;
    private final byte[] key;
    private final int ivLength;
    private Stream encStream;
    private Stream decStream;
    private final ByteArrayOutputStream decIv = new ByteArrayOutputStream();

    protected StreamCrypt(String name, String password, int keyLength, int ivLength) {
        this.name = name;
        this.ivLength = ivLength;
        this.key = bytesToKey(password, keyLength);
    }

    protected abstract Stream newStream(boolean encrypt, byte[] key, byte[] iv)
            throws GeneralSecurityException;

    /** A javax.crypto cipher, e.g. "AES/CFB/NoPadding" with key algorithm "AES". */
    protected static Stream jce(String transformation, String algorithm, boolean encrypt, byte[] key,
                                byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        return (data, offset, length) -> {
            byte[] out = cipher.update(data, offset, length);
            return out == null ? new byte[0] : out;
        };
    }

    /** A BouncyCastle block cipher in CFB mode with full-block feedback. */
    protected static Stream cfb(BlockCipher engine, boolean encrypt, byte[] key, byte[] iv) {
        StreamCipher cipher = CFBBlockCipher.newInstance(engine, engine.getBlockSize() * 8);
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        return (data, offset, length) -> {
            byte[] out = new byte[length];
            cipher.processBytes(data, offset, length, out, 0);
            return out;
        };
    }

    /** OpenSSL's EVP_BytesToKey with MD5, one round, no salt, as shadowsocks derives its key. */
    static byte[] bytesToKey(String password, int keyLength) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] pass = password.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] last = new byte[0];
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

    private Stream create(boolean encrypt, byte[] iv) {
        try {
            return newStream(encrypt, key, iv);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(name, e);
        }
    }

    private byte[] randomIv() {
        byte[] iv = new byte[ivLength];
        RANDOM.nextBytes(iv);
        return iv;
    }

    @Override
    public byte[] encryptOnce(byte[] data) {
        byte[] iv = randomIv();
        byte[] body = create(true, iv).update(data, 0, data.length);
        byte[] out = Arrays.copyOf(iv, ivLength + body.length);
        System.arraycopy(body, 0, out, ivLength, body.length);
        return out;
    }

    @Override
    public byte[] decryptOnce(byte[] data) {
        if (data.length < ivLength) return new byte[0];
        return create(false, Arrays.copyOf(data, ivLength)).update(data, ivLength, data.length - ivLength);
    }

    @Override
    public synchronized void encrypt(byte[] data, int length, ByteArrayOutputStream outStream) {
        outStream.reset();
        if (encStream == null) {
            byte[] iv = randomIv();
            encStream = create(true, iv);
            outStream.write(iv, 0, ivLength);
        }
        byte[] out = encStream.update(data, 0, length);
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
        synchronized (decIv) {
            outStream.reset();
            int offset = 0;
            if (decStream == null) {
                // The IV may come split over several reads: collect it first.
                offset = Math.min(ivLength - decIv.size(), length);
                decIv.write(data, 0, offset);
                if (decIv.size() < ivLength) return;
                decStream = create(false, decIv.toByteArray());
            }
            byte[] out = decStream.update(data, offset, length - offset);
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
