/*
 * Loads the line's stack, runs it through the optional worker sequence, and shows the result.
 * setSeismicLine stores the result in the shared holder, hands it to the panel, and broadcasts it.
 * The holder is shared with other tabs of the analysis, so the field is written before listeners
 * are told of the change.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Action.QC.QualityCheckAction;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The gather tab of the velocity analysis: the stack section the analysis made
 * of the line (one trace per point), run through the processing sequence. The
 * ensemble shown is kept in the holder. A change is told to the listener.
 */
public class GatherTab extends JPanel
{
	protected VelocityAnalysisPane.EnsembleHolder holder;
	protected EnsembleWorker_Sequence worker;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected EnsemblePanel panel = new EnsemblePanel(1);

	public GatherTab(VelocityAnalysisPane.EnsembleHolder holder, GenericObjectListener.Listener target, EnsembleWorker_Sequence worker)
	{
		super(new BorderLayout());
		this.holder = holder;
		this.worker = worker;
		add(panel, BorderLayout.CENTER);
		if (target != null)
			listener.addListener(target);
	}

	public void setSeismicLine(SeismicLine line)
	{
		try
		{
			Ensemble section = null;
			if (line != null)
				section = line.loadTrace(QualityCheckAction.STACK);
			// The worker runs only on a loaded section, so a missing stack stays null.
			if (section != null && worker != null)
				section = worker.work(section);
			// With no line, null is stored, shown and broadcast, which clears the tab.
			holder.ensemble = section;
			panel.setEnsemble(0, section);
			panel.rebuild();
			panel.refreshDisplay();
			listener.broadcast(this, section);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
