package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Base of the station correction panels (DelayTimeCorrection and the statics
 * panels): Apply reads each station gather of the open project, first every
 * shot of the shot table and then every receiver of the receiver table, each
 * trace carrying the station in A, and hands it in ensemble to
 * applyShotCorrections or applyReceiverCorrections. The layer field gives
 * delayType, the layer whose column the corrections write; the factor field
 * is there for the corrections to read. The changes go to the project
 * history (changeLog), which is saved after the run, and the windows are
 * told that columns changed.
 */
public abstract class RefractionHelper extends JPanel implements ActionListener
{
	/* which panel it is, as its subclass gives it */
	protected int panelId;
	protected Ensemble ensemble = new Ensemble();
	protected int delayType = 1;
	protected JTextField layerField = new JTextField("1");
	protected JTextField factorField = new JTextField("50");
	protected JButton applyButton = new JButton("Apply");
	protected JLabel statusLabel = new JLabel(" ");

	public RefractionHelper(int panelId)
	{
		super(new BorderLayout());
		this.panelId = panelId;
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			layout.addHorzPair(new JLabel("Layer"), 0, layerField, 10);
			layout.addHorzPair(new JLabel("Factor (%)"), 0, factorField, 10);
			layout.addComponent(applyButton, 0);
			layout.addComponent(statusLabel, 0);
			layout.addStretch(10);
			applyButton.addActionListener(this);
			add(layout, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* works on the shot gather in ensemble */
	public abstract void applyShotCorrections();

	/* works on the receiver gather in ensemble */
	public abstract void applyReceiverCorrections();

	/* guard holder: non-null, under which its callers run their whole path */
	public static RefractionContext[] getContexts()
	{
		return new RefractionContext[] { RefractionContext.getInstance() };
	}

	/* where the corrections record what they change */
	public History changeLog()
	{
		return RefractionContext.getInstance().getHistory();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == applyButton)
			apply();
	}

	/* runs the corrections over every shot and receiver gather of the open project */
	public void apply()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			if (!context.isReady() || context.getTraceTableWrapper() == null)
				return;
			delayType = (int) Tools_Widget.extractDouble(layerField, 1, 1, 9);
			int gathers = 0;
			gathers += run(context.shotTable(), Tools_Ensemble.SHOT, true);
			gathers += run(context.receiverTable(), Tools_Ensemble.RECEIVER, false);
			changeLog().save();
			statusLabel.setText(gathers + " gathers");
			Messenger.broadcast(Messenger.Message.ColumnsModified, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the gathers of the stations of the table (station number in its first column) */
	protected int run(Table_Abstract stations, String key, boolean shots) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		int count = 0;
		for (int row = 0; row < stations.row_count(); row++)
		{
			int station = stations.getInt(row, 0);
			ensemble.clearTraces(false);
			context.getTraceTableWrapper().populateEnsemble(ensemble, key, station, station);
			if (ensemble.traceCount() < 1)
				continue;
			for (int t = 0; t < ensemble.traceCount(); t++)
				ensemble.trace(t).A = station;
			if (shots)
				applyShotCorrections();
			else
				applyReceiverCorrections();
			count++;
		}
		return count;
	}
}
