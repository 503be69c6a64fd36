package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyModel;

public class TomographySegyExporter extends ProcessAction
{	

	public double[] cornerX = new double[3];
	public double[] cornerY = new double[3];
	public int[] cornerLines = new int[3];
	public int[] crosslineIndices = new int[3];	

	public double startTime = 0;
	public double endTime = 0;
	public double sampleInterval = 25;
	
	public String outputPath = "";
	
	public boolean outputVelocity = false;
	public boolean outputTime = false;
	
	public boolean iterateByInline = false;
	public boolean iterateByZ = false;
	
	private static final String[] STRINGS;

	// Decodes the class's string table
	static
	{
		String[] decoded = new String[19]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		outer: while (true)
		{
			int key = 75;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (mode)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
								{
									chunkLength = source.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
								{
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\t';
								position = -1;
								break;
						}
						key = 39;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 36;
							break;
						case 1:
							mask = 34;
							break;
						case 2:
							mask = 105;
							break;
						case 3:
							mask = 108;
							break;
						case 4:
							mask = 96;
							break;
						case 5:
							mask = 31;
							break;
						default:
							mask = 82;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public TomographySegyExporter()
	{	
		enabled = true;
		title = STRINGS[6];
		hidden = false;
		bufferSize = 512;
		
		RefractionContext contextStash = RefractionContext.getActive();
		if (contextStash != null)
		{
			ProcessAction.setStates(new RefractionContext[1]);
		}
		
	}
	
	@Override
	protected void reset()
	{
		
	}

	
	@Override
	public boolean execute(IProgressMonitor monitor) 
	{
		RefractionContext[] states = ProcessAction.getStates();
		
		try 
		{		
			
			if (iterateByInline == true)
			{
				return exportByInline(monitor);
				
			}
			else if (iterateByZ == true)
			{
				return exportByZ(monitor);
			}
					
			RefractionContext context = RefractionContext.getInstance();
			TomographyModel tomography = context.tomographyModel();
			
			
			int numSamples = (int)((startTime - endTime) / sampleInterval + 1.5);
			
			// Setup exporter
			Segy_Exporter exporter = new Segy_Exporter();	
			exporter.setUnits(context.units_feet());
			exporter.fileName = outputPath;
			exporter.sampleInterval = (float)(sampleInterval);
			exporter.sampleCount = numSamples;
			exporter.scaleFactor = 1f;
						
			float[] trace = new float[numSamples];
			
			// Build SEGY dictionary
			exporter.dictionary = new Segy_Dictionary();
			exporter.dictionary.addEntry(STRINGS[1], STRINGS[11], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[16], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[15], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[10], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[17], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[2], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[8], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
						
			
			exporter.prepareFile();
			
			// Trace interpolation
			float[][][] interpolatedTracesFloat = tomography.getVelocities();
			float[][][] interpolatedTracesTime = tomography.getTimes();
			
			float[][] refractionTimes = tomography.getTraceValues();

			float[] flattenedHorizons = tomography.getLevels();			
			int numHorizons = flattenedHorizons.length;
    		float[] flattenedTimes = new float[numHorizons];
            
			for (int ensembleIndex = 0; ensembleIndex < tomography.getEnsembleCount(); ensembleIndex++)
			{
				
				progress = 100.0 * ensembleIndex / tomography.getEnsembleCount();

				// New ensemble
				Ensemble ensemble = new Ensemble();
				
				int dxIndex; 
				int dyIndex; 
				int xIndex; 
				int yIndex;
				int tvIndex;
				int intervalIndex; // Sample interval
				int samplesIndex; // Number of samples
				
				dxIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[5], DataType.Int);
				dyIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[14], DataType.Int);
				xIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[3], DataType.Int);
				yIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[18], DataType.Int);	
				tvIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[9], DataType.Float); // Trace value			
				intervalIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[7], DataType.Short); // Sample interval
				samplesIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[12], DataType.Short); // Number of samples					
				
				
				// Stop now?
				if (states != null)
					return false;
				
				for (int traceIndex = 0; traceIndex < tomography.getTraceCount(); traceIndex++)
				{
									
					
					EnsembleTrace dataTrace = ensemble.addTrace();
					tomography.selectTrace(ensembleIndex, traceIndex);
								
					float refractionTime = refractionTimes[ensembleIndex][traceIndex];
					
					for (int i = 0; i < numHorizons; i++)
					{
						// Horizon time relative to this trace's refraction time
						flattenedTimes[i] = refractionTime - flattenedHorizons[i];
					} // Next horizon
										
					
					SurveyGrid surveyGrid = context.getGrid();
	
					// Calculate trace line number
	
					int xVal = surveyGrid.inlineAt(tomography.modelX, tomography.modelY);
					int yVal = surveyGrid.crosslineAt(tomography.modelX, tomography.modelY);

					// Set values on header
					dataTrace.header().putInt(dxIndex, xVal);
					dataTrace.header().putInt(dyIndex, yVal);
					dataTrace.header().putDouble(xIndex, tomography.modelX);
					dataTrace.header().putDouble(yIndex, tomography.modelY);
					dataTrace.header().putDouble(tvIndex, refractionTime);
					dataTrace.header().putInt(intervalIndex, (int)sampleInterval);
					dataTrace.header().putInt(samplesIndex, numSamples);
	
					
					
					if (outputTime == true)
					{
						float[] tempTrace = interpolatedTracesTime[ensembleIndex][traceIndex];
					
						// Interpolate the profile at each output time
						for (int timeIndex = 0; timeIndex < numSamples; timeIndex++)
						{
							float timeVal = (float)(startTime - timeIndex * sampleInterval);
									
							try 
							{
								trace[timeIndex] = interpolate(flattenedTimes, tempTrace, timeVal);
							} 
							catch (Exception e) 
							{
								throw e;
							}
						} // Next timeIndex
			
						// Insert trace into SEGY ensemble
						FloatArrayWrapper traceEntry = dataTrace.data();					
						traceEntry.setSampleInterval((float)sampleInterval);
						traceEntry.insertArray(trace, numSamples);
								
					}
					if (outputVelocity == true)
					{
						float[] tempTrace = interpolatedTracesFloat[ensembleIndex][traceIndex];
										
						// Interpolate the profile at each output time
						for (int timeIndex = 0; timeIndex < numSamples; timeIndex++)
						{
							float timeVal = (float)(startTime - timeIndex * sampleInterval);
									
							try 
							{
								trace[timeIndex] = 1000f / interpolate(flattenedTimes, tempTrace, timeVal);
							} 
							catch (Exception e) 
							{
								throw e;
							}
						}
						// Insert trace into SEGY ensemble
						FloatArrayWrapper traceEntry = dataTrace.data();					
						traceEntry.setSampleInterval((float)sampleInterval);
						traceEntry.insertArray(trace, numSamples);
								
					}					
				} // Next ensemble trace
				
				exporter.appendEnsemble(ensemble, false);
				
			} // Next ensemble index
							
			
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			return false;
		}
		
		return true;
	}
	
	public boolean exportByInline(IProgressMonitor monitor)
	{
		RefractionContext[] states = ProcessAction.getStates();
		
		try 
		{		
			RefractionContext context = RefractionContext.getInstance();
			
			SurveyGrid grid = context.getGrid();
			int iLineStep = 1;
			int xLineStep = 1;
			int iLineMin = grid.inlineMin();
			int xLineMin = grid.crosslineMin();
			int numCrosslines = grid.numCrossline();
			
			
			TomographyModel tomography = context.tomographyModel();
					
			
			int numSamples = (int)((startTime - endTime) / sampleInterval + 1.5);
			
			// Setup exporter
			Segy_Exporter exporter = new Segy_Exporter();	
			exporter.setUnits(context.units_feet());
			exporter.fileName = outputPath;
			exporter.sampleInterval = (float)(sampleInterval);
			exporter.sampleCount = numSamples;
			exporter.scaleFactor = 1f;
						
			float[] trace = new float[numSamples];
			
			// Build SEGY dictionary
			exporter.dictionary = new Segy_Dictionary();
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[5], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1); // inline number
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[14], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1); // crossline number
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[13], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[3], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1); // x coord
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[18], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1); // y coord
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[9], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1); // trace value
			
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[7], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[12], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
						
			
			exporter.prepareFile();
			
			// Trace interpolation
			float[] flattenedHorizons = tomography.getLevels();			
			int numHorizons = flattenedHorizons.length;
    		float[] flattenedTimes = new float[numHorizons];
            
			for (int lineIndex = iLineMin; lineIndex <= grid.inlineMax(); lineIndex++)
			{					
				progress = 100.0 * (lineIndex - iLineMin) / grid.numInline();

				// New ensemble
				Ensemble ensemble = new Ensemble();
				
				int dxIndex; 
				int dyIndex; 
				int offIndex; // Trace index			
				int xIndex; 
				int yIndex;
				int tvIndex;
				int intervalIndex; // Sample interval
				int samplesIndex; // Number of samples
								
				dxIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[5], DataType.Int);
				dyIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[14], DataType.Int);
				offIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[13], DataType.Int);
				xIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[3], DataType.Int);
				yIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[18], DataType.Int);	
				tvIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[9], DataType.Float); // Trace value			
				intervalIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[7], DataType.Short); // Sample interval
				samplesIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[12], DataType.Short); // Number of samples					
				
				
				// Stop now?
				if (states != null)
					return false;
				
				for (int crossIndex = xLineMin; crossIndex <= grid.crosslineMax(); crossIndex += xLineStep)
				{
									
					// Calculate ensemble index
					int ensembleIndex = (1 + (((lineIndex - iLineMin) / iLineStep) * numCrosslines) + (crossIndex - xLineMin) / xLineStep);
					EnsembleTrace dataTrace = ensemble.addTrace();
					
										
					double xVal = grid.getWorldX(lineIndex, crossIndex);					
					double yVal = grid.getWorldY(lineIndex, crossIndex);
					
					tomography.update(xVal, yVal, true, true, true, true);
					
					flattenedTimes = tomography.traceData;					

					float refractionTime = flattenedTimes[0];
					
					// Set values on header
					dataTrace.header().putDouble(xIndex, tomography.modelX);
					dataTrace.header().putDouble(yIndex, tomography.modelY);
					dataTrace.header().putInt(dxIndex, lineIndex);
					dataTrace.header().putInt(dyIndex, crossIndex);
					dataTrace.header().putInt(offIndex, ensembleIndex);
					dataTrace.header().putDouble(tvIndex, refractionTime);
					dataTrace.header().putInt(intervalIndex, (int)sampleInterval);
					dataTrace.header().putInt(samplesIndex, numSamples);
					
					
					if (outputTime == true)
					{
												
						float[] tempTrace = tomography.timeProfile;
						
					
						// Interpolate the profile at each output time
						for (int timeIndex = 0; timeIndex < numSamples; timeIndex++)
						{
							float timeVal = (float)(startTime - timeIndex * sampleInterval);
									
							try 
							{
								trace[timeIndex] = interpolate(flattenedTimes, tempTrace, timeVal);
							} 
							catch (Exception e) 
							{
								throw e;
							}
						} // Next timeIndex
			
						// Insert trace into SEGY ensemble
						FloatArrayWrapper traceEntry = dataTrace.data();					
						traceEntry.setSampleInterval((float)sampleInterval);
						traceEntry.insertArray(trace, numSamples);
								
					}
					if (outputVelocity == true)
					{
						float[] tempTrace = tomography.velocityProfile;
										
						// Interpolate the profile at each output time
						for (int timeIndex = 0; timeIndex < numSamples; timeIndex++)
						{
							float timeVal = (float)(startTime - timeIndex * sampleInterval);
									
							try 
							{
								trace[timeIndex] = 1000f / interpolate(flattenedTimes, tempTrace, timeVal);
							} 
							catch (Exception e) 
							{
								throw e;
							}
						}
						// Insert trace into SEGY ensemble
						FloatArrayWrapper traceEntry = dataTrace.data();					
						traceEntry.setSampleInterval((float)sampleInterval);
						traceEntry.insertArray(trace, numSamples);
								
					}					
				} // Next cross line
				
				exporter.appendEnsemble(ensemble, false);
				
			} // Next inline
										
			
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			return false;
		}
		
		return true;
	}
	
	public boolean exportByZ(IProgressMonitor monitor)
	{
		RefractionContext[] states = ProcessAction.getStates();
		
		try 
		{		
			RefractionContext context = RefractionContext.getInstance();
			
			int xLineMax = crosslineIndices[1];
			int xLineMin = crosslineIndices[0];
			int xLineStep = 1;
			
			int xLineSkip = xLineMax - xLineMin;
			
			if (xLineSkip <= 1)
			{
				return false;
			}
			
			double deltaX = (cornerX[1] - cornerX[0]) / xLineSkip;
			double deltaY = (cornerY[1] - cornerY[0]) / xLineSkip;
			
			
			int iLineStep = 1;
			
			int iLineSkip = cornerLines[2] - cornerLines[0];
			
			if (iLineSkip <= 1)
			{
				return false;
			}
			double deltaX2 = (cornerX[2] - cornerX[0]) / iLineSkip;
			double deltaY2 = (cornerY[2] - cornerY[0]) / iLineSkip;
			
			
			TomographyModel tomography = context.tomographyModel();
					
			
			int numSamples = (int)((startTime - endTime) / sampleInterval + 1.5);
			
			// Setup exporter
			Segy_Exporter exporter = new Segy_Exporter();	
			exporter.setUnits(context.units_feet());
			exporter.fileName = outputPath;
			exporter.sampleInterval = (float)(sampleInterval);
			exporter.sampleCount = numSamples;
			exporter.scaleFactor = 1f;
						
			float[] trace = new float[numSamples];
			
			// Build SEGY dictionary
			exporter.dictionary = new Segy_Dictionary();
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[5], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1); // inline number
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[14], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1); // crossline number
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[13], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1); // trace index
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[3], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1); // x coord
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[18], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1); // y coord
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[9], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1); // trace value
			
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[7], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[4], STRINGS[12], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
						
			
			exporter.prepareFile();
			
			// Trace interpolation
			float[] flattenedHorizons = tomography.getLevels();			
			int numHorizons = flattenedHorizons.length;
    		float[] flattenedTimes = new float[numHorizons];
            
			for (int lineIndex = cornerLines[0]; lineIndex <= cornerLines[2]; lineIndex += iLineStep)
			{					
				double xStart = cornerX[0] + ((lineIndex - cornerLines[0]) * deltaX2);					
				double yStart = cornerY[0] + ((lineIndex - cornerLines[0]) * deltaY2);
				
				
				progress = 100.0 * (lineIndex - cornerLines[0]) / iLineSkip;

				// New ensemble
				Ensemble ensemble = new Ensemble();
				
				int dxIndex; 
				int dyIndex; 
				int offIndex; // Trace index			
				int xIndex; 
				int yIndex;
				int tvIndex;
				int intervalIndex; // Sample interval
				int samplesIndex; // Number of samples
								
				dxIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[5], DataType.Int);
				dyIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[14], DataType.Int);
				offIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[13], DataType.Int);
				xIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[3], DataType.Int);
				yIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[18], DataType.Int);	
				tvIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[9], DataType.Float); // Trace value			
				intervalIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[7], DataType.Short); // Sample interval
				samplesIndex = ensemble.dictionary().addEntry(STRINGS[4], STRINGS[12], DataType.Short); // Number of samples					
				
				
				// Stop now?
				if (states != null)
					return false;
				
				for (int crossIndex = crosslineIndices[0]; crossIndex <= crosslineIndices[1]; crossIndex += xLineStep)
				{
									
					// Calculate ensemble index
					int ensembleIndex = (1 + (lineIndex - cornerLines[0]) * (xLineSkip + 1) + (crossIndex - crosslineIndices[0]));
					EnsembleTrace dataTrace = ensemble.addTrace();
					
										
					double xVal = xStart + ((crossIndex - crosslineIndices[0]) * deltaX);					
					double yVal = yStart + ((crossIndex - crosslineIndices[0]) * deltaY);
					
					tomography.update(xVal, yVal, true, true, true, true);
					
					flattenedTimes = tomography.traceData;					

					float refractionTime = flattenedTimes[0];
					
					// Set values on header
					dataTrace.header().putDouble(xIndex, tomography.modelX);
					dataTrace.header().putDouble(yIndex, tomography.modelY);
					dataTrace.header().putInt(dxIndex, lineIndex);
					dataTrace.header().putInt(dyIndex, crossIndex);
					dataTrace.header().putInt(offIndex, ensembleIndex);
					dataTrace.header().putDouble(tvIndex, refractionTime);
					dataTrace.header().putInt(intervalIndex, (int)sampleInterval);
					dataTrace.header().putInt(samplesIndex, numSamples);
					
					
					if (outputTime == true)
					{
												
						float[] tempTrace = tomography.timeProfile;
						
					
						// Interpolate the profile at each output time
						for (int timeIndex = 0; timeIndex < numSamples; timeIndex++)
						{
							float timeVal = (float)(startTime - timeIndex * sampleInterval);
									
							try 
							{
								trace[timeIndex] = interpolate(flattenedTimes, tempTrace, timeVal);
							} 
							catch (Exception e) 
							{
								throw e;
							}
						} // Next timeIndex
			
						// Insert trace into SEGY ensemble
						FloatArrayWrapper traceEntry = dataTrace.data();					
						traceEntry.setSampleInterval((float)sampleInterval);
						traceEntry.insertArray(trace, numSamples);
								
					}
					if (outputVelocity == true)
					{
						float[] tempTrace = tomography.velocityProfile;
										
						// Interpolate the profile at each output time
						for (int timeIndex = 0; timeIndex < numSamples; timeIndex++)
						{
							float timeVal = (float)(startTime - timeIndex * sampleInterval);
									
							try 
							{
								trace[timeIndex] = 1000f / interpolate(flattenedTimes, tempTrace, timeVal);
							} 
							catch (Exception e) 
							{
								throw e;
							}
						}
						// Insert trace into SEGY ensemble
						FloatArrayWrapper traceEntry = dataTrace.data();					
						traceEntry.setSampleInterval((float)sampleInterval);
						traceEntry.insertArray(trace, numSamples);
								
					}					
				} // Next cross line
				
				exporter.appendEnsemble(ensemble, false);
				
			} // Next inline
										
			
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			return false;
		}
		
		return true;
	}
	
    protected float interpolate(float[] x, float[] y, float desiredX) 
    {
    	RefractionContext[] states = ProcessAction.getStates();
    	
        try 
        {
			int size = x.length;
			
			if (desiredX >= x[0]) 
			{
			    return y[0];
			} 
			else if (desiredX <= x[size - 1]) 
			{
			    return y[size - 1];
			} 

			for (int i = 0; i < size - 1; i++) 
			{
			    if (desiredX <= x[i] && desiredX >= x[i + 1]) 
			    {
					float percent = (x[i] - desiredX) / (x[i] - x[i + 1]);
					float desiredY = (1 - percent) * y[i] + percent * y[i + 1];
					return desiredY;
			    }
			    
			    // Stop now?
				if (states != null)
					return desiredX;
			}
			
			return y[size - 1];
		} 
        catch (Exception e) 
        {
			ExceptionMonitor.add(e);
		}
		
		return y[0];
    }
    
    protected double interpolate(double[] x, double[] y, float desiredX) 
    {
    	RefractionContext[] states = ProcessAction.getStates();
    	
        try 
        {
			int size = x.length;
			
			if (desiredX >= x[0]) 
			{
			    return y[0];
			} 
			else if (desiredX <= x[size - 1]) 
			{
			    return y[size - 1];
			} 

			for (int i = 0; i < size - 1; i++) 
			{
			    if (desiredX <= x[i] && desiredX >= x[i + 1]) 
			    {
					double percent = (x[i] - desiredX) / (x[i] - x[i + 1]);
					double desiredY = (1 - percent) * y[i] + percent * y[i + 1];
					return (float)desiredY;
			    }
			    
			    // Stop now?
				if (states != null)
					return desiredX;
			}
			
			return y[size - 1];
		} 
        catch (Exception e) 
        {
			ExceptionMonitor.add(e);
		}
		
		return y[0];
    }
    
    
    
    protected double interpolate(float[] x, double[] y, float desiredX) 
    {
    	RefractionContext[] states = ProcessAction.getStates();
    	
        try 
        {
			int size = x.length;
			
			if (desiredX >= x[0]) 
			{
			    return y[0];
			} 
			else if (desiredX <= x[size - 1]) 
			{
			    return y[size - 1];
			} 

			for (int i = 0; i < size - 1; i++) 
			{
			    if (desiredX <= x[i] && desiredX >= x[i + 1]) 
			    {
					float percent = (x[i] - desiredX) / (x[i] - x[i + 1]);
					float desiredY = (float) ((1 - percent) * y[i] + percent * y[i + 1]);
					return desiredY;
			    }
			    
			    // Stop now?
				if (states != null)
					break;
			}
			
			return y[size - 1];
		} 
        catch (Exception e) 
        {
			ExceptionMonitor.add(e);
		}
		
		return y[0];
    }

}
