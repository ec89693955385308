package com.qihoo.utils.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** MultiValueMap keeping keys and each key's values in insertion order. */
public class LinkedMultiValueMap<K, V> implements MultiValueMap<K, V> {
    private final Map<K, List<V>> map = new LinkedHashMap<K, List<V>>();

    @Override
    public List<V> get(K key) {
        return map.get(key);
    }

    @Override
    public void add(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            map.put(key, values);
        }
        values.add(value);
    }

    @Override
    public boolean remove(K key, V value) {
        List<V> values = map.get(key);
        boolean removed = values != null && values.remove(value);
        if (values != null && values.isEmpty()) {
            map.remove(key);
        }
        return removed;
    }
}
