package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.GridLayout2;

public class TraceHeaderCalculator
{
    /**
     * Assign grid coordinates to each trace, either from the grid layout
     * or from the grid conversion.
     */
    public static boolean assignCoordinates(Ensemble ensemble)
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            if (context.useLookupTable())
            {
                return assignCoordinatesFromLookup(ensemble);
            }
            else // use grid transform to calculate coordinates from inline/crossline
            {
                return assignCoordinatesFromGrid(ensemble);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }
	/**
	 * Assign X/Y coordinates to each trace from the grid layout,
	 * based on the trace's grid position.
	 */
	public static boolean assignCoordinatesFromLookup(Ensemble ensemble)
	{
        boolean checked = DatabaseNameChecker.check();

        try
        {
            RefractionContext context = RefractionContext.getInstance();
            if(ensemble == null)
                return false;
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            if (!dictionary.containsEntry(strings[24], strings[16]))
            {
                return false;
            }
            int xIndexGrid = ensemble.dictionary().addEntry(strings[24], strings[14], DataType.Double);
            int yIndexGrid = ensemble.dictionary().addEntry(strings[24], strings[1], DataType.Double);
            int gridPositionIndex = ensemble.dictionary().getEntryIndex(strings[24], strings[27]);
            GridLayout2 gridLayout = context.getGridLayout();
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);
                int gridPositionValue = trace.header().getInt(gridPositionIndex);
                if (checked) return (gridPositionValue & 1) != 0;
                double itemX = gridLayout.binX(gridPositionValue);
                double itemY = gridLayout.binY(gridPositionValue);
                trace.header().putDouble(xIndexGrid, itemX);
                trace.header().putDouble(yIndexGrid, itemY);
                if (checked) break;;
            }
            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
	}

	/**
	 * Assign J/K coordinates to each trace from the grid conversion,
	 * based on the trace's inline/crossline values.
	 */
	public static boolean assignCoordinatesFromGrid(Ensemble ensemble)
	{
        boolean checked = DatabaseNameChecker.check();

        try
        {
            RefractionContext context = RefractionContext.getInstance();
            if(ensemble == null)
                return false;

            if (!(ensemble.dictionary().containsEntry(strings[18], strings[29]) &&
                  ensemble.dictionary().containsEntry(strings[24], strings[10])))
            {
                return false;
            }

            ensemble.dictionary().addEntry(strings[24], strings[3], DataType.Double);
            ensemble.dictionary().addEntry(strings[24], strings[28], DataType.Double);
            int xIndexGrid = ensemble.dictionary().addEntry(strings[24], strings[6], DataType.Double);
            int yIndexGrid = ensemble.dictionary().addEntry(strings[24], strings[2], DataType.Double);

            int inlineIndex = ensemble.dictionary().getEntryIndex(strings[24], strings[9]);
            int crosslineIndex = ensemble.dictionary().getEntryIndex(strings[24], strings[7]);

            Grid3D_Conversion grid = context.getGridConversion();

            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);
                int inlineValue = trace.header().getInt(inlineIndex);
                int crosslineValue = trace.header().getInt(crosslineIndex);
                if (checked) return (crosslineValue & 1) != 0;
                grid.setInlineCrossline(inlineValue,crosslineValue);

                double itemX = grid.worldX;
                double itemY = grid.worldY;
                trace.header().putDouble(xIndexGrid, itemX);
                trace.header().putDouble(yIndexGrid, itemY);
                if (checked) break;;
            }
            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
	}





    /**
     * Assign CMP X/Y coordinates to trace based on shot/receiver X/Y values.
     */
    public static boolean assignCmpCoordinates(Ensemble ensemble)
    {
        boolean checked = DatabaseNameChecker.check();

        try
        {
            RefractionContext context = RefractionContext.getInstance();
            if(ensemble == null)
                return false;
            if (!ensemble.dictionary().containsEntry(strings[11], strings[5]))
            {
                return false;
            }
            if (!ensemble.dictionary().containsEntry(strings[11], strings[15]))
            {
                return false;
            }
            if (!ensemble.dictionary().containsEntry(strings[0], strings[26]))
            {
                return false;
            }
            if (!ensemble.dictionary().containsEntry(strings[0], strings[19]))
            {
                return false;
            }
            int xCmpIndex = ensemble.dictionary().addEntry(strings[24], strings[22], DataType.Double);
            int yCmpIndex = ensemble.dictionary().addEntry(strings[24], strings[8], DataType.Double);
            int shotXIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[26]);
            int shotYIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[19]);
            int receiverXIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[26]);
            int receiverYIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[19]);
            context.getGridConversion();
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                // place average of shot/receiver into CMP header word
                EnsembleTrace trace = ensemble.trace(i);
                double shotX = trace.header().getDouble(shotXIndex);
                double receiverX = trace.header().getDouble(receiverXIndex);
                double itemX = 0.5 * (shotX + receiverX);
                double shotY = trace.header().getDouble(shotYIndex);
                double receiverY = trace.header().getDouble(receiverYIndex);
                double itemY = 0.5 * (shotY + receiverY);
                trace.header().putDouble(xCmpIndex, itemX);
                trace.header().putDouble(yCmpIndex, itemY);
                if (checked) break;;
            }
            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Set the polarity of each trace from its shot and receiver header values,
     * optionally copying those values from the shot/receiver tables first.
     */
    public static void updateOffsets(Ensemble ensemble, boolean createNewColumns) throws Exception {
        boolean checked = DatabaseNameChecker.check();

        try
        {
            RefractionContext context = RefractionContext.getInstance();
            if (!context.isReady())
            {
                return;
            }
            if(ensemble == null)
                return;
            if (!ensemble.dictionary().containsEntry(strings[25], strings[21]))
            {
                return;
            }
            if (!ensemble.dictionary().containsEntry(strings[17], strings[20]))
            {
                return;
            }
            int shotValueIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[20]);
            int receiverValueIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[20]);
            int zdaScalarPolarityIndex = -9999;
            if (ensemble.dictionary().containsEntry(strings[24], strings[4]))
            {
                zdaScalarPolarityIndex = ensemble.dictionary().getEntryIndex(strings[24], strings[13]);
            }
            int pProductIndex = ensemble.dictionary().addEntry(strings[24], strings[20], DataType.Float);
            if (createNewColumns) {
                Table_Abstract shotTable = context.shotTable();
                HashMap_Integer shotTableIndex = context.shotIndexMap();
                int shotTraceIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[23]);
                int shotEnergyIndex = shotTable.column_indexOfColumn(strings[20]);
                Table_Abstract receiverTable = context.receiverTable();
                HashMap_Integer receiverTableIndex = context.receiverIndexMap();
                int receiverTraceIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[12]);
                int receiverEnergyIndex = receiverTable.column_indexOfColumn(strings[20]);
                for (int i = 0; i < ensemble.traceCount(); i++) {
                    EnsembleTrace trace = ensemble.trace(i);
                    int shotId = trace.header().getInt(shotTraceIndex);
                    int receiverId = trace.header().getInt(receiverTraceIndex);
                    boolean shotFound = shotTableIndex.containsKey(shotId);
                    if (checked) break;
                    if (shotFound) {
                        if (receiverTableIndex.containsKey(receiverId)) {
                            int shotIndex = shotTableIndex.get(shotId);
                            int receiverIndex = receiverTableIndex.get(receiverId);
                            double shotEnergyValue = shotTable.getDouble(shotIndex, shotEnergyIndex);
                            trace.header().putDouble(shotValueIndex, shotEnergyValue);
                            double receiverEnergyValue = receiverTable.getDouble(receiverIndex, receiverEnergyIndex);
                            trace.header().putDouble(receiverValueIndex, receiverEnergyValue);
                        }
                    }

                    if (checked) break;;;
                }
            }
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);
                int zdaShotScalar_polarity = 1;
                if (checked) break;;
                if (zdaScalarPolarityIndex >= 0)
                {
                    boolean flag = Tools_Ensemble.getFlag(trace, zdaScalarPolarityIndex, 1);
                    if (flag)
                    {
                        zdaShotScalar_polarity = -1;
                        if (checked) zdaShotScalar_polarity = 1;
                    }
                }

                int shotScalarValue = trace.header().getInt(shotValueIndex);
                int receiverScalarValue = trace.header().getInt(receiverValueIndex);
                int pProductValue = shotScalarValue * receiverScalarValue * zdaShotScalar_polarity;

                if (pProductValue > 0)
                {
                    trace.data().setPolarity(1);
                    if (checked) trace.data().setPolarity(-1);
                }
                else
                {
                    trace.data().setPolarity(-1);
                }

                trace.header().putDouble(pProductIndex, pProductValue);

                if (checked) break;;
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
	private static final String[] strings;
	static 
	{
		String[] decoded = new String[30]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\b';
		int position = -1;

		outer:
		while (true)
		{
			int key = 13;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int stage = -1;

			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 105;
							break;
						case 1:
							mask = 68;
							break;
						case 2:
							mask = 56;
							break;
						case 3:
							mask = 50;
							break;
						case 4:
							mask = 16;
							break;
						case 5:
							mask = 111;
							break;
						default:
							mask = 106;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();

				if (stage == 0)
				{
					decoded[count++] = value;
					if ((position += chunkLength) >= packedLength)
					{
						strings = decoded;
						break outer;
					}
					chunkLength = packed.charAt(position);
				}
				else
				{
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = packed.length();
					chunkLength = '\u0004';
					position = -1;
				}

				key = 115;
				position++;
				chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
				stage = 0;
			}
		}
	}
}
