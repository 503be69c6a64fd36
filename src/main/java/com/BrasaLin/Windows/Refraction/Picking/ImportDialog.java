package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportSequence;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ImportDialog extends JDialog implements ActionListener{

	//#region Members
	protected JButton okButton = new JButton(messages[1]);
	protected JButton cancelButton = new JButton(messages[3]);
    
	protected JTextField firstField = new JTextField("");
	protected JTextField secondField = new JTextField(messages[2]);
	protected JTextField thirdField = new JTextField(messages[9]);
	
	public boolean accepted = false;
	//#endregion

	//#region Constructor
	public ImportDialog(){

		try{
			// build gui
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget dataLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget gridLayout = dataLayout.createGridLayoutWidget(3, 0);
			gridLayout.addSimple(0, new JLabel(messages[6]), this.firstField);
			gridLayout.addSimple(1, new JLabel(messages[7]), this.secondField);
			gridLayout.addSimple(2, new JLabel(messages[4]), this.thirdField);
			
			dataLayout.addStretch(10);

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(this.okButton, 0);
			buttonLayout.addComponent(this.cancelButton, 0);
			
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			
			buttonLayout.addStretch(10);
			
			this.getContentPane().add(dataLayout, messages[5]);
			this.getContentPane().add(buttonLayout, messages[0]);
			
			// display settings
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			
			this.pack();
			this.setSize(this.getSize().width + 100, this.getSize().height);
			
			this.setTitle(messages[8]);
			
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
			
			this.thirdField.getText();
			this.okButton.setEnabled(true);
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
	
	//#region Sequence Starters
	public void runImportSequence(){
		
		try{
			EnsembleWorker_Sequence ensembleWorker_Sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
			ImportSequence importSequence = new ImportSequence();
			importSequence.setExecutionMode(ImportSequence.ExecutionMode.Sequential);
			ensembleWorker_Sequence.add(importSequence);
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	//#endregion

	//#region Event Handlers
	public void actionPerformed(ActionEvent event){
		
		try{
			if(event.getSource() == this.okButton){
				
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
	
	private static final int[] MASK = {79, 61, 45, 55, 103, 52, 80};
	
	private static final String[] messages;
	
	static {
		String[] texts = new String[10]; java.util.Arrays.fill(texts, "");
		int count = decode(texts, 0, "", '\u0005', 37);
		decode(texts, count, "", '#', 59);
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
