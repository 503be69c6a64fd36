/*
 * Holds a column's rows in an array owned by the typed subclass and supplies what all such columns
 * share. Every typed put goes through prepareRow, which grows the array and keeps count up to
 * date. Removing, sorting, storing and the array accessors then work only on those count rows,
 * through the subclass's primitive operations. A copy or a read replaces the array and then
 * restores count, so the two stay in step.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.RandomAccessFile;

/**
 * A column whose rows sit in one array that grows as rows are written. The
 * typed columns hold the array and convert between their type and the others;
 * this class keeps the row count, removes rows, stores the column in a file and
 * reads or writes runs of rows as arrays.
 *
 * A stored column is: int magic, int version 1000, boolean named, [UTF name],
 * int row count, int byte count, then the rows as the typed column writes them.
 */
public abstract class Column_Array extends Column_Abstract
{
	/**
	 * read refuses a column stored with any other number.
	 */
	protected static final int version = 1000;

	/* rows held: one past the highest row written */
	protected int count = 0;

	/* the length of the array */
	protected abstract int capacity();

	/* replaces the array by one of the given length that keeps the rows held */
	protected abstract void resize(int length);

	/* moves length rows from position from to position to */
	protected abstract void move(int from, int to, int length);

	protected abstract void swap(int first, int second);

	/* sorts the rows held, smallest first */
	protected abstract void sortAscending();

	protected abstract void writeValues(DataOutputStream out) throws Exception;

	protected abstract void readValues(DataInputStream in) throws Exception;

	/* makes room for the row before it is written, and counts it as held */
	protected void prepareRow(int row) throws Exception
	{
		if (row >= capacity())
			resize(Math.max(row + 1, 2 * capacity()));
		if (row >= count)
			count = row + 1;
		setModified(row);
	}

	/* name, trace-header index and flag of this column given to its copy */
	protected Column_Array copyInto(Column_Array copy)
	{
		copy.columnName = columnName;
		copy.traceIndex = traceIndex;
		copy.enabled = enabled;
		// The array is not copied here; each typed column clones it into the copy first.
		copy.count = count;
		return copy;
	}

	@Override
	public void remove(int selectedRow)
	{
		try
		{
			// Later rows shift down one: with 5 rows, removing row 1 moves rows 2 to 4 into 1 to
			// 3. For a row outside the held ones, the move throws before count changes, so the
			// failure is reported and the column stays as it was.
			move(selectedRow + 1, selectedRow, count - selectedRow - 1);
			count--;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* a direction below zero sorts the largest first */
	@Override
	public void sort(int sortDirection)
	{
		sortAscending();
		if (sortDirection >= 0)
			return;
		// Descending order is the ascending order reversed by swapping ends inward: 5 rows swap 0
		// with 4 and 1 with 3.
		for (int first = 0, last = count - 1; first < last; first++, last--)
			swap(first, last);
	}

	@Override
	public void save(RandomAccessFile rawInterface) throws Exception
	{
		try
		{
			// Values go to a buffer first so that their byte count can be written ahead of them.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			writeValues(out);
			out.flush();

			rawInterface.writeInt(magic);
			rawInterface.writeInt(version);
			rawInterface.writeBoolean(columnName != null);
			if (columnName != null)
				rawInterface.writeUTF(columnName);
			rawInterface.writeInt(count);
			rawInterface.writeInt(bytes.size());
			rawInterface.write(bytes.toByteArray());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void read(RandomAccessFile rawInterface) throws Exception
	{
		try
		{
			if (rawInterface.readInt() != magic)
				throw new Exception("No column is stored at this place of the file");
			int fileVersion = rawInterface.readInt();
			if (fileVersion != version)
				throw new Exception("Unknown column version " + fileVersion);
			columnName = rawInterface.readBoolean() ? rawInterface.readUTF() : null;
			int rows = rawInterface.readInt();
			byte[] bytes = new byte[rawInterface.readInt()];
			rawInterface.readFully(bytes);

			count = 0;
			// The array is sized to at least the stored rows before count is set, since readValues
			// fills exactly count rows.
			resize(Math.max(rows, defaultSize));
			count = rows;
			readValues(new DataInputStream(new ByteArrayInputStream(bytes)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ARRAY METHODS: an array put at a row fills that row and the ones after it;
	// an array got from a row holds that row and all rows after it.
	@Override
	public void putIntArray(int row, int[] array)
	{
		try
		{
			for (int i = 0; i < array.length; i++)
				putInt(row + i, array[i]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public int[] getIntArray(int row)
	{
		try
		{
			// A row equal to count gives an empty array. A row past it makes the size negative,
			// which is reported and gives null.
			int[] array = new int[count - row];
			for (int i = 0; i < array.length; i++)
				array[i] = getInt(row + i);
			return array;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void putFloatArray(int row, float[] floatArray)
	{
		try
		{
			for (int i = 0; i < floatArray.length; i++)
				putFloat(row + i, floatArray[i]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public float[] getFloatArray(int row)
	{
		try
		{
			float[] array = new float[count - row];
			for (int i = 0; i < array.length; i++)
				array[i] = getFloat(row + i);
			return array;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/* the type's description is the column's ID */
	@Override
	public String uniqueID()
	{
		return type().Description;
	}
}
