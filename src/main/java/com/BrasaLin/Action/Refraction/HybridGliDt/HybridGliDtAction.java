/*
 * Runs the context's hybrid engine on the currently selected HybridGLI project. The monitor is
 * passed along so the engine can report progress; afterwards the action reports how many layer
 * names the project lists and marks the project modified.
 */
package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.HybridGLI.HybridGLI;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Runs the selected Hybrid GLI project (RefractionContext.getHybridGli()):
 * the Hybrid GLI engine works out its refractor tracks and station delay
 * times from the trace table's picks and writes its layers.
 */
public class HybridGliDtAction
  extends ProcessAction
{
  public HybridGliDtAction() {
    this.enabled = true;
    this.title = "Hybrid GLI";
    this.interactive = false;
    this.requiresProject = true;
    this.refreshDisplay = true;
  }

  @Override
  public boolean execute(IProgressMonitor pProgressMonitor)
  {
    try
    {
      RefractionContext lContext = RefractionContext.getInstance();
      HybridGLI lProject = lContext.getHybridGli();
      pProgressMonitor.setMessage_Level1(this.title);
      // String.valueOf shows a null name as the text null instead of throwing.
      pProgressMonitor.setMessage_Level2(String.valueOf(lProject.getProjectName()));
      lContext.getHybridEngine().compute(lProject, pProgressMonitor);
      // Read after compute, so the count reflects the layers as they stand once the engine
      // returns.
      pProgressMonitor.setMessage_Level2(lProject.getLayerNames().size() + " layers written");
      this.modified = true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      failed = true;
      return false;
    }
    return true;
  }
}
