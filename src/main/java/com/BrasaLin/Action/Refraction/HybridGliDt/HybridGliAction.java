/*
 * Hands a project name and a velocity from parameters to the context's HybridGLI selectProject,
 * then marks the project modified. A blank name fails before the context is touched; otherwise the
 * monitor shows the selected project's path.
 */
package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.HybridGLI.HybridGLI;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Makes the Hybrid GLI project named by the parameter NAME (its folder in the
 * Hybrid GLI folder, with the refractor velocity VELOCITY when one is given)
 * and selects it.
 */
public class HybridGliAction
  extends ProcessAction
{
  public static final String NAME = "Name";
  public static final String VELOCITY = "Velocity";

  public HybridGliAction() {
    this.enabled = true;
    this.title = "New Hybrid GLI project";
    this.interactive = false;
    this.requiresProject = true;
  }

  @Override
  public boolean execute(IProgressMonitor pProgressMonitor)
  {
    try
    {
      String lName = parameters.string_get(NAME, "");
      if (lName.length() < 1) {
        this.errorMessage = "The Hybrid GLI project has no name";
        failed = true;
        return false;
      }
      HybridGLI lProject = RefractionContext.getInstance().getHybridGli();
      // With no VELOCITY parameter, -9999.0 is passed as the velocity.
      lProject.selectProject(lName, parameters.double_get(VELOCITY, -9999.0));
      pProgressMonitor.setMessage_Level1(this.title);
      pProgressMonitor.setMessage_Level2(lProject.getProjectPath());
      // Set only after selectProject returns; an exception leaves the flag as it was and sets
      // failed.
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
