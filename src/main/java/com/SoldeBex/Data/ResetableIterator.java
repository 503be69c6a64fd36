/*
 * Declares an iteration in which hasNext, next and reset may each throw a checked exception.
 */
package com.SoldeBex.Data;

/**
 * An iterator whose steps may fail and that can start over from the first element.
 */
public interface ResetableIterator<T>
{
	public boolean hasNext() throws Exception;

	public T next() throws Exception;

	public void reset() throws Exception;
}
