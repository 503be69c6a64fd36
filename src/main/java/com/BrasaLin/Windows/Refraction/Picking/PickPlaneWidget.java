/*
 * Hosts a map plot on which the user picks shots, receivers, bins or sparse gathers, and reports
 * each pick to registered PickListener callbacks or as Messenger broadcasts. refresh rebuilds the
 * canvas from database queries for the current pick plane: markers first, then the region, then
 * point layers from createLayer, and pickPaintable last. updateHandlers then installs the mouse
 * handler that matches the pick plane and the mode combo. Those handlers report back through
 * handleGenericObjectListener, which turns raw clicks, drags, trace picks and polygons into
 * listener calls. setPickPlane is the main entry point for switching plane; it rebuilds the mode
 * combo, reloads the value list, refreshes and rebinds handlers in that order.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ModelListener;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.CanvasLayers.RenderMode;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;
import com.BrasaLin.Windows.Java2D.Paintables.PickPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.SparseGatherPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolygonHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.SelectionHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.TracePickHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Acts as the listener for its own check boxes, buttons and mode combo, for the value combo and
 * canvas handlers (GenericObjectListener) and for project-wide Messenger events. Every entry point
 * catches its exceptions and reports them to ExceptionMonitor instead of throwing.
 */
public class PickPlaneWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener,
		Messenger.Listener {
	protected JButton refreshButton;
	/**
	 * Held weakly so a registered listener can still be garbage-collected; each dispatch loop
	 * skips references whose referent is gone.
	 */
	protected ArrayList<WeakReference<PickListener>> listeners;
	protected MapView plotWidget;
	protected PickPlaneEnum pickPlane;
	protected JButton reloadButton;
	protected ComboStringListWrapper stringCombo;
	/**
	 * Null when the current plane offers no value list; refresh then keeps its default Z column,
	 * and refreshOnSelection does nothing.
	 */
	protected ArrayList<String> stringOptions;
	protected JCheckBox overlayCheckBox;
	protected JCheckBox variantCheckBox;
	protected JCheckBox rangeCheckBox;
	protected JCheckBox enableCheckBox;
	protected JCheckBox lineCheckBox;
	protected JComboBox<String> modeCombo;
	/**
	 * While true, itemStateChanged ignores the mode combo. It starts true in the constructor and
	 * is only cleared near the end of setPickPlane.
	 */
	protected boolean updating;
	protected JButton saveButton;
	protected DataSeriesPaintable shotLayer;
	protected DataSeriesPaintable receiverLayer;
	/**
	 * Set by refresh from the X and Y column names; it gates region drawing, the basemap render
	 * mode, the extra unvalued layer in Shot and Receiver planes, and the bin and sparse branches
	 * of point picking.
	 */
	protected boolean basemapShown;
	protected ClickHandler pointHandler;
	protected TracePickHandler traceHandler;
	protected PolygonHandler polygonHandler;
	protected SelectionHandler selectionHandler;
	/**
	 * External handler that updateHandlers installs on the canvas before any picking handler.
	 */
	protected DragHandler userEventHandler;
	/**
	 * Always the last paintable added in refresh; it carries the ensemble, cursor, column names
	 * and pick plane used to draw picks.
	 */
	protected PickPaintable pickPaintable;
	/**
	 * Ensemble instance reused for every sparse CMP selection and passed to onEnsembleSelected;
	 * getSelectedEnsemble returns this same object.
	 */
	protected Ensemble _ens;
	/**
	 * Extra paintables that refresh adds before everything else, each with its stored paint order.
	 */
	protected ArrayList<PaintableLayer> _markers;
	/**
	 * Texts, table names, column names and format strings, looked up by index throughout the
	 * class.
	 */
	private static final String[] labels;

	// Decodes the label table.
	static {
		String[] decoded = new String[44]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '%';
		int position = -1;
		outer: while (true) {
			int key = 74;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 63;
							break;
						case 1:
							mask = 78;
							break;
						case 2:
							mask = 9;
							break;
						case 3:
							mask = 81;
							break;
						case 4:
							mask = 46;
							break;
						case 5:
							mask = 56;
							break;
						default:
							mask = 30;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				decoded[count++] = value;
				if (pass == 0) {
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
					} else {
						labels = decoded;
						break outer;
					}
				} else {
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = packed.length();
					chunkLength = '\f';
					position = -1;
				}
				key = 69;
				position++;
				chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
				pass = 0;
			}
		}
	}

	public Ensemble getSelectedEnsemble() { return _ens; }

	/**
	 * Builds the controls, registers the first listener and defaults to the Shot plane with a
	 * two-item mode combo. The trailing calls must run in this order: reloadStringList fills
	 * stringOptions, which refresh reads to choose the value column.
	 */
	public PickPlaneWidget(PickListener listener_) {
		super(Direction.Vertical, 0, null);

		listeners = new ArrayList<WeakReference<PickListener>>();
		pickPlane = PickPlaneEnum.Shot;
		stringCombo = new ComboStringListWrapper(labels[9]);
		stringOptions = null;
		overlayCheckBox = new JCheckBox(labels[34]);
		variantCheckBox = new JCheckBox(labels[27]);
		rangeCheckBox = new JCheckBox(labels[25]);
		enableCheckBox = new JCheckBox(labels[14]);
		lineCheckBox = new JCheckBox(labels[23]);
		modeCombo = new JComboBox<String>();
		// Keeps mode-combo events from rebinding handlers until setPickPlane clears this flag.
		updating = true;
		shotLayer = null;
		receiverLayer = null;
		basemapShown = false;
		userEventHandler = null;
		pickPaintable = new PickPaintable();
		_ens = new Ensemble();
		_markers = new ArrayList<PaintableLayer>();

		try {
			// The constructor argument is stored without a null check, unlike addPickListener; a
			// null referent is skipped at dispatch.
			listeners.add((new WeakReference<PickListener>(listener_)));

			LinearLayoutWidget linearLayoutWidget = LinearLayoutWidget.horz(0, null);
			linearLayoutWidget.addComponent(overlayCheckBox, 0);
			linearLayoutWidget.addComponent(variantCheckBox, 0);
			linearLayoutWidget.addComponent(enableCheckBox, 0);
			linearLayoutWidget.addComponent(rangeCheckBox, 10);

			enableCheckBox.setSelected(true);
			enableCheckBox.addActionListener(this);

			overlayCheckBox.setSelected(true);
			overlayCheckBox.addActionListener(this);

			variantCheckBox.setSelected(true);
			variantCheckBox.addActionListener(this);

			rangeCheckBox.setSelected(true);
			rangeCheckBox.addActionListener(this);

			GridLayoutWidget gridLayoutWidget = createGridLayoutWidget(0, 0);

			int row = 0;
			int column = 0;

			refreshButton = gridLayoutWidget.createButton(labels[39], this, row, column);
			gridLayoutWidget.addComponent(linearLayoutWidget, row, 1, 0.0, 0.0);

			row++;

			reloadButton = gridLayoutWidget.createButton(labels[10], this, row, column);
			gridLayoutWidget.addComponent(stringCombo, row, 1, 0.0, 10.0, 1, 2);

			row++;

			// Changing the value combo reaches handleGenericObjectListener, which refreshes the
			// plot with the new value column.
			stringCombo.listener().addListener(this);

			saveButton = gridLayoutWidget.createButton(labels[17], this, row, column);
			gridLayoutWidget.addComponent(modeCombo, row, 1, 0.0, 10.0, 1, 2);

			row++;

			modeCombo.addItem(labels[26]);
			modeCombo.addItem(labels[11]);
			modeCombo.setSelectedIndex(0);
			// The item listener is attached after the initial selection, so setting index 0 here
			// does not trigger itemStateChanged.
			modeCombo.addItemListener(this);

			plotWidget = new MapView(true);
			plotWidget.setScrollbarsVisible(false, false);
			plotWidget.setZoomEnabled(true, true);
			lineCheckBox.setSelected(false);
			lineCheckBox.addActionListener(this);
			addComponent(lineCheckBox, 0);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			addComponent(plotWidget, 10);
			reloadStringList();
			refresh(true);
			updateHandlers();

			// From here on, the project events listed in handleMessenger trigger a refresh.
			Messenger.singleton().addListener(this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * The handler list is rebuilt at once so the new external handler is installed ahead of the
	 * picking handler; passing null just removes the previous one.
	 */
	public void setUserEventHandler(DragHandler userEventHandler_) {
		try {
			userEventHandler = userEventHandler_;

			updateHandlers();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Only sets the flag on pickPaintable; nothing repaints here, so the change shows on the next
	 * paint.
	 */
	public void setShowTraces(boolean value) {
		try {
			pickPaintable.showTraces = value;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Redraws the plot when the project polygon, project version or shot/receiver geometry
	 * changes, or when a shot or receiver is killed. refresh(false) rebuilds all layers and
	 * handlers.
	 */
	@Override
	public void handleMessenger(Messenger.Message message_, Object modifier_, Object data_) {
		try {
			boolean refresh = false;

			if (message_ == Messenger.Message.ProjectPolygonModified)
				refresh = true;
			else if (message_ == Messenger.Message.ProjectVersionChanged)
				refresh = true;
			else if (message_ == Messenger.Message.ReceiverGeometryChanged)
				refresh = true;
			else if (message_ == Messenger.Message.ShotGeometryChanged)
				refresh = true;
			else if (message_ == Messenger.Message.ShotKilled)
				refresh = true;
			else if (message_ == Messenger.Message.ReceiverKilled)
				refresh = true;

			if (refresh) {
				refresh(false);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void zoomIn() {
		try {
			getPlot().zoomIn();
		} catch (Exception ignore) {
		}
	}

	public void zoomOut() {
		try {
			getPlot().zoomOut();
		} catch (Exception ignore) {
		}
	}

	/**
	 * Null is ignored, but duplicates are not checked, so a listener added twice receives every
	 * callback twice.
	 */
	public void addPickListener(PickListener listener_) {
		try {
			if (listener_ != null)
				listeners.add(new WeakReference<PickListener>(listener_));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns null if the context lookup throws. Callers then fail on their own query and report
	 * the exception through their own catch.
	 */
	protected DatabaseConnection getDatabase() {
		DatabaseConnection database = null;

		try {
			database = RefractionContext.getInstance().getDatabase();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return database;
	}

	/**
	 * Builds a point layer for a shot or receiver table. With a value column, the layer is
	 * coloured by that value; the range form of the query is used only when the table has the
	 * range column and enableCheckBox is ticked. Otherwise it returns light-grey plus markers at
	 * X/Y only. Returns null if any step throws, and refresh adds that result to the canvas as it
	 * is.
	 */
	protected DataSeriesPaintable createLayer(String tableName_, String valueX_, String valueY_, String valueZ_) {
		RefractionContext[] context = PickingSupport.getContexts();
		DataSeriesPaintable layer = null;

		try {
			layer = new DataSeriesPaintable();

			String name = tableName_ + labels[13];

			layer.initialize();

			layer.rangeEnabled = false;

			RefractionContext refraction = RefractionContext.getInstance();
			boolean rangeChange = false;

			// The range check applies only to the shot and receiver tables; any other table name
			// leaves rangeChange false.
			if (tableName_.equalsIgnoreCase(labels[18]))
				rangeChange = refraction.shotTable().column_exists(labels[33]);

			if (tableName_.equalsIgnoreCase(labels[21]))
				rangeChange = refraction.receiverTable().column_exists(labels[33]);

			// A null value column skips this block and goes straight to the plain X/Y layer below.
			if (valueZ_ != null) {
				layer.rangeEnabled = rangeChange && enableCheckBox.isSelected();

				String expression = "";

				if (layer.rangeEnabled) {
					expression = String.format(labels[40], labels[24], labels[28], labels[33], labels[32], valueX_, valueY_, valueZ_, name, tableName_);

					if (context == null)
						expression = String.format(labels[3], labels[4], labels[43], valueX_, valueY_, valueZ_, name, tableName_);
				} else
					expression = String.format(labels[3], labels[4], labels[43], valueX_, valueY_, valueZ_, name, tableName_);

				// Pecos.C is passed through to the database query unchanged.
				Table_Abstract dataTable = getDatabase().queryTable(tableName_, expression, Pecos.C);

				layer.setTable(dataTable);

				layer.setValueColumn(valueZ_);

				layer.valueColored = true;
				layer.symbol = Java2D_PointSymbol.FilledSquare;
				layer.showRange = rangeCheckBox.isSelected();

				// Only with picking contexts present does the coloured layer return here;
				// otherwise execution falls through and the plain query below replaces the table
				// and styling.
				if (context != null) {
					layer.setXColumn(valueX_);
					layer.setYColumn(valueY_);

					return layer;
				}
			}

			// Query for the unvalued layer, formatted from X, Y, the layer name and the table.
			String temp = String.format(labels[35], valueX_, valueY_, name, tableName_);
			Table_Abstract table = getDatabase().queryTable(tableName_, temp, Pecos.C);

			layer.setTable(table);

			layer.valueColored = false;
			layer.color = Color.LIGHT_GRAY;
			layer.symbol = Java2D_PointSymbol.Plus;
			layer.showRange = false;

			layer.setXColumn(valueX_);
			layer.setYColumn(valueY_);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);

			return null;
		}

		return layer;
	}

	/**
	 * Updates the cursor cell that pickPaintable draws and repaints at once. refresh resets both
	 * values to -9999.
	 */
	public void setCursorPosition(int row_, int column_) {
		try {
			pickPaintable.cursorColumn = column_;
			pickPaintable.cursorRow = row_;

			plotWidget.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Ignored while the selection handler is ready and a click is registered, so a pending click
	 * does not have its ensemble replaced underneath it.
	 */
	public void setEnsemble(Ensemble ens_) {
		try {
			if (selectionHandler != null)
				if (selectionHandler.ready == true)
					if (selectionHandler.clicked == true)
						return;

			pickPaintable.ensemble = ens_;

			plotWidget.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public MapView getPlot() {
		return plotWidget;
	}

	/**
	 * Refreshes only when the selected value matches one of two names or starts with one of two
	 * prefixes. Other selections are left for the user to apply with the refresh button.
	 */
	public void refreshOnSelection() {
		try {
			if (stringOptions == null)
				return;

			String selection = stringCombo.getSelectedString();

			boolean refresh = false;

			if (selection.equalsIgnoreCase(labels[29]))
				refresh = true;
			else if (selection.equalsIgnoreCase(labels[16]))
				refresh = true;
			else if (selection.startsWith(labels[8]))
				refresh = true;
			else if (selection.startsWith(labels[7]))
				refresh = true;

			if (refresh)
				refresh(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Empties the marker list without touching the canvas; the markers disappear on the next
	 * refresh.
	 */
	public void clearMarkers() {
		_markers.clear();
	}

	/**
	 * The color_ argument is stored as the paint order that refresh passes to addPaintable, not as
	 * a colour. A null marker is ignored.
	 */
	public void addMarker(ModelListener marker_, int color_) {
		try {
			if (marker_ == null)
				return;

			PaintableLayer marker = new PaintableLayer();

			marker.paintable = marker_;
			marker.order = color_;

			_markers.add(marker);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setDimmed(boolean value_) {
		try {
			pickPaintable.dimmed = value_;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Rebuilds the whole canvas for the current pick plane, then rebinds handlers, because the
	 * trace handler must point at the newly created layers. When zoomAll_ is false, zoomIn runs
	 * before the rebuild and zoomOut after it. When it is true, only the final zoomOut runs.
	 */
	public void refresh(boolean zoomAll_) {
		RefractionContext[] context = PickingSupport.getContexts();

		try {
			// -9999 puts the cursor cell out of use until setCursorPosition is called again.
			pickPaintable.cursorColumn = -9999;
			pickPaintable.cursorRow = -9999;

			if (zoomAll_ == false)
				getPlot().zoomIn();

			PlotCanvas plotLev1 = plotWidget.getCanvas();
			// Every paintable is removed, so each refresh must re-add markers, the region, the
			// layers and pickPaintable.
			plotLev1.clearPaintables();

			for (PaintableLayer m : _markers) {
				plotLev1.addPaintable(m.paintable, m.order);

				if (context == null)
					return;
			}

			// Fixed X and Y column names; the value column defaults to a fixed name and is
			// replaced by the combo selection once options are loaded.
			String valueX = labels[15];
			String valueY = labels[41];
			String valueZ = labels[37];

			if (stringOptions != null)
				valueZ = stringCombo.getSelectedString();

			pickPaintable.xColumn = valueX;
			pickPaintable.yColumn = valueY;

			basemapShown = false;

			// Only this pair of X and Y column names turns on basemap mode; any other pair leaves
			// it off.
			if (valueX.equalsIgnoreCase(labels[20]))
				if (valueY.equalsIgnoreCase(labels[30]))
					basemapShown = true;

			if (basemapShown) {
				PaintableRegion region = RefractionContext.getInstance().getRegion();

				if (region.isDefined())
					plotLev1.addPaintable(region, -9999);
			}

			// Cleared so that planes which build only one layer, or none, leave no layer from the
			// previous plane behind for the handlers.
			receiverLayer = null;
			shotLayer = null;

			// Sparse plane: unvalued shot and receiver layers, plus the sparse gathers when the
			// manager holds at least one.
			if (pickPlane == PickPlaneEnum.Sparse) {
				shotLayer = createLayer(labels[18], valueX, valueY, null);
				plotLev1.addPaintable(shotLayer, -9999);

				receiverLayer = createLayer(labels[21], valueX, valueY, null);
				plotLev1.addPaintable(receiverLayer, -9999);

				SparseCmpGatherManager manager = RefractionContext.getInstance().getSparseCmpGatherManager();

				if (manager.size() > 0) {
					SparseGatherPaintable sparseLayer = new SparseGatherPaintable(manager);
					plotLev1.addPaintable(sparseLayer, -9999);
				}
			}

			if (pickPlane == PickPlaneEnum.Bin) {
				shotLayer = createLayer(labels[18], valueX, valueY, valueZ);
				plotLev1.addPaintable(shotLayer, -9999);

				receiverLayer = createLayer(labels[21], valueX, valueY, valueZ);
				plotLev1.addPaintable(receiverLayer, -9999);
			}

			// Shot plane: in basemap mode with the variant box ticked, receivers are drawn
			// unvalued underneath the valued shot layer; the Receiver plane below mirrors this.
			if (pickPlane == PickPlaneEnum.Shot) {
				if (basemapShown && variantCheckBox.isSelected()) {
					receiverLayer = createLayer(labels[21], valueX, valueY, null);
					plotLev1.addPaintable(receiverLayer, -9999);
				}

				shotLayer = createLayer(labels[18], valueX, valueY, valueZ);
				plotLev1.addPaintable(shotLayer, -9999);
			}

			if (pickPlane == PickPlaneEnum.Receiver) {
				if (basemapShown && variantCheckBox.isSelected()) {
					shotLayer = createLayer(labels[18], valueX, valueY, null);
					plotLev1.addPaintable(shotLayer, -9999);
				}

				receiverLayer = createLayer(labels[21], valueX, valueY, valueZ);
				plotLev1.addPaintable(receiverLayer, -9999);
			}

			// Offset plane colours both shots and receivers by the selected value, the same way as
			// the Bin plane.
			if (pickPlane == PickPlaneEnum.Offset) {
				shotLayer = createLayer(labels[18], valueX, valueY, valueZ);
				plotLev1.addPaintable(shotLayer, -9999);

				receiverLayer = createLayer(labels[21], valueX, valueY, valueZ);
				plotLev1.addPaintable(receiverLayer, -9999);
			}

			pickPaintable.pickPlane = pickPlane;
			// Added after all data layers so picks are drawn with the same paint order as the
			// layers added before it.
			plotLev1.addPaintable(pickPaintable, -9999);

			// Basemap rendering is chosen first and may be overridden to Normal by the next check.
			if (basemapShown)
				plotLev1.getLayers().setRenderMode(RenderMode.Basemap);

			if (!basemapShown || context == null)
				plotLev1.getLayers().setRenderMode(RenderMode.Normal);

			plotWidget.setXAxisLabel(valueX);
			plotWidget.setYAxisLabel(valueY);
			plotWidget.setValueLabel(valueZ);

			plotLev1.refresh();

			// Must follow layer creation, because the trace handler takes shotLayer or
			// receiverLayer by reference.
			updateHandlers();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		try {
			getPlot().zoomOut();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Clears all canvas handlers and reinstalls them: the external handler first, then one picking
	 * handler chosen by mode-combo index. Index 0 is point or trace picking, 1 is polygon drawing
	 * and 2 is ensemble selection. The selection, trace and point handlers are created once and
	 * reused, each with this widget as listener.
	 */
	protected void updateHandlers() {
		RefractionContext[] context = PickingSupport.getContexts();

		try {
			PlotCanvas canvas = plotWidget.getCanvas();

			canvas.clearHandlers();
			canvas.resetUserEventState();

			if (userEventHandler != null)
				canvas.addHandler(userEventHandler);

			if (selectionHandler == null) {
				selectionHandler = new SelectionHandler();
				selectionHandler.addListener(this);
			}

			if (traceHandler == null) {
				traceHandler = new TracePickHandler(canvas);
				traceHandler.addListener(this);
			}

			// Reapplied on every call so that toggling lineCheckBox takes effect through
			// actionPerformed.
			traceHandler.lineMode = lineCheckBox.isSelected();

			if (pointHandler == null) {
				pointHandler = new ClickHandler(1);
				pointHandler.addListener(this);
			}

			// Index 2 exists only for the Shot and Receiver planes, where setPickPlane adds a
			// third item. ready is cleared and then set again by setEnsemble if the current
			// ensemble can be selected with the plane's key.
			if (modeCombo.getSelectedIndex() == 2) {
				selectionHandler.ready = false;

				if (pickPlane == PickPlaneEnum.Shot)
					selectionHandler.setEnsemble(pickPaintable.ensemble, labels[31]);

				if (pickPlane == PickPlaneEnum.Receiver)
					selectionHandler.setEnsemble(pickPaintable.ensemble, labels[22]);

				if (selectionHandler.ready) {
					canvas.addHandler(selectionHandler);

					if (context != null)
						return;
				}

				// Reached when the selection handler did not become ready; the handler stays off
				// the canvas and a message goes to standard error.
				System.err.println(labels[0]);

				return;
			}

			if (modeCombo.getSelectedIndex() == 0) {
				// Bin and Sparse pick single points; Shot and Receiver pick traces on their own
				// layer. Any other plane at index 0 gets no picking handler.
				if ((pickPlane == PickPlaneEnum.Bin) || (pickPlane == PickPlaneEnum.Sparse)) {
					canvas.addHandler(pointHandler);

					return;
				}

				if (pickPlane == PickPlaneEnum.Receiver) {
					canvas.addHandler(traceHandler);

					traceHandler.layer = receiverLayer;

					return;
				}

				if (pickPlane == PickPlaneEnum.Shot) {
					canvas.addHandler(traceHandler);

					traceHandler.layer = shotLayer;

					return;
				}
			}

			if (modeCombo.getSelectedIndex() == 1) {
				if (polygonHandler == null) {
					polygonHandler = new PolygonHandler();
					polygonHandler.addListener(this);

					// Auto-close is set only when the handler is first created; later calls reuse
					// the same handler with its settings.
					polygonHandler.autoClose = true;
				}

				canvas.addHandler(polygonHandler);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Shot and Receiver planes list the columns of their own table; Bin, Sparse and Offset list
	 * table names given the receiver and shot tables. The combo is emptied first and left disabled
	 * when no list applies, for example when the database lookup returned null and the call threw.
	 */
	public void reloadStringList() {
		try {
			stringOptions = null;

			if (pickPlane == PickPlaneEnum.Shot)
				stringOptions = getDatabase().listColumnNames(labels[18]);

			if (pickPlane == PickPlaneEnum.Receiver)
				stringOptions = getDatabase().listColumnNames(labels[21]);

			if (pickPlane == PickPlaneEnum.Bin)
				stringOptions = getDatabase().listTableNames(labels[21], labels[18]);

			if (pickPlane == PickPlaneEnum.Sparse)
				stringOptions = getDatabase().listTableNames(labels[21], labels[18]);

			if (pickPlane == PickPlaneEnum.Offset)
				stringOptions = getDatabase().listTableNames(labels[21], labels[18]);

			stringCombo.removeAllItems();

			stringCombo.setEnabled(stringOptions != null);

			if (stringOptions != null)
				stringCombo.setStringArray(stringOptions);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Switches plane and rebuilds the mode combo with an optional plane-specific first item, a
	 * common item, and a third selection item for Shot and Receiver only. The previous index is
	 * kept but clamped; index 2 on Shot followed by a switch to Bin, which has two items, gives
	 * min(2, 1) = 1.
	 */
	public void setPickPlane(PickPlaneEnum pickPlane_) {
		try {
			pickPlane = pickPlane_;
			// Set before the combo is emptied and refilled, so the item events fired by
			// removeAllItems and addItem do not rebind handlers halfway through.
			updating = true;

			int temp = modeCombo.getSelectedIndex();

			modeCombo.removeAllItems();

			if (pickPlane == PickPlaneEnum.Shot)
				modeCombo.addItem(labels[1]);

			if (pickPlane == PickPlaneEnum.Receiver)
				modeCombo.addItem(labels[38]);

			if (pickPlane == PickPlaneEnum.Bin)
				modeCombo.addItem(labels[42]);

			if (pickPlane == PickPlaneEnum.Sparse)
				modeCombo.addItem(labels[19]);

			if (pickPlane == PickPlaneEnum.Shot)
				variantCheckBox.setText(labels[2]);

			if (pickPlane == PickPlaneEnum.Receiver)
				variantCheckBox.setText(labels[36]);

			// The variant box is hidden only for Bin; its text is changed only for Shot and
			// Receiver, so other planes keep the text already set.
			variantCheckBox.setVisible(pickPlane != PickPlaneEnum.Bin);

			modeCombo.addItem(labels[12]);

			if (pickPlane == PickPlaneEnum.Shot)
				modeCombo.addItem(labels[6]);

			if (pickPlane == PickPlaneEnum.Receiver)
				modeCombo.addItem(labels[5]);

			modeCombo.setSelectedIndex(Math.min(temp, modeCombo.getItemCount() - 1));

			updating = false;

			// Same order as the constructor: the value list first, because refresh reads it, and
			// handlers last.
			reloadStringList();
			refresh(true);
			updateHandlers();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns a new empty vertical layout, or null if construction throws.
	 */
	protected JComponent createPanel() {
		JComponent component = null;

		try {
			component = new LinearLayoutWidget(Direction.Vertical, 0, null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return component;
	}

	/**
	 * Swing sends both a deselect and a select event for one combo change, so updateHandlers can
	 * run twice; it clears the canvas handlers each time, so the result is the same.
	 */
	@Override
	public void itemStateChanged(ItemEvent event_) {
		try {
			if (event_.getSource() != modeCombo)
				return;
			if (updating == true)
				return;

			updateHandlers();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Dispatches control events: display check boxes and the refresh button rebuild the plot, the
	 * line box only rebinds handlers, the overlay box just repaints, and the reload button
	 * refetches the value list.
	 */
	@Override
	public void actionPerformed(ActionEvent event_) {
		try {
			RefractionContext refraction = RefractionContext.getInstance();

			if ((event_.getSource() == variantCheckBox) || (event_.getSource() == rangeCheckBox)
					|| (event_.getSource() == enableCheckBox ))
				refresh(false);
			else if (event_.getSource() == lineCheckBox)
				updateHandlers();
			else if (event_.getSource() == overlayCheckBox) {
				pickPaintable.showOverlay = overlayCheckBox.isSelected();

				plotWidget.repaint();
			} else if (event_.getSource() == reloadButton)
				reloadStringList();
			else if (event_.getSource() == refreshButton)
				refresh(false);
			else if (saveButton == event_.getSource()) {
				PaintableRegion polygon = refraction.getRegion();
				polygon.clear();
				refraction.save();

				Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * The pick getters read the point handler created by the first updateHandlers call; x and y
	 * are the handler's indices and worldX and worldY its world coordinates.
	 */
	public int getPickIndexX() {
		return pointHandler.x;
	}

	public int getPickIndexY() {
		return pointHandler.y;
	}

	public double getPickWorldX() {
		return pointHandler.worldX;
	}

	public double getPickWorldY() {
		return pointHandler.worldY;
	}

	/**
	 * Turns handler callbacks into listener calls. Selection clicks and drags report world
	 * coordinates for the Shot or Receiver plane. A completed polygon with at least three points
	 * replaces the project region. Trace picks report a row index and, when pickedTrace is
	 * non-negative, a trace within it. Point picks resolve a bin, a sparse CMP, a 3D bin cell, a
	 * shot or a receiver depending on plane and geometry.
	 */
	@Override
	public void handleGenericObjectListener(Object source_, Object data_) {
		RefractionContext[] pickingValue = PickingSupport.getContexts();

		try {
			if (source_ == stringCombo)
				refresh(false);
			else {
				RefractionContext refraction_ = RefractionContext.getInstance();

				if (source_ == selectionHandler) {
					if (selectionHandler.clicked == true) {
						for (Iterator<WeakReference<PickListener>> iterator_ = listeners.iterator(); iterator_.hasNext();) {
							WeakReference<PickListener> ref_ = iterator_.next();
							PickListener listener_ = ref_.get();

							if (listener_ != null) {
								if (pickPlane == PickPlaneEnum.Shot)
									listener_.onShotClicked(selectionHandler.worldX, selectionHandler.worldY);

								if (pickPlane == PickPlaneEnum.Receiver)
									listener_.onReceiverClicked(selectionHandler.worldX, selectionHandler.worldY);
							}

							if (pickingValue == null)
								return;
						}
					} else if (selectionHandler.dragged) {
						// A drag returns the mode combo to index 0, which leaves selection mode;
						// unless updating is set, this also rebinds handlers through
						// itemStateChanged.
						modeCombo.setSelectedIndex(0);

						for (Iterator<WeakReference<PickListener>> iterator_ = listeners.iterator(); iterator_.hasNext();) {
							WeakReference<PickListener> ref_ = iterator_.next();
							PickListener listener_ = ref_.get();

							if (listener_ != null) {
								if (pickPlane == PickPlaneEnum.Receiver)
									listener_.onReceiverDragged(selectionHandler.worldX, selectionHandler.worldY);

								if (pickPlane == PickPlaneEnum.Shot)
									listener_.onShotDragged(selectionHandler.worldX, selectionHandler.worldY);
							}

							if (pickingValue == null)
								return;
						}
					}
				} else if (source_ == polygonHandler) {
					if (polygonHandler.cancelled)
						return;
					if (!polygonHandler.completed)
						return;

					int n = polygonHandler.getPointCount();

					if (polygonHandler.getPointCount() < 3)
						return;

					// The handler's vertices replace the region's coordinate arrays outright,
					// sized to the point count.
					PaintableRegion polygon = RefractionContext.getInstance().getRegion();

					polygon.x = new double[n];
					polygon.y = new double[n];

					for (int i = 0; i < n; i++) {
						polygon.x[i] = polygonHandler.getX(i);
						polygon.y[i] = polygonHandler.getY(i);

						if (pickingValue == null)
							return;
					}

					RefractionContext.getInstance().save();

					// Other views and this widget redraw from the saved region through the
					// ProjectPolygonModified message.
					Messenger.broadcast(Messenger.Message.ProjectPolygonModified, source_, null);
				} else if (source_ == traceHandler) {
					if (pickPlane == PickPlaneEnum.Receiver) {
						// A negative pickedIndex means the pick hit no row, and nothing is
						// reported.
						int offset = traceHandler.pickedIndex;

						if (offset < 0)
							return;

						for (Iterator<WeakReference<PickListener>> iterator_ = listeners.iterator(); iterator_.hasNext();) {
							WeakReference<PickListener> ref_ = iterator_.next();
							PickListener listener_ = ref_.get();

							if (pickingValue == null) {
								if (listener_ != null) {
									if (traceHandler.pickedTrace >= 0)
										listener_.onTraceSelected(offset, traceHandler.pickedTrace);

									listener_.onShotSelected(offset);
								}

								return;
							}

							if ((listener_ != null) && (traceHandler.pickedTrace < 0))
								listener_.onReceiverSelected(offset);
						}

						return;
					}

					if (pickPlane == PickPlaneEnum.Shot) {
						int offset = traceHandler.pickedIndex;

						if (offset < 0)
							return;

						for (Iterator<WeakReference<PickListener>> iterator_ = listeners.iterator(); iterator_.hasNext();) {
							WeakReference<PickListener> ref_ = iterator_.next();
							PickListener listener_ = ref_.get();

							if (listener_ != null) {
								if (traceHandler.pickedTrace >= 0) {
									listener_.onTraceSelected(offset, traceHandler.pickedTrace);

									if (pickingValue == null)
										listener_.onShotSelected(offset);
								} else
									listener_.onShotSelected(offset);
							}

							if (pickingValue == null)
								return;
						}
					}
				} else if (source_ == pointHandler) {
					// The Bin branches for a transformed grid and for a 3D grid are checked
					// independently, so both can run for one click. With the broadcast flag set,
					// the bin goes out as a Messenger message rather than direct listener calls.
					if ((pickPlane == PickPlaneEnum.Bin) && (basemapShown) && refraction_.hasTransform()) {
						int bin = refraction_.getBinGrid2D().binIndex(pointHandler.worldX, pointHandler.worldY);

						if (pointHandler.broadcast)
							Messenger.broadcast(Messenger.Message.Bin2DSelected, this, bin);

						if (!pointHandler.broadcast || pickingValue == null) {
							for (Iterator<WeakReference<PickListener>> iterator_ = listeners.iterator(); iterator_.hasNext();) {
								WeakReference<PickListener> ref_ = iterator_.next();
								PickListener listener_ = ref_.get();

								if (pickingValue == null) {
									if (listener_ != null)
										listener_.onReceiverSelected(bin);

									return;
								}

								if (listener_ != null)
									listener_.onBinSelected(bin);
							}
						}
					}

					if ((pickPlane == PickPlaneEnum.Sparse) && (basemapShown) && refraction_.is3D()) {
						RefractionContext _refraction = RefractionContext.getInstance();

						SparseCmpGatherManager manager = RefractionContext.getInstance().getSparseCmpGatherManager();
						// Fills the shared _ens with the CMP nearest the clicked world point, then
						// loads its trace headers and prepares and selects it in the context
						// before listeners are told.
						manager.selectNearestCMP(pointHandler.worldX, pointHandler.worldY, _ens);

						_refraction.getTraceTableWrapper().traceTable().fillEnsembleHeaders(_ens);

						_refraction.prepareEnsemble(_ens, true, true);
						_refraction.selectEnsemble(_ens);

						for (Iterator<WeakReference<PickListener>> iterator_ = listeners.iterator(); iterator_.hasNext();) {
							WeakReference<PickListener> ref_ = iterator_.next();
							PickListener listener = ref_.get();

							if (pickingValue == null)
								break;

							if (listener != null)
								listener.onEnsembleSelected(_ens);
						}
					}

					if ((pickPlane == PickPlaneEnum.Bin) && (basemapShown) && refraction_.is3D()) {
						// The grid conversion keeps the clicked location as state; the inline and
						// crossline counts from the minimum are read back right after.
						refraction_.getGridConversion().setWorldLocation(pointHandler.worldX, pointHandler.worldY);

						int binI = refraction_.getGridConversion().inlineFromMin;
						int binJ = refraction_.getGridConversion().crosslineFromMin;

						if (pointHandler.broadcast)
							Messenger.broadcast(Messenger.Message.Bin3DSelected, this, new int[]{binI, binJ});

						if (!pointHandler.broadcast || pickingValue == null) {
							for (Iterator<WeakReference<PickListener>> iterator_ = listeners.iterator(); iterator_.hasNext();) {
								WeakReference<PickListener> ref_ = iterator_.next();
								PickListener listener = ref_.get();

								if (pickingValue == null)
									break;

								if (listener != null)
									listener.onBin3DSelected(binI, binJ);
							}
						}
					}

					if (pickPlane == PickPlaneEnum.Shot) {
						// Looks up the shot row at the handler's x/y in the shot layer built by
						// refresh; a negative result means no shot there.
						int offset = shotLayer.findIndex(pointHandler.x, pointHandler.y);

						if (offset < 0)
							return;

						if (pointHandler.broadcast)
							Messenger.broadcast(Messenger.Message.ShotSelected, this, offset);

						if (!pointHandler.broadcast || pickingValue == null) {
							for (Iterator<WeakReference<PickListener>> iterator_ = listeners.iterator(); iterator_.hasNext();) {
								WeakReference<PickListener> ref_ = iterator_.next();
								PickListener listener_ = ref_.get();

								if (pickingValue == null) {
									if (listener_ != null)
										listener_.onReceiverSelected(offset);

									return;
								}

								if (listener_ != null)
									listener_.onShotSelected(offset);
							}
						}
					}

					// Every plane except Receiver stops here, so only receiver point picks reach
					// the lookup below.
					if (pickPlane != PickPlaneEnum.Receiver)
						return;

					int offset = receiverLayer.findIndex(pointHandler.x, pointHandler.y);

					if (offset < 0)
						return;

					if (pointHandler.broadcast) {
						Messenger.broadcast(Messenger.Message.ReceiverSelected, this, offset);

						if (pickingValue != null)
							return;
					}

					for (Iterator<WeakReference<PickListener>> iterator_ = listeners.iterator(); iterator_.hasNext();) {
						WeakReference<PickListener> ref_ = iterator_.next();
						PickListener listener_ = ref_.get();

						if (pickingValue == null)
							return;

						if (listener_ != null)
							listener_.onReceiverSelected(offset);
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Callbacks for picks. Integer offsets are row indices returned by layer lookups or the trace
	 * handler, and coordinates are world coordinates from the plot. The two bin callbacks take a
	 * 2D bin index and an inline/crossline pair respectively.
	 */
	public static abstract interface PickListener {
		public abstract void onEnsembleSelected(Ensemble ens_);

		public abstract void onBinSelected(int offset_);

		public abstract void onBin3DSelected(int gridI_, int gridJ_);

		public abstract void onShotSelected(int offset_);

		public abstract void onTraceSelected(int shotOffset_, int traceOffset_);

		public abstract void onShotClicked(double x, double y);

		public abstract void onShotDragged(double x, double y);

		public abstract void onReceiverSelected(int offset_);

		public abstract void onReceiverClicked(double x, double y);

		public abstract void onReceiverDragged(double x, double y);

	}
}
