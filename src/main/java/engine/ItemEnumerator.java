/*
 * Walks a SortedIntMap's values in ascending key order by position, reading the map's live size
 * and array on every call, so changes made to the map during a walk are seen by it.
 */
package engine;

import java.util.Enumeration;

public final class ItemEnumerator implements Enumeration
{
    private int index;
    private final SortedIntMap list;

    private ItemEnumerator(SortedIntMap l, int start)
    {
        list = l;
        index = 0;
    }

    public ItemEnumerator(SortedIntMap l)
    {
        this(l, 0);
    }

    public final boolean hasMoreElements()
    {
        if(index < SortedIntMap.sizeOf(list))
            return true;

        return false;
    }

    public final Object nextElement()
    {
        return SortedIntMap.valuesOf(list)[index++];
    }
}
