/*
 * Interactive dialog for GLI refraction analysis. A card panel on the left holds the map and
 * parameters, the processing sequence and the trace display settings, and the right side shows a
 * trace gather beside an analysis plot. A click on the map collects traces at that location from
 * the RefractionContext singleton, runs them through the sequence worker, applies an optional
 * offset-over-velocity time shift and redraws the gather. Fits made on the gather by the fit
 * handler go through handleGenericObjectListener into the session model and the analysis plot. The
 * OK button checks an output name and registers a new session under it.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridLayout2;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.GatherFitHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Java2D.LocationWidget;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.CanvasLayers.RenderMode;
import com.BrasaLin.Windows.Shared.CardPanel;
import com.BrasaLin.Windows.Shared.CheckGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Listens to its own buttons and fields, to the events of the fit, pick, click, drag and location
 * widgets and the sequence worker, and to the slider's parameter changes, so all interaction goes
 * through actionPerformed, handleGenericObjectListener and handleParameterWidgetChanged.
 */
public class RefractionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener {

	/**
	 * Holds every label, title, column and header name used below, read by fixed index, so the
	 * order in which the static block fills it must not change.
	 */
	private static final String[] strings;

	static {
		// Filling every slot before decoding means no slot is left null.
		String[] table = new String[59]; java.util.Arrays.fill(table, "");
		// The second pass starts at the index the first pass returns, so the two passes fill
		// consecutive slots without overlapping.
		int count = decodeStrings(table, 0, "", 13, 29);
		decodeStrings(table, count, "", 6, 90);
		strings = table;
	}

	/**
	 * Decodes the length-prefixed chunks of an encoded string into the table and returns the next free index.
	 */
	private static int decodeStrings(String[] table, int index, String encoded, int firstLength, int key) {
		// The caller gives the first chunk's length. After each chunk, the character at the
		// current position is read as the next chunk's length, so the encoded text alternates
		// between a length character and that many chunk characters.
		int length = firstLength;
		int pos = 0;
		while (true) {
			// Clamping the end to the text length lets a final chunk that is shorter than its
			// stated length be read without an out-of-range substring.
			char[] chars = encoded.substring(pos, Math.min(pos + length, encoded.length())).toCharArray();
			for (int i=0; i<chars.length; i++)
				chars[i] = (char)(chars[i] ^ (key ^ mask(i % 7)));
			table[index++] = new String(chars).intern();
			pos += length;
			// Each iteration writes exactly one slot, even for an empty chunk. The loop ends once
			// the position reaches or passes the end and returns the index after the last slot
			// written.
			if (pos >= encoded.length())
				return index;
			length = encoded.charAt(pos);
			pos++;
		}
	}

	/**
	 * Maps a position from 0 to 6 onto the fixed values that decodeStrings mixes in; position 6
	 * falls through to the default branch.
	 */
	private static int mask(int position) {
		switch (position) {
			case 0: return 75;
			case 1: return 65;
			case 2: return 33;
			case 3: return 57;
			case 4: return 115;
			case 5: return 19;
			default: return 57;
		}
	}

	/**
	 * Set back to false each time showDialog runs.
	 */
	public boolean skipRefresh = false;

	protected MapView gatherPlot;
	protected CheckGroup tabPane;

	protected ComboStringListWrapper stringList = new ComboStringListWrapper();

	protected JLabel titleLabel = new JLabel(strings[18]);
	protected JLabel statusLabel = new JLabel("");
	protected JLabel shotLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel receiverLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel offsetLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel cmpLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel velocityLabel = new JLabel("",JLabel.RIGHT);

	protected JTextField velocityField = new JTextField("");

	protected JTextField nameField = new JTextField(strings[28]);
	protected JTextField pathField = new JTextField(strings[2]);
	protected JTextField outputField = new JTextField("");
	protected JTextField spacingField = new JTextField(strings[30]);

	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton runButton;

	protected JCheckBox gatherCheckBox;
	protected JComboBox<String> foldComboBox = new JComboBox<String>();

	/**
	 * Unlike the other widgets, it is not given to a panel in the constructor path. Its events
	 * convert the picked angle to degrees in handleGenericObjectListener.
	 */
	protected PickHandler angleWidget = new PickHandler();		// angle picker widget
	/**
	 * Installed as the event handler of gather panel 0. Its fit and apply events drive the
	 * analysis plot and the session model.
	 */
	protected GatherFitHandler cmpWidget = new GatherFitHandler();

	/**
	 * Added again to the main map canvas on every redrawMain call. Its events move the analysis
	 * location through onCursorMoved.
	 */
	protected ClickHandler cursorHandler;
	protected DragHandler keyHandler;
	protected LocationWidget shotLayer;
	protected LocationWidget receiverLayer;
	protected LocationWidget offsetLayer;

	protected SliderWidget stackSlider;

	protected com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel gatherPanel;
	protected com.BrasaLin.Windows.Java2D.Ensemble.EnsembleColorWidget traceWidget;
	protected com.BrasaLin.Windows.Ensemble.Sequence.ResourceStrings sequencePanel;
	protected EnsembleWorker_Sequence sequenceWorker;

	protected MapView mainView = new MapView(false);
	protected MapView analysisView = new MapView(false);
	protected DataSeriesPaintable shotPaintable = null;
	protected DataSeriesPaintable receiverPaintable = null;

	/**
	 * The location used for the velocity estimate and the session. onCursorMoved snaps it to the
	 * chosen CMP or 2D bin, but leaves the raw cursor position in 3D bin mode.
	 */
	protected double currentX, currentY, currentValue;
	/**
	 * traceEnsemble holds the traces collected at the cursor, workEnsemble is the target handed to
	 * the sequence worker, and resultEnsemble is the worker's output that the gather panel shows.
	 */
	protected Ensemble traceEnsemble = new Ensemble();
	protected Ensemble workEnsemble = new Ensemble();
	protected Ensemble resultEnsemble = new Ensemble();

	protected com.BrasaLin.Refraction.GLI.GliModel currentModel = new com.BrasaLin.Refraction.GLI.GliModel();
	/**
	 * The session model last seen by updateAnalysisView. A reference comparison tells when the
	 * session has switched to a different model object.
	 */
	protected com.BrasaLin.Refraction.GLI.GliModel previousModel = null;

	/**
	 * Set true only by a fit apply request and reset to false on every fit widget event. It is
	 * passed to each model through setApplied before drawing.
	 */
	protected boolean gainApplied;
	protected boolean ready = false;

	public	RefractionDialog()  {
		try {

			getContentPane().setLayout(new BorderLayout());
			// The working model starts disabled; updateAnalysisView draws it only after a fit
			// makes it valid.
			currentModel.enabled = false;
			JSplitPane splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			// The sequence panel is built first because it creates traceWidget, which
			// createGatherPanel hands to the gather panel. It also builds the control panel, whose
			// click and drag handlers redrawMain then attaches.
			splitPane.setLeftComponent(createSequencePanel());
			splitPane.setRightComponent(createGatherSplit());
			// The reference line paintables must exist before redrawMain so the first map draw
			// includes them.
			loadReferenceLines();
			redrawMain();

			getContentPane().add(splitPane, strings[38]);
			// Because the dialog is application-modal, showDialog's setVisible call blocks until
			// the dialog is hidden or disposed. Closing the window only hides it, while OK
			// disposes it.
			setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
			setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
			setSize(950,750);
			setTitle(strings[6]);
			setLocationRelativeTo(null);

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Replaces the combo wrapper's contents with the context's current list.
	 */
	protected void loadStringList() {
		try {

			ArrayList<String> stringArray = RefractionContext.getInstance().getStringList();
			stringList.setStringArray(stringArray);

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	public void showDialog() {
		try {

			// All three views are refreshed before the dialog is shown, so it opens on the
			// context's current data.
			skipRefresh = false;
			refreshAll();
			setVisible(true);
			requestFocus();

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	protected JComponent createSequencePanel() {
		try {

			// The panel's worker is kept so updateEnsembles can run traces through it. Registering
			// this dialog lets sequence edits trigger reprocessing.
			sequencePanel = new com.BrasaLin.Windows.Ensemble.Sequence.ResourceStrings(strings[37],EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequencePanel.getWorker();
			sequenceWorker.addListener(this);

			LinearLayoutWidget traceGroup = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			traceWidget = new com.BrasaLin.Windows.Java2D.Ensemble.EnsembleColorWidget(null);
			traceWidget.setColorCheckBoxes(false, true);
			traceWidget.setLinkChecked(true);
			traceWidget.selectCustomRadio();
			traceGroup.addComponent(traceWidget, 0);
			traceGroup.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(traceGroup, -2, null, true);


			// Three cards: the control panel with the map, the processing sequence, and the trace
			// color settings built just above.
			CardPanel cardPanel = new CardPanel();
			cardPanel.addCard(com.BrasaLin.Tools.IconType.Basemap , createControlPanel(), strings[56]);
			cardPanel.addCard(com.BrasaLin.Tools.IconType.Sequence, sequencePanel,         strings[55]);
			cardPanel.addCard(com.BrasaLin.Tools.IconType.Wiggle,	traceGroup,				strings[31]);

			return cardPanel;

		} catch (final Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createGatherSplit() {
		try {

			JSplitPane splitPanel = new JSplitPane();
			splitPanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			splitPanel.setLeftComponent(createGatherPanel());
			splitPanel.setRightComponent(createOffsetPanel());

			return splitPanel;

		} catch (final Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createGatherPanel() {

		try {

			LinearLayoutWidget group = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget rowGroup = group.createHorizontal(0, null, 0);

			receiverLayer = new LocationWidget(strings[20],strings[26]);
			receiverLayer.listener().addListener(this);
			rowGroup.addComponent( receiverLayer, 2);

			stackSlider = new SliderWidget(this, strings[53], strings[43], 0, 3000.0, 1000.0, 22000.0);
			rowGroup.addComponent( stackSlider, 3);

			gatherPanel = new com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel(1);
			gatherPanel.setSelection(0, 0);
			gatherPanel.activePanel = 0;
			gatherPanel.setAnnotationSource(com.BrasaLin.Windows.Java2D.Ensemble.AnnotationSource.TraceHeader);
			// The header entry named here is the same one applyStaticShifts reads each trace's
			// offset from.
			gatherPanel.setAnnotationHeader(strings[46], strings[57]);
			gatherPanel.setColorWidget(traceWidget);

			group.addComponent(statusLabel, 0);
			group.addComponent(gatherPanel, 10);

			// The panels must be built before the fit handler can be attached to panel 0.
			gatherPanel.buildPanels();
			gatherPanel.setEventHandler(0, cmpWidget);
			cmpWidget.addListener(this);

			return group;

		} catch (final Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createOffsetPanel() {

		try {

			LinearLayoutWidget group = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget rowGroup = group.createHorizontal(0, null, 0);

			// The shot and offset location widgets set the primary and secondary ranges of the
			// analysis plot through handleGenericObjectListener.
			shotLayer = new LocationWidget(strings[1],strings[4]);
			shotLayer.listener().addListener(this);
			rowGroup.addComponent( shotLayer,2);

			offsetLayer = new LocationWidget(strings[9],strings[4]);
			offsetLayer.listener().addListener(this);
			rowGroup.addComponent( offsetLayer,2);

			analysisView.setToolbarVisible(false);
			group.addComponent(analysisView, 10);

			return group;

		} catch (final Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createControlPanel() {
		try {

			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// ensembles group
			gatherCheckBox = new JCheckBox(strings[19]);

			if (RefractionContext.getInstance().is3D()) {

				LinearLayoutWidget gatherGroup = layout.createVertical(3, strings[34], 0);
				gatherGroup.addComponent(gatherCheckBox, 0);
				gatherGroup.createLabel(strings[45], 0, 0);

				SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getSparseCmpGatherManager();

				// The CMP option can be selected only in 3D surveys whose sparse CMP gather
				// manager reports valid data. In 2D it stays unselected and disabled, so
				// onCursorMoved takes its 2D branch there.
				gatherCheckBox.setSelected(gatherManager.valid());
				gatherCheckBox.setEnabled(gatherManager.valid());
				gatherCheckBox.addActionListener(this);

			} else {
				gatherCheckBox.setSelected(false);
				gatherCheckBox.setEnabled(false);
			}


			// Parameter panel
			okButton = new JButton(strings[16]);
			okButton.addActionListener(this);

			spacingField.addActionListener(this);

			outputField.addActionListener(this);
			GridLayoutWidget paramGroup = layout.createGridLayoutWidget(0, strings[0], 0);

			paramGroup.addSimple(0, new JLabel(strings[11]), outputField);
			paramGroup.addSimple(1, new JLabel(strings[5]), spacingField);
			paramGroup.addSimple(2, new JLabel(" "), okButton);


			LinearLayoutWidget rowGroup = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[32], 0);
			// Index 0 is a fixed first entry, and indices 1 to 10 show the odd values 2i+1, from 3
			// up to 21; in 3D each entry formats the value twice. onCursorMoved passes the
			// selected index, not the displayed value, as the minimum fold. For example, index 1
			// shows 3 but passes 1.
			foldComboBox.addItem(strings[21]);

			if (RefractionContext.getInstance().is3D())
				for (int i=1; i<11; i++)
					foldComboBox.addItem(String.format(strings[10],2*i+1,2*i+1));
			else
				for (int i=1; i<11; i++)
					foldComboBox.addItem(String.format(strings[50],2*i+1));

			// The default is index 1, the first formatted entry.
			foldComboBox.setSelectedIndex(1);
			rowGroup.addComponent( foldComboBox, 10);

			String[] infoStrings = strings;
			layout.createLabel(infoStrings[42],	2, 0);
			layout.createLabel(infoStrings[27],	2, 0);

			mainView.setScrollbarsVisible(false, false);
			mainView.setToolbarVisible(true);
			layout.addComponent(mainView, 10);

			// buttons
			LinearLayoutWidget buttonGroup = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			String[] stringsLocal = strings;
			runButton = buttonGroup.createButton(stringsLocal[15], this, 0);
			buttonGroup.addStretch(10);

			// handlers
			cursorHandler = new ClickHandler(1);
			cursorHandler.addListener(this);
			keyHandler = new DragHandler();
			keyHandler.addListener(this);

			return layout;

		} catch (final Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected DataSeriesPaintable createTracePaintable(String tableName, String xName, String yName) {
		try {

			// The query template is filled with the two column names, the trace table name (the
			// table name plus a fixed suffix) and the table name. The rows are drawn as
			// unconnected plus symbols of size 3, and null is returned if the query throws.
			DataSeriesPaintable result = new DataSeriesPaintable();
			String[] stringsLocal = strings;
			String traceTable = tableName+stringsLocal[17];
			String sql = String.format(stringsLocal[25], xName, yName, traceTable, tableName);

			String indexName = tableName;
			Table_Abstract traces = this.getDatabase().queryTable(indexName, sql, Pecos.C);
			result.setTable(traces);

			result.drawLines = false;

			result.color = Color.black;
			result.symbol = Java2D_PointSymbol.Plus;
			result.showLabels = false;
			result.showSymbols = true;
			result.symbolSize = 3;

			result.setXColumn(xName);
			result.setYColumn(yName);

			return result;

		} catch (final Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected com.BrasaLin.JDBC.DatabaseConnection getDatabase() {
		try {

			// Returns null when the context throws, so callers such as createTracePaintable then
			// fail inside their own catch.
			return RefractionContext.getInstance().getDatabase();

		} catch (final Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected boolean validateOutputName() {
		try {

			String stringTemp;

			// make sure field is present
			stringTemp = outputField.getText();
			// A null field text is rejected before cleaning, so the cleaning call never receives
			// null.
			if (stringTemp == null) {
				String[] stringsLocal = strings;
				JOptionPane.showMessageDialog(null, stringsLocal[41], stringsLocal[13], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// check and clean text
			stringTemp = Tools_Strings.removeCrap(stringTemp, true);
			// The cleaned text is written back, so the field, the length check and the session
			// name that saveAndClose reads all use the same string. A name left with one character
			// after cleaning is rejected next.
			outputField.setText(stringTemp);

			// make sure it's long enough
			if (stringTemp.length() < 2) {
				String[] stringsLocal = strings;
				JOptionPane.showMessageDialog(null, stringsLocal[44], stringsLocal[29], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// make sure name isn't taken
			String path = "";
			if (Tools_FileSystem.exists_path(path)) {
				String[] stringsLocal = strings;
				JOptionPane.showMessageDialog(null, stringsLocal[14], stringsLocal[29], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// reject a reserved name
			String[] stringsLocal = strings;
			// Compared case-insensitively, so any capitalization of the reserved entry is refused.
			if (stringTemp.equalsIgnoreCase(stringsLocal[23])) {
				JOptionPane.showMessageDialog(null, stringsLocal[22], stringsLocal[29], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			return true;

		} catch (final Exception e) { ExceptionMonitor.add(e); return false; }
	}

	/**
	 * Validates the output name, registers a new GLI session under that name and closes the dialog.
	 */
	protected void saveAndClose() {
		try {

			// Nothing is registered when validation fails, and the dialog stays open with the
			// error shown.
			if (!validateOutputName()) return;

			// The field is read after validation has cleaned it, so the session is named with the
			// cleaned text.
			String name = outputField.getText();
			com.BrasaLin.Refraction.GLI.GliSession session = new com.BrasaLin.Refraction.GLI.GliSession();
			session.setName(name);

			RefractionContext.getInstance().addSession(session);
			dispose();

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	protected boolean hasRequiredColumns(Table_Abstract traces) {
		try {

			String[] stringsLocal = strings;
			// Both named columns must exist; an exception while checking also yields false.
			if (!traces.column_exists(stringsLocal[54]))
				return false;

			if (!traces.column_exists(stringsLocal[39]))
				return false;

			return true;

		} catch (final Exception e) { ExceptionMonitor.add(e); return false; }
	}

	protected boolean checkTables() {
		try {

			RefractionContext context = RefractionContext.getInstance();
			Table_Abstract shotTraces = context.shotTable();
			Table_Abstract receiverTraces = context.receiverTable();

			// The shot table is checked first, and a failure there skips the receiver check.
			if (!hasRequiredColumns(shotTraces)) return false;
			if (!hasRequiredColumns(receiverTraces)) return false;

			return true;

		} catch (final Exception e) { ExceptionMonitor.add(e); return false; }
	}

	protected void refreshAll() {
		try {

			// Map first, then the gather, then the analysis plot with neither a model change nor a
			// forced recapture.
			redrawMain();
			redrawGather();
			updateAnalysisView(false, false);

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	public void redrawMain() {
		try {

			PlotCanvas plot = mainView.getCanvas();
			plot.clearPaintables();
			plot.clearHandlers();

			// Paintables are rebuilt from scratch on every call. The shot and receiver lines, the
			// sparse gather markers and the analysis session all go in at the same level.
			if (shotPaintable != null)
				plot.addPaintable(shotPaintable, -9999);

			if (receiverPaintable != null)
				plot.addPaintable(receiverPaintable, -9999);

			// Also guards against the checkbox not having been created yet.
			if (gatherCheckBox != null && gatherCheckBox.isSelected()) {
				SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getSparseCmpGatherManager();
				// Sparse gather markers are added only when the manager holds at least one gather.
				if (gatherManager.size() > 0) {
					com.BrasaLin.Windows.Java2D.Paintables.SparseGatherPaintable gatherPaintable = new com.BrasaLin.Windows.Java2D.Paintables.SparseGatherPaintable(gatherManager);
					plot.addPaintable(gatherPaintable, -9999);
				}
			}

			com.BrasaLin.Refraction.GLI.GliAnalysis session = RefractionContext.getInstance().getGliAnalysis();
			plot.addPaintable(session, -9999);

			plot.getLayers().setRenderMode(RenderMode.Basemap);
			plot.refresh();

			// The handlers are cleared again after the refresh and fitToData, then added once
			// each. Without this, map clicks would stop reaching onCursorMoved.
			plot.clearHandlers();
			plot.fitToData();
			plot.addHandler(cursorHandler);
			plot.addHandler(keyHandler);

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	public void updateAnalysisView(boolean modelChanged, boolean criticalChange) {
		try {

			com.BrasaLin.Refraction.GLI.GliAnalysis session = RefractionContext.getInstance().getGliAnalysis();

			PlotCanvas analysisPlot = analysisView.getCanvas();
			analysisView.setTitle(strings[35]);
			analysisView.setSubtitle(strings[12]);

			DisplayOptions options = new DisplayOptions();
			options.gridVisible = true;
			options.showAxes = true;
			analysisPlot.clearPaintables();
			analysisPlot.addPaintable(options, 2000);

			// previousModel is recaptured when criticalChange forces it or when the session now
			// holds a different model object. Only then is its applied flag reset and, if the
			// model is valid, its color set to red.
			if (criticalChange || previousModel != session.getModel()) {
				previousModel = session.getModel();
				if (gainApplied) {
					int marker = 0;
				}
				if (previousModel != null) {
					previousModel.setApplied(gainApplied);
					if (previousModel.isValid())
						previousModel.color = Color.RED;
				}
			}

			// The previous model is drawn whenever one exists, at level 2001, above the grid
			// options and the current model at 2000.
			if (previousModel != null)
				analysisPlot.addPaintable(previousModel, 2001);

			// The in-progress fit is copied from cmpWidget into currentModel only when
			// modelChanged, and drawn only if it is valid.
			if (modelChanged) {
				cmpWidget.copyToModel(currentModel, true);
				currentModel.setApplied(gainApplied);
				if (currentModel.isValid())
					analysisPlot.addPaintable(currentModel, 2000);
			}

			analysisPlot.getLayers().setRenderMode(RenderMode.Inverted);
			analysisPlot.refresh();

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	public void onCursorMoved() {
		try {

			// Starts from the raw cursor position; the CMP and 2D branches below then overwrite it
			// with a snapped location.
			currentX = cursorHandler.worldX;
			currentY = cursorHandler.worldY;

			// Picks one of three collection modes: nearest sparse CMP gather, a 3D
			// inline/crossline bin, or a 2D bin.
			if (gatherCheckBox.isSelected()) {

				// CMP Gather
				SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getSparseCmpGatherManager();
				// Fills traceEnsemble from the CMP nearest the cursor, and the location moves to
				// that CMP's coordinates.
				gatherManager.selectNearestCMP(cursorHandler.worldX, cursorHandler.worldY, traceEnsemble);
				currentX = gatherManager.selectedX;
				currentY = gatherManager.selectedY;

				RefractionContext.getInstance().prepareEnsemble(traceEnsemble, true, true);
				RefractionContext.getInstance().finishEnsemble(traceEnsemble);

			} else if (RefractionContext.getInstance().is3D()) {

				// 3D Ensemble
				Grid3D_Conversion grid3D = RefractionContext.getInstance().getGridConversion();
				grid3D.setWorldLocation(cursorHandler.worldX, cursorHandler.worldY);

				// The selected combo index goes in as the minimum fold. This branch leaves
				// currentX and currentY at the raw cursor position.
				int minFold = foldComboBox.getSelectedIndex();
				traceEnsemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin3D(traceEnsemble, grid3D.inlineAt, grid3D.crosslineAt, minFold, true);

			} else {

				// 2D Ensemble
				GridLayout2 grid2D = RefractionContext.getInstance().getGrid2D();
				int binNumber = grid2D.binIndex(cursorHandler.worldX, cursorHandler.worldY);
				int minFold = foldComboBox.getSelectedIndex();

				// Snaps the location to the coordinates of the bin containing the cursor.
				currentX = grid2D.binX(binNumber);
				currentY = grid2D.binY(binNumber);

				traceEnsemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin2D(traceEnsemble, binNumber, minFold, true);

			}

			// update velocity estimate
			com.BrasaLin.Refraction.GLI.GliAnalysis session = RefractionContext.getInstance().getGliAnalysis();
			// Passed to session.setLocation: 300 by default, or 1000 when the context reports
			// units in feet.
			double timeSpacing = 300.0;
			if (RefractionContext.getInstance().units_feet())
				timeSpacing = 1000.0;

			currentValue = estimateVelocity(currentX, currentY);
			int depth = 0;
			session.setLocation(currentX, currentY, currentValue, timeSpacing);
			depth = 0;
			if (session.getModel() != null) {
				// Keeps the session model's reduction settings matched to the slider, as
				// handleParameterWidgetChanged does.
				session.getModel().reductionEnabled = stackSlider.isCheckSelected();
				session.getModel().reductionVelocity = stackSlider.getDoubleValue();
			}
			// Passing true rebuilds the gather display through redrawGather instead of only
			// refreshing it.
			updateEnsembles(true);

			// paint final screen
			PlotCanvas plot = mainView.getCanvas();
			// Clearing the cache forces the main map to repaint with the session's new location.
			plot.clearCache();
			plot.repaint();

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	protected double estimateVelocity(double xLoc, double yLoc) {
		try {

			double velocityGuess = 0;
			// The tiny starting sum keeps the final division finite: with no live rows, 0 divided
			// by 1e-50 returns 0 instead of NaN.
			double weightSum = 1e-50;

			// shot pass
			Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
			Table_Abstract recevierTable = RefractionContext.getInstance().receiverTable();
			String[] stringsLocal = strings;
			// Both tables read their value from the same column name, but each uses its own
			// coordinate and flag column names.
			int xColumn = shotTable.column_indexOfColumn(stringsLocal[40]);
			int yColumn = shotTable.column_indexOfColumn(stringsLocal[7]);
			int zColumn = shotTable.column_indexOfColumn(stringsLocal[49]);
			int xColumnRec = recevierTable.column_indexOfColumn(stringsLocal[33]);
			int yColumnRec = recevierTable.column_indexOfColumn(stringsLocal[58]);
			int zColumnRec = recevierTable.column_indexOfColumn(stringsLocal[49]);
			int shotFlagColumn = shotTable.column_indexOfColumn(stringsLocal[3]);
			int receiverFlagColumn = recevierTable.column_indexOfColumn(stringsLocal[52]);

			for (int r=0; r<shotTable.row_count(); r++) {
				// Rows whose flag column is true are skipped.
				boolean dead = shotTable.getBool(r, shotFlagColumn);
				if (!dead) {
					double dx = shotTable.getDouble(r, xColumn) - xLoc;
					double dy = shotTable.getDouble(r, yColumn) - yLoc;
					double value = shotTable.getDouble(r, zColumn);

					double dist2 = dx*dx + dy*dy;
					// The weight is 1/(1+d⁴) for distance d, so it falls fast: d=0 gives 1, d=1
					// gives dist2=1 and 0.5, and d=2 gives dist2=4 and 1/17, about 0.059. At d=10
					// it is about 0.0001, so the nearest rows dominate.
					double weight = 1 / (1+(dist2*dist2));
					velocityGuess += weight*value;
					weightSum += weight;
				}
			}

			// receiver pass
			for (int r=0; r<recevierTable.row_count(); r++) {
				boolean dead = recevierTable.getBool(r, receiverFlagColumn);
				if (!dead) {
					double dx = recevierTable.getDouble(r, xColumnRec) - xLoc;
					double dy = recevierTable.getDouble(r, yColumnRec) - yLoc;
					double value = recevierTable.getDouble(r, zColumnRec);

					double dist2 = dx*dx + dy*dy;
					double weight = 1 / (1+(dist2*dist2));
					velocityGuess += weight*value;
					weightSum += weight;
				}
			}

			// Example: one row with value 2000 at weight 1 and another with 3000 at weight 0.5
			// give (2000+1500)/1.5, about 2333.
			velocityGuess /= weightSum;
			return velocityGuess;

		} catch (final Exception e) { ExceptionMonitor.add(e); return 0.0; }
	}

	protected void updateEnsembles(boolean redraw) {
		try {

			// A null trace ensemble yields a null result, which applyStaticShifts skips and the
			// gather panel is then given.
			if (traceEnsemble == null)
				resultEnsemble = null;
			else {
				// Only workEnsemble is handed to the worker, and traceEnsemble is the source.
				// Sequence changes can therefore reprocess from traceEnsemble without collecting
				// traces again.
				traceEnsemble.copyToOtherEnsemble(workEnsemble);
				resultEnsemble = sequenceWorker.work(workEnsemble);
			}

			// Shifts are applied after processing and before display, so the gather shows the
			// shifted result.
			applyStaticShifts();

			// true rebuilds the panel through redrawGather; false only refreshes the current
			// display.
			if (redraw)
				redrawGather();
			else
				gatherPanel.refreshDisplay();

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	protected void applyStaticShifts() {
		try {

			if (resultEnsemble == null) return;
			String[] stringsLocal = strings;
			// Without this dictionary entry the result is shown unshifted.
			if (!resultEnsemble.dictionary().containsEntry(stringsLocal[8], stringsLocal[51]))
				return;
			int iOffset = resultEnsemble.dictionary().getEntryIndex(stringsLocal[46], stringsLocal[57]);

			// Shifts are applied only while the slider's check is selected, using the slider value
			// as the velocity.
			if (stackSlider.isCheckSelected()) {	// static shifts applied here

				double vRms = stackSlider.getDoubleValue();
				for (int i=0; i<resultEnsemble.traceCount(); i++) {

					FloatArrayWrapper data = resultEnsemble.trace(i).data();
					double offset = resultEnsemble.trace(i).header().getDouble(iOffset);
					// Example: offset 1500 and slider 3000 give 1000 × 0.5 = 500 ms, so the
					// first-sample coordinate moves by −500.
					double time2way = 1000.0 * (offset / vRms);	// offset divided by velocity times 1000
					float timeMs = (float)time2way;			// convert to float
					data.addShiftToFirstSampleCoord((float)0 - timeMs);
				}
			}

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	public void redrawGather() {
		try {

			// The spacing field's value sets the upper end of the display range, which starts at
			// 0.0.
			double spacing = Tools_Widget.extractDouble(spacingField, 2000.0, 10.0, 22000.0);

			gatherPanel.setDisplayRange(true, 0.0, spacing);
			gatherPanel.setEnsemble(0, resultEnsemble);
			gatherPanel.setAxisLimits(0, true, 0.0, 0.0, true, 0.0, 0.0);
			gatherPanel.rebuild();

			com.BrasaLin.Refraction.GLI.GliAnalysis session = RefractionContext.getInstance().getGliAnalysis();
			// After the rebuild, the session model is overlaid on panel 0 at level 1000 with its
			// applied flag matched to gainApplied.
			if (session.getModel() != null) {
				session.getModel().setApplied(gainApplied);
				gatherPanel.addPaintable(0, session.getModel(), 1000);
			}
			gatherPanel.repaintPanels();

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	public void loadReferenceLines() {
		try {

			String[] stringsLocal = strings;
			// Builds the shot and receiver reference paintables that redrawMain puts on the map.
			shotPaintable = DatabaseNameChecker.createPaintable(stringsLocal[36], stringsLocal[48]);
			receiverPaintable = DatabaseNameChecker.createPaintable(stringsLocal[47], stringsLocal[49]);

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	public void handleGenericObjectListener(Object o, Object eventArg) {

		try {

			com.BrasaLin.Refraction.GLI.GliAnalysis session = RefractionContext.getInstance().getGliAnalysis();

			// Every fit widget event first clears the status text and gainApplied.
			if (o == cmpWidget) {
				statusLabel.setText(" ");
				gainApplied = false;
				// On a fit update the status turns red with the fit error, or blue with the fit
				// value truncated to an int (2345.8 shows 2345). The analysis plot is then redrawn
				// with modelChanged set.
				if (cmpWidget.fitUpdated) {
					if (!cmpWidget.isFitValid()) {
						statusLabel.setForeground(Color.RED);
						statusLabel.setText(cmpWidget.getFitError());
					} else {
						statusLabel.setForeground(Color.BLUE);
						statusLabel.setText(String.format(strings[24], (int)cmpWidget.getFitValue()));
					}
					updateAnalysisView(true, false);
				}

				// An apply request copies the widget's fit into the session model, resets the
				// widget and applies the model. The analysis plot is then updated with
				// criticalChange so previousModel is recaptured, and the gather is redrawn with
				// gainApplied true.
				if (cmpWidget.applyRequested) {
					gainApplied = true;
					if (session.getModel() != null) {
						cmpWidget.copyToModel(session.getModel(), false);
						cmpWidget.reset();
						session.applyModel();
					}
					updateAnalysisView(false, true);
					redrawGather();
				}

			}

			// Events from the string list stop here and reach none of the checks below.
			if (o == stringList)
				return;

			if (o == cursorHandler)
				onCursorMoved();

			if (o == angleWidget) {
				// Converts radians to degrees; for example, π/2 gives 90.0.
				double angleDegrees = 180.0*angleWidget.angle/Math.PI;
				velocityField.setText(Double.toString(angleDegrees));
				refreshAll();
			}

			if (o == shotLayer) {
				// The shot widget sets the analysis plot's primary range and the offset widget its
				// secondary range, each taking its automatic flag.
				analysisView.getCanvas().getLayers().setPrimaryRange(shotLayer.getMinimum(),shotLayer.getMaximum(),shotLayer.isAutomatic());
				analysisView.getCanvas().refresh();
			}
			if (o == offsetLayer) {
				analysisView.getCanvas().getLayers().setSecondaryRange(offsetLayer.getMinimum(),offsetLayer.getMaximum(),offsetLayer.isAutomatic());
				analysisView.getCanvas().refresh();
			}

			// The receiver widget restyles the gather panel rather than the analysis plot.
			if (o == receiverLayer)
				gatherPanel.setLayerStyle(receiverLayer.getMinimum(),receiverLayer.getMaximum(),receiverLayer.isAutomatic());

			// The sequence worker triggers reprocessing only when its flags report a change, and
			// then refreshes without a rebuild.
			if (o == sequenceWorker && sequenceWorker.flags.changed)
				updateEnsembles(false);

			// Key code 'R' redraws and repaints the main map.
			if (o == keyHandler && keyHandler.keyCode == 'R') {
				redrawMain();
				mainView.getCanvas().repaint();
			}

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	public void handleParameterWidgetChanged(Object o) {
		try {

			// Pushes the slider's check and value into both the fit widget and the session model,
			// then reprocesses so applyStaticShifts uses the new velocity.
			if (o == stackSlider) {	// stack slider widget
				cmpWidget.reductionEnabled = stackSlider.isCheckSelected();
				cmpWidget.reductionVelocity = stackSlider.getDoubleValue();
				com.BrasaLin.Refraction.GLI.GliAnalysis session = RefractionContext.getInstance().getGliAnalysis();
				if (session.getModel() != null) {
					session.getModel().reductionEnabled = stackSlider.isCheckSelected();
					session.getModel().reductionVelocity = stackSlider.getDoubleValue();
				}
				updateEnsembles(false);
			}

		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			// Enter in the velocity, name or path field refreshes all views.
			if (e.getSource() == velocityField) {
				refreshAll();
				return;
			}

			if (e.getSource() == nameField) {
				refreshAll();
				return;
			}

			if (e.getSource() == pathField) {
				refreshAll();
				return;
			}

			if (e.getSource() == cancelButton) {
				dispose();
				return;
			}

			if (e.getSource() == okButton) {
				saveAndClose();
				return;
			}

			// Any other source returns here unless it is the run button. This includes the
			// checkbox and the spacing and output fields registered in createControlPanel.
			if (e.getSource() != runButton) return;

			// reprocess the GLI analysis and redraw
			com.BrasaLin.Refraction.GLI.GliAnalysis session = RefractionContext.getInstance().getGliAnalysis();
			// Run reprocesses the session, clears the collected traces, reruns the ensembles with
			// a gather rebuild and then redraws the map.
			session.process();
			traceEnsemble.clearTraces(true);
			updateEnsembles(true);
			redrawMain();

		} catch (final Exception ex) { ExceptionMonitor.add(ex); }
	}

}
