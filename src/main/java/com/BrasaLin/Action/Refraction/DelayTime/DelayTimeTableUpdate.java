/*
 * Rebuilds the delay time tables for one selected line. execute reads the line number from the
 * parameters and fails when it lies outside 1..lineCount. It then walks every row of the shared
 * trace table and accumulates the offset and time of qualifying traces into the shared work grid
 * at their inline and crossline positions. The grid is then interpolated and smoothed, and its
 * values are replaced from the grid weights. After optional scaling and clipping, the grid is
 * stored into both the primary and secondary tables, which are recalculated and redrawn before the
 * context and history are saved.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Update the delay time tables.
 * Offsets and times from the traces of the selected line are
 * accumulated into a grid, which is smoothed and stored
 * in the tables for that line.
 */
public class DelayTimeTableUpdate extends ProcessAction
{

/**
 * When true, interpolation uses a fixed 7.0 with five smoothing passes; when false, it uses 2.0
 * and smoothRadius.
 */
public boolean applyTaper = true;
public int smoothRadius = 1;
/**
 * When set, the rebuilt grid is multiplied by scale before it is stored.
 */
public boolean invertValues = false;
public double scale = 2.0;
/**
 * When set, the rebuilt grid is clipped to the range minOffset..maxOffsetLimit, with no polygon.
 */
public boolean clipToPolygon = false;
public double minOffset = 30;
public double maxOffsetLimit = 30000;



/**
 * Constructor.
 */
public DelayTimeTableUpdate()
{
  super();

  enabled = true;
  title = strings[0];
  usesParameters = true;
  bufferSize = 512;
  showProgress = false;
  refreshDisplay = true;
}

/**
 *  Executes the process 
 *  Accumulates trace offsets and times into the work grid, smooths
 *  the grid and stores it for the selected line.
 *   
 *  \param monitor Progress monitor 
 */
@Override
public boolean execute(IProgressMonitor monitor)
{
  try
  {
	// Get the state and context data.

    final RefractionContext context = RefractionContext.getInstance();
    // These bound the apparent velocity of a trace. In metric units both are divided by 3.1, so
    // 400 becomes about 129 and 29000 about 9355.
    double minVelocity = 400.0;
    double maxVelocity = 29000.0;

    if(!context.units_feet())   // metric units
    { minVelocity /= 3.1;
      maxVelocity /= 3.1;
    }

    TraceTable_Huge traceTable = RefractionState.traceTable;
    parameters.string_get(strings[3], strings[6]);
    int currentLine = parameters.int_get(strings[2], 1);

    // Line numbers are one-based, so 0 or any value above lineCount fails before the grid is
    // touched.
    if(currentLine < 1 || currentLine > RefractionState.lineCount)
    {
      errorMessage = strings[4];
      failed = true;
      return false;
    }
    SurveyGrid grid = RefractionState.workGrid;
    // The work grid is shared state, so it is cleared first to keep an earlier run's accumulations
    // out.
    grid.clear();
    int rejected = 0;
    for(long i=0; i<traceTable.rowCount(); i++)
    { 
      int inline = traceTable.getInt(i, RefractionState.lineColumn);
      float time = traceTable.getFloat(i, RefractionState.timeColumn);
      float offset = traceTable.getFloat(i, RefractionState.offsetColumn);
      int jMode = traceTable.getInt(i, RefractionState.statusColumn);

      // A trace counts only if its status is 0, it is on the selected line, its time is in [0.1,
      // 6000) and its offset is at least 10. The time floor keeps the velocity division away from
      // zero.
      if(jMode == 0 && currentLine == inline && time >= 0.1f && time < 6000.0f && offset >= 10.0f)
      {

        // Time is scaled by 1000, so offset 1500 at time 500 gives a velocity of 3000. Traces that
        // pass the earlier tests but fall outside the velocity bounds are counted as rejected.
        double velocity = 1000.0 * offset / time;

        if(velocity >= minVelocity && velocity <= maxVelocity) 
        {
          int inlinePosition = traceTable.getInt(i, RefractionState.inlineColumn);
          int crosslinePosition = traceTable.getInt(i, RefractionState.crosslineColumn);
          // Each accepted trace adds a weight of 1 at its inline/crossline cell.
          grid.accumulate(inlinePosition, crosslinePosition, offset, time, 1.0f);
        }
        else rejected++;
      }
 	}

    System.out.println(strings[5] + rejected);
    if(applyTaper)
    { grid.interpolate(7.0, true);
      grid.smooth(5);
    }
    else
    { grid.interpolate(2.0, true);
      grid.smooth(smoothRadius);
    }

    float[][] smoothedTableData = grid.getValues();
    float[][] weightData = grid.weights;

    int rowLimit = grid.numInline();
    int columnLimit = grid.numCrossline();

    // Each cell's value becomes 1000 divided by its grid weight after smoothing; for example, a
    // weight of 4 gives 250.
    for(int row=0; row<rowLimit; row++)
    { for(int column=0; column<columnLimit; column++)
      { smoothedTableData[row][column] = 1000.0f / weightData[row][column];
      }
   }
 	if(invertValues) grid.applyFactor(scale);
    if(clipToPolygon) grid.clip((float)minOffset, (float)maxOffsetLimit, PolygonUsage.NotUsed, null);
 	// Both tables receive the same grid for this line and are recalculated and redrawn. They are
 	// marked modified only after the context is saved.
 	RefractionState.primaryTable.storeLine(grid, currentLine);
    RefractionState.secondaryTable.storeLine(grid, currentLine);
    RefractionState.primaryTable.recalculate();
    RefractionState.secondaryTable.recalculate();
    RefractionState.primaryTable.redraw();
    RefractionState.secondaryTable.redraw();
    context.save();
    RefractionState.primaryTable.modified = true;
    RefractionState.secondaryTable.modified = true;
    History history = context.getHistory();
    String line = Integer.toString(currentLine);
    // The history entry records the processed line number with a timestamp.
    history.addWithTime(strings[1] + line);
    history.save();
 	return true;
 } // Display generic exception message and record error 
 catch(Exception ex)
 { ExceptionMonitor.add(ex); 
   errorMessage = ex.getMessage(); 
   failed = true; 
   return false;
 }
}


private static final String[] strings;

// Decodes the string table 
static
{ String[] decoded = new String[7]; java.util.Arrays.fill(decoded, "");
  int count = 0;
  String data = "";
  int dataLength = data.length();
  char entryLength = '"';
  int position = -1;
  int key = 68;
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
    entryLength = '\f';
    position = -1;
    key = 21;
    lastSegment = true;
  }
  strings = decoded;
}


/**
 * Each character is XORed with the key combined with one of seven masks, chosen by the character's
 * index modulo 7, and the result is interned.
 */
private static String decode(String encoded, int key)
{ char[] values = encoded.toCharArray();
  for(int i=0; i<values.length; i++)
  { int mask;
    switch(i % 7)
    { case 0:  mask = 2;   break;
      case 1:  mask = 101; break;
      case 2:  mask = 51;  break;
      case 3:  mask = 44;  break;
      case 4:  mask = 7;   break;
      case 5:  mask = 85;  break;
      default: mask = 22;  break;
    }
    values[i] = (char)(values[i] ^ (key ^ mask));
  }
  return new String(values).intern();
}
}
