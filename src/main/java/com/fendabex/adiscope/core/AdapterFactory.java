package com.fendabex.adiscope.core;

import com.fendabex.adiscope.mediation.MediationAdapter;

import java.util.Collections;
import java.util.Map;

/**
 * Makes a network's adapter by name. Adapter classes are loaded by name, so an app may leave a
 * network's adapter out.
 */
public class AdapterFactory {
    private static final Map<String, String> ADAPTER_CLASSES =
            Collections.singletonMap("admob", "com.fendabex.adiscope.adapter.admob.AdMobAdapter");

    /**
     * @throws ClassNotFoundException for a network that has no adapter
     */
    public static MediationAdapter create(ClassLoader classLoader, String networkName) throws ReflectiveOperationException {
        String className = ADAPTER_CLASSES.get(networkName);
        if (className == null) {
            throw new ClassNotFoundException("No adapter for network " + networkName);
        }
        return (MediationAdapter) classLoader.loadClass(className).getDeclaredConstructor().newInstance();
    }
}
