/*
 * Shows shot and receiver positions on a map beside the working bin grid, and lets the user edit
 * that grid by mouse picks and then rebin the survey's traces into it. The constructor takes
 * working clones of the shared bin grid and velocity model, builds the button bar and plot, and
 * can start a timer that runs one rebin without user input. Picks and buttons change the working
 * grid and call refreshPlot to redraw. rebin copies the working geometry onto the context's
 * extended grid, gives each trace its bin, counts fold and writes a fold-by-area report. When a
 * rebin ends normally the listener is told once and then dropped.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridLayout2;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Receives button clicks and timer ticks through ActionListener, and pick events from the plot's
 * mouse handler through GenericObjectListener.
 */
public class RefractionPanel extends JPanel implements ActionListener, GenericObjectListener.Listener{
	protected MapView plot = new MapView(false);
	protected PickHandler mouseHandler = new PickHandler();
	protected DataSeriesPaintable shotPaintable = new DataSeriesPaintable();
	protected DataSeriesPaintable receiverPaintable = new DataSeriesPaintable();
	protected JButton rebinButton = null;
	protected JButton cancelButton = null;
	protected JButton resetButton = null;
	protected JButton statsButton = null;
	protected JProgressBar progressBar = new JProgressBar();
	/**
	 * Set once from the constructor argument; it decides whether a cancel button exists and
	 * whether a rebin started by the button broadcasts a Rebinned message.
	 */
	protected boolean showCancel;
	/**
	 * Read once at construction, so refreshPlot keeps using the value from that moment, while the
	 * pick handler and the button setup ask the context again.
	 */
	protected boolean refractionEnabled;

	/**
	 * Working bin grid that picks edit and that rebin copies onto the context's extended grid.
	 */
	protected Grid3D_Conversion binning;
	protected GridLayout2 velocityModel;

	/**
	 * Held weakly, so this panel does not keep the listener alive; rebin sets it to null after
	 * notifying it.
	 */
	protected WeakReference<Listener> listener;

	/**
	 * Fires actionPerformed every 300 ms; in replan mode the rebin runs on the second tick, about
	 * 600 ms after construction.
	 */
	protected Timer timer = new Timer(300, this);
	protected int tickCount = 0;

	/**
	 *  Refraction Panel Constructor.
	 *@param  showCancel   Indicates wheter or not a cancel button will show
	 *@param  listener     The listening class
	 *@param  replanMode   If true, the data is rebinned automatically after a short delay
	 */
	public RefractionPanel(
			boolean showCancel,
			Listener listener,
			boolean replanMode){

		// Any failure during setup goes to ExceptionMonitor, so the panel may be left partly built
		// instead of the constructor throwing.
		try {
			if (listener!=null){ this.listener = new WeakReference< Listener >(listener); }
			refractionEnabled = RefractionContext.getInstance().isRefractionEnabled();
			this.showCancel = showCancel;
			plot.setZoomEnabled(false, false);

			// working binning grid
			Grid3D_Conversion orign = DatabaseNameChecker.getGrid();
			// The panel edits this clone, not the grid returned by DatabaseNameChecker; the clone
			// is what the pick handler and rebin read from then on.
			binning = orign.clone();
			DatabaseNameChecker.updateGrid(binning);

			// working velocity model
			velocityModel = RefractionContext.getInstance().getVelocityModel().clone();

			// Make buttonBar
			LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			// Buttons exist only under these conditions, so the unused button fields stay null and
			// actionPerformed never matches them.
			if (this.showCancel){ this.cancelButton = buttonBar.createButton(strings[1], this, 0); }
			if (RefractionContext.getInstance().isRefractionEnabled()){
				this.resetButton = buttonBar.createButton(strings[29], this, 0);
				this.statsButton = buttonBar.createButton(strings[0], this, 0);
			}
			this.rebinButton = buttonBar.createButton(strings[27], this, 0);
			buttonBar.addComponent(progressBar, 10);

			// title label
			JLabel panelTitleLabel = new JLabel(strings[31], SwingConstants.CENTER);
			panelTitleLabel.setBorder(BorderFactory.createRaisedBevelBorder());

			// layout panel
			this.setLayout(new BorderLayout());
			this.add(panelTitleLabel, strings[26]);
			this.add(this.plot, strings[40]);
			this.add(buttonBar, strings[23]);

			// Add local members to mapview
			RefractionContext context = RefractionContext.getInstance();
			// Shots and receivers are read from the same two column names for x and y, and differ
			// only in colour and symbol.
			shotPaintable.setTable(context.shotTable());
			shotPaintable.drawLines = false;
			shotPaintable.symbolSize = 3;
			shotPaintable.color = Color.RED;
			shotPaintable.symbol = Java2D_PointSymbol.X;
			shotPaintable.setXColumn(strings[9]);
			shotPaintable.setYColumn(strings[34]);
			receiverPaintable.setTable(context.receiverTable());
			receiverPaintable.drawLines = false;
			receiverPaintable.symbolSize = 3;
			receiverPaintable.color = Color.BLUE;
			receiverPaintable.symbol = Java2D_PointSymbol.Plus;
			receiverPaintable.setXColumn(strings[9]);
			receiverPaintable.setYColumn(strings[34]);
			// Clears any earlier handlers so that picks reach only this panel's handler, which in
			// turn reports back to handleGenericObjectListener.
			plot.getCanvas().clearHandlers();
			plot.getCanvas().addHandler(mouseHandler);
			mouseHandler.addListener(this);
			this.refreshPlot();
			if (replanMode){ timer.start(); }
		} catch (Exception ex){

			ExceptionMonitor.add(ex);
		}
	}

	/**
	 *  Rebuilds the paintables shown in the plot.
	 */
	protected void refreshPlot(){
		// Paintables are removed and added again on every call, so calling it repeatedly does not
		// stack duplicate layers.
		try {
			PlotCanvas canvas = plot.getCanvas();
			canvas.clearPaintables();
			if (refractionEnabled){

				// The grid is drawn as an outline only, and only when refraction was enabled at
				// construction time.
				SurveyGrid binPaintable = new SurveyGrid(this.binning);
				binPaintable.filled = false;
				binPaintable.outlined = true;
				canvas.addPaintable(binPaintable, -9999);
			}
			// Receivers are added before shots; all three paintables get the same layer argument.
			canvas.addPaintable(receiverPaintable, -9999);
			canvas.addPaintable(shotPaintable, -9999);
			canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
			canvas.refresh();
		} catch (Exception ex){

			ExceptionMonitor.add(ex);
		}
	}

	/**
	 *  Mouse handler code
	 *
	 * @param source
	 * @param argument
	 */
	public void handleGenericObjectListener(Object source, Object argument){
		// These keys are read before the try; a null result changes how far the pick handling
		// below goes.
		String[] pkeys = ProgramKeys.ProgramCheck.keys();

		try {
			// Events from any source other than this panel's own mouse handler are ignored.
			if (source != mouseHandler){

				return;
			}

			// determine the angle
			int distanceFromOrigin = (int) this.mouseHandler.distance;
			// The handler's angle is converted from radians to degrees, e.g. π/2 gives 90.0,
			// before it is given to the editors.
			double angle = this.mouseHandler.angle * 180.0 / Math.PI;
			// Nothing is redrawn or edited while a drag is in progress; only the event that ends
			// the drag goes on.
			if (this.mouseHandler.dragging){

				return;
			}

			plot.getCanvas().repaint();

			// on a successful pick
			if (!this.mouseHandler.pickFailed){

				// With refraction enabled the import widget works on the working grid at the
				// picked angle and point, and the grid is then passed to updateGrid. When the keys
				// are not null the method returns here, so the rotated-grid editor is not reached.
				if (RefractionContext.getInstance().isRefractionEnabled()){

					new SegyImportWidget(this.binning, angle, this.mouseHandler.x1, this.mouseHandler.y1);
					DatabaseNameChecker.updateGrid(this.binning);
					if (pkeys != null){
						this.refreshPlot();
						return;
					}
				}
				// Reached when refraction is off or the keys are null; the editor is used only
				// when the velocity model is a RotatedGrid.
				if (this.velocityModel instanceof RotatedGrid){

					new RotatedGridEditor(this.binning, (RotatedGrid)this.velocityModel,
							angle, this.mouseHandler.x1, this.mouseHandler.y1);
				}

				this.refreshPlot();
			}
		} catch (Exception ex){

			ExceptionMonitor.add(ex);
		}
	}

	/**
	 *  Refraction correction method
	 */
	public void applyRefraction(){

		// Builds an ElementHandle on the working grid, hands the grid to updateGrid and redraws; a
		// failure is logged and then shown in an error dialog.
		try {
			new ElementHandle(this.binning, true);
			DatabaseNameChecker.updateGrid(this.binning);
			this.refreshPlot();

		} catch (Exception ex){

			ExceptionMonitor.add(ex);
			// The dialog has its own try so that a failure while showing it is logged as well and
			// never escapes the method.
			try {
				JOptionPane.showMessageDialog(null, strings[30], strings[17], JOptionPane.ERROR_MESSAGE);

			} catch (Exception inner){

				ExceptionMonitor.add(inner);

			}
		}
	}

	/**
	 *  Rebins the data
	 *
	 * @param showSuccessMessage
	 */
	public void rebin(boolean showSuccessMessage){

		String[] pkeys = ProgramKeys.ProgramCheck.keys();
		try {


			RefractionContext context = RefractionContext.getInstance();
			// The context is prepared before any of its grids, tables or maps are read below.
			context.prepareRebin();

			// prepare objects
			boolean updateLayerModel = context.isLayerUpdateNeeded();
			GridLayout2 allMaps = context.getVelocityModel();
			Grid3D_Conversion extendedBinGrid = context.getExtendedBinGrid();
			// When a layer update is needed, the panel's velocity model is installed in the
			// context, and the lookup model is read back from it.
			if (updateLayerModel){
				context.setVelocityModel(this.velocityModel);
				allMaps = context.getVelocityModel();
			}
			// Every geometric setting of the working grid is copied onto the extended grid, so
			// that both assign the same bins before the context rebuilds its grids.
			extendedBinGrid.setBinSize(this.binning.inlineBinSize(), this.binning.crosslineBinSize());
			extendedBinGrid.setOrigin(this.binning.originX(), this.binning.originY());
			extendedBinGrid.setInlineAngle(this.binning.inlineAngle());
			extendedBinGrid.setCrosslineAtOrigin(this.binning.crosslineAtOrigin());
			extendedBinGrid.setInlineAtOrigin(this.binning.inlineAtOrigin());
			DatabaseNameChecker.updateGrid(extendedBinGrid);
			context.rebuildGrids();
			SurveyGrid fold = context.getFoldGrid();
			// The fold grid starts at zero; values is its backing array, and each counted trace
			// adds one to a cell.
			fold.fill(0.0f);
			float[][] values = fold.getValues();

			// prepare table objects
			int errorCount = 0;
			ITraceTable traces = context.getTraceTableWrapper().traceTable();
			// The bar counts in thousands of rows: 2,500,000 traces give a maximum of 2500.
			progressBar.setMaximum((int) (traces.rowCount() / 1000));	
			int tabBinX = traces.column_indexOfColumn(strings[4]);
			int tabBinY = traces.column_indexOfColumn(strings[2]);
			int tabLine = traces.column_indexOfColumn(strings[20]);
			int tabPoint = traces.column_indexOfColumn(strings[7]);
			// Stays at this value when no layer column is added; it is only used when
			// updateLayerModel is true.
			int tabLayer = -9999;
			if (updateLayerModel){ tabLayer = traces.column_append(strings[16], DataType.Int); }
			// prepare shot table
			Table_Abstract shots = context.shotTable();
			HashMap_Integer shotMap = context.shotIndexMap();
			int sTabPointX = shots.column_indexOfColumn(strings[9]);
			int sTabPointY = shots.column_indexOfColumn(strings[34]);
			int sTabIgnore = shots.column_indexOfColumn(strings[38]);
			// prepare receiver table
			Table_Abstract receivers = context.receiverTable();
			HashMap_Integer receiverMap = context.receiverIndexMap();
			int rTabPointX = receivers.column_indexOfColumn(strings[9]);
			int rTabPointY = receivers.column_indexOfColumn(strings[34]);
			int rTabIgnore = receivers.column_indexOfColumn(strings[41]);
			int offset, maxOffs = 0;
			// If no trace has both a known shot and a known receiver, minOffs stays
			// Integer.MAX_VALUE and maxOffs stays 0, and those values are the ones saved.
			int minOffs = Integer.MAX_VALUE;

			// loop through all traces
			scanTraces: {
				for (long i = 0; i < traces.rowCount(); ++i){

					// check shot & receiver ID are found in good list
					int shotNumber = traces.getInt(i, tabLine);
					int receiverNumber = traces.getInt(i, tabPoint);
					// A null key array ends the scan at the first trace, skipping the saving of
					// the section and the offset parameters, though the report below still runs.
					if (pkeys == null){
						break scanTraces;
					}
					// A trace whose shot or receiver number is missing from the index maps gets no
					// bin, fold or layer.
					if (!shotMap.containsKey(shotNumber) || !receiverMap.containsKey(receiverNumber)){
						continue;
					}

					// find coordinates
					int shotRow = shotMap.get(shotNumber);
					int receiverRow = receiverMap.get(receiverNumber);
					double shotX = shots.getDouble(shotRow, sTabPointX);
					double shotY = shots.getDouble(shotRow, sTabPointY);
					boolean shotIgnore = shots.getBool(shotRow, sTabIgnore);
					double receiverX = receivers.getDouble(receiverRow, rTabPointX);
					double receiverY = receivers.getDouble(receiverRow, rTabPointY);
					boolean receiverIgnore = receivers.getBool(receiverRow, rTabIgnore);
					// The common midpoint picks the bin. With the shot at (0,0) and the receiver
					// at (30,40), the midpoint is (15,20) and the offset is (int) sqrt(0.001 +
					// 2500) = 50.
					double xMidPoint = 0.5 * (shotX + receiverX);
					double yMidPoint = 0.5 * (shotY + receiverY);
					double dx = receiverX - shotX;
					double dy = receiverY - shotY;

					offset = (int) Math.sqrt(0.001 + dx * dx + dy * dy);
					maxOffs = Math.max(maxOffs, offset);
					minOffs = Math.min(minOffs, offset);
					extendedBinGrid.setWorldLocation(xMidPoint, yMidPoint);
					// Bin numbers are written even for ignored shots or receivers; the ignore
					// flags only keep a trace out of the fold count.
					traces.putInt(i, tabBinX, extendedBinGrid.inlineAt);
					traces.putInt(i, tabBinY, extendedBinGrid.crosslineAt);
					boolean skipTrace = shotIgnore || receiverIgnore;



					if (!skipTrace){
						// A midpoint the fold grid cannot index throws; the trace then keeps its
						// bin numbers but adds no fold, and only the first nine such errors print
						// a stack trace.
						try {
							fold.setWorldLocation(xMidPoint, yMidPoint);
							int R = fold.inlineFromMin;
							int S = fold.crosslineFromMin;
							values[R][S] += 1.0f;
						} catch (Exception ex){

							if (++errorCount < 10){
								ex.printStackTrace();
							}
						}
					}

					// layer lookup if applicable
					if (updateLayerModel){

						int layer = allMaps.binIndex(xMidPoint, yMidPoint);
						traces.putInt(i, tabLayer, layer);
					}

					// progressBar update				
					if (i % 100000 == 0){
						progressBar.setValue((int) (i / 1000));
						progressBar.paintImmediately(0, 0, 1200, 25);
					}
				}
				progressBar.setValue(0);

				traces.saveCurrentSection();
				context.getParameters().string_put(strings[37], Integer.toString(maxOffs));
				context.getParameters().string_put(strings[24], Integer.toString(minOffs));
				context.saveParameters();
			}
			// Each side of a bin is divided by 1000, or by 5280 when the units are feet. A 25 by
			// 25 bin gives 0.025 × 0.025 = 0.000625 per bin, so 1000 bins cover 0.625.
			double binArea = extendedBinGrid.inlineBinSize() / 1000.0 * (extendedBinGrid.crosslineBinSize() / 1000.0);
			if (context.units_feet()){ binArea = extendedBinGrid.inlineBinSize() / 5280.0 * (extendedBinGrid.crosslineBinSize() / 5280.0); }
			String fileName = context.projectPath() + strings[18];
			BufferedWriter w = null;
			String line;
			writeReport: {
				try {
					w = new BufferedWriter(new FileWriter(fileName));
					w.write(strings[42]);
					w.write(Integer.toString(shots.row_count()));
					w.newLine();
					w.write(strings[8]);
					w.write(Integer.toString(receivers.row_count()));
					w.newLine();
					w.write(strings[6]);
					w.newLine();
					int i = 1;
					boolean doit = true;
					// Level i counts the bins with fold above i − 0.5, which for whole-number fold
					// means at least i. A bin with fold 3 counts at levels 1, 2 and 3. The loop
					// writes the first level that counts no bins and then stops.
					while (doit){
						// count the bins whose fold exceeds the current level
						int count = 0;
						float fi = i - 0.5f;
						// A null key array leaves the whole report block at once, past the success
						// message.
						if (pkeys == null){
							break writeReport;
						}
						for (int ii = 0; ii < values.length; ++ii){
							for (int jj = 0; jj < values[ii].length; ++jj){
								if (values[ii][jj] > fi){

									++count;
								}
							}
						}
						double area = count * binArea;
						line = String.format(strings[13], i, count, (float) area);
						w.write(line);
						w.newLine();
						// Only the level-1 area, which covers every bin with any fold, is stored.
						// It is cut to three decimals by truncation, so 0.6258 becomes 0.625.
						if (i == 1){
							int rounded = (int) (area * 1000);
							area = rounded / 1000.0;

							// write area to tree
							context.getParameters().string_put(strings[10], Double.toString(area));
							context.saveParameters();
						}


						// see if we do another loop
						++i;
						doit = (count >= 1);
					}
				} catch (Exception ex){

					// Write failures are only printed; the code goes on to close the writer and
					// may still show the success message.
					ex.printStackTrace();
				}

				// cleanup
				if (w != null){
					try {
						w.flush();
						w.close();
					} catch (Exception ex){

						ExceptionMonitor.add(ex);
					}
				}

				// display success message if desired
				if (showSuccessMessage){
					JOptionPane.showMessageDialog(null, strings[21], " ", JOptionPane.INFORMATION_MESSAGE);

				}
			}

			// normal completion
			if (this.listener != null){
				this.listener.get().onFinished(this);
			}
			this.listener = null;

		} catch (Exception ex){

			ExceptionMonitor.add(ex);
		}
	}

	/**
	 *  Computes the statisitics
	 */
	protected void computeStatistics(){
		String[] pkeys = ProgramKeys.ProgramCheck.keys();

		try {

			// Estimates the average coordinate change per point step along survey lines from the
			// query results, in two passes, and prints the values.
			DatabaseConnection db = RefractionContext.getInstance().getDatabase();
			Table_Abstract results = db.queryTable(strings[15],strings[14], Pecos.C);
			System.out.println(strings[19] + results.row_count());
			int colLine = results.column_indexOfColumn(strings[33]);
			int colPoint = results.column_indexOfColumn(strings[3]);
			int colEasting = results.column_indexOfColumn(strings[22]);
			int colNorthing = results.column_indexOfColumn(strings[12]);

			// first loop
			double dXdP, dYdP, avdXdP = 0.0, avdYdP = 0.0, av0 = 1.0E-20;
			for (int i = 0; i < results.row_count(); ++i){
				double e1 = results.getDouble(i, colEasting);
				double n1 = results.getDouble(i, colNorthing);
				double line1 = results.getInt(i, colLine);
				int point1 = results.getInt(i, colPoint);
				// Each row is paired only with the next ten rows, and only with those on the same
				// line whose point number is 1 to 9 higher. This relies on the rows being ordered
				// by line and point.
				int jmax = Math.min(i + 10, results.row_count() - 1);
				if (pkeys == null){
					return;
				}
				for (int j = i + 1; j <= jmax; ++j){
					double line2 = results.getInt(j, colLine);
					if (line1 == line2){
						int point2 = results.getInt(j, colPoint);
						int deltaPoint = point2 - point1;
						if ((deltaPoint >= 1) && (deltaPoint < 10)){
							dXdP = (results.getDouble(j, colEasting) - e1) / (point2 - point1);
							dYdP = (results.getDouble(j, colNorthing) - n1) / (point2 - point1);
							avdXdP = avdXdP + dXdP;
							avdYdP = avdYdP + dYdP;
							++av0;
						}
					}
				}
			}
			avdXdP = avdXdP / av0;
			avdYdP = avdYdP / av0;
			System.out.println(strings[28] + avdXdP);
			System.out.println(strings[11] + avdYdP);
			double rad = Math.sqrt(avdXdP * avdXdP + avdYdP * avdYdP);
			System.out.println(strings[5] + rad);

			// second loop
			double maxDeltaX = 0.2 * Math.abs(avdXdP);
			double maxDeltaY = 0.2 * Math.abs(avdYdP);
			double avdXdP2 = 0.0, avdYdP2 = 0.0, av2 = 1.0E-20;
			for (int i = 0; i < results.row_count(); ++i){
				double e1 = results.getDouble(i, colEasting);
				double n1 = results.getDouble(i, colNorthing);
				double line1 = results.getInt(i, colLine);
				int point1 = results.getInt(i, colPoint);
				int jmax = Math.min(i + 10, results.row_count() - 1);
				for (int j = i + 1; j <= jmax; ++j){
					if (line1 == results.getInt(j, colLine)){
						int point2 = results.getInt(j, colPoint);
						int deltaPoint = point2 - point1;
						if ((deltaPoint >= 1) && (deltaPoint < 10)){
							dXdP = (results.getDouble(j, colEasting) - e1) / (point2 - point1);
							dYdP = (results.getDouble(j, colNorthing) - n1) / (point2 - point1);
							double deltaX = Math.abs(dXdP - avdXdP);
							double deltaY = Math.abs(dYdP - avdYdP);
							if ((deltaX < maxDeltaX) && (deltaY < maxDeltaY)){
								avdXdP2 = avdXdP2 + dXdP;
								avdYdP2 = avdYdP2 + dYdP;
								++av2;
							}
						}
					}
				}
			}
			avdXdP2 = avdXdP2 / av2;
			avdYdP2 = avdYdP2 / av2;
			System.out.println(strings[39] + avdXdP2);
			System.out.println(strings[35] + avdYdP2);
			rad = Math.sqrt(avdXdP2 * avdXdP2 + avdYdP2 * avdYdP2);
			System.out.println(strings[25] + rad);

			// Direction of the filtered mean step in degrees, measured from the easting axis.
			double angle = 180.0 * Math.atan2(avdYdP2, avdXdP2) / Math.PI;

		} catch (Exception ex){

			ExceptionMonitor.add(ex);
		}
	}

	/**
	 *  Handles timer ticks and button clicks.
	 *
	 *@param  e  the action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Counts the ticks and rebins once on the second one; the stop comes first, so no
			// further ticks arrive during or after the rebin.
			if (e.getSource() == timer){
				System.out.println(strings[36]);
				++tickCount;
				if (tickCount == 2){
					timer.stop();
					System.out.println(strings[32]);
					this.rebin(false);
				}
			} else if (e.getSource() == statsButton){

				this.computeStatistics();
			} else if (e.getSource() == resetButton){

				this.applyRefraction();
			} else if (e.getSource() == this.rebinButton){
				// A rebin from the button shows the success message, unlike the timer rebin, and
				// broadcasts Rebinned only in the mode with a cancel button.
				this.rebin(true);
				if (showCancel){ Messenger.broadcast(Messenger.Message.Rebinned, null, null); }
			} else if (e.getSource() == this.cancelButton){
				// Cancelling notifies the listener but does not clear it, so a later rebin still
				// notifies it.
				if (this.listener!=null){ this.listener.get().onCancelled(this); }
			}
		} catch (Exception ex){

			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Text table used for labels, column names, parameter keys and messages across the class,
	 * indexed by position.
	 */
	private static final String[] strings;
	static {
		// Slots that neither block fills keep their initial value from this fill.
		String[] decoded = new String[43]; java.util.Arrays.fill(decoded, "");
		int count = 0;

		// first block
		String data = "";
		int length = data.length();
		int segmentLength = 17;
		int pos = -1;
		// The first segment has a fixed length. After each segment the next character holds the
		// length of the following one, and pos moves past that character before the next substring
		// is taken. Each segment is decoded with its block's key.
		while (data.length() > 0){
			++pos;
			decoded[count++] = decodeString(data.substring(pos, pos + segmentLength), 71);
			pos += segmentLength;
			if (pos >= length){ break; }
			segmentLength = data.charAt(pos);
		}

		// second block
		data = "";
		length = data.length();
		segmentLength = 6;
		pos = -1;
		while (data.length() > 0){
			++pos;
			decoded[count++] = decodeString(data.substring(pos, pos + segmentLength), 16);
			pos += segmentLength;
			if (pos >= length){ break; }
			segmentLength = data.charAt(pos);
		}
		strings = decoded;
	}

	/**
	 * Each character is XORed with the key combined with one of seven masks, chosen by the
	 * character's position modulo 7. Running the same key over the output again gives back the
	 * input. The result is interned.
	 */
	private static String decodeString(String segment, int key){
		char[] chars = segment.toCharArray();
		for (int j = 0; j < chars.length; ++j){
			int mask;
			switch (j % 7){
				case 0: mask = 58; break;
				case 1: mask = 32; break;
				case 2: mask = 88; break;
				case 3: mask = 17; break;
				case 4: mask = 127; break;
				case 5: mask = 107; break;
				default: mask = 122; break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 *  A listener responds to finished and canceled events  on a refraction panel
	 */
	public interface Listener {

		/**
		 *  Runs when finished
		 *
		 *@param  refractionPanel  the panel that finished rebinning
		 */
		public void onFinished(RefractionPanel refractionPanel);

		/**
		 *  Runs when canceled
		 *
		 *@param  refractionPanel  the panel that was canceled
		 */
		public void onCancelled(RefractionPanel refractionPanel);
	}
}
