package com.lanterel.vpn.core.tunnel.shadowsocks;

import java.io.ByteArrayOutputStream;

/**
 * This Crypt interface defines the methods signature used by Shadowsocks package. It has encryption and decryption
 * ability.
 */
public interface ICrypt {
    /**
     * encrypt with specified data. It is important to store the IV when
 encrypt data because the IV information is required by decrypt method.
     *
     * @param data the initial data
     * @return encrypted data
     */
    byte[] encryptOnce(byte[] data);
    /**
     * encrypt data with specified data
     *
     * @param data   the bytes cache which store the data need to be encrypt
     * @param length the real data length in data
     * @param outStream the cache is used to store final encrypted data
     */
    void encrypt(byte[] data, int length, ByteArrayOutputStream outStream);

    /**
     * encrypt with specified data.
     *
     * @param data the initial data
     * @return encrypted data
     */
    byte[] encrypt(byte[] data);

    /**
     * encrypt data with specified data
     *
     * @param data   the bytes cache which store the data need to be encrypted
     * @param outStream the cache is used to store final encrypted data
     */
    void encrypt(byte[] data, ByteArrayOutputStream outStream);

    /**
     * decrypt with specified data.
     *
     * @param data the data which is need to be decrypted
     * @return decrypted data
     */
    byte[] decryptOnce(byte[] data);

    /**
     * decrypt data with specified data
     *
     * @param data   the bytes cache which store the data need to be decrypted
     * @param length the real data length in data
     * @param outStream the cache is used to store final decrypted data
     */
    void decrypt(byte[] data, int length, ByteArrayOutputStream outStream);

    /**
     * decrypt with specified data.
     *
     * @param data the initial data
     * @return decrypted data
     */
    byte[] decrypt(byte[] data);

    /**
     * @see #decrypt(byte[])
     * @param data the bytes cache which store the data need to be decrypted
     * @param outStream the cache is used to store final decrypted data
     */
    void decrypt(byte[] data, ByteArrayOutputStream outStream);

    /**
     * @return iv length of current crypt's cipher
     */
    int getIVLength();

    /**
     * Key length of the current cipher, the counterpart of getIVLength.
     */
    int getKeyLength();
}
