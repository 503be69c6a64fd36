/*
 * Shows one point's gather from the line together with that point's velocity picks, and the slider
 * chooses the point. setSeismicLine sets the slider range, and both it and slider changes go
 * through showPoint. showPoint reads the gather, runs the worker, writes the picks label, stores
 * the gather in the shared holder, refreshes the panel, and broadcasts the index. The holder is
 * written before the broadcast, so listeners can read the new gather from it.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A profile tab of the velocity analysis: the gather of one point of the line,
 * chosen with the slider, run through the processing sequence, with the
 * point's velocity picks. The ensemble shown is kept in the holder. A change of
 * the point is told to the listener (data: its index).
 */
public class ProfilePanel extends JPanel implements ChangeListener
{
	protected VelocityAnalysisPane.EnsembleHolder holder;
	protected EnsembleWorker_Sequence worker;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected SeismicLine seismicLine;
	protected JSlider pointSlider = new JSlider(0, 0, 0);
	protected JLabel picksLabel = new JLabel(" ");
	protected EnsemblePanel panel = new EnsemblePanel(1);

	public ProfilePanel(VelocityAnalysisPane.EnsembleHolder holder, GenericObjectListener.Listener target, EnsembleWorker_Sequence worker)
	{
		super(new BorderLayout());
		this.holder = holder;
		this.worker = worker;
		add(pointSlider, BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
		add(picksLabel, BorderLayout.SOUTH);
		pointSlider.addChangeListener(this);
		if (target != null)
			listener.addListener(target);
	}

	public void setSeismicLine(SeismicLine line)
	{
		seismicLine = line;
		// For example, 25 points give a maximum of 24, while a null line or one with no points
		// gives 0.
		pointSlider.setMaximum(line == null ? 0 : Math.max(0, line.getPointCount() - 1));
		// The point shown is the slider value that remains after the new maximum has been set.
		showPoint(pointSlider.getValue());
	}

	/* shows the gather and the picks of that point */
	public void showPoint(int index)
	{
		try
		{
			Ensemble gather = null;
			picksLabel.setText(" ");
			// An index out of range leaves the gather null and the label blank, but it is still
			// broadcast.
			if (seismicLine != null && index >= 0 && index < seismicLine.getPointCount())
			{
				gather = new Ensemble();
				seismicLine.readTrace(index, gather);
				if (worker != null)
					gather = worker.work(gather);
				// The picks come from the line grid's layer for the same index.
				com.BrasaLin.Stack.Layer layer = seismicLine.getGrid().getLayer(index);
				StringBuilder picks = new StringBuilder();
				for (int k = 0; k < layer.getCount(); k++)
					picks.append(String.format("%.0f ms %.0f   ", layer.getTime(k), layer.getVelocity(k)));
				picksLabel.setText(index + ": " + picks);
			}
			holder.ensemble = gather;
			panel.setEnsemble(0, gather);
			panel.rebuild();
			panel.refreshDisplay();
			listener.broadcast(this, index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// A gather is not read for every value the slider passes while it is dragged, only where
		// it stops.
		if (!pointSlider.getValueIsAdjusting())
			showPoint(pointSlider.getValue());
	}
}
