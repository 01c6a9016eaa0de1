// Stand-in for the platform's iterator type (com.yantra.yfc.core.YFCIterable).
package com.yantra.yfc.core;

import java.util.Iterator;

/**
 * Only an Iterator, so it cannot drive a for-each loop, unlike the platform's YFCIterable, which
 * is also Iterable.
 */
public class YFCIterable<T> implements Iterator<T> {

	private final Iterator<T> iterator;

	public YFCIterable(Iterator<T> iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public T next() {
		return iterator.next();
	}
}
