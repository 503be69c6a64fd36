package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ParameterFieldWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class TimeShiftWorker2 extends EnsembleWorker_Base
   implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
	
	@Override
	public String uniqueID() {
		 return STRINGS[4];
	}

	protected Ensemble ensemble=null;
	
	protected JTabbedPane tabbedPane;
	
	protected ArrayList<ParameterFieldWidget> rows;
	protected ArrayList<JCheckBox> checkBoxes;
	protected ArrayList<JTextField> textFields;
	
	protected ArrayList<String> primaryNames=new ArrayList<String>();
	protected ArrayList<String> secondaryNames=new ArrayList<String>();
	protected ArrayList<String> doubleKeys;
	protected ArrayList<String> boolKeys;
	
	private static final String[] STRINGS;
	
	// Decodes the XOR-obfuscated string table.
	static {
		String[] table = new String[21]; java.util.Arrays.fill(table, "");
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0006';
		int pos = -1;
		int key;
		int stage;
		String chunk;
		outer:
		while (data.length() > 0) {
			key = 84;
			pos++;
			chunk = data.substring(pos, pos + chunkLength);
			stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 65;
						break;
					case 2:
						mask = 75;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 44;
						break;
					case 5:
						mask = 21;
						break;
					default:
						mask = 122;
						break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				table[count++] = new String(chars).intern();
				pos += chunkLength;
				if (stage == 0) {
					if (pos < length) {
						chunkLength = data.charAt(pos);
					} else {
						break outer;
					}
				} else {
					if (pos < length) {
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					length = "".length();
					chunkLength = '\b';
					pos = -1;
				}
				key = 81;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		STRINGS = table;
	}
	
	public TimeShiftWorker2() {
		
		RefractionContext r[]=ModelListener.refractions();
		
		doubleKeys=new ArrayList<String>();
		boolKeys=new ArrayList<String>();
		
		try {
			workerName=STRINGS[14];
			category=STRINGS[11];
			description=STRINGS[15];
			editable=true;
			
			for(int i=0; i< 4; i++) {
				
				primaryNames.add(STRINGS[16]+Integer.toString(i));
				secondaryNames.add(STRINGS[0]+Integer.toString(i));
				
				doubleKeys.add(STRINGS[7]+Integer.toString(i));
				boolKeys.add(STRINGS[12]+Integer.toString(i));
				
				if(r == null) break;
				
			}
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleMessenger(Messenger.Message m,Object senderObject,Object senderParamters) {
		
		try {
			if(m == Messenger.Message.ColumnsModified || m == Messenger.Message.ProjectVersionChanged) {
				refresh();
			}
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void handleGenericObjectListener(Object sender,Object senderParameters) {
		
		try {
			RefractionContext.sync();
			broadcast(this,STRINGS[13]);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
		RefractionContext r[] = ModelListener.refractions();
		try {
			for(int i=0; i<rows.size(); ++i) {
				
				if(r == null) return;
				if(event.getSource()==checkBoxes.get(i))
					parameters.bool_put(boolKeys.get(i),checkBoxes.get(i).isSelected());
				
				if(event.getSource()==textFields.get(i))
					parameters.double_put(doubleKeys.get(i),Double.parseDouble(textFields.get(i).getText()));
			}
			
			broadcast(this,STRINGS[19]);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void getParametersFromWidget() {
		
		RefractionContext[] r = ModelListener.refractions();
		try {
			if(tabbedPane==null) return;
					
			RefractionContext.sync();
			for(int i=0; i< rows.size(); ++i) {
				
				parameters.bool_put(boolKeys.get(i),checkBoxes.get(i).isSelected());
				parameters.double_put(doubleKeys.get(i),Double.parseDouble(textFields.get(i).getText()));
				if(r == null) break;
			}
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public boolean hasEditorWidget() {
		
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception {
		
		RefractionContext[] r = ModelListener.refractions();
		try {
			if(tabbedPane==null) {
				
				tabbedPane=new JTabbedPane();		
				checkBoxes=new ArrayList<JCheckBox>();
				textFields=new ArrayList<JTextField>();
				rows=new ArrayList<ParameterFieldWidget>();
				
				pages: {
					for(int i=0; i< primaryNames.size(); ++i) {
						
						LinearLayoutWidget page = LinearLayoutWidget.vert(0,null);
						
						tabbedPane.addTab(String.format(STRINGS[18],i+1),page);
						
						ParameterFieldWidget row=new ParameterFieldWidget(null,0,parameters,this,primaryNames.get(i),secondaryNames.get(i),STRINGS[8], STRINGS[6]);
						
						JCheckBox checkBox = new JCheckBox(STRINGS[5]);
						checkBox.addActionListener(this);
						
						checkBoxes.add(checkBox);
						
						JTextField textField = new JTextField(STRINGS[2]);
						textField.addActionListener(this);
						textFields.add(textField);
						
						rows.add(row);
						
			            row.addSimple(2,new JLabel(STRINGS[10]),textField);
			            row.addSimple(3,new JLabel(" "),checkBox);
						
						page.addComponent(row,0);
						
						double shift = parameters.double_get(doubleKeys.get(i), 1.);
						textField.setText(Double.toString(shift));

						boolean isUsed = parameters.bool_get(boolKeys.get(i),false);
						checkBox.setSelected(isUsed);
						page.addStretch(10);
						
						if(r == null) break pages;
					}
					
					refresh();
					Tools_FontChanger.changeSizeOfFont(tabbedPane,-2,null,true);
				}

				Messenger.singleton().addListener(this);
			}
			return tabbedPane;
		}catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
    protected void refresh() {
    }
	
	public boolean requiresTraceTableColumns() {

		RefractionContext r[] = ModelListener.refractions();
		try {
			for(int i=0; i<primaryNames.size(); ++i) {
				
				String primary=parameters.string_get(primaryNames.get(i),STRINGS[20]);
				boolean use = parameters.bool_get(boolKeys.get(i), false);
				
				if(r == null) return use;
				try {
					if(use && primary.equalsIgnoreCase(STRINGS[1])) return true;
				}catch(Exception _ex) {
					throw _ex;
				}
			}

			return false;
		}catch(Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	protected void work(Ensemble inputEnsemble) throws Exception {
	
		RefractionContext r[] = ModelListener.refractions();
		
		try {
			
			ensemble=inputEnsemble;
			
			if(tabbedPane != null) {
				
				for(int i=0; i<doubleKeys.size(); ++i) {

					parameters.double_put(doubleKeys.get(i),Double.parseDouble(textFields.get(i).getText()));
					if(r == null) break;
				}
			}

			for(int i=0; i<primaryNames.size(); ++i) {
				
				String primary = parameters.string_get(primaryNames.get(i),STRINGS[3]);
				String secondary = parameters.string_get(secondaryNames.get(i),STRINGS[3]);
				double shift = parameters.double_get(doubleKeys.get(i),1.);

				boolean use = parameters.bool_get(boolKeys.get(i),false);
	
				if(r == null) return;
				if(! use || ! ensemble.dictionary().containsEntry(primary,secondary)) continue;
				int e = ensemble.dictionary().getEntryIndex(primary,secondary);
	
				for(int itrace=0; itrace<ensemble.traceCount(); ++itrace) {
	
					EnsembleTrace trace=ensemble.trace(itrace);
	
					float value= (float) (shift*trace.header().getDouble(e));
					try {
						trace.data().addShiftToFirstSampleCoord(value);
						if(r == null) return;
					}catch(Exception _ex) {
						throw _ex;
					}
	
				}
			}
			
		}catch(Exception e) {
			ExceptionMonitor.add(e);

            success=false;
            errorMessage=e.getMessage();
        }
	}
	
	public int outputCount() {
		
		return 1;
	}
	
	public boolean outputValid(int i) throws Exception {
		
		try {
			if(i!=0) return false;
			return ensemble != null;
		}catch(Exception _ex) {
			throw _ex;
		}
	}
	
	public String outputName(int i) throws Exception {
		
		try {
			if(i==0) return STRINGS[9];
		}catch(Exception _ex) {
			throw _ex;
		}
		return STRINGS[17];
	}
	
	@Override
	public Ensemble output(int i) throws Exception {
		
		try {
			if(i == 0) return ensemble;
			return null;
		}catch(Exception _ex) {
			throw _ex;
		}
	}

	public void reloadEditorWidgetFromParams() {
	}
}
