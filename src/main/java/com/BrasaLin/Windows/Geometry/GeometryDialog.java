/*
 * A modal dialog that collects a geometry selection from a CallTrace widget and two file paths,
 * then builds and stores an ElementHandle from them. Each FilePathField tints its text field by
 * whether the file exists and broadcasts every edit to the dialog. The CallTrace widget reports
 * its changes the same way. Both paths lead to refreshState, which enables OK only when all three
 * inputs check out. Pressing OK runs applyInputs, which stamps parameters, attaches both files,
 * loads, processes and stores the element. Only after that does it set accepted and dispose the
 * dialog; Cancel clears accepted instead.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.ElementHandle;
import com.BrasaLin.Geometry.GeometryBase;
import com.BrasaLin.Windows.Refraction.CallTrace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryDialog extends JDialog implements ActionListener,
	GenericObjectListener.Listener
{
	/**
	 * The constructor below sets lookup again and registers the dialog as this widget's listener,
	 * so selection changes reach refreshState.
	 */
	protected CallTrace geometryWidget =
		new CallTrace(3, CallTrace.Lookup.Geometry);
	protected JButton okButton, cancelButton;
	protected FilePathField primaryFileField, secondaryFileField;
	/**
	 * Shared by refreshState for both the red failure messages and the blue ready message.
	 */
	protected JLabel statusLabel = new JLabel(S[12], SwingConstants.CENTER);
	
	/**
	 * Set to true only after applyInputs completes without throwing, and set to false on Cancel;
	 * callers read it once the modal dialog returns.
	 */
	public boolean accepted = false;
	/**
	 * Filled in applyInputs from the widget's selected project and used to name the ElementHandle.
	 */
	public String geometryName;
	
	/**
	 * Filled once by the static initializer and indexed by every label, title and status text in
	 * the class.
	 */
	private static final String[] S;
	
	static
	{
		// decode the string table from its two encoded blocks
		String[] strings = new String[14]; java.util.Arrays.fill(strings, "");
		// The first block fills entries from index 0, and the count it returns is where the second
		// block starts writing, so both blocks share one array.
		int count = decodeBlock("", 17, 114, strings, 0);
		decodeBlock("", 6, 124, strings, count);
		S = strings;
	}
	
	//-------------------------------------------------------------------------
	private static int decodeBlock(String block, int firstLength, int key,
		String[] out, int count)
	{
		// each entry is followed by a character holding the next entry's length
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			// Math.min keeps the substring inside the block when the last length runs past its
			// end.
			out[count++] = decode(block.substring(pos, Math.min(pos + length, block.length())), key);
			pos += length;
			if (pos >= block.length())
				return count;
			// The character right after an entry holds the next entry's length as its char code,
			// and pos then skips that character.
			length = block.charAt(pos);
			pos++;
		}
	}
	
	//-------------------------------------------------------------------------
	private static String decode(String text, int key)
	{
		// Works on a copy of the characters, so the input string is left as is.
		char[] chars = text.toCharArray();
		for (int idx = 0; idx < chars.length; idx++)
		{
			int mask;
			switch (idx % 7)
			{
				case 0:
					mask = 46;
					break;
				case 1:
					mask = 71;
					break;
				case 2:
					mask = 81;
					break;
				case 3:
					mask = 6;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 82;
					break;
			}
			// Each character is XORed with the key combined with a position-dependent mask that
			// repeats every seven characters. Applying the same key and masks a second time would
			// restore the input.
			chars[idx] = (char) (chars[idx] ^ (key ^ mask));
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
	
	//-------------------------------------------------------------------------
	public GeometryDialog(Frame parentFrame) {
		// The true argument makes the dialog modal, so showing it blocks the caller until it is
		// hidden or disposed.
		super(parentFrame, S[6], true);
		
		// initialize variables
		this.accepted = false;
		
		try
		{
			// create the main panel
			LinearLayoutWidget vwp = LinearLayoutWidget.vert(0, null);
			
			// create the geometry widget
			vwp.addComponent(this.geometryWidget, 0);
			this.geometryWidget.lookup = CallTrace.Lookup.Geometry;
			this.geometryWidget.getListeners().addListener(this);
			
			// create grid widget
			GridLayoutWidget gwp = vwp.createGridLayoutWidget(3, S[11], 0);
			// Rows 0 and 1 of the grid; passing the dialog as listener sends every path edit to
			// handleGenericObjectListener.
			this.primaryFileField = new FilePathField(gwp, 0, S[4],
				this);
			this.secondaryFileField = new FilePathField(gwp, 1, S[7],
				this);
			
			// create panel and OK/cancel buttons 
			LinearLayoutWidget bl = vwp.createHorizontal(0, null, 0);
			this.okButton = bl.createButton(S[13], this, 0);
			this.cancelButton = bl.createButton(S[5], this, 0);
			bl.addComponent(this.statusLabel, 10);
			
			// add panel to dialog
			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(vwp, S[10]);
			// Closing the window only hides it, and accepted keeps whatever value it had.
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			// Widens the packed size by 200 pixels so long paths fit, keeping the packed height.
			this.setSize(this.getSize().width + 200, this.getSize().height);
			// A null argument centers the dialog on the screen.
			this.setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//-------------------------------------------------------------------------
	protected void refreshState()
	{
		try
		{
			// set OK button enable and status label
			this.statusLabel.setForeground(Color.red);
			// Starts from the failure state, so every early return below leaves OK disabled and
			// the label red.
			this.okButton.setEnabled(false);
			// The checks run in a fixed order, and only the first failing one sets the message.
			// For example, with no selection and a missing primary file, only the selection
			// message is shown.
			if (!this.geometryWidget.hasValidSelection())
			{
				this.statusLabel.setText(S[8]);
				return;
			}
			if (!this.primaryFileField.fileExists())
			{
				this.statusLabel.setText(S[3]);
				return;
			}
			if (!this.secondaryFileField.fileExists())
			{
				this.statusLabel.setText(S[1]);
				return;
			}
			// Reached only when the selection and both files pass, and it is the only place that
			// enables OK.
			this.statusLabel.setText(S[0]);
			this.statusLabel.setForeground(Color.blue);
			this.okButton.setEnabled(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//-------------------------------------------------------------------------
	public void showDialog()
	{
		try
		{
			// show dialog
			this.refreshState();
			// refreshState runs first because setVisible blocks on this modal dialog. The OK
			// button must already match the inputs when it appears.
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//-------------------------------------------------------------------------
	public void handleGenericObjectListener(Object sender, Object info) {
		// Called both by the CallTrace widget and by each FilePathField broadcast, so any edit
		// revalidates the whole dialog.
		try
		{
			// handle widget change
			refreshState();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//-------------------------------------------------------------------------
	public void onItemChanged(ItemEvent ie) {
		try
		{
			// Revalidates the inputs the same way the other change handlers do.
			refreshState();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//-------------------------------------------------------------------------
	protected void applyInputs() throws Exception
	{
		try
		{
			// The selected project name becomes both geometryName and the element's identity.
			this.geometryName = this.geometryWidget.getSelectedProject();
			ElementHandle eh = new ElementHandle(this.geometryName);
			ParameterTree pt = eh.getParameters();
			// Stamps the element's parameters with the program version and, next, the current time
			// as text, before any files are attached.
			pt.string_put(S[9], Pecos.version);
			eh.getParameters().string_put(S[2], new Date().toString());
			// The primary path goes to TABLE_ONE and the secondary to TABLE_THREE. Each section is
			// then loaded from its own file before process and store run.
			eh.setFileName(GeometryBase.TABLE_ONE, this.primaryFileField.pathField.getText());
			eh.setFileName(GeometryBase.TABLE_THREE, this.secondaryFileField.pathField.getText());
			eh.getSection(GeometryBase.TABLE_ONE).loadPrimary();
			eh.getSection(GeometryBase.TABLE_THREE).loadSecondary();
			eh.process();
			eh.store();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Rethrown after logging so actionPerformed skips setting accepted and disposing. The
			// dialog then stays open after a failed load.
			throw e;
		}
	}
	
	//-------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			// Revalidates before acting on the button.
			this.refreshState();
			
			// If applyInputs throws, the two lines after it never run.
			if (ae.getSource() == this.okButton)
			{
				// record user-supplied inputs
				this.applyInputs();
				
				this.accepted = true;
				this.dispose();
			}
			else if (ae.getSource() != this.cancelButton) 
			;
			else
			{
				// Cancel always ends with accepted false, even if an earlier OK had set it.
				this.accepted = false;
				this.dispose();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//*********************************************************************
	protected class FilePathField implements DocumentListener, ActionListener
	{
		//---------------------------------------------------------------------
		// event handling classes
		protected GenericObjectListener changeNotifier =
			new GenericObjectListener();

		// static data
		private static final String browseButtonText = "";
		
		// basic unit
		public JTextField pathField = new JTextField();
		public JLabel label = new JLabel();
		public JButton browseButton = new JButton(browseButtonText);
		
		// flags and such
		public boolean required = true;
		/**
		 * The light red background shown while a required path names no existing file.
		 */
		protected Color invalidColor = new Color(255,200,200);
		
		//---------------------------------------------------------------------
		public FilePathField(GridLayoutWidget glw, int row, String pLabel,
			GenericObjectListener.Listener listen)
		{
			try
			{
				// set label value
				this.label.setText(pLabel);

				// add components to panel
				glw.addSimple(row, this.label, this.pathField,
					this.browseButton, 0, 10, 0);
				
				// set up event handling, and update presentation
				this.pathField.getDocument().addDocumentListener(this);
				this.browseButton.addActionListener(this);
				// The owner listener is registered before updateBackground, so the initial tint
				// does not broadcast. Only later document edits notify the dialog.
				this.changeNotifier.addListener(listen);
				this.updateBackground();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		//---------------------------------------------------------------------
		public GenericObjectListener getListeners() {
			return changeNotifier;
		}
		
		//---------------------------------------------------------------------
		public boolean fileExists() {
			try
			{
				// Checks whatever text is in the field at call time; an exception here counts as a
				// missing file.
				return Tools_FileSystem.exists_file(pathField.getText());
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			return false;
		}
		
		//---------------------------------------------------------------------
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			try
			{
				if (ae.getSource() == this.browseButton)
				{
					String fileName = Tools_Chooser.getFileName();
					// A null result leaves the current path untouched.
					if (fileName != null)
					{
						try
						{
							// Setting the text fires the document events below, which retint the
							// field and notify the dialog, so no explicit refresh is needed here.
							this.pathField.setText(fileName);
						}
						catch (Exception e2)
						{
							throw e2;
						}
					}
				}	
			}
			catch (Exception e) 
			{
				ExceptionMonitor.add(e);
			}
		}
			
		//---------------------------------------------------------------------
		protected void updateBackground()
		{
			try
			{
				// A field that is not required always shows white, whatever its text.
				if (!this.required) {
					this.pathField.setBackground(Color.white);
					return;
				}
				
				if (!this.fileExists()) {
					this.pathField.setBackground(this.invalidColor);
					return;
				}
				
				this.pathField.setBackground(Color.white);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		//---------------------------------------------------------------------
		@Override
		public void insertUpdate(DocumentEvent e) {
			try
			{
				// handle document change
				this.updateBackground();
				// All three document callbacks do the same work. A replace such as setText may
				// fire removeUpdate and then insertUpdate, so listeners can be notified twice for
				// one edit.
				this.changeNotifier.broadcast(this, null);
			}
			catch (Exception e2)
			{
				ExceptionMonitor.add(e2);
			}
		}

		//---------------------------------------------------------------------
		@Override
		public void removeUpdate(DocumentEvent e) {
			try
			{
				// handle document change
				this.updateBackground();
				this.changeNotifier.broadcast(this, null);
			}
			catch (Exception e2)
			{
				ExceptionMonitor.add(e2);
			}
		}

		//---------------------------------------------------------------------
		@Override
		public void changedUpdate(DocumentEvent e) {
			try
			{
				// handle document change
				this.updateBackground();
				this.changeNotifier.broadcast(this, null);
			}
			catch (Exception e2)
			{
				ExceptionMonitor.add(e2);
			}
		}
		
		//*****************************************************************
	}
	
	//*********************************************************************
}
