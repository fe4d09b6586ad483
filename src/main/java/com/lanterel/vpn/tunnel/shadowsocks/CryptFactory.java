/*
 * Looks up a cipher name in a static table of implementation class names and builds that class
 * reflectively with the name and password. get goes through getObj, which splits its arguments
 * into parameter types and values to find a public constructor. getSupportedCiphers and
 * isCipherExisted read the same table, so only names listed there can be built.
 */
package com.lanterel.vpn.tunnel.shadowsocks;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class CryptFactory {
    /**
     * Maps each cipher name to a class name. If two sources share a name, the later putAll wins,
     * so SeedCrypt entries override earlier ones.
     */
    private final static Map<String, String> crypts = new HashMap<String, String>() {{
        putAll(AesCrypt.getCiphers());
        putAll(CamelliaCrypt.getCiphers());
        putAll(BlowFishCrypt.getCiphers());
        putAll(SeedCrypt.getCiphers());
    }};
    private static Logger logger = Logger.getLogger(CryptFactory.class.getName());

    public static ICrypt get(String type, String password) {
        try {
            // An unknown type gives a null class name, so getObj fails internally and null comes
            // back here.
            return (ICrypt) getObj(crypts.get(type), String.class, type, String.class, password);
        } catch (Exception e) {
            logger.info(e.getMessage());
        }
        return null;
    }

    // args: each Class followed by its corresponding constructor argument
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
            // Any lookup or construction failure is printed, and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    public static List<String> getSupportedCiphers() {
        // Each call returns a new alphabetically sorted copy, so callers can change it without
        // touching the table.
        List<String> ciphers = new ArrayList(crypts.keySet());
        Collections.sort(ciphers);
        return ciphers;
    }

    public static boolean isCipherExisted(String type) {
        return crypts.get(type) != null;
    }
}
