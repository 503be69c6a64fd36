/*
 * Splits an ensemble into groups by an integer header value and builds two in-memory tables from
 * it. loadGroups must run first: it sets valid and groupIndex, then fills a group table and a
 * trace table. The group table has one row per group with its key and the minimum and maximum of
 * one header field over that group's traces. The trace table copies five int and two long header
 * values from each trace of the selected group, after sorting that group. setGroupIndex and
 * describeGroup both clamp the index into the range of existing groups before using it.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class GroupTableBuilder
{
	protected Ensemble ensemble;
	/**
	 * Holds the groups built by loadGroups; every other method reads its groups list, whose
	 * entries are cast to GroupInfo.
	 */
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
		
	/**
	 * Always clamped into 0 to groups.size() - 1 before it indexes the group list.
	 */
	protected int groupIndex;
	/**
	 * True only after loadGroups produced at least one group. Each table builder clears its table
	 * and stops while this is false.
	 */
	protected boolean valid = false;

	protected Table_Abstract groupTable;
	/**
	 * Column indices returned by column_append, not values.
	 */
	protected int groupColumn, minColumn, maxColumn;
	
	protected Table_Abstract traceTable;
	protected int firstKeyColumn, secondKeyColumn, thirdKeyColumn, fourthKeyColumn, fifthKeyColumn;
	protected int longColumnOne, longColumnTwo;
	
	protected int traceCount = 0;
	/**
	 * Hold the first and second key value of each trace of the current group, indexed like the
	 * trace rows. They start at 1000 entries and grow together.
	 */
	protected int[] primaryValues = new int[1000];
	protected int[] secondaryValues = new int[1000];
	
	private static final String[] S;
	
	static
	{
		// decode the string table from its two encoded blocks
		String[] strings = new String[25]; java.util.Arrays.fill(strings, "");
		// The first block fills entries from index 0, and the count it returns is where the second
		// block continues.
		int count = decodeBlock("", 10, 39, strings, 0);
		decodeBlock("", 11, 50, strings, count);
		S = strings;
	}
	
	//-------------------------------------------------------------------------
	private static int decodeBlock(String block, int firstLength, int key,
		String[] out, int count)
	{
		// each entry is followed by a character holding the next entry's length
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			out[count++] = decode(block.substring(pos, Math.min(pos + length, block.length())), key);
			pos += length;
			if (pos >= block.length())
				return count;
			length = block.charAt(pos);
			pos++;
		}
	}
	
	//-------------------------------------------------------------------------
	private static String decode(String text, int key)
	{
		char[] chars = text.toCharArray();
		for (int idx = 0; idx < chars.length; idx++)
		{
			int mask;
			switch (idx % 7)
			{
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 16;
					break;
				default:
					mask = 89;
					break;
			}
			chars[idx] = (char) (chars[idx] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	//-------------------------------------------------------------------------
	public GroupTableBuilder(Ensemble ens) {
		// set ensemble and default values
		this.ensemble = ens;
		
		try
		{
			// make the trace table
			this.traceTable = new Table_Memory();
			// The trace table's name and the group table's first column below share the same
			// string entry.
			this.traceTable.setName(S[21]);
			this.firstKeyColumn = this.traceTable.column_append(
				S[11], DataType.Int);
			this.secondKeyColumn = this.traceTable.column_append(
				S[5], DataType.Int);
			this.thirdKeyColumn = this.traceTable.column_append(
				S[13], DataType.Int);
			this.fourthKeyColumn = this.traceTable.column_append(
				S[20], DataType.Int);
			this.fifthKeyColumn = this.traceTable.column_append(
				S[16], DataType.Int);
			this.longColumnOne = this.traceTable.column_append(
				S[1], DataType.Long);
			this.longColumnTwo = this.traceTable.column_append(
				S[8], DataType.Long);
			
			// make the group table
			this.groupTable = new Table_Memory();
			this.groupTable.setName(S[14]);
			this.groupColumn = this.groupTable.column_append(S[21], DataType.Int);
			this.minColumn = this.groupTable.column_append(S[10],
				DataType.Int);
			this.maxColumn = this.groupTable.column_append(S[22],
				DataType.Int);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//-------------------------------------------------------------------------
	public Table_Abstract getTraceTable() {
		return this.traceTable;
	}
	
	//-------------------------------------------------------------------------
	public Table_Abstract getGroupTable() {
		return this.groupTable;
	}
	
	//-------------------------------------------------------------------------
	public int getGroupIndex() {
		return this.groupIndex;
	}

	//-------------------------------------------------------------------------
	public void setGroupIndex(int idx) {
		// Changing the index rebuilds the trace table right away, and out-of-range values are
		// clamped there.
		this.groupIndex = idx;
		this.buildTraceTable();
	}
	
	//-------------------------------------------------------------------------
	public boolean isValid() {
		return this.valid;
	}
	
	//-------------------------------------------------------------------------
	public void describeGroup(JLabel t)
	{
		try
		{
			// An invalid state shows a red message and never touches the group list.
			if (!this.valid)
			{
				t.setText(S[12]);
				t.setForeground(Color.red);
				return;
			}
			
			this.clampGroupIndex();
			EnsembleGroupManager.GroupInfo gi = (EnsembleGroupManager.GroupInfo)
				this.groupManager.groups.get(this.groupIndex);
			
			t.setForeground(Color.blue);
			// The group key is formatted into the label only after clamping.
			t.setText(String.format(S[7], gi.groupKey));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//-------------------------------------------------------------------------
	protected void clampGroupIndex() {
		try
		{
			if (!this.valid) 
				return;
			
			// For example, with 5 groups, -2 becomes 0 and 7 becomes 4. The valid check above
			// guarantees at least one group, so the upper bound is never negative.
			this.groupIndex = Math.max(this.groupIndex, 0);
			this.groupIndex = Math.min(this.groupIndex,
				this.groupManager.groups.size() - 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//-------------------------------------------------------------------------
	public void loadGroups()
	{
		try
		{
			// assume defaults
			this.groupIndex = 0;
			// Kept local and copied to the field only after grouping succeeds. If grouping throws,
			// valid keeps its earlier value, while groupIndex has already been reset to 0.
			boolean valid = false;
			
			// build groups from ensemble
			try
			{
				this.groupManager.setParentEnsemble(this.ensemble);
				this.groupManager.prepareGroupsBasedOnInteger(
					S[2], S[0]);
				// Groups are formed by an integer header value, and an ensemble that yields no
				// groups counts as invalid.
				valid = this.groupManager.groups.size() > 0;
			}
			catch (Exception e)
			{
				throw e;
			}
				
			// set group mode and get out
			this.valid = valid;
			// The group table is built before the trace table; both read the groups just prepared.
			if (!this.valid)
				return;
			
			this.buildGroupTable();
			this.buildTraceTable();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}
	
	//-------------------------------------------------------------------------
	public void buildGroupTable()
	{
		// Read once before the build. A nonzero init counter ends the build early, keeping only
		// the rows appended so far.
		boolean halted = GeometryTabs.getInitCounter() != 0;
		
		try
		{
			// clear table
			this.groupTable.row_clear(false);
			
			// get group data
			if (!this.valid) {
				return;
			}
			
			for (int groupIdx = 0; groupIdx < this.groupManager.groups.size(); groupIdx++)
			{
				// get group info
				EnsembleGroupManager.GroupInfo g = 
					(EnsembleGroupManager.GroupInfo)this.groupManager.groups.get(groupIdx);
					
				// get group data
				int groupIdentifier = g.groupKey;
				Ensemble ensLocal = g.ensemble;
				
				// compute field range
				EnsembleHeaderDictionary ehd = ensLocal.dictionary();
				// The header index is looked up once per group, since each group carries its own
				// ensemble and dictionary.
				int fieldIdx = ehd.getEntryIndex(S[9], S[19]);
				// Start at the opposite extremes so the first trace sets both. For example, values
				// 12, 5 and 9 give a minimum of 5 and a maximum of 12. A group with no traces
				// would keep these start values.
				int minFieldVal = Integer.MAX_VALUE, maxFieldVal =
					Integer.MIN_VALUE;
				if (halted)
					return;
				
				for (int traceIdx = 0; traceIdx < ensLocal.traceCount(); traceIdx++)
				{
					// get trace header and update range
					EnsembleTrace tr = ensLocal.trace(traceIdx);
					int val = tr.header().getInt(fieldIdx);
					minFieldVal = Math.min(minFieldVal, val);
					maxFieldVal = Math.max(maxFieldVal, val);
					
					if (halted)
					{
						return;
					}
				}
				
				// append new row to table
				int row = this.groupTable.row_increment();
				this.groupTable.putInt(row, this.groupColumn, 
					groupIdentifier);
				this.groupTable.putInt(row, this.minColumn, minFieldVal);
				this.groupTable.putInt(row, this.maxColumn, maxFieldVal);
				
				if (groupIdx + 1 >= this.groupManager.groups.size() || halted) {
					return;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//-------------------------------------------------------------------------
	public void buildTraceTable()
	{
		// Read once, before the table is cleared; it decides below whether rows continue past the
		// first one.
		int offset = GeometryTabs.computeOffset();
		
		try
		{
			// clear table
			this.traceTable.row_clear(false);
			
			// get group data
			if (!this.valid) {
				return;
			}
			
			// Clamping here keeps the group lookup in range after setGroupIndex or a reload.
			this.clampGroupIndex();
			EnsembleGroupManager.GroupInfo g = 
				(EnsembleGroupManager.GroupInfo)this.groupManager.groups.get(this.groupIndex);
			Ensemble ens = g.ensemble;
			
			// The group's ensemble is sorted before the trace count is read and rows are copied,
			// so rows follow the sorted trace order.
			try
			{
				// sort ensemble by its key fields
				ens.sortInt(0, S[2], S[11], S[2], S[15]);
				
				// get trace count
				this.traceCount = ens.traceCount();
				if (this.traceCount > this.primaryValues.length) {
					// Both buffers are replaced with 200 spare entries, for example 1700 for 1500
					// traces. Earlier values are not carried over.
					this.primaryValues = new int[this.traceCount + 200];
					this.secondaryValues = new int[this.traceCount + 200];
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			
			// get key column indices
			EnsembleHeaderDictionary ehd = ens.dictionary();
			// Header indices are resolved once here, outside the per-trace loop.
			int key1 = ehd.getEntryIndex(S[2], S[11]);
			int key2 = ens.dictionary().getEntryIndex(S[2], S[5]);
			int key3 = ens.dictionary().getEntryIndex(S[2], S[24]);
			int key4 = ens.dictionary().getEntryIndex(S[2], S[17]);
			int key5 = ens.dictionary().getEntryIndex(S[3], S[18]);
			int ind1 = ens.dictionary().getEntryIndex(S[4], S[23]);
			int ind2 = ens.dictionary().getEntryIndex(S[4], S[6]);
			
			// fill column data
			for (int traceIdx = 0; traceIdx < this.traceCount; traceIdx++)
			{
				// get trace parameters
				int row = this.traceTable.row_increment();
				// Row numbers and trace indices advance together, so row i holds trace i.
				EnsembleTrace tr = ens.trace(traceIdx);
				
				// get column data
				Column_Abstract cd = tr.header();
				int kV1 = cd.getInt(key1);
				int kV2 = cd.getInt(key2);
				
				try
				{
					// keep the first two key values
					this.primaryValues[traceIdx] = kV1;
					this.secondaryValues[traceIdx] = kV2;
					
					// copy column data
					this.traceTable.putInt(row, this.firstKeyColumn, 
						cd.getInt(key1));
					this.traceTable.putInt(row, this.secondKeyColumn, 
						cd.getInt(key2));
					this.traceTable.putInt(row, this.thirdKeyColumn,
						cd.getInt(key3));
					this.traceTable.putInt(row, this.fourthKeyColumn,
						cd.getInt(key4));
					this.traceTable.putInt(row, this.fifthKeyColumn,
						cd.getInt(key5));
					this.traceTable.putLong(row, this.longColumnOne,
						cd.getLong(ind1));
					this.traceTable.putLong(row, this.longColumnTwo,
						cd.getLong(ind2));
					
					// Another row follows only when the offset is nonzero and this is not the last
					// trace. With a zero offset the method returns after the first row.
					if (traceIdx + 1 >= this.traceCount || offset != 0)
						continue;
					return;
				}
				catch (Exception e)
				{
					throw e;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//*********************************************************************
}
