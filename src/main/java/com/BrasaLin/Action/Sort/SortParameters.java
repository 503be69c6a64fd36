/*
 * A plain holder of four public double settings with their starting values; nothing in it checks
 * or converts them.
 */
package com.BrasaLin.Action.Sort;

// The settings of the trace sort that RefractionMenu's sort parameters dialog
// sets: the sort buffer and the merge chunk size in MB, which TraceSorter
// works in (its own sizes are the starting values), and the offset and limit
// that the dialog asks for.
public class SortParameters
  {
  public double bufferSize = 300;
  public double chunkSize = 100;
  public double offset = 0;
  public double limit = 20000;
  }
