/*
 * Encrypts and decrypts byte arrays, either writing output into a caller's ByteArrayOutputStream
 * or returning a new array. It also exposes IV and key lengths.
 */
package com.lanterel.vpn.tunnel.shadowsocks;

import java.io.ByteArrayOutputStream;

public interface ICrypt {
    void encrypt(byte[] data, ByteArrayOutputStream outBytes);

    void encrypt(byte[] data, int length, ByteArrayOutputStream outBytes);

    byte[] encrypt(byte[] data);

    void decrypt(byte[] data, ByteArrayOutputStream outBytes);

    void decrypt(byte[] data, int length, ByteArrayOutputStream outBytes);

    byte[] decrypt(byte[] data);

    int getIVLength();

    int getKeyLength();

    byte[] encryptOnce(byte[] data);

    byte[] decryptOnce(byte[] data);
}
