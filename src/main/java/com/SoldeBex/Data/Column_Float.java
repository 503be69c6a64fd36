/*
 * Keeps one float per row. Every write converts to double and ends in putDouble, which prepares
 * the row and then narrows the value to float. So all growth, row counting and loss of precision
 * happen in one place. Reads either widen the float back or round it.
 */
package com.SoldeBex.Data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * A column of float values. Read as a whole number, a value is rounded to the nearest one.
 */
public class Column_Float extends Column_Array
{
	protected float[] values = new float[defaultSize];

	@Override
	public DataType type()
	{
		return DataType.Float;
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
		float value = values[first];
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
			out.writeFloat(values[i]);
	}

	@Override
	protected void readValues(DataInputStream in) throws Exception
	{
		for (int i = 0; i < count; i++)
			values[i] = in.readFloat();
	}

	@Override
	public Column_Abstract createExactCopy()
	{
		Column_Float copy = new Column_Float();
		copy.values = values.clone();
		return copyInto(copy);
	}

	@Override
	public void putLong(int row, long value) throws Exception
	{
		putDouble(row, value);
	}

	@Override
	public long getLong(int row) throws Exception
	{
		// The value is widened to double first so that Math.round returns a long, not an int.
		return Math.round((double) values[row]);
	}

	@Override
	public void putInt(int row, int value) throws Exception
	{
		// Large ints lose precision when narrowed: 16777217 is stored as 16777216.
		putDouble(row, value);
	}

	@Override
	public int getInt(int row) throws Exception
	{
		// Math.round on a float gives an int and saturates: 3e9 reads as 2147483647.
		return (int) Math.round(values[row]);
	}

	@Override
	public void putBool(int row, boolean value) throws Exception
	{
		putDouble(row, value ? 1 : 0);
	}

	@Override
	public boolean getBool(int row) throws Exception
	{
		return values[row] != 0;
	}

	@Override
	public void putFloat(int row, float value) throws Exception
	{
		putDouble(row, value);
	}

	@Override
	public float getFloat(int row) throws Exception
	{
		return values[row];
	}

	@Override
	public void putDouble(int row, double value) throws Exception
	{
		prepareRow(row);
		// This is the only narrowing step; a double beyond the float range becomes infinity.
		values[row] = (float) value;
	}

	@Override
	public double getDouble(int row) throws Exception
	{
		return values[row];
	}

	@Override
	public void putString(int row, String newText) throws Exception
	{
		putDouble(row, Double.parseDouble(newText.trim()));
	}

	@Override
	public String getString(int row) throws Exception
	{
		// Float.toString prints the shortest text for the float, so 0.1f shows as "0.1".
		return Float.toString(values[row]);
	}

	/* the value with that many decimals */
	@Override
	public String getString(int row, int intMlm) throws Exception
	{
		// Locale.ROOT keeps '.' as the decimal point, whatever the default locale.
		return String.format(Locale.ROOT, "%." + intMlm + "f", values[row]);
	}
}
