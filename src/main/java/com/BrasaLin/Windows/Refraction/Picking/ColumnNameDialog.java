package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ColumnNameDialog extends JDialog implements ActionListener, DocumentListener{

	//#region Members
	protected JButton okButton = new JButton(messages[7]);
	protected JButton cancelButton = new JButton(messages[0]);
	protected JTextField nameField = new JTextField("");
	protected JLabel messageLabel = new JLabel("");
	
	public boolean accepted = false;
	//#endregion

	//#region Constructor
	public ColumnNameDialog(){

		try{
			// build gui
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget dataLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			GridLayoutWidget gridLayout = dataLayout.createGridLayoutWidget(3, 0);
			gridLayout.addSimple(0, new JLabel(messages[6]), this.nameField);
			gridLayout.addSimple(1, new JLabel(" "), this.messageLabel);
			
			nameField.getDocument().addDocumentListener(this);

			dataLayout.addStretch(10);

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(this.okButton, 0);
			buttonLayout.addComponent(this.cancelButton, 0);
			
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			
			buttonLayout.addStretch(10);
			
			this.getContentPane().add(dataLayout, messages[4]);
			this.getContentPane().add(buttonLayout, messages[8]);
			
			// display settings
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			
			this.pack();
			this.setSize(this.getSize().width + 100, this.getSize().height);
			
			this.setTitle(messages[11]);
			
			this.setLocationRelativeTo(null);
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	//#endregion
	
	//#region Operation
	protected void validateInput(){
		
		try{
			this.okButton.setEnabled(false);
			
			String columnName = this.nameField.getText();
			
			this.messageLabel.setText("");
			
			if (columnName.length() < 3) {
				
				this.messageLabel.setForeground(Color.red);
				this.messageLabel.setText(messages[10]);
				return;
			}
			
			if (!Tools_Strings.isAlphaNumeric(columnName, true, false)){
				
				this.messageLabel.setForeground(Color.red);
				this.messageLabel.setText(messages[12]);
				return;
			}
			
			if (Tools_Strings.startsWithNumber(columnName)){
				
				this.messageLabel.setForeground(Color.red);
				this.messageLabel.setText(messages[1]);
				return;
			}
			
			columnName = messages[13] + columnName;
			
			ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			
			if (traceTable.column_exists(columnName)){
				
				this.messageLabel.setForeground(Color.red);
				this.messageLabel.setText(messages[5]);
				return;
			}
			
			this.okButton.setEnabled(true);
			this.messageLabel.setForeground(Color.blue);
			this.messageLabel.setText(messages[9] + columnName);
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	public void insertUpdate(DocumentEvent event){
		
		try{
			this.validateInput();
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	public void removeUpdate(DocumentEvent event){
		
		try{
			this.validateInput();
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	public void changedUpdate(DocumentEvent event){
		
		try{
			this.validateInput();
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	public void showDialog(){

		try{
			this.accepted = false;
			this.validateInput();
			this.setVisible(true);
			requestFocus();
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	//#endregion
	
	//#region Helpers
	protected boolean canClose(){
		
		return true;
	}
	//#endregion
	
	//#region Event Handlers
	public void actionPerformed(ActionEvent event){
		
		try{
			if(event.getSource() == this.okButton){
				
				String columnName = this.nameField.getText();
				columnName = messages[3] + columnName;
				
				RefractionContext rContext = RefractionContext.getInstance();
				
				if (rContext.getTraceTableWrapper().traceTable().needToExpandTableMemory(DataType.Float)) {
					
					int result = JOptionPane.showConfirmDialog (null, messages[2],  "", JOptionPane.YES_NO_OPTION);
					if (result != 0) return;
						
					this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					try{
						rContext.expandTableMemory();
					}
					catch (Exception exception) {}
					
					this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}

				ITraceTable traceTable = rContext.getTraceTableWrapper().traceTable();
				int columnIndex = traceTable.column_append(columnName, DataType.Float);
				traceTable.setColumnValue(columnIndex, (float)-9999.0);
				
				this.accepted = true;
				this.dispose();
			}

			if(event.getSource() == this.cancelButton){
				
				this.dispose();
			}
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	//#endregion
	
	private static final int[] MASK = {83, 113, 47, 126, 104, 94, 51};
	
	private static final String[] messages;
	
	static {
		String[] texts = new String[14]; java.util.Arrays.fill(texts, "");
		int count = decode(texts, 0, "", '\u0006', 11);
		decode(texts, count, "", ')', 41);
		messages = texts;
	}
	
	// each segment is preceded by its length; characters are XOR-ed with the key and a 7-step mask
	private static int decode(String[] target, int count, String data, char firstLength, int key){
		
		int length = data.length();
		int segmentLength = firstLength;
		int index = -1;
		
		while (true) {
			index++;
			char[] chars = data.substring(index, Math.min(index + segmentLength, data.length())).toCharArray();
			
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char)(chars[i] ^ (key ^ MASK[i % 7]));
			}
			
			target[count++] = new String(chars).intern();
			
			index += segmentLength;
			if (index >= length) return count;
			
			segmentLength = data.charAt(index);
		}
	}
}
