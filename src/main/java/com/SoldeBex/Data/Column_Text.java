/*
 * Keeps one string per row. Number and boolean writes store the value's Java text and end in
 * putString, the only place that prepares the row. Number and boolean reads parse the trimmed text
 * on every call, so they throw when the text does not parse or the row is null.
 */
package com.SoldeBex.Data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A column of text values. Numbers are stored as their text and read back by
 * parsing it; a row never written holds null.
 */
public class Column_Text extends Column_Array
{
	protected String[] values = new String[defaultSize];

	@Override
	public DataType type()
	{
		return DataType.Text;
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
		String value = values[first];
		values[first] = values[second];
		values[second] = value;
	}

	/* in the order of the texts, null first */
	@Override
	protected void sortAscending()
	{
		// Texts are ordered by character, not by number: "10" sorts before "9".
		Arrays.sort(values, 0, count, Comparator.nullsFirst(Comparator.<String>naturalOrder()));
	}

	@Override
	protected void writeValues(DataOutputStream out) throws Exception
	{
		for (int i = 0; i < count; i++)
		{
			// A flag ahead of each value lets null rows be stored and read back as null. writeUTF
			// throws for a text whose encoding exceeds 65535 bytes.
			out.writeBoolean(values[i] != null);
			if (values[i] != null)
				out.writeUTF(values[i]);
		}
	}

	@Override
	protected void readValues(DataInputStream in) throws Exception
	{
		for (int i = 0; i < count; i++)
			values[i] = in.readBoolean() ? in.readUTF() : null;
	}

	@Override
	public Column_Abstract createExactCopy()
	{
		Column_Text copy = new Column_Text();
		copy.values = values.clone();
		return copyInto(copy);
	}

	@Override
	public void putLong(int row, long value) throws Exception
	{
		putString(row, Long.toString(value));
	}

	@Override
	public long getLong(int row) throws Exception
	{
		return Long.parseLong(values[row].trim());
	}

	@Override
	public void putInt(int row, int value) throws Exception
	{
		putString(row, Integer.toString(value));
	}

	@Override
	public int getInt(int row) throws Exception
	{
		// Text written by putDouble does not parse here: 1.0 is stored as "1.0", which throws
		// NumberFormatException.
		return Integer.parseInt(values[row].trim());
	}

	@Override
	public void putBool(int row, boolean value) throws Exception
	{
		putString(row, Boolean.toString(value));
	}

	@Override
	public boolean getBool(int row) throws Exception
	{
		// Only "true", in any case, is true; "1" or "yes" reads false.
		return Boolean.parseBoolean(values[row].trim());
	}

	@Override
	public void putFloat(int row, float value) throws Exception
	{
		putString(row, Float.toString(value));
	}

	@Override
	public float getFloat(int row) throws Exception
	{
		return Float.parseFloat(values[row].trim());
	}

	@Override
	public void putDouble(int row, double value) throws Exception
	{
		putString(row, Double.toString(value));
	}

	@Override
	public double getDouble(int row) throws Exception
	{
		return Double.parseDouble(values[row].trim());
	}

	@Override
	public void putString(int row, String newText) throws Exception
	{
		prepareRow(row);
		values[row] = newText;
	}

	@Override
	public String getString(int row) throws Exception
	{
		return values[row];
	}

	@Override
	public String getString(int row, int intMlm) throws Exception
	{
		// Text has no decimals to round, so the count is ignored and the text is given as stored.
		return values[row];
	}
}
