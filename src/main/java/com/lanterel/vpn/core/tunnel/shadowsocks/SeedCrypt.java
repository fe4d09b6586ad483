/*
 * Supplies SEED in CFB mode to the shadowsocks stream cipher under the single name seed-cfb.
 */
package com.lanterel.vpn.core.tunnel.shadowsocks;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;

import java.util.Collections;
import java.util.Map;

/** seed-cfb: SEED with a 16-byte key and IV (CFB128). */
public class SeedCrypt extends StreamCrypt {

    public static Map<String, String> getCiphers() {
        return Collections.singletonMap("seed-cfb", SeedCrypt.class.getName());
    }

    public SeedCrypt(String name, String password) {
        // Key and IV are both 16 bytes, matching SEED's key and block size.
        super(name, password, 16, 16);
    }

    @Override
    protected BlockCipher newEngine() {
        return new SEEDEngine();
    }
}
