/*
 * Holds idle MenuItems in one Vector per non-empty reuseId so list cells can be reused rather than
 * rebuilt. add stores an item only if it is not already pooled and the pool is below its cap, and
 * returns whether it stored it. acquire returns null when no item is pooled for the key. remove
 * takes one given item out of its pool, and clear drops every pool.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Pools reusable MenuItems by reuseId, at most 40 per key, and hands them out oldest first.
 */
public final class ItemPool
{
  private Hashtable poolsByKey = null;

  public ItemPool()
  {
		super();
  	poolsByKey = new Hashtable(5);
  }

  public final MenuItem acquire(String key)
  {
  	MenuItem item = null;
  	Vector pool = null;

  	if(((pool = (Vector) (poolsByKey.get(key))) != null)
  		&& (pool.size() > 0))
  	{
  	  item = (MenuItem) (pool.elementAt(0));
  	  pool.removeElementAt(0);
  	}
  	return item;
  }


  public final MenuItem remove(MenuItem item)
  {
  	if(item != null)
  	{
	  	String key = item.reuseId;
	  	Vector pool = null;

  	  if(!StringUtil.isEmpty(key))
  	  {
  	  	pool = (Vector) (poolsByKey.get(key));
  	  }

  	  if(pool != null)
  	  {
  	  	pool.removeElement(item);
  	  }
  	}
  	return item;
  }

  public final boolean add(MenuItem item)
  {
  	boolean added = false;
  	String key = null;

  	if((item != null)
  		&& (!StringUtil.isEmpty(key = item.reuseId)))
  	{
  	  Vector pool = null;
  	  // A missing or empty pool is replaced by a new Vector stored under the key, so an empty
  	  // Vector is never reused.
  	  if(((pool = (Vector) (poolsByKey.get(key))) == null)
  	  	|| (pool.size() < 1))
  	  {
  	  	pool = new Vector(5, 5);
  	  	poolsByKey.put(key, pool);
  	  }

  	  if(!pool.contains(item))
  	  {
        if(pool.size() < 40)
        {
        	pool.addElement(item);
        	added = true;
        }
  	  }
  	}
  	return added;
  }

  public final void clear()
  {
    poolsByKey.clear();
  }
}
