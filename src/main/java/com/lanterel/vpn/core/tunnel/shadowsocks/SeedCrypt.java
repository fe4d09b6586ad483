package com.lanterel.vpn.core.tunnel.shadowsocks;

import org.bouncycastle.crypto.engines.SEEDEngine;

import java.util.Collections;
import java.util.Map;

/** seed-cfb: SEED with a 16-byte key and IV (BouncyCastle, CFB128). */
public class SeedCrypt extends StreamCrypt {

    public static Map<String, String> getCiphers() {
        return Collections.singletonMap("seed-cfb", SeedCrypt.class.getName());
    }

    public SeedCrypt(String name, String password) {
        super(name, password, 16, 16);
    }

    @Override
    protected Stream newStream(boolean encrypt, byte[] key, byte[] iv) {
        return cfb(new SEEDEngine(), encrypt, key, iv);
    }
}
