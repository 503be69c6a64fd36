package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.List;

public class DelayTimeSegyExport extends ProcessAction
{
  
protected double inlineSpacing = 100;
protected double crosslineSpacing = 100;
protected int traceSamples = 100;
protected float depthStep = 10;
protected double maxOffset = 10000;

protected double maxValue = Double.MAX_VALUE;
protected double minValue = Double.MIN_VALUE;
protected double maxDelay = 200;
protected boolean useSmoothing = true;
protected int passes = 1;

protected float[] delayTimes;
protected float[] velocities;
protected SurveyGrid layer1Grid;
protected float[][] layer1Values;
protected SurveyGrid layer2Grid;
protected float[][] layer2Values;
protected SurveyGrid layer3Grid;
protected float[][] layer3Values;
protected SurveyGrid layer4Grid;
protected float[][] layer4Values;
protected SurveyGrid layer5Grid;
protected float[][] layer5Values;

/**
 * Constructor 
 */
public DelayTimeSegyExport()
{
  super();

  enabled = true;
  title = strings[14];
  usesParameters = false;
  bufferSize = 512;
}


@Override
protected void reset()
{
}


/**
 * Run this action 
 */
@Override
public boolean execute(IProgressMonitor monitor)
{
try {
  RefractionContext context = RefractionContext.getInstance();  // Refraction state and context data 
  Grid3D_Conversion master = context.getGridConversion().clone();    // Copy of the master grid geometry 
  DatabaseNameChecker.updateGrid(master);
  depthStep = 10;
  if(!context.units_feet()) depthStep = (float)(10.0 / 4.0);

  int lastLayer = RefractionContext.getDelayTimeCounter().getModel().size(); // Get the number of the last layer 
  List<float[][]> allLayers = new ArrayList<float[][]>();       // Elevation grids of all layers
  List<float[][]> velocityLayers = new ArrayList<float[][]>();  // Velocity grids of all layers
  SurveyGrid firstGrid = new SurveyGrid(master);
  DatabaseNameChecker.loadColumn(firstGrid, strings[12], 2);
  allLayers.add(firstGrid.getValues());

  for(int i=1; i<=lastLayer; i++)
  { SurveyGrid layerGrid = new SurveyGrid(master);      // Current Layer's grid geometry 
    String colName = Pecos.getColNameElev(i); // Name of the elevation column in the grid database 
    DatabaseNameChecker.loadColumn(layerGrid, colName, 2);
    allLayers.add(layerGrid.getValues());
  } 

  for(int i=0; i<=lastLayer; i++)
  { SurveyGrid layerGrid = new SurveyGrid(master);      // Current Layer's grid geometry 
    String colName = Pecos.getColNameVel(i);    // Velocity column name in database 
    DatabaseNameChecker.loadColumn(layerGrid, colName, 2);
    velocityLayers.add(layerGrid.getValues());
  } 

  float[][] layerA = allLayers.get(0);    // Top elevation values 
  float[][] layerB = allLayers.get(lastLayer);    // Bottom elevation values 

  int rows = layerA.length;
  int columns = layerA[0].length;
  float maxElevation = -1E20f;
  float minElevation = 1E20f;
  for(int row=0; row<rows; row++)
  { for(int column=0; column<columns; column++)
    { if(layerA[row][column] > maxElevation) maxElevation = layerA[row][column];
      if(layerB[row][column] < minElevation) minElevation = layerB[row][column];
    } 
  } 
  maxElevation += 10.0f * depthStep;      // Margin of ten samples above the highest elevation 
  int topSample = (int)(maxElevation / depthStep);
  maxElevation = topSample * depthStep;
  minElevation -= 100.0f * depthStep;     // Margin of a hundred samples below the lowest elevation 
  int bottomSample = (int)(minElevation / depthStep);
  minElevation = bottomSample * depthStep;
  traceSamples = topSample - bottomSample + 1;
  delayTimes = new float[traceSamples];
  velocities = new float[traceSamples];

  Segy_Exporter segy = new Segy_Exporter();       // Segy export engine 
  segy.fileName = context.projectPath() + strings[13];
  segy.sampleInterval = depthStep;
  segy.sampleCount = traceSamples;

  segy.dictionary = new Segy_Dictionary();
  segy.dictionary.addEntry(strings[10],strings[1],DataType.Int,DataType.Int,200,Segy_Dictionary.Modification.None,1 );
  segy.dictionary.addEntry(strings[8],strings[11],DataType.Int,DataType.Int,204,
  Segy_Dictionary.Modification.None,1 ); segy.dictionary.addEntry(strings[8],strings[0],DataType.Int,DataType.Int,208,
  Segy_Dictionary.Modification.None,1 ); segy.dictionary.addEntry(strings[8],strings[5],DataType.Int,DataType.Int,212,
  Segy_Dictionary.Modification.None,1 ); segy.dictionary.addEntry(strings[8],strings[6],DataType.Int,DataType.Int,216,
  Segy_Dictionary.Modification.None,1 ); segy.headerLines.add(strings[3] + maxElevation);
  segy.headerLines.add(strings[9] + depthStep);
  segy.prepareFile();
  for(int row=0; row<rows; row++)
  { double percent = (100.0 * row) / rows;
    setPercentDone(percent); // Make the trace 

    Ensemble ens = new Ensemble();      // The current ensemble 
    int inlineDictionaryEntry = ens.dictionary().addEntry(strings[8],strings[2],DataType.Int);
    int crosslineDictionaryEntry = ens.dictionary().addEntry(strings[8],strings[7],DataType.Int);
    int rowEntry = ens.dictionary().addEntry(strings[8],strings[15],DataType.Int);
    int columnEntry = ens.dictionary().addEntry(strings[8],strings[4],DataType.Int);
    int elevationEntry = ens.dictionary().addEntry(strings[8],strings[6],DataType.Int);

    for(int column=0; column<columns; column++)
    { double inline = firstGrid.inlineCoordinate(row,column);    // Inline position 
      double crossline = firstGrid.crosslineCoordinate(row,column); // Crossline position 
      double velocityA = velocityLayers.get(0)[row][column];
      double elevationA = allLayers.get(0)[row][column];
      double elevationB = allLayers.get(1)[row][column];
      double elevationC = allLayers.get(lastLayer)[row][column];
      double velocityC = velocityLayers.get(lastLayer)[row][column];

      for(int i=0; i<traceSamples; i++)
      { double depth = maxElevation - (i * depthStep);
        double velocity = velocityA;
        if(depth <= elevationC) velocity = velocityC;
        for(int j=1; j<=lastLayer; j++)
        { double topElevation = allLayers.get(j-1)[row][column];
          double bottomElevation = allLayers.get(j)[row][column];
          if(depth <= topElevation && depth >= bottomElevation)
          { double topVelocity = velocityLayers.get(j-1)[row][column];
            double bottomVelocity = velocityLayers.get(j)[row][column];
            velocity = topVelocity;
          }
        }
        delayTimes[i] = (float)velocity;
      } 
      EnsembleTrace trace = ens.addTrace();

      trace.header().putDouble(elevationEntry,elevationA);
      trace.header().putInt(rowEntry,row);
      trace.header().putInt(columnEntry, column);
      trace.header().putDouble(inlineDictionaryEntry,inline);
      trace.header().putDouble(crosslineDictionaryEntry,crossline);
      trace.data().insertArray(delayTimes, traceSamples);
    } 
    segy.appendEnsemble(ens,false);   // Export the completed ensemble 
  } 
  return true;
}  catch(Exception ex)
{ ExceptionMonitor.add(ex);
  this.errorMessage = ex.getMessage();
  failed = true;
  return false;
}
}


private static final String[] strings;

// Decodes the string table 
static
{ String[] decoded = new String[16]; java.util.Arrays.fill(decoded, "");
  int count = 0;
  String data = "";
  int dataLength = data.length();
  char entryLength = '\u0006';
  int position = -1;
  int key = 106;
  boolean lastSegment = false;
  while (data.length() > 0)
  { position++;
    decoded[count++] = decode(data.substring(position, position + entryLength), key);
    position += entryLength;
    if(position < dataLength)
    { entryLength = data.charAt(position);
      continue;
    }
    if(lastSegment) break;
    data = "";
    dataLength = data.length();
    entryLength = '\u0011';
    position = -1;
    key = 117;
    lastSegment = true;
  }
  strings = decoded;
}


private static String decode(String encoded, int key)
{ char[] values = encoded.toCharArray();
  for(int i=0; i<values.length; i++)
  { int mask;
    switch(i % 7)
    { case 0:  mask = 16;  break;
      case 1:  mask = 62;  break;
      case 2:  mask = 89;  break;
      case 3:  mask = 122; break;
      case 4:  mask = 124; break;
      case 5:  mask = 85;  break;
      default: mask = 77;  break;
    }
    values[i] = (char)(values[i] ^ (key ^ mask));
  }
  return new String(values).intern();
}
}
