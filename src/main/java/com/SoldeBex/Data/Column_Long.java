/*
 * Keeps one long per row. Every write ends in putLong, the only place that prepares the row, so
 * growth and row count stay in step. Reads give the long itself or convert it.
 */
package com.SoldeBex.Data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

/**
 * A column of long values. Other types are rounded to the nearest long on the way in.
 */
public class Column_Long extends Column_Array
{
	protected long[] values = new long[defaultSize];

	@Override
	public DataType type()
	{
		return DataType.Long;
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
		long value = values[first];
		values[first] = values[second];
		values[second] = value;
	}

	@Override
	protected void sortAscending()
	{
		Arrays.sort(values, 0, count);
	}

	@Override
	protected void writeValues(DataOutputStream out) throws Exception
	{
		for (int i = 0; i < count; i++)
			out.writeLong(values[i]);
	}

	@Override
	protected void readValues(DataInputStream in) throws Exception
	{
		for (int i = 0; i < count; i++)
			values[i] = in.readLong();
	}

	@Override
	public Column_Abstract createExactCopy()
	{
		Column_Long copy = new Column_Long();
		copy.values = values.clone();
		return copyInto(copy);
	}

	@Override
	public void putLong(int row, long value) throws Exception
	{
		prepareRow(row);
		values[row] = value;
	}

	@Override
	public long getLong(int row) throws Exception
	{
		return values[row];
	}

	@Override
	public void putInt(int row, int value) throws Exception
	{
		putLong(row, value);
	}

	@Override
	public int getInt(int row) throws Exception
	{
		// The cast keeps the low 32 bits: 4294967297 reads as 1.
		return (int) values[row];
	}

	@Override
	public void putBool(int row, boolean value) throws Exception
	{
		putLong(row, value ? 1 : 0);
	}

	@Override
	public boolean getBool(int row) throws Exception
	{
		return values[row] != 0;
	}

	@Override
	public void putFloat(int row, float value) throws Exception
	{
		// The float is widened to double so that Math.round gives a long. So 3e9 is stored as
		// 3000000000 rather than saturating as an int would.
		putLong(row, Math.round((double) value));
	}

	@Override
	public float getFloat(int row) throws Exception
	{
		// Widening to float rounds beyond 2^24: 16777217 reads as 16777216.
		return values[row];
	}

	@Override
	public void putDouble(int row, double value) throws Exception
	{
		// Math.round goes half up: 2.5 gives 3 and -2.5 gives -2.
		putLong(row, Math.round(value));
	}

	@Override
	public double getDouble(int row) throws Exception
	{
		// Beyond 2^53 the double is rounded as well.
		return values[row];
	}

	@Override
	public void putString(int row, String newText) throws Exception
	{
		// Only whole numbers parse; "1.0" throws NumberFormatException.
		putLong(row, Long.parseLong(newText.trim()));
	}

	@Override
	public String getString(int row) throws Exception
	{
		return Long.toString(values[row]);
	}

	/* a long has no decimals to give */
	@Override
	public String getString(int row, int intMlm) throws Exception
	{
		return getString(row);
	}
}
