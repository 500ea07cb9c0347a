/*
 * Multiset backed by a HashMap from element to occurrence count, where get reports 0 for absent
 * keys instead of null. The add methods raise counts, while the Collection-style methods work on
 * the key set, so they ignore counts and remove whole entries.
 */
package com.renvinia.CLZXingAndroid;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class CountedSet<C> extends HashMap<C, Integer>
{
  private static final long serialVersionUID = 5092809703906258574L;

  public CountedSet()
  {
    super();
  }

  public CountedSet(Collection<? extends C> inCol)
  {
    this();
    addAll(inCol);
  }

  /**
   * Adds inValue to the current count; adding 0 to an absent key stores nothing and returns 0,
   * while adding 0 to a present key rewrites the same count.
   */
  public int add(C inKey, int inValue)
  {
    if (inValue < 0) {
      throw new IllegalArgumentException("Negative value " + inValue);
    }

    int val = get(inKey) + inValue;
    if (val == 0) { // nothing to store
      return 0;
    }

    put(inKey, val);
    return val;
  }

  public boolean add(C inKey)
  {
    // return true if key was already in set
    return add(inKey, 1) > 1;
  }

  @Override
  public Integer get(Object inKey)
  {
    // Mapping a missing entry to 0 lets add start every new count from 0.
    Integer result = super.get(inKey);
    if (result == null) {
      result = 0;
    }
    return result;
  }

  public boolean addAll(Collection<? extends C> inCollection)
  {
    // Ends true only if every element was already present when added: on an empty set, [a, a] puts
    // a at 1 (false) then 2 (true), so the result is false.
    boolean result = true;

    for (C key : inCollection) {
      if (!add(key)) {
        result = false;
      }
    }

    return result;
  }

  public boolean contains(Object inKey)
  {
    return get(inKey) > 0;
  }

  public Iterator<C> iterator()
  {
    return keySet().iterator();
  }

  public Object[] toArray()
  {
    return keySet().toArray();
  }

  public <T> T[] toArray(T[] inValues)
  {
    return keySet().toArray(inValues);
  }

  public boolean containsAll(Collection<?> inCollection)
  {
    return keySet().containsAll(inCollection);
  }

  public boolean retainAll(Collection<?> inCollection)
  {
    // Works through the key set view, so each removed key loses its whole count from the map.
    return keySet().retainAll(inCollection);
  }

  public boolean removeAll(Collection<?> inCollection)
  {
    return keySet().removeAll(inCollection);
  }
}
