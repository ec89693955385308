package com.qihoo.utils.map;

import java.util.List;

/** A map from each key to a list of values. */
public interface MultiValueMap<K, V> {

    /** The key's values, or null when it has none. */
    List<V> get(K key);

    /** Appends value to the key's list. */
    void add(K key, V value);

    /** Removes value from the key's list, and the key once its list is empty. */
    boolean remove(K key, V value);
}
