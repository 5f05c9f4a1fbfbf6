package com.galbevio.icity.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * Which real-time interface serves each bus type of the current city (the header's active_api,
 * e.g. {"公交":"ICT"}).
 */
public class BusRealTimeProvider {
    private static final BusRealTimeProvider INSTANCE = new BusRealTimeProvider();

    public enum RealTimeInterfaceType {
        SHB, XXG, ICT
    }

    /**
     * A concurrent map, so lookups need no lock. A lookup made while setAllInterfaces runs can see
     * the map empty or partly filled.
     */
    private final Map<String, RealTimeInterfaceType> interfaces = new ConcurrentHashMap<>();

    public static BusRealTimeProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the mapping; unknown interface names are skipped.
     */
    public synchronized void setAllInterfaces(Map<String, String> activeApi) {
        interfaces.clear();
        if (activeApi != null) {
            for (Map.Entry<String, String> entry : activeApi.entrySet()) {
                try {
                    // valueOf throws for an unknown or null name, and the map throws on a null
                    // key. All are caught, so one bad entry skips only itself.
                    interfaces.put(entry.getKey(), RealTimeInterfaceType.valueOf(entry.getValue()));
                } catch (Exception e) {
                    Timber.w("unknown real time interface %s for %s", entry.getValue(), entry.getKey());
                }
            }
        }
    }

    /**
     * Null when no interface serves the bus type.
     */
    public RealTimeInterfaceType getInterfaceByCarType(String busType) {
        // Checked first because ConcurrentHashMap.get throws on a null key.
        return busType == null ? null : interfaces.get(busType);
    }
}
