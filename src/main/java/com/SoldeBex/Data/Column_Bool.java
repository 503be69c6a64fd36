/*
 * Stores one boolean per row and converts it for every typed access. Every write ends in putBool,
 * the only place that prepares the row, so growth and row counting happen in one place. Reads
 * index the array directly, so a row inside the array that was never written reads false.
 */
package com.SoldeBex.Data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

/**
 * A column of boolean values. As a number a value is 1 (true) or 0 (false);
 * a number other than 0 is true on the way in.
 */
public class Column_Bool extends Column_Array
{
	protected boolean[] values = new boolean[defaultSize];

	@Override
	public DataType type()
	{
		return DataType.Bool;
	}

	@Override
	protected int capacity()
	{
		return values.length;
	}

	@Override
	protected void resize(int length)
	{
		values = Arrays.copyOf(values, length);
	}

	@Override
	protected void move(int from, int to, int length)
	{
		System.arraycopy(values, from, values, to, length);
	}

	@Override
	protected void swap(int first, int second)
	{
		boolean value = values[first];
		values[first] = values[second];
		values[second] = value;
	}

	/* false before true */
	@Override
	protected void sortAscending()
	{
		int falseCount = 0;
		// Sorting needs no comparisons: count the false rows, fill that many with false and the
		// rest with true. Five rows with 2 false become false, false, true, true, true.
		for (int i = 0; i < count; i++)
		{
			if (!values[i])
				falseCount++;
		}
		Arrays.fill(values, 0, falseCount, false);
		Arrays.fill(values, falseCount, count, true);
	}

	@Override
	protected void writeValues(DataOutputStream out) throws Exception
	{
		for (int i = 0; i < count; i++)
			out.writeBoolean(values[i]);
	}

	@Override
	protected void readValues(DataInputStream in) throws Exception
	{
		for (int i = 0; i < count; i++)
			values[i] = in.readBoolean();
	}

	@Override
	public Column_Abstract createExactCopy()
	{
		Column_Bool copy = new Column_Bool();
		// Cloning gives the copy its own array, so changes to either column don't reach the other.
		copy.values = values.clone();
		return copyInto(copy);
	}

	@Override
	public void putLong(int row, long value) throws Exception
	{
		putBool(row, value != 0);
	}

	@Override
	public long getLong(int row) throws Exception
	{
		return values[row] ? 1 : 0;
	}

	@Override
	public void putInt(int row, int value) throws Exception
	{
		putBool(row, value != 0);
	}

	@Override
	public int getInt(int row) throws Exception
	{
		return values[row] ? 1 : 0;
	}

	@Override
	public void putBool(int row, boolean value) throws Exception
	{
		prepareRow(row);
		values[row] = value;
	}

	@Override
	public boolean getBool(int row) throws Exception
	{
		return values[row];
	}

	@Override
	public void putFloat(int row, float value) throws Exception
	{
		putBool(row, value != 0);
	}

	@Override
	public float getFloat(int row) throws Exception
	{
		return values[row] ? 1 : 0;
	}

	@Override
	public void putDouble(int row, double value) throws Exception
	{
		putBool(row, value != 0);
	}

	@Override
	public double getDouble(int row) throws Exception
	{
		return values[row] ? 1 : 0;
	}

	/* "true" in any case is true, any other text false */
	@Override
	public void putString(int row, String newText) throws Exception
	{
		// Boolean.parseBoolean ignores case, so " TRUE " is true while "yes" or "1" is false. A
		// null text fails at trim.
		putBool(row, Boolean.parseBoolean(newText.trim()));
	}

	@Override
	public String getString(int row) throws Exception
	{
		return Boolean.toString(values[row]);
	}

	@Override
	public String getString(int row, int intMlm) throws Exception
	{
		// Booleans have no decimals, so the count is ignored.
		return getString(row);
	}
}
