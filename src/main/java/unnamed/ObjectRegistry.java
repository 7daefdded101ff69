/*
 * Keeps a list of objects and hands out their indices, reusing the index of a stored object that
 * ranks equal. tick empties the list, so an index is only valid until the next tick.
 */
package unnamed;

import java.util.Vector;

public final class ObjectRegistry
    implements Ticker
{

    public ObjectRegistry()
    {
        items = new Vector(128);
    }

    /**
     * Each stored item is cast to Ranker, so every object added must implement it.
     */
    public final int addUnique(Object obj)
    {
        int size = items.size();
        for(int j = 0; j < size; j++)
            if(((Ranker)items.elementAt(j)).rank(obj) == 0)
                return j;

        items.addElement(obj);
        return items.size() - 1;
    }

    public final Object get(int i)
    {
        return i >= 0 && i < items.size() ? items.elementAt(i) : null;
    }

    public final void tick()
    {
        items.removeAllElements();
    }

    private Vector items;
}
