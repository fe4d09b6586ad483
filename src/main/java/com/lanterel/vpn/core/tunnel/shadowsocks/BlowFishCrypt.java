package com.lanterel.vpn.core.tunnel.shadowsocks;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Map;

/** bf-cfb: Blowfish with a 16-byte key and an 8-byte IV (javax.crypto, CFB64). */
public class BlowFishCrypt extends StreamCrypt {

    public static Map<String, String> getCiphers() {
        return Collections.singletonMap("bf-cfb", BlowFishCrypt.class.getName());
    }

    public BlowFishCrypt(String name, String password) {
        super(name, password, 16, 8);
    }

    @Override
    protected Stream newStream(boolean encrypt, byte[] key, byte[] iv) throws GeneralSecurityException {
        return jce("Blowfish/CFB/NoPadding", "Blowfish", encrypt, key, iv);
    }
}
