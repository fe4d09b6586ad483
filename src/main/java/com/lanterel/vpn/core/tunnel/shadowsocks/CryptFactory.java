package com.lanterel.vpn.core.tunnel.shadowsocks;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class CryptFactory {
    
    /**
     * Maps each cipher name to the class name that builds it. It is filled once at class load, and
     * a later putAll wins when two groups share a name.
     */
    private static final Map<String, String> crypts;
    
    private static Logger logger = Logger.getLogger(CryptFactory.class.getName());
    static {
        crypts = new HashMap<String, String>() {
            {
                putAll(AesCrypt.getCiphers());
                putAll(CamelliaCrypt.getCiphers());
                putAll(BlowFishCrypt.getCiphers());
                putAll(SeedCrypt.getCiphers());
            }
        };
    }

    /**
     * Get crypt instance by cipher name and key or password.
     *
     * @param name the cipher name
     * @param key  the key
     * @return specified ICrypt instance
     */
    public static ICrypt get(String name, String key) {
        try {
            // An unknown name gives a null class name, so getObj fails inside its own try. Callers
            // then get null, never an exception.
            return (ICrypt) getObj(
                    crypts.get(name),
                    String.class, name,
                    String.class, key);
        } catch (Exception e) {
            logger.info(e.getMessage());
        }
        return null;
    }

    /**
     * args alternate parameter type and value. For example, (String.class, "a", String.class, "b")
     * picks the (String, String) constructor. An odd count returns null.
     */
    public static Object getObj(String className, Object... args) {
        Object result = null;
        try {
            Class clazz = Class.forName(className);
            if (args.length == 0) {
                result = clazz.newInstance();
            } else if ((args.length & 1) == 0) {
                Class[] paramTypes = new Class[args.length / 2];
                for (int i = 0, j = 0; i < args.length; i += 2, j++) {
                    paramTypes[j] = (Class) args[i];
                }
                Constructor constructor = clazz.getConstructor(paramTypes);
                Object[] params = new Object[args.length / 2];
                for (int i = 1, j = 0; i < args.length; i += 2, j++) {
                    params[j] = args[i];
                }
                result = constructor.newInstance(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return all supported cipher names in this factory
     */
    public static List<String> getSupportedCiphers() {
        // The sorted copy can be changed without touching the map.
        List<String> ciphers = new ArrayList<>(crypts.keySet());
        Collections.sort(ciphers);
        return ciphers;
    }

    /**
     * @param name the cipher name
     * @return true if existed in this factory
     */
    public static boolean isCipherExisted(String name) {
        return crypts.get(name) != null;
    }

}
