/*
 * Blanks outlying picks in place in one pass over the trace table, then saves the section, reports
 * the count and broadcasts PicksChanged so displays reload. Blank picks, picks at or below zero
 * and zero offsets are never tested and stay as they are.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The picking menu's quick refine: every first-break pick of the trace table
 * whose apparent velocity (offset over pick time) lies outside the velocity
 * range set on the context (setVelocities) is removed, that is set to -9999
 * as in a new pick column. Picks at zero offset have no apparent velocity and
 * are kept.
 */
public class TraceVelocityAction
  extends ProcessAction
{
  /* the value of a trace without a pick */
  protected static final float NO_PICK = -9999.0F;

  public TraceVelocityAction() {
    this.enabled = true;
    this.title = "Quick refine";
    this.interactive = false;
    this.bufferSize = 512;
    this.refreshDisplay = true;
  }

  @Override
  public boolean execute(IProgressMonitor pProgressMonitor)
  {
    try
    {
      RefractionContext lContext = RefractionContext.getInstance();
      ITraceTable lTraceTable = lContext.getTraceTableWrapper().traceTable();
      int pickColumn = lTraceTable.column_indexOfColumn(DelayTimeModel.PICK_COLUMN);
      int offsetColumn = lTraceTable.column_indexOfColumn(Tools_Ensemble.OFFSET);
      // Either missing column stops the run before any pick is changed; when both are missing, the
      // message names the pick column.
      if (pickColumn < 0 || offsetColumn < 0) {
        this.errorMessage = "The trace table has no " + (pickColumn < 0 ? DelayTimeModel.PICK_COLUMN : Tools_Ensemble.OFFSET) + " column";
        failed = true;
        return false;
      }
      double minVelocity = lContext.getMinVelocity();
      double maxVelocity = lContext.getMaxVelocity();

      pProgressMonitor.setMessage_Level1(this.title);
      int removed = 0;
      for (long iRow = 0L; iRow < lTraceTable.rowCount(); iRow += 1L) {
        float pick = lTraceTable.getFloat(iRow, pickColumn);
        double offset = Math.abs(lTraceTable.getFloat(iRow, offsetColumn));
        if (pick > 0.0F && offset > 0.0) {
          // Offset over pick in milliseconds, times 1000: an offset of 2000 with a 500 ms pick
          // gives 4000, which is removed when the range is 1500 to 3500; a value equal to a bound
          // is kept.
          double velocity = 1000.0 * offset / pick;
          if (velocity < minVelocity || velocity > maxVelocity) {
            lTraceTable.putFloat(iRow, pickColumn, NO_PICK);
            removed++;
          }
        }
        // Progress is sent every 50000 rows, starting at 0% on row 0; an empty table never reaches
        // the division.
        if (iRow % 50000L == 0L) {
          pProgressMonitor.setPercentDone(100.0 * iRow / lTraceTable.rowCount());
        }
      }
      // Writes the edited picks before listeners are told they changed.
      lTraceTable.saveCurrentSection();
      pProgressMonitor.setMessage_Level2(removed + " picks removed");
      Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      failed = true;
      return false;
    }
    return true;
  }
}
