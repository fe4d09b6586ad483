/*
 * Supplies Camellia in CFB mode to the shadowsocks stream cipher under three names. The
 * constructor takes the key size from the name.
 */
package com.lanterel.vpn.core.tunnel.shadowsocks;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.CamelliaEngine;

import java.util.HashMap;
import java.util.Map;

/** camellia-128-cfb, camellia-192-cfb, camellia-256-cfb (CFB128). */
public class CamelliaCrypt extends StreamCrypt {

    public static Map<String, String> getCiphers() {
        Map<String, String> ciphers = new HashMap<>();
        for (String bits : new String[]{"128", "192", "256"}) {
            ciphers.put("camellia-" + bits + "-cfb", CamelliaCrypt.class.getName());
        }
        return ciphers;
    }

    public CamelliaCrypt(String name, String password) {
        // For camellia-128-cfb, 128 / 8 gives a 16-byte key; the IV is always one 16-byte block.
        super(name, password, Integer.parseInt(name.split("-")[1]) / 8, 16);
    }

    @Override
    protected BlockCipher newEngine() {
        return new CamelliaEngine();
    }
}
