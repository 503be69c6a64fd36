/*
 * Narrows every write to 16 bits by overriding the one method that all writes pass through.
 */
package com.SoldeBex.Data;

/**
 * A column of short (16-bit) values, held as ints: what is written is cut to 16 bits.
 */
public class Column_Short extends Column_Int
{
	@Override
	public DataType type()
	{
		return DataType.Short;
	}

	@Override
	public Column_Abstract createExactCopy()
	{
		Column_Short copy = new Column_Short();
		copy.values = values.clone();
		return copyInto(copy);
	}

	@Override
	public void putInt(int row, int value) throws Exception
	{
		// For example, 40000 is stored as -25536.
		super.putInt(row, (short) value);
	}
}
