/*
 * Supplies AES in CFB mode to the shadowsocks stream cipher. getCiphers maps the three cipher
 * names to this class, and the constructor reads the key size from the name.
 */
package com.lanterel.vpn.core.tunnel.shadowsocks;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;

import java.util.HashMap;
import java.util.Map;

/** aes-128-cfb, aes-192-cfb, aes-256-cfb (CFB128). */
public class AesCrypt extends StreamCrypt {

    public static Map<String, String> getCiphers() {
        Map<String, String> ciphers = new HashMap<>();
        for (String bits : new String[]{"128", "192", "256"}) {
            ciphers.put("aes-" + bits + "-cfb", AesCrypt.class.getName());
        }
        return ciphers;
    }

    public AesCrypt(String name, String password) {
        // For aes-256-cfb, the second dash-separated part gives 256 / 8, a 32-byte key; the IV is
        // one 16-byte block.
        super(name, password, Integer.parseInt(name.split("-")[1]) / 8, 16);
    }

    @Override
    protected BlockCipher newEngine() {
        return AESEngine.newInstance();
    }
}
