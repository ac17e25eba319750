/*
 * Map over a HashMap that, after lock(), copies the backing map on the next write instead of
 * changing it in place. Writes go through put or the entry-set iterator's remove, and each clears
 * the lock flag after copying, so one lock() buys one copy. Iterators remember the map they
 * started on and throw ConcurrentModificationException once another write has replaced it. Lookups
 * and removal by key come from AbstractMap and walk the entry set linearly.
 */
package com.melvabex.sandbox.utilities;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CopyOnWriteMap<K, V> extends AbstractMap<K, V> {

    Map<K, V> map;

    boolean locked;

    public CopyOnWriteMap() {
        map = new HashMap<>();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {

            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new Iterator<Entry<K, V>>() {
                    private Iterator iterator = map.entrySet().iterator();
                    private Map expectedMap = map;
                    private Entry lastEntry = null;

                    private void checkModification() {
                        if (map != expectedMap) {
                            throw new ConcurrentModificationException();
                        }
                    }

                    @Override
                    public boolean hasNext() {
                        checkModification();
                        return iterator.hasNext();
                    }

                    @Override
                    public Entry<K, V> next() {
                        checkModification();
                        lastEntry = (Entry) iterator.next();
                        return lastEntry;
                    }

                    @Override
                    public void remove() {
                        checkModification();
                        if (lastEntry == null) {
                            throw new IllegalStateException();
                        }
                        // When locked, the removal must not touch the shared map, so a copy is
                        // made and a fresh iterator is advanced to the entry equal to lastEntry
                        // before removing there; this iterator then continues over the copy.
                        if (locked) {
                            // copy the map and move a fresh iterator to the current entry
                            map = new HashMap(map);
                            expectedMap = map;
                            iterator = map.entrySet().iterator();
                            while (true) {
                                Entry entry = (Entry) iterator.next();
                                if (lastEntry.equals(entry)) {
                                    break;
                                }
                            }
                            locked = false;
                        }
                        iterator.remove();
                        lastEntry = null;
                    }
                };
            }

            @Override
            public int size() {
                return map.size();
            }
        };
    }

    public void lock() {
        locked = true;
    }

    @Override
    public V put(K k, V v) {
        // Copying before the write leaves the map that was current at lock() unchanged; iterators
        // opened on it throw on their next call.
        if (locked) {
            map = new HashMap<>(map);
            locked = false;
        }
        return map.put(k, v);
    }

    /**
     * Clears the flag without copying, so later writes change the current map in place.
     */
    public void unlock() {
        locked = false;
    }
}
