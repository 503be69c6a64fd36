/*
 * The worker runs each incoming ensemble through the moveout trend held by RefractionContext and
 * offers the same ensemble reference as its single output. It listens for messenger events and
 * rebroadcasts when that trend is modified, so changes elsewhere reach its listeners. Its editor
 * is an empty vertical layout, and getParametersFromWidget stores the enabled check box state only
 * when both the layout and the box exist.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, Messenger.Listener, ActionListener {
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	protected LinearLayoutWidget editorLayout;
	protected JCheckBox enabledCheckBox;
	protected SliderWidget speedSlider;
	private static final String[] STRINGS;
	// Decodes the string table.
	static {
		String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] sources = { "", "" };
		char[] firstLengths = { '$', '\b' };
		int[] keys = { 100, 5 };
		int[] mask = { 7, 113, 117, 125, 66, 45, 10 };
		for (int part = 0; part < sources.length; part++) {
			String source = sources[part];
			char chunkLength = firstLengths[part];
			int position = -1;
			// Each part is read as a run of chunks: the first chunk's length comes from
			// firstLengths, and every later chunk is preceded by one character that gives its
			// length. An empty source adds no entries.
			while (source.length() > 0) {
				position++;
				char[] chars = source.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++)
					chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= source.length()) break;
				chunkLength = source.charAt(position); } }
		STRINGS = decoded; }
	public MoveoutTrendWorker() {
		super();
		try {
			workerName = STRINGS[7];
			category = STRINGS[4];
			description = STRINGS[1];
			editable = true;
			listensToMessages = true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception); } }
	public String uniqueID() { return STRINGS[0]; }
	public void handleMessenger(com.SoldeBex.Shared.Messenger.Message message, Object param1, Object param2) {
		try {
			// Any message other than MoveoutTrendModified is ignored.
			if (message != Messenger.Message.MoveoutTrendModified) return;
			broadcast(this, STRINGS[5]);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception); } }
	public void handleParameterWidgetChanged(Object param) {}
	public void actionPerformed(ActionEvent action) {
		try {
			// Events from any other source are ignored.
			if (action.getSource() != enabledCheckBox) return;
			getParametersFromWidget();
			broadcast(this, STRINGS[3]);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception); } }
	public void getParametersFromWidget() {
		try {
			// Until the editor has been built there are no widgets to read, so the stored
			// parameters are left as they are.
			if (editorLayout == null) return;
			if (enabledCheckBox != null) parameters.bool_put(STRINGS[8], enabledCheckBox.isSelected());
		} catch (Exception exception) {
			ExceptionMonitor.add(exception); } }
	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout == null) {
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				editorLayout.addStretch(10); }
			return editorLayout;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception; } }
	protected void work(Ensemble input) throws Exception {
		try {
			// The reference is stored before the trend is applied, so output(0) returns it even if
			// apply throws. A failure sets success to false and records the exception message.
			ensemble = input;
			boolean enabled = parameters.bool_get(STRINGS[2], false);
			RefractionContext.getInstance().getMoveoutTrend().apply(ensemble, true);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			success = false;
			errorMessage = exception.getMessage(); } }
	public int outputCount() { return 1; }
	/**
	 * Only index 0 is valid, and only after work has stored an ensemble.
	 */
	public boolean outputValid(int index) throws Exception { return (index != 0) ? false : (ensemble != null); }
	/**
	 * Any index other than 0 gets the second name.
	 */
	public String outputName(int index) throws Exception { return (index == 0) ? STRINGS[6] : STRINGS[9]; }
	public Ensemble output(int index) throws Exception { return (index == 0) ? ensemble : null; }
	public void reloadEditorWidgetFromParams() {} }
