/*
 * Copies per-trace static values from the current ensemble's trace headers into the refraction
 * context's shot or receiver table, logs each write, and then has the tomography model apply that
 * side. Both apply methods follow the same path. They resolve a header slot through the ensemble
 * dictionary and the statics column in the table. They map each trace's A value to a table row
 * through the context's index map, and write the header value only when it lies strictly between
 * -3000 and 3000. The title, icon, tooltip, header and column names all come from the static
 * labels array filled when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.RefractionHelper;

/**
 * ensemble, changeLog and ModelListener access come from the inherited RefractionHelper side, not
 * from fields declared here.
 */
public class StaticsFrame extends RefractionHelper implements ApplicationFrame {
	
	@Override
	public String getTitle() { return label(10); }
	@Override
	public String getIconName() { return label(6); }
	@Override
	public String getTooltip() { return label(5); }
	@Override
	public boolean isClosable() { return true; }

	public StaticsFrame() {
		super(2000);
	}
	
	@Override
	public void applyShotCorrections() {
		
		// The whole body, including the try, is skipped when ModelListener.getNames() returns
		// null, so nothing is written or applied.
		if(ModelListener.getNames() != null) {
		
		// Exceptions go to ExceptionMonitor instead of propagating; rows written before a failure
		// stay changed and applyShot is not reached.
		try {
			
			// An empty ensemble returns before any table is touched or applyShot is called.
			if(ensemble.traceCount() < 1) return;
			
			RefractionContext context_local = RefractionContext.getInstance();
			TomographyModel tomo_local = context_local.getTomography();
			if(tomo_local == null) return;
			
			HashMap_Integers<TomographyModel.StaticEntry> statics_local = tomo_local.shotStatics;
			EnsembleHeaderDictionary dictionary_local = ensemble.dictionary();
			// The header slot is resolved once by name so the loop reads each trace's value by
			// index.
			int index_headerIndex = dictionary_local.getEntryIndex(label(8), label(9));
			int headerIndex_local = index_headerIndex;
			
			HashMap_Integer index_map = context_local.shotIndexMap();
			Table_Abstract table_table = context_local.shotTable();
			int index_staticsColumn = table_table.column_indexOfColumn(label(7));
			int staticsColumn_local = index_staticsColumn;
			
			for(int i = 0; i < ensemble.traceCount(); i++) {
				
				EnsembleTrace trace_local = ensemble.trace(i);
				// Trace field A is the shot key; the index map turns it into the row of the shot
				// table.
				int index_index = index_map.get(trace_local.A);
				int index_local = index_index;
				
				double statics_value = trace_local.header().getDouble(headerIndex_local);
				
				// Only values strictly inside (-3000, 3000) are stored: 12.5 is written and
				// logged, while exactly 3000 or -3000 is skipped and that row keeps its previous
				// value.
				if(statics_value > -3000 && statics_value < 3000) {
					table_table.putDouble(index_local, staticsColumn_local, statics_value);
					// Every accepted write is logged with the key and new value; several traces of
					// one shot each write and log, and the last one's value stays in the table.
					changeLog().record(label(0), label(7), trace_local.A, statics_value);
				}
				
			}
			
			
			// Called only after the loop, so it sees every row written above.
			tomo_local.applyShot();
			
		} catch(Exception e) { ExceptionMonitor.add(e); }		
		
		}
		
	}
	
	@Override
	public void applyReceiverCorrections() {
		
		// Same steps as applyShotCorrections, but with the receiver header slot, receiver index
		// map and receiver table, ending in applyReceiver.
		if(ModelListener.getNames() != null) {
		
		try {
			
			if(ensemble.traceCount() < 1) return;
			
			RefractionContext context_local = RefractionContext.getInstance();
			TomographyModel tomo_local = context_local.getTomography();
			if(tomo_local == null) return;
			
			HashMap_Integers<TomographyModel.StaticEntry> statics_local = tomo_local.receiverStatics;
			EnsembleHeaderDictionary dictionary_local = ensemble.dictionary();
			int index_headerIndex = dictionary_local.getEntryIndex(label(3), label(2));
			int headerIndex_local = index_headerIndex;
			
			HashMap_Integer index_map = context_local.receiverIndexMap();
			Table_Abstract table_table = context_local.receiverTable();
			int index_staticsColumn = table_table.column_indexOfColumn(label(1));
			int staticsColumn_local = index_staticsColumn;
			
			for(int i = 0; i < ensemble.traceCount(); i++) {
				
				EnsembleTrace trace_local = ensemble.trace(i);
				// Here trace field A keys the receiver index map.
				int index_index = index_map.get(trace_local.A);
				int index_local = index_index;
				
				double statics_value = trace_local.header().getDouble(headerIndex_local);
				
				// Same strict window as for shots: 2999.9 is stored, 3000 is not.
				if(statics_value > -3000 && statics_value < 3000) {
					table_table.putDouble(index_local, staticsColumn_local, statics_value);
					changeLog().record(label(4), label(1), trace_local.A, statics_value);
				}
				
			}
			
			
			// Runs only after all receiver rows have been written.
			tomo_local.applyReceiver();
			
		} catch(Exception e) { ExceptionMonitor.add(e); }
			
		}
		
	}
	
	/**
	 * Slots 0 to 10 are read through label(); they are prefilled so no slot is null even if
	 * decoding stops early.
	 */
	private static final String[] labels = new String[11];
    // decodes the header, column and frame labels
    static {
        java.util.Arrays.fill(labels, "");
        String data = "";
        int stage = 0;
        int dataLength = data.length();
        int blockIndex = 4;
        int charIndex = -1;
        // Walks data in length-prefixed blocks: after each block, the char at the next position
        // gives the next block's length; the walk continues while that position is inside the
        // data.
        decode:
        while (data.length() > 0) {
            int keyBase = 24;
            charIndex++;
            String block = data.substring(charIndex, charIndex + blockIndex);
            int selector = -1;
            while (true) {
                int pipelineStage = selector;
                char[] charArray = block.toCharArray();
                int i = charArray.length;
                int j = 0;
                int key = keyBase;
                while (i > j) {
                    // Each char is XORed with a key that combines the block's key base with a
                    // constant picked by the char's position modulo 7.
                    charArray[j] = (char) (charArray[j] ^ (key ^ switch (j % 7) {
                        case 0 -> 118;
                        case 1 -> 39;
                        case 2 -> 117;
                        case 3 -> 108;
                        case 4 -> 10;
                        case 5 -> 10;
                        default -> 35;
                    }));
                    j++;
                }
                switch (pipelineStage) {
                    case 0:
                        labels[stage++] = new String(charArray).intern();
                        charIndex += blockIndex;
                        if (charIndex < dataLength) {
                            blockIndex = data.charAt(charIndex);
                            break;
                        }
                        break decode;
                    default:
                        // Each decoded block fills the next slot, so label indexes follow block
                        // order.
                        labels[stage++] = new String(charArray).intern();
                        charIndex += blockIndex;
                        if (charIndex < dataLength) {
                            blockIndex = data.charAt(charIndex);
                            continue decode;
                        }
                        data = "";
                        dataLength = data.length();
                        blockIndex = 8;
                        charIndex = -1;
                        break;
                }
                keyBase = 74;
                charIndex++;
                block = data.substring(charIndex, charIndex + blockIndex);
                selector = 0;
            }
        }
    }

    /**
     * Indexes outside 0 to 10 throw ArrayIndexOutOfBoundsException.
     */
    private static String label(int index) {
        return labels[index];
    }

}
