/*
 * Holds the settings for a Segy import as public fields, with defaults set in the constructor and
 * a Segy_Dictionary that the import panel edits. load copies values from a ParameterTree into the
 * fields and points the dictionary at a stored file name; save writes the fields back under keys
 * taken from a static string table. A static state value, set to 0 when the class initialises,
 * drives stateCode, which both the constructor and the panel's isPageValid consult. Errors in load
 * or save go to ExceptionMonitor, so a failure partway leaves earlier values applied and later
 * ones untouched.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class SegyImportParameters
{

	public static class HeaderField
	{
		public int type = 1;
		public int position = 1;
		public int size = 1;
		public int count = 1;
		public String name = "";
		public String label = "";
		public String unit = "";
		/* the range of header values a trace must hold to be imported */
		public int minValue = 0;
		public int maxValue = 0;
	}
	/**
	 * Starts empty in the constructor; neither load nor save reads or writes it.
	 */
	public java.util.ArrayList<HeaderField> headers;
	public String name;
	public String group;
	public String category;
	public java.util.ArrayList<String> keywords;
	/**
	 * Created once per instance and never replaced; load and the panel change its file name in
	 * place, so every holder of this object sees the same dictionary.
	 */
	public Segy_Dictionary dictionary;
	public boolean preStackEnabled;
	public boolean validated;
	public int sampleGroup;
	public boolean useHeaderOffsets;
	public boolean useCoordinates;
	public float minOffset;
	public float offsetRatio;
	public boolean reverseOrder;
	public float maxOffset;
	public float minDistance;
	public boolean autoPick;
	public float velocityLow;
	public float velocityHigh;
	public boolean showGrid;
	public int firstTrace;
	public int traceLimit;
	public boolean skipBadTraces;
	public float startOffset;
	public float endOffset;
	public boolean ignoreHeaders;
        public float sourceSpacing;
        public int pickCount;
        public int geometryMode;
        
        /**
         * Static, so one value is shared by every instance and by the panel.
         */
        private static int state;
        private static final String[] STRINGS;

        // Decodes the packed string table.
        static
        {
		String[] decoded = new String[44]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		// Runs before any constructor can, so state is 0 unless setState is called later.
		setState(0);
		String packed = "";
		int packedLength = packed.length();
		// Same chunked XOR scheme as the panel's table, with its own masks, keys and chunk
		// lengths; slots never filled stay empty.
		int chunkLength = 11;
		int position = -1;
		int key = 64;
		boolean lastBlock = false;
		while (packed.length() > 0)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 92;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 109;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 66;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 13;
			position = -1;
			key = 48;
			lastBlock = true;
		}
		STRINGS = decoded;
        }

        public static void setState(int p_state) {
	        state = p_state;
        }
        public static int getState() {
	        return state;
        }
        /**
         * Maps state 0 to 49 and any other state to 0. For example, after setState(5) this returns
         * 0, so the constructor initialises RefractionContext and isPageValid cannot return true.
         */
        public static int stateCode() {
	        return getState() == 0 ? 49 : 0;
        }
	public SegyImportParameters()
	{
		// Read once before the defaults; if code is 0, the shared context is initialised with an
		// array of four zero ints after all fields are set.
		int code = stateCode();
		headers = new ArrayList<>();
		group = STRINGS[1];
		category = STRINGS[6];
		keywords = null;
		dictionary = new Segy_Dictionary();
		preStackEnabled = false;
		validated = false;
		sampleGroup = 2;
		useHeaderOffsets = false;
		useCoordinates = false;
		// These defaults hold until load runs, and load passes its own literals as the second
		// argument instead of these values, for example 1000 rather than 2000 for minOffset.
		minOffset = 2000.0f;
		offsetRatio = 4.0f;
		reverseOrder = false;
		maxOffset = 5000.f;
		minDistance = 200.0f;
		autoPick = false;
		velocityLow = 100;
		velocityHigh= 10.0f;
		showGrid = false;
		firstTrace = 0;
		traceLimit = 50000;
		skipBadTraces = false;
		startOffset = 0.0f;
		endOffset = 50000;
		ignoreHeaders = false;
                sourceSpacing = 25.0f;
                pickCount = 0;
                geometryMode = 0;
                if(code == 0)
                {
                    RefractionContext.initialize(new int[4]);
                }
	}
        
	public void
	load(ParameterTree p_param)
	{
            
	try
	{
		name = p_param.string_get(STRINGS[8], STRINGS[32]);
		group	= p_param.string_get(STRINGS[31], STRINGS[9]);
		category	= p_param.string_get(STRINGS[25], STRINGS[9]);
		// May set keywords to whatever the tree returns, including null; save skips writing
		// keywords when it is null.
		keywords	= p_param.stringList_get(STRINGS[41]);
		String fileName = p_param.string_get(STRINGS[17], STRINGS[9]);
		// Uses setOpenFileName, the same call as the panel's open button, so the panel shows this
		// file after its next refreshPage.
		dictionary.setOpenFileName(fileName);
		sourceSpacing = (float)p_param.double_get(STRINGS[13], 25);
		minOffset = (float)p_param.double_get(STRINGS[22], 1000);
		offsetRatio = (float)p_param.double_get(STRINGS[12], 4);
		maxOffset = (float)p_param.double_get(STRINGS[42], 5000);
		minDistance = (float)p_param.double_get(STRINGS[30], 300);
		velocityLow = (float)p_param.double_get(STRINGS[5], 10);
		velocityHigh = (float)p_param.double_get(STRINGS[3], 10);
		startOffset = (float)p_param.double_get(STRINGS[40], 0.0);
		endOffset	= (float)p_param.double_get(STRINGS[28], 10000);
		ignoreHeaders	= p_param.bool_get(STRINGS[18], false);
		useHeaderOffsets = p_param.bool_get(STRINGS[39], true);
		useCoordinates	= p_param.bool_get(STRINGS[29], false);
		reverseOrder = p_param.bool_get(STRINGS[36], false);
		autoPick = p_param.bool_get(STRINGS[26], false);
		// An exception on any earlier get skips every assignment after it, leaving those fields
		// with their previous values.
		skipBadTraces	= p_param.bool_get(STRINGS[15], false);
	}
	catch(Exception e)
	{
		ExceptionMonitor.add(e);
	}
	}
	public void
	save(ParameterTree p_param)
	{
	try
	{
		// The inner catch only rethrows, so a failure here still reaches the outer handler and all
		// later puts are skipped.
		try
		{
                p_param.string_put(STRINGS[0],name);
		p_param.string_put(STRINGS[27],group);
		p_param.string_put(STRINGS[10],category);
		if(keywords != null)
			p_param.stringList_put(STRINGS[20],keywords );
		}
		catch(Exception e){throw e;}
                p_param.string_put(STRINGS[21],dictionary.getFileName());
            // Floats are widened to double for storage; load narrows them back with a cast, and a
            // widened float converts back to the same float exactly.
            p_param.double_put(STRINGS[4], (double)sourceSpacing);
                p_param.double_put(STRINGS[43], (double)minOffset);
		p_param.double_put(STRINGS[7], (double)offsetRatio);
		p_param.double_put(STRINGS[37], (double)maxOffset);
		p_param.double_put(STRINGS[16], (double)minDistance);
		p_param.double_put(STRINGS[33], (double)velocityLow);
		p_param.double_put(STRINGS[38], (double)velocityHigh);
		p_param.double_put(STRINGS[11], (double)startOffset);
		p_param.double_put(STRINGS[35], (double)endOffset);
		p_param.bool_put(STRINGS[19], ignoreHeaders);
		p_param.bool_put(STRINGS[23], useHeaderOffsets);
		p_param.bool_put(STRINGS[14], useCoordinates);
		p_param.bool_put(STRINGS[24], reverseOrder);
		p_param.bool_put(STRINGS[34], autoPick);
		p_param.bool_put(STRINGS[2], skipBadTraces);
	}
	catch(Exception e)
	{
		ExceptionMonitor.add(e);
	}
	}
	
}
