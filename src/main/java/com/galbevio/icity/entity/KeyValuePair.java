/*
 * Immutable pair of any two values. toString joins them with '=', so key 1 and value "a" print as
 * 1=a, and a null side prints as "null".
 */
package com.galbevio.icity.entity;

public class KeyValuePair<K, V> {
    private final K key;
    private final V value;

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
