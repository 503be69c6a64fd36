package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyModel;

/**
 * Helper class to model and generate refracted traces.
 */

public class RefractionTomographyRunner
{
	
	/** The input ensemble. */
	protected Ensemble inputEnsemble;
	
	/** The output ensemble. */
	protected Ensemble outputEnsemble;
	
	/** The gather ensemble. */
	protected Ensemble gatherEnsemble;
	
	/** The grid. */
	protected GridGeometry grid;
	
	/** The solver used for mode 0. */
	public RefractionTracer modeZeroSolver;
	
	/** The solver used for mode 1. */
	public VelocityGrid modeOneSolver;
	
	/** The solver used for modes 2 and 3. */
	public ReflectionTracer modeTwoSolver;
	
	/** The offset limit. */
	public double offsetLimit;
	
	/** The record length. */
	public double recordLength;
	
	/** The grid spacing. */
	public double gridSpacing;
	
	/** The step size. */
	public double stepSize;
	
	/** The margin. */
	public int margin;
	
	/** The mode. */
	public int mode;
	
	/** Decoded header names, units and message formats. */
	private static final String[] STRINGS;
	
	static
	{
		String[] decoded = new String[19]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int key = 119;
		boolean lastPart = false;
		int offset = -1;
		// Each chunk is prefixed by its length; the table is stored in two parts with different keys
		while (encoded.length() > 0)
		{
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 112;
						break;
					case 3:
						mask = 69;
						break;
					case 4:
						mask = 51;
						break;
					case 5:
						mask = 57;
						break;
					default:
						mask = 38;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if(offset < encodedLength)
			{
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if(lastPart)
			break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\b';
			offset = -1;
			key = 123;
			lastPart = true;
		}
		STRINGS = decoded;
	}
	
	/**
	 * Instantiates a new ray tomography runner.
	 */
	public RefractionTomographyRunner()
	{
		inputEnsemble = new Ensemble();
		outputEnsemble = new Ensemble();
		gatherEnsemble = new Ensemble();
		grid = new GridGeometry();
		modeZeroSolver = new RefractionTracer();
		modeOneSolver = new VelocityGrid();
		modeTwoSolver = new ReflectionTracer();
		offsetLimit = 1.0e3;
		recordLength = 3.0e2;
		gridSpacing = 5.0e1;
		stepSize = 0.25f;
		margin = 10;
		mode = 0;
	}
	
	/**
	 * Returns the input ensemble.
	 * 
	 * @return the input ensemble
	 */
	public Ensemble getInputEnsemble()
	{
		return inputEnsemble;
	}
	
	/**
	 * Returns the output ensemble.
	 * 
	 * @return the output ensemble
	 */
	public Ensemble getOutputEnsemble()
	{
		return outputEnsemble;
	}
	
	/**
	 * Returns the gather of traces.
	 * 
	 * @return the gather ensemble
	 */
	public Ensemble getGatherEnsemble()
	{
		return gatherEnsemble;
	}
	
	/**
	 * Returns the grid.
	 * 
	 * @return the grid
	 */
	public GridGeometry getGrid()
	{
		return grid;
	}
	
	/**
	 * Builds the velocity grid from the tomography model and fills the output
	 * traces by stepping the selected solver through the record.
	 */
	public void run()
	{
		TomographyModel model;
		float[][][] velocities;
		
		try
		{
			gatherEnsemble.sortDouble(0, STRINGS[11], STRINGS[12]);
			outputEnsemble.clearTraces(false);
			
			int oHT_SWRB_entry = outputEnsemble.dictionary().addEntry(STRINGS[13], STRINGS[8], DataType.Double);
			
			int HT_OFFSET_entry = gatherEnsemble.dictionary().addEntry(STRINGS[11], STRINGS[0], DataType.Double);
			int oHT_OFFSET_entry = outputEnsemble.dictionary().addEntry(STRINGS[11], STRINGS[0], DataType.Double);
			
			int HT_SRC_X_entry = gatherEnsemble.dictionary().addEntry(STRINGS[6], STRINGS[4], DataType.Double);
			int oHT_SRC_X_entry = outputEnsemble.dictionary().addEntry(STRINGS[2], STRINGS[3], DataType.Double);
			
			int HT_SRC_Y_entry = gatherEnsemble.dictionary().addEntry(STRINGS[2], STRINGS[7], DataType.Double);
			int oHT_SRC_Y_entry = outputEnsemble.dictionary().addEntry(STRINGS[2], STRINGS[10], DataType.Double);
			
			int HT_SRC_Z_entry = gatherEnsemble.dictionary().addEntry(STRINGS[2], STRINGS[1], DataType.Double);
			int oHT_SRC_Z_entry = outputEnsemble.dictionary().addEntry(STRINGS[2], STRINGS[15], DataType.Double);
			
			int HT_REC_X_entry = gatherEnsemble.dictionary().addEntry(STRINGS[14], STRINGS[3], DataType.Double);
			int oHT_REC_X_entry = outputEnsemble.dictionary().addEntry(STRINGS[17], STRINGS[3], DataType.Double);
			
			int HT_REC_Y_entry = gatherEnsemble.dictionary().addEntry(STRINGS[17], STRINGS[10], DataType.Double);
			int oHT_REC_Y_entry = outputEnsemble.dictionary().addEntry(STRINGS[17], STRINGS[10], DataType.Double);
			
			int HT_REC_Z_entry = gatherEnsemble.dictionary().addEntry(STRINGS[17], STRINGS[15], DataType.Double);
			int oHT_REC_Z_entry = outputEnsemble.dictionary().addEntry(STRINGS[17], STRINGS[15], DataType.Double);
			
			double HT_SWRB = 0.0;
			float[] trace = new float[2];
			float[] traveltimeArray = new float[2];
			double HT_Z1 = Double.MAX_VALUE;
			double HT_ZN = -Double.MAX_VALUE;
			double HT_SRC_X = 0.0;
			double HT_SRC_Y = 0.0;
			double HT_SRC_Z = 0.0;
			int HT_NX;
			
			float HT_DT = 4.0f;
			int HT_NT = 20;
			EnsembleTrace gatherTrace;
			int it;
			
			for(int itrace = 0; itrace < gatherEnsemble.traceCount(); ++itrace)
			{
				gatherTrace = gatherEnsemble.trace(itrace);
				if(traveltimeArray.length != gatherTrace.data().length())
				traveltimeArray = new float[gatherTrace.data().length()];
				gatherTrace.data().copyToArray(traveltimeArray);
				
				HT_DT = gatherTrace.data().getSampleInterval();
				HT_NT = (int)(0.5 + recordLength / HT_DT);
				
				if(trace.length != HT_NT)
				trace = new float[HT_NT];
				
				for(it = 0; it < trace.length; ++it)
				trace[it] = 0.0f;
				
				for(it = 0; it < Math.min(HT_NT, traveltimeArray.length); ++it)
				trace[it] = traveltimeArray[it];
				
				double offset = gatherTrace.header().getDouble(HT_OFFSET_entry);
				if(Math.abs(offset) < offsetLimit)
				{
					for(int iSign = 0; iSign <= 1; iSign++)
					{
						HT_SWRB = itrace - 0.15;
						if(iSign == 1)
						HT_SWRB = itrace + 0.15;
						
						EnsembleTrace outputTrace = outputEnsemble.addTrace();
						
						outputTrace.data().setSampleInterval(HT_DT);
						outputTrace.data().insertArray(trace, HT_NT);
						HT_SRC_X = gatherTrace.header().getDouble(HT_SRC_X_entry);
						HT_SRC_Y = gatherTrace.header().getDouble(HT_SRC_Y_entry);
						HT_SRC_Z = gatherTrace.header().getDouble(HT_SRC_Z_entry);
						
						HT_Z1 = Math.min(HT_Z1, gatherTrace.header().getDouble(HT_SRC_Z_entry));
						HT_Z1 = Math.min(HT_Z1, gatherTrace.header().getDouble(HT_REC_Z_entry));
						HT_ZN = Math.max(HT_ZN, gatherTrace.header().getDouble(HT_SRC_Z_entry));
						HT_ZN = Math.max(HT_ZN, gatherTrace.header().getDouble(HT_REC_Z_entry));
						
						outputTrace.header().putDouble(oHT_SWRB_entry, HT_SWRB);
						outputTrace.header().putDouble(oHT_SRC_X_entry, gatherTrace.header().getDouble(HT_SRC_X_entry));
						outputTrace.header().putDouble(oHT_SRC_Y_entry, gatherTrace.header().getDouble(HT_SRC_Y_entry));
						outputTrace.header().putDouble(oHT_SRC_Z_entry, gatherTrace.header().getDouble(HT_SRC_Z_entry));
						outputTrace.header().putDouble(oHT_REC_X_entry, gatherTrace.header().getDouble(HT_REC_X_entry));
						outputTrace.header().putDouble(oHT_REC_Y_entry, gatherTrace.header().getDouble(HT_REC_Y_entry));
						outputTrace.header().putDouble(oHT_REC_Z_entry, gatherTrace.header().getDouble(HT_REC_Z_entry));
						outputTrace.header().putDouble(oHT_OFFSET_entry, gatherTrace.header().getDouble(HT_OFFSET_entry));
					}
				}
			}
			
			// Determine grid size
			int halfWidth = margin + (int)(offsetLimit / gridSpacing);
			HT_NX = 1 + 2 * halfWidth;
			
			model = RefractionContext.getInstance().tomographyModel();
			int HT_NZ;
			float[] HT_ZSHIFT = model.getDepths();
			float zShift = HT_ZSHIFT[HT_ZSHIFT.length - 1];
			
			double z0 = HT_Z1 - zShift;
			z0 -= margin * gridSpacing;
			HT_NZ = margin + (int)((HT_ZN - z0) / gridSpacing);
			
			System.out.format(STRINGS[16], HT_Z1, HT_ZN, z0, zShift, HT_NZ);
			
			// Set the grid origin
			double x0 = HT_SRC_X - halfWidth * gridSpacing;
			double y0 = HT_SRC_Y - halfWidth * gridSpacing;
			
			grid.setDimensions(HT_NX, HT_NX, HT_NZ);
			grid.setAngle(0.0);
			grid.setSpacing(gridSpacing);
			grid.setOrigin(x0, y0, z0);
			
			velocities = grid.addGrid(STRINGS[5]);
			
			for(int ix = 0; ix < HT_NX; ix++)
			{
				for(int iy = 0; iy < HT_NX; iy++)
				{
					for(int iz = 0; iz < HT_NZ; iz++)
					{
						double xi = x0 + ix * gridSpacing;
						double yi = y0 + iy * gridSpacing;
						double zi = z0 + iz * gridSpacing;
						
						model.evaluate(xi, yi, zi, true, true);
						velocities[ix][iy][iz] = (float)(1.0e3 / model.slowness);
					}
				}
			}
			
			// The step size must divide the sample interval
			if(stepSize >= HT_DT)
			{
				stepSize = HT_DT;
			}
			else
			{
				int n = (int)(0.5 + HT_DT / stepSize);
				stepSize = HT_DT / n;
			}
			
			// ///////////////////////////Refraction & Reflection Tracer///////////////////////////////////////////
			if(mode == 0)
			modeZeroSolver.setSource(grid, HT_SRC_X, HT_SRC_Y, HT_SRC_Z, stepSize);
			if(mode == 0)
			modeZeroSolver.initialize(grid, margin, 0.5);
			
			if(mode == 1)
			modeOneSolver.setSource(grid, HT_SRC_X, HT_SRC_Y, HT_SRC_Z, stepSize);
			if(mode == 1)
			modeOneSolver.initialize(grid, margin, 0.5);
			
			if(mode == 2)
			modeTwoSolver.setSource(grid, HT_SRC_X, HT_SRC_Y, HT_SRC_Z, stepSize);
			if(mode == 2)
			modeTwoSolver.initialize(grid, margin, 0.006);
			
			if(mode == 3)
			modeTwoSolver.setSource(grid, HT_SRC_X, HT_SRC_Y, HT_SRC_Z, stepSize);
			if(mode == 3)
			modeTwoSolver.initialize(grid, margin, 0.006);
			
			// Time step loop: sample the grid at every receiver, then advance the solver
			for(it = 0; it < HT_NT; it++)
			{
				System.out.println(String.format(STRINGS[9], it, HT_NT, HT_DT, stepSize));
				
				for(int i = 1; i < outputEnsemble.traceCount(); i = i + 2)
				{
					gatherTrace = outputEnsemble.trace(i);
					double oHT_REC_X = gatherTrace.header().getDouble(oHT_REC_X_entry);
					double oHT_REC_Y = gatherTrace.header().getDouble(oHT_REC_Y_entry);
					double oHT_REC_Z = gatherTrace.header().getDouble(oHT_REC_Z_entry);
					
					grid.locate(oHT_REC_X, oHT_REC_Y, oHT_REC_Z, true);
					gatherTrace.data().copyToArray(trace);
					trace[it] = grid.getValue(STRINGS[18]);
					gatherTrace.data().insertArray(trace, trace.length);
				}
				
				if(mode == 0)
				modeZeroSolver.step(grid, HT_DT);
				
				if(mode == 1)
				modeOneSolver.step(grid, HT_DT);
				
				if(mode == 2)
				modeTwoSolver.step(grid, HT_DT, 0);
				
				if(mode == 3)
				modeTwoSolver.step(grid, HT_DT, 1);
			}
		}
		catch(Exception caughtException)
		{
			ExceptionMonitor.add(caughtException);
		}
	}
}
