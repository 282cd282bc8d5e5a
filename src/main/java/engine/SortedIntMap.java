/*
 * Maps int keys to objects in two parallel arrays kept sorted by key and searched by binary
 * search. put inserts by shifting later entries right, removeKey shifts them left, and elements
 * enumerates the values in key order. A map built with growBy 0 has a fixed capacity; otherwise
 * the arrays grow by growBy slots when full. containsKey stores the index it found in lastIndex,
 * which put uses to overwrite an existing key's value.
 */
package engine;

import java.util.Enumeration;

public final class SortedIntMap
{
    /**
     * Set by every containsKey call and valid only until the next one.
     */
    private int lastIndex;
    private int size;
    private int growBy;
    private int[] keys;
    private Object[] values;

    public SortedIntMap(int capacity)
    {
        this(capacity, 0);
    }

    public SortedIntMap(int capacity, int grow)
    {
        keys = new int[capacity];
        values = new Object[capacity];
        size = 0;
        growBy = grow;
    }

    public final void put(int key, Object value)
    {
        // Because containsKey runs first, lastIndex points at the key whenever the else branch
        // overwrites a value.
        if(!containsKey(key)) {
            if (size == keys.length) {
                if (growBy > 0) {
                    // With capacity 1 and growBy 1, the arrays grow 1, 2, 3 and so on, one slot
                    // and one full copy for each insert past capacity.
                    int newSize = values.length + growBy;
                    if (size < newSize) {
                        int[] newKeys = new int[newSize];
                        Object[] newValues = new Object[newSize];
                        try {
                            System.arraycopy(this.keys, 0, newKeys, 0, size);
                            System.arraycopy(this.values, 0, newValues, 0, size);
                        } catch(Exception e) {
                            System.out.println("ens");
                        }
                        values = newValues;
                        keys = newKeys;
                    }
                } else
                    throw new IndexOutOfBoundsException("Array is full and not growable (" + keys.length + ")");
            }

            // For keys [2, 5, 9], putting 7 gives insertion point 2, and 9 shifts to index 3.
            int insPoint = insertionPoint(key);
            // System.arraycopy handles the overlapping source and target correctly, as if it
            // copied through a temporary array.
            System.arraycopy(keys, insPoint, keys, insPoint + 1, size - insPoint);
            System.arraycopy(values, insPoint, values, insPoint + 1, size - insPoint);
            ++size;
            keys[insPoint] = key;
            values[insPoint] = value;
        } else {
            values[lastIndex] = value;
        }
    }

    public final boolean removeKey(int key)
    {
        int i = findIndex(key);
        return removeAt(i);
    }

    private boolean removeAt(int index)
    {
        // A negative index from findIndex means the key is absent, so the map stays unchanged.
        if(index < 0)
            return false;
        try {
            System.arraycopy(keys, index + 1, keys, index, size - index - 1);
            System.arraycopy(values, index + 1, values, index, size - index - 1);
        } catch(IndexOutOfBoundsException e) {
            System.out.println("rem");
        }
        --size;
        return true;
    }

    public final void clear()
    {
        // Values are set to null so the map no longer refers to them; the arrays keep their
        // capacity.
        for(int i = 0; i < size; ++i)
        {
            keys[i] = 0;
            values[i] = null;
        }
        size = 0;
    }

    public final Object get(int key)
    {
        int index = findIndex(key);
        if(index < 0)
            return null;
        return values[index];
    }

    public final boolean containsKey(int key)
    {
        lastIndex = findIndex(key);
        if(lastIndex >= 0)
            return true;
        return false;
    }

    private int findIndex(int key)
    {
        int l = 0, h = size - 1, m;
        while(l <= h) {
            m = (l + h) / 2;
            if (keys[m] > key)
                h = m - 1;
            else if (keys[m] < key)
                l = m + 1;
            else
                return m;
        }
        // A missing key gives a negative result: for keys [2, 5, 9], searching for 7 ends with l =
        // 2 and returns -3. The insertion point can be recovered as -1 minus the result.
        return -1 - l;
    }

    private int insertionPoint(int key)
    {
        // Returns the index of the key if present, otherwise the index where it would be inserted.
        int l = 0, h = size - 1, m;
        while(l <= h) {
            m = (l + h) / 2;
            if (keys[m] > key)
                h = m - 1;
            else if (keys[m] < key)
                l = m + 1;
            else
                return m;
        }
        return l;
    }

    public final Enumeration elements()
    {
        return new ItemEnumerator(this);
    }

    public final boolean isEmpty()
    {
        return this.size <= 0;
    }

    static int sizeOf(SortedIntMap map)
    {
        return map.size;
    }

    /**
     * This is the backing array itself; slots at or past size hold null or stale entries.
     */
    static Object[] valuesOf(SortedIntMap map)
    {
        return map.values;
    }
}
