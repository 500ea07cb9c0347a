package com.renvinia.android.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Map from element to count. Missing keys read as 0 through get, never null.
 */
public class CountedSet<C> extends HashMap<C, Integer> {

  private static final long serialVersionUID = 5092809703906258574L;

  /**
   * Creates an empty instance of instances with values of type C.
   */
  public CountedSet() {
    super();
  }

  /**
   * Creates a new instances with values of type C and copies the contents of the given collection and counts into this collection.
   *
   * @param collection
   */
  public CountedSet(Collection<? extends C> collection) {
    super();
    addAll(collection);
  }

  /**
   * Adds a given amount of the given value to this collection. Returns the new number of those elements in this collection.
   */
  public int add(C element, int addedQuantity) {
    // Negative quantities throw. Adding zero to an absent element returns 0 and stores no key.
    if (addedQuantity >= 0 == false) {
      throw new IllegalArgumentException("Negative value " + addedQuantity);
    }
    int currentQuantity = get(element);

    // The sum is not range-checked; MAX_VALUE plus 1 wraps to a negative count.
    int newQuantity = currentQuantity + addedQuantity;
    if (newQuantity == 0) {
      return 0;
    }

    put(element, newQuantity);

    return newQuantity;
  }

  /**
   * Add an element to this collection.
   *
   * @return true if there are currently two or more of the element in this collection.
   */
  public boolean add(C element) {
    // True only when the element was already present before this call.
    return add(element, 1) > 1;
  }

  public boolean addAll(Collection<? extends C> collection) {
    // True only if every element was already present. An empty collection returns true.
    boolean retVal = true;

    for (C element : collection) {
      retVal &= add(element);
    }
    return retVal;
  }

  /**
   * Returns whether the element has a positive count in this collection.
   */
  public boolean contains(Object element) {
    return get(element) > 0;
  }

  /**
   * containsAll, removeAll and retainAll work on keys only. Counts are ignored, and removed keys
   * lose their whole count.
   */
  public boolean containsAll(Collection<?> collection) {
    return keySet().containsAll(collection);
  }

  @Override
  public Integer get(Object o) {
    Integer count = super.get(o);
    return count == null ? Integer.valueOf(0) : count;
  }

  public Iterator<C> iterator() {
    return keySet().iterator();
  }

  public boolean removeAll(Collection<?> collection) {
    return keySet().removeAll(collection);
  }

  public boolean retainAll(Collection<?> collection) {
    return keySet().retainAll(collection);
  }

  public Object[] toArray() {
    return keySet().toArray();
  }

  public <T> T[] toArray(T[] array) {
    return keySet().toArray(array);
  }

}
