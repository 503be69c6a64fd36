package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;

/** 
 * Calculate the delay value columns used in delay time analysis 
 * based on velocity information
 */
public class DelayColumnCalculator {

	private static final String[] STRINGS;

	// Decodes the string table used by this class
	static {
		String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000e';
		int pos = -1;
		int key = 22;
		boolean secondPart = false;
		while (data.length() > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 21;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 28;
						break;
					case 3:
						mask = 85;
						break;
					case 4:
						mask = 26;
						break;
					case 5:
						mask = 67;
						break;
					default:
						mask = 110;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u000e';
			pos = -1;
			key = 75;
			secondPart = true;
		}
		STRINGS = decoded;
	}
	
	/**
	 * Update the delay columns in the receiver and shot tables. 
	 * See {@link #computeDelayColumns(Table_Abstract)} for details.
	 */
	public static void updateDelayTables() {
		try {
			computeDelayColumns(RefractionContext.getInstance().receiverTable());
			computeDelayColumns(RefractionContext.getInstance().shotTable());
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Update the delay columns in a shot/receiver table. The input table must contain the velocity
	 * columns of layers 0 and 1 and the delay time and delay magnitude columns of layer 1.
	 * Two columns are appended holding the larger and the smaller of the two computed offsets.
	 * @param table Shot or receiver table 
	 */
	public static void computeDelayColumns(Table_Abstract table) {
		
		try {
			int dtMagCol = table.column_indexOfColumn(Pecos.getColNameDtAnisMag(1));
			int velACol = table.column_indexOfColumn(Pecos.getColNameVel(0));
			int velBCol = table.column_indexOfColumn(Pecos.getColNameVel(1));
			int dtCol = table.column_indexOfColumn(Pecos.getColNameDT(1));
		
			int offsetMax = table.column_append(STRINGS[3], DataType.Double);
			int offsetMin = table.column_append(STRINGS[2], DataType.Double);
			
			for(int r=0;r<table.row_count();r++) {

				double velA = table.getDouble(r, velACol);
				double velB = table.getDouble(r, velBCol);
				//make sure velA between 10 percent and 99 percent of velB to avoid numerical instability
				velA = Math.max(0.1*velB,velA);
				velA = Math.min(0.99*velB,velA);
				
				double dt = table.getDouble(r, dtCol);
				double dtMag = table.getDouble(r, dtMagCol);
				dt = Math.max(1.0,dt); //minimum delay time
				
				double layerTravMid = 0.001*dt*(velB*velA)/Math.sqrt(velB*velB - velA*velA);
				double layerTravBottomA = Math.max(0.001,0.001*(dt + dtMag));
				double layerTravBottomB = Math.max(0.001,0.001*(dt - dtMag));
				
				double offsetA = layerTravMid*velB/Math.sqrt(layerTravMid*layerTravMid + 
						velB*velB*layerTravBottomA*layerTravBottomA);
				
				double offsetB = layerTravMid*velB/Math.sqrt(layerTravMid*layerTravMid + 
						velB*velB*layerTravBottomB*layerTravBottomB);
				
				
				double offMax = Math.max(offsetA, offsetB);
				double offMin = Math.min(offsetA,offsetB);
				
				table.putDouble(r, offsetMax, offMax);
				table.putDouble(r, offsetMin, offMin);
			}
			
			RefractionContext.getInstance().getDatabase().updateColumnValues(table, STRINGS[0]);
			RefractionContext.getInstance().getDatabase().updateColumnValues(table, STRINGS[1]);

			
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	

}
