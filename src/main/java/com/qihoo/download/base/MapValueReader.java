package com.qihoo.download.base;

import java.util.Map;

/**
 * Reads one extra value; a missing key gives the default registered for it in
 * ExtraConfigManager.
 */
public class MapValueReader<T> {

    @SuppressWarnings("unchecked")
    public T read(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            ExtraConfigManager.ExtraConfig config = ExtraConfigManager.getInstance().defaults.get(key);
            value = config != null ? config.value : null;
        }
        return (T) value;
    }
}
