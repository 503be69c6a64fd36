/*
 * A split pane pairing a map of the model's nodes with a read-out of the model at a clicked point.
 * The constructor draws the nodes once. Each click reaches handleGenericObjectListener through the
 * ClickHandler, which queries the model at the click and refills the label and the profile table.
 * Both steps fetch the model from RefractionContext anew, so a missing model yields a notice in
 * the label or an empty table.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The near-surface (VNS) model viewer: the model's nodes on a map; a click
 * shows the model there (interpolated between the nodes): for each level its
 * depth, its vertical time and its velocity, and the refraction time.
 */
public class TomographyViewer extends JSplitPane implements GenericObjectListener.Listener, ApplicationFrame
{
	protected MapView mapView = new MapView(true);
	protected ClickHandler clickHandler = new ClickHandler(1);
	protected JLabel placeLabel = new JLabel(" ");
	/**
	 * Its rows are replaced on every click, with one row per depth level.
	 */
	protected DefaultTableModel profile = new DefaultTableModel(new Object[] { "Depth (m)", "Time (ms)", "Velocity (m/s)" }, 0);

	/* guard holder: callers run their whole path while it is null */
	public static String[] getFlags()
	{
		return null;
	}

	public TomographyViewer()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			setLeftComponent(mapView);
			JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, placeLabel, new JScrollPane(new JTable(profile)));
			setRightComponent(right);
			clickHandler.addListener(this);
			mapView.getCanvas().addHandler(clickHandler);
			showNodes();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the model's nodes on the map */
	protected void showNodes() throws Exception
	{
		TomographyModel model = RefractionContext.getInstance().tomographyModel();
		// Cleared before anything else, so with no model the map is left empty.
		mapView.getCanvas().clearPaintables();
		if (model == null)
		{
			placeLabel.setText("The project has no near-surface model");
			return;
		}
		Table_Memory nodes = new Table_Memory();
		int x = nodes.column_append("X", DataType.Double);
		int y = nodes.column_append("Y", DataType.Double);
		// One node per trace of every ensemble. selectTrace must come before modelX and modelY are
		// read, because they hold the selected trace's position.
		for (int e = 0; e < model.getEnsembleCount(); e++)
		{
			for (int t = 0; t < model.getTraceCount(); t++)
			{
				model.selectTrace(e, t);
				int row = nodes.row_increment();
				nodes.putDouble(row, x, model.modelX);
				nodes.putDouble(row, y, model.modelY);
			}
		}
		DataSeriesPaintable paintable = new DataSeriesPaintable();
		paintable.initialize();
		paintable.setTable(nodes);
		paintable.setXColumn("X");
		paintable.setYColumn("Y");
		paintable.symbol = Java2D_PointSymbol.Plus;
		paintable.color = Color.blue;
		mapView.getCanvas().addPaintable(paintable, 0);
		// Drawn as a base map and refreshed once the paintable is in place.
		mapView.getCanvas().getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
		mapView.getCanvas().refresh();
	}

	/* the model at the map point, into the label and the profile table */
	protected void showPlace(double x, double y)
	{
		TomographyModel model = RefractionContext.getInstance().tomographyModel();
		// Emptied first, so a click with no model leaves an empty table and the label as it was.
		profile.setRowCount(0);
		if (model == null)
			return;
		// The model is positioned at the click; the label then shows modelX and modelY as the
		// model reports them after the update.
		model.update(x, y, true, true, true, true);
		placeLabel.setText(String.format("At %.1f, %.1f: elevation %.1f m, refraction time %.2f ms", model.modelX, model.modelY, model.elevation, model.traceValue));
		float[] depths = model.getDepths();
		for (int l = 0; l < depths.length; l++)
			profile.addRow(new Object[] { depths[l], model.timeProfile[l], 1000.0 / model.velocityProfile[l] });
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			// Only events from the click handler act; worldX and worldY are taken as map
			// coordinates.
			if (sender == clickHandler)
				showPlace(clickHandler.worldX, clickHandler.worldY);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Near-surface model";
	}
}
