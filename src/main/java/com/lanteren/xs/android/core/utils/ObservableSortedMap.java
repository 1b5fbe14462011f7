package com.lanteren.xs.android.core.utils;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

/**
 * A sorted map that tells its observers after each change (put, remove, clear); the argument is
 * the key that changed, or null for clear.
 */
public class ObservableSortedMap<K, V> extends TreeMap<K, V> {

    private final Observable observable = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    public void deleteObserver(Observer observer) {
        observable.deleteObserver(observer);
    }

    @Override
    public V put(K key, V value) {
        V old = super.put(key, value);
        observable.notifyObservers(key);
        return old;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public V remove(Object key) {
        boolean present = containsKey(key);
        V old = super.remove(key);
        if (present) {
            observable.notifyObservers(key);
        }
        return old;
    }

    @Override
    public void clear() {
        super.clear();
        observable.notifyObservers(null);
    }
}
