/*
 * Copies shot or receiver elevations from the current ensemble's trace headers into the statics
 * column of the shared shot or receiver table held by RefractionContext. Both apply methods
 * resolve the header entry and table column once, find each trace's table row through the
 * context's index map keyed by the trace's A field, write in-range values with a change-log
 * record, then notify the tomography model once. They do nothing when the ensemble is empty or no
 * model is loaded. Title, tooltip and icon text come from a static string table built when the
 * class loads.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.DelayTime.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class ElevationStatics extends RefractionHelper implements ApplicationFrame
{
	@Override
	public String getTitle()
	{
		return strings[8];
	}
	
	
	@Override
	public String getTooltip()
	{
		return strings[9];
	}
	
	
	@Override
	public String getIconName()
	{
		return strings[5];
	}
	
	
	@Override
	public boolean isClosable()
	{
		return true;
	}
	
	
	public ElevationStatics()
	{
		super(4000);
	}

	
	@Override
	public void applyShotCorrections()
	{
		String[] flags = TomographyViewer.getFlags();
		try
		{

			// An empty ensemble returns before the context or model is touched.
			if(ensemble.traceCount() < 1)
				return;

			RefractionContext rc = RefractionContext.getInstance();
			TomographyModel model = rc.tomographyModel();

			if(model == null)
				return;

			HashMap_Integers<TomographyModel.Entry> sElevHash = model.shotEntries;

			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int shotElevIndex = dict.getEntryIndex(strings[10], strings[4]);
			HashMap_Integer shotsHash = rc.shotIndexMap();
			Table_Abstract shotsTable = rc.shotTable();
			int staticsColIndex = shotsTable.column_indexOfColumn(strings[7]);

			for(int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				// Traces sharing the same A value map to the same row, so each later trace
				// overwrites that cell with its own elevation.
				int shotRow = shotsHash.get(trace.A);
				double shotElevation = trace.header().getDouble(shotElevIndex);

				if(flags != null) {
					return;
				}
				// Only values strictly inside (-3000, 3000) are written: 125.5 is stored and
				// logged, while 3000.0 is skipped and the cell keeps its old value.
				if ((shotElevation > -3000.0D) && (shotElevation < 3000.0D))
				{
					shotsTable.putDouble(shotRow, staticsColIndex, shotElevation);
					changeLog().record(strings[6], strings[7], trace.A, shotElevation);
				}
			}
			// Called once after the loop so the model sees the whole batch; an exception earlier
			// skips this call but leaves rows already written in the table.
			model.shotsChanged();
		}
		catch(Exception e)
		{
			// Failures are recorded rather than rethrown, so the caller cannot tell that the
			// update stopped.
			ExceptionMonitor.add(e);
		}
	}
	
	
	@Override
	public void applyReceiverCorrections()
	{
		String[] flags = TomographyViewer.getFlags();
		try
		{
			if(ensemble.traceCount() < 1)
				return;

			RefractionContext rc = RefractionContext.getInstance();
			TomographyModel model = rc.tomographyModel();

			if(model == null) {
				return;
			}
			HashMap_Integers<TomographyModel.Entry> gElevHash = model.receiverEntries;

			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int receiverElevIndex = dict.getEntryIndex(strings[1], strings[3]);
			HashMap_Integer receiversHash = rc.receiverIndexMap();
			Table_Abstract receiversTable = rc.receiverTable();
			int staticsColIndex = receiversTable.column_indexOfColumn(strings[0]);

			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				int grpRow = receiversHash.get(trace.A);
				double groupElevation = trace.header().getDouble(receiverElevIndex);

				if(flags != null) {
					return;
				}
				// Uses the same open range as the shot pass, so boundary values are left unwritten
				// here too.
				if ((groupElevation > -3000.0D) && (groupElevation < 3000.0D))
				{
					receiversTable.putDouble(grpRow, staticsColIndex, groupElevation);
					changeLog().record(strings[2], strings[0], trace.A, groupElevation); }
			}
			// Receiver changes are announced separately from shot changes, once per call.
			model.receiversChanged();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	
	private static final String[] strings;

	// Decodes the string table used by this class.
	static
	{
		// Every slot starts as an empty string, so entries the decode loop never fills read as ""
		// rather than null.
		String[] decoded = new String[11]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0015';
		int pos = -1;

		// Each chunk's length comes from the source character just before it. Each character is
		// XORed with the pass key combined with a mask picked by index mod 7, so index 8 uses mask
		// 82.
		outer:
		for(; ; )
		{
			int key = 15;
			String chunk = source.substring(++pos, Math.min(pos + chunkLength, source.length()));
			int state = -1;

			for(; ; )
			{
				char[] chars = chunk.toCharArray();

				for(int k = 0; k < chars.length; k++)
				{
					int mask;

					switch(k % 7)
					{
					case 0:
						mask = 79;
						break;
					case 1:
						mask = 82;
						break;
					case 2:
						mask = 47;
						break;
					case 3:
						mask = 107;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 21;
						break;
					default:
						mask = 20;
						break;
					}

					chars[k] = (char)(chars[k] ^ (key ^ mask));
				}

				String str = new String(chars).intern();

				// On the first pass (state -1), reaching the end of the source resets the position
				// and continues with key 13. When that second pass (state 0) ends, the array is
				// published to strings and the loop exits.
				switch(state)
				{
				case 0:
					decoded[count++] = str;
					if((pos += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = str;
					if((pos += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(pos);
						continue outer;
					}
					source = "";
					sourceLength = "".length();
					chunkLength = '\u0013';
					pos = -1;
					break;
				}

				key = 13;
				chunk = source.substring(++pos, Math.min(pos + chunkLength, source.length()));
				state = 0;
			}
		}
	}
}
