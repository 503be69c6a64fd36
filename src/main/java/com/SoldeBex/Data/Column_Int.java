/*
 * Keeps one int per row. Every write ends in putInt, the only place that prepares the row, so a
 * subclass can change all writes by overriding that one method. Reads widen the int or test it
 * against zero.
 */
package com.SoldeBex.Data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

/**
 * A column of int values. Other types are rounded to the nearest int on the way in.
 */
public class Column_Int extends Column_Array
{
	protected int[] values = new int[defaultSize];

	public Column_Int()
	{
	}

	public Column_Int(String name)
	{
		columnName = name;
	}

	@Override
	public DataType type()
	{
		return DataType.Int;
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
		int value = values[first];
		values[first] = values[second];
		values[second] = value;
	}

	@Override
	protected void sortAscending()
	{
		// Only the held rows are sorted; the rest of the array keeps its values.
		Arrays.sort(values, 0, count);
	}

	@Override
	protected void writeValues(DataOutputStream out) throws Exception
	{
		for (int i = 0; i < count; i++)
			out.writeInt(values[i]);
	}

	@Override
	protected void readValues(DataInputStream in) throws Exception
	{
		for (int i = 0; i < count; i++)
			values[i] = in.readInt();
	}

	@Override
	public Column_Abstract createExactCopy()
	{
		Column_Int copy = new Column_Int();
		copy.values = values.clone();
		return copyInto(copy);
	}

	@Override
	public void putLong(int row, long value) throws Exception
	{
		// The cast keeps the low 32 bits: 4294967297 is stored as 1.
		putInt(row, (int) value);
	}

	@Override
	public long getLong(int row) throws Exception
	{
		return values[row];
	}

	@Override
	public void putInt(int row, int value) throws Exception
	{
		prepareRow(row);
		values[row] = value;
	}

	@Override
	public int getInt(int row) throws Exception
	{
		return values[row];
	}

	@Override
	public void putBool(int row, boolean value) throws Exception
	{
		putInt(row, value ? 1 : 0);
	}

	@Override
	public boolean getBool(int row) throws Exception
	{
		return values[row] != 0;
	}

	@Override
	public void putFloat(int row, float value) throws Exception
	{
		// Math.round on a float goes half up and saturates: -2.5 gives -2 and 3e9 gives
		// 2147483647.
		putInt(row, Math.round(value));
	}

	@Override
	public float getFloat(int row) throws Exception
	{
		return values[row];
	}

	@Override
	public void putDouble(int row, double value) throws Exception
	{
		// Here the long from Math.round is cut to 32 bits instead of saturating: 3e9 is stored as
		// -1294967296.
		putInt(row, (int) Math.round(value));
	}

	@Override
	public double getDouble(int row) throws Exception
	{
		return values[row];
	}

	@Override
	public void putString(int row, String newText) throws Exception
	{
		// Only whole numbers parse: "1.5" or "1e3" throws NumberFormatException.
		putInt(row, Integer.parseInt(newText.trim()));
	}

	@Override
	public String getString(int row) throws Exception
	{
		return Integer.toString(values[row]);
	}

	/* an int has no decimals to give */
	@Override
	public String getString(int row, int intMlm) throws Exception
	{
		return getString(row);
	}
}
