/*
 * Writes a text export of shots and their traces from the refraction context's shot table. execute
 * walks the table in row order and skips abandoned shots and, when the filter is enabled and set,
 * shots outside the region. For each remaining shot it loads that shot's ensemble and, if
 * useCorrection is set, calls applyMoveout to overwrite a per-trace header time. It then writes
 * one shot line and one line per trace that passes the filter and has a positive time. The two
 * DelayTimeSeries fields are shared scratch state that applyMoveout rewrites for every trace.
 */
package com.BrasaLin.Action.Export;

public class ShotExport extends com.BrasaLin.Action.ProcessAction
{
	public String fileName;
	public boolean filterEnabled = false;
	public com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion filter = null;
	public boolean useCorrection = false;
	/**
	 * Velocities of the near, mid and far layers; they feed the delay series and divide the trace
	 * offset in applyMoveout, so none may be zero.
	 */
	public double velocityNear = 3000.0;
	public double velocityMid = 6000.0;
	public double velocityFar = 8000.0;
	/**
	 * Elevations bounding the middle layer; the layer thickness is datumTop minus datumBottom, 700
	 * with the defaults.
	 */
	public double datumTop = -100;
	public double datumBottom = -800.0;

	/**
	 * Scratch series that applyMoveout overwrites for every trace, so their contents are never
	 * kept from one call to the next.
	 */
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeSeries primaryDelay = new com.BrasaLin.Refraction.DelayTime.DelayTimeSeries();
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeSeries secondaryDelay = new com.BrasaLin.Refraction.DelayTime.DelayTimeSeries();
	
	public ShotExport()
	{
		this.enabled = true;
		this.title = strings[7];
		this.modified = false;
		this.bufferSize = 512;
	}

	@Override
	protected void reset()
	{
	}

	/**
	 * Replaces an output header time on every trace with the smallest of three arrival times: a
	 * direct time over the near velocity, and mid and far times that add receiver-side and
	 * shot-side delays to the offset time. For offset 3000 and the default velocities, the direct
	 * time is 1000 and the mid time is 500 plus its delays.
	 */
	protected void applyMoveout(com.SoldeBex.Ensemble.Ensemble ens)
	{
		try
		{
			// Layer indices 0 to 2 match the three velocities written below.
			this.primaryDelay.lastLayer = 2;
			this.primaryDelay.velocities[0] = this.velocityNear;
			this.primaryDelay.velocities[1] = this.velocityMid;
			this.primaryDelay.velocities[2] = this.velocityFar;
			this.secondaryDelay.lastLayer = 2;
			this.secondaryDelay.velocities[0] = this.velocityNear;
			this.secondaryDelay.velocities[1] = this.velocityMid;
			this.secondaryDelay.velocities[2] = this.velocityFar;
			com.SoldeBex.Ensemble.EnsembleHeaderDictionary dictionary = ens.dictionary();
			dictionary.getEntryIndex(strings[0], strings[13]);
			int shotZIndex = dictionary.getEntryIndex(strings[0], strings[16]);
			dictionary.getEntryIndex(strings[8], strings[13]);
			int recvZIndex = dictionary.getEntryIndex(strings[12], strings[16]);
			int outputTimeIndex = dictionary.getEntryIndex(strings[26], strings[6]);
			int outputOffsetIndex = dictionary.getEntryIndex(strings[26], strings[5]);
	
			for(int t = 0; t < ens.traceCount(); t++)
			{
				com.SoldeBex.Data.Column_Abstract traceHeader = ens.trace(t).header();
				float traceOffset = (float)traceHeader.getDouble(outputOffsetIndex);
	
				// the primary interpolation region for the receiver is between datum top and
				// datum bottom (e.g. -100 to -800)
				this.primaryDelay.thicknesses[0] = traceHeader.getDouble(recvZIndex) - this.datumTop;
				this.primaryDelay.thicknesses[1] = this.datumTop - this.datumBottom;
				float delayPrimaryNear = (float)this.primaryDelay.delay(1);
				float delayPrimaryFar = (float)this.primaryDelay.delay(2);
	
				// the secondary interpolation region is the same for the shot
				this.secondaryDelay.thicknesses[0] = traceHeader.getDouble(shotZIndex) - this.datumTop;
				this.secondaryDelay.thicknesses[1] = this.datumTop - this.datumBottom;
				float delaySecondaryNear = (float)this.secondaryDelay.delay(1);
				float delaySecondaryFar = (float)this.secondaryDelay.delay(2);				
				
				float timeNear = (1000.0f * traceOffset / (float)this.velocityNear);
				float timeMid = (1000.0f * traceOffset / (float)this.velocityMid) + delayPrimaryNear + delaySecondaryNear;
				// Each later arrival replaces the running value only when it is earlier, so the
				// minimum is taken over all three times.
				timeNear = java.lang.Math.min(timeNear, timeMid);
				float timeFar = (1000.0f * traceOffset / (float)this.velocityFar) + delayPrimaryFar + delaySecondaryFar;
				timeNear = java.lang.Math.min(timeNear, timeFar);
				
				traceHeader.putFloat(outputTimeIndex, timeNear);
			}
		}
		catch (Exception e)
		{
			// Failures are recorded and swallowed, so execute goes on writing even if some headers
			// were not updated.
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean execute(com.SoldeBex.Windows.Shared.IProgressMonitor monitor)
	{
		try
		{
			this.parameters.string_get(strings[27], strings[4]);
			com.BrasaLin.Refraction.RefractionContext refraction = com.BrasaLin.Refraction.RefractionContext.getInstance();
			com.SoldeBex.Data.Table_Abstract shotTable = refraction.shotTable();
			int shotIndexCol = shotTable.column_indexOfColumn(strings[22]);
			int shotAbandonCol = shotTable.column_indexOfColumn(strings[25]);
			int shotXCol = shotTable.column_indexOfColumn(strings[20]);
			int shotYCol = shotTable.column_indexOfColumn(strings[2]);
			int shotZCol = shotTable.column_indexOfColumn(strings[23]);
			// A value of -9999 marks a column that is absent; the checks at the write step treat
			// any negative index as absent and write a fixed string instead.
			int shotDelayCol = -9999;
			int shotItime50Col = -9999;
			if(shotTable.column_exists(strings[15]))
			{
				shotDelayCol = shotTable.column_indexOfColumn(strings[18]);
			}
			if(shotTable.column_exists(strings[17]))
			{
				shotItime50Col = shotTable.column_indexOfColumn(strings[24]);
			}
			com.SoldeBex.Ensemble.Ensemble ens = new com.SoldeBex.Ensemble.Ensemble();

			java.io.BufferedWriter writer = new java.io.BufferedWriter(new java.io.FileWriter(this.fileName));
	
			// The ensemble is reused for every shot; its traces are cleared before each load, so
			// no traces carry over between shots.
			for(int row = 0; row < shotTable.row_count(); row++)
			{
				double shotX = shotTable.getDouble(row, shotXCol);
				double shotY = shotTable.getDouble(row, shotYCol);
				boolean accept = true;
				if(this.filterEnabled && this.filter != null)
					accept = this.filter.contains(shotX, shotY);
				if(accept == true && shotTable.getBool(row, shotAbandonCol) == false)
				{
					int shotIndex = shotTable.getInt(row, shotIndexCol);
					ens.clearTraces(false);
					refraction.ensemble_Shot(ens, shotIndex, false);
					// The correction runs before the trace lines are written, so those lines hold
					// the header time it computed.
					if(this.useCorrection == true)
					{
						this.applyMoveout(ens);
					}
					writer.write(strings[14]);
					writer.write(java.lang.Integer.toString(shotIndex) + " ");
					writer.write(shotTable.getString(row, shotXCol) + " ");
					writer.write(shotTable.getString(row, shotYCol) + " ");
					writer.write(shotTable.getString(row, shotZCol) + " ");
					if(shotDelayCol >= 0)
						writer.write(shotTable.getString(row, shotDelayCol) + " ");
					else
						writer.write(strings[28]);
					if(shotItime50Col >= 0)
						writer.write(shotTable.getString(row, shotItime50Col) + " ");
					else
						writer.write(strings[19]);
					writer.newLine();
	
					com.SoldeBex.Ensemble.EnsembleHeaderDictionary dictionary = ens.dictionary();
					dictionary.getEntryIndex(strings[9], strings[13]);
					int traceNumIndex = dictionary.getEntryIndex(strings[0], strings[10]);
					int traceXIndex = dictionary.getEntryIndex(strings[0], strings[3]);
					int traceYIndex = dictionary.getEntryIndex(strings[0], strings[11]);
					int traceZIndex = dictionary.getEntryIndex(strings[0], strings[16]);
					int traceItime50Index = dictionary.getEntryIndex(strings[26], strings[1]);
					// Traces are filtered a second time by their own coordinates, so an accepted
					// shot can still drop traces outside the region.
					for(int t = 0; t < ens.traceCount(); t++)
					{
						com.SoldeBex.Ensemble.EnsembleTrace trace = ens.trace(t);
						float itime50 = trace.header().getFloat(traceItime50Index);
						double traceX = trace.header().getDouble(traceXIndex);
						double traceY = trace.header().getFloat(traceYIndex);
						accept = true;
						if(this.filterEnabled && this.filter != null)
							accept = this.filter.contains(traceX, traceY);
						if(accept == true)
						{
							// Traces whose time is zero or negative are left out of the file.
							if(itime50 > 0.0f)
							{
								writer.write(strings[21]);
								int traceNum = trace.header().getInt(traceNumIndex);
								writer.write(java.lang.Integer.toString(traceNum) + " ");
								writer.write(trace.header().getString(traceXIndex) + " ");
								writer.write(trace.header().getString(traceYIndex) + " ");
								writer.write(trace.header().getString(traceZIndex) + " ");
								writer.write(trace.header().getString(traceItime50Index) + " ");
								writer.newLine();
							}
						}
	
					}
				}
				// Progress is computed before the row counter advances, so it stays below 100 at
				// the last row.
				monitor.setPercentDone(100.0 * row / shotTable.row_count());
				// A cancel request pushes the counter past the row count, which ends the loop
				// after the current shot.
				if(this.cancelled == true)
					row = 100000000;
			}
			writer.close();
			return true;
		}
		catch (Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}
	}

	private static final String[] strings;

	// decodes the string table: two encoded blocks of length-prefixed chunks, each with its own key
	static
	{
		final String[] string = new String[29]; java.util.Arrays.fill(string, "");
		final int[] mask = {7, 102, 40, 52, 53, 18, 108};
		int index = 0;
		String temp = "";
		int length = temp.length();
		int offset = 8;
		int position = -1;
		int key = 108;
		boolean secondBlock = false;
		
		while (temp.length() > 0)
		{
			position++;
			char[] chars = temp.substring(position, position + offset).toCharArray();
			for(int x = 0; x < chars.length; x++)
				chars[x] = (char)(chars[x] ^ (key ^ mask[x % 7]));
			string[index++] = new String(chars).intern();
			if((position += offset) < length)
			{
				// The character after a chunk gives the length of the next chunk.
				offset = temp.charAt(position);
				continue;
			}
			// When the first block runs out, the loop switches to the second block, which uses its
			// own key and starting chunk length; it stops when the second block runs out.
			if(secondBlock)
				break;
			secondBlock = true;
			temp = "";
			length = temp.length();
			offset = 4;
			position = -1;
			key = 103;
		}
		strings = string;
	}
}
