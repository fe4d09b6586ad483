/*
 * Supplies Blowfish in CFB mode to the shadowsocks stream cipher under the single name bf-cfb.
 */
package com.lanterel.vpn.core.tunnel.shadowsocks;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.BlowfishEngine;

import java.util.Collections;
import java.util.Map;

/** bf-cfb: Blowfish with a 16-byte key and an 8-byte IV (CFB64). */
public class BlowFishCrypt extends StreamCrypt {

    public static Map<String, String> getCiphers() {
        return Collections.singletonMap("bf-cfb", BlowFishCrypt.class.getName());
    }

    public BlowFishCrypt(String name, String password) {
        // The IV is 8 bytes, one Blowfish block, because CFB feeds back whole blocks.
        super(name, password, 16, 8);
    }

    @Override
    protected BlockCipher newEngine() {
        return new BlowfishEngine();
    }
}
