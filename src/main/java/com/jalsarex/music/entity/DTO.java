/*
 * A HashMap that can be switched to reject further put calls, and that can drop every entry whose
 * value is null or whose text form is empty.
 */
package com.jalsarex.music.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class DTO<K, V> extends HashMap<K, V> implements Serializable {

    private static final long serialVersionUID = -6377960213315892547L;
    private boolean           readonly         = false;

    /**
     * Only put is overridden, so remove and clear still change the map while readonly is set.
     */
    @Override
    public V put(K key, V value) {
        if (readonly) throw new RuntimeException("属性只读");
        return super.put(key, value);
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * Entries are removed through the key-set iterator, which lets the loop drop entries without a
     * ConcurrentModificationException; a value is dropped when String.valueOf gives an empty text.
     */
    public void removeEmptyValueItem() {
        for (Iterator<K> it = this.keySet().iterator(); it.hasNext(); ) {
            K key = it.next();
            if (this.get(key) == null || "".equals(String.valueOf(this.get(key)))) {
                it.remove();
            }
        }
    }
}
