/*
 * Lays out a stacking tool as a split pane: on the left a card panel with a control card (source
 * chooser, stack parameters, basemap), a processing-sequence card and a display-options card, and
 * on the right a StackView. A click on the basemap either picks the nearest CMP gather or moves
 * the current source's LoopControl and bins traces into the ensemble, in 2D or 3D. The ensemble is
 * copied and run through the worker sequence, and the result goes to StackView, which computes and
 * draws the stack. The parameter fields are saved in a ParameterTree file under the project path.
 * sourceKey, the three ensembles and gatherShown are the state shared between the handlers.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridLayout2;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.LoopControl;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Stack.StackConfig;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.ResourceStrings;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.LocationWidget;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragHandler;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleColorWidget;
import com.BrasaLin.Windows.Java2D.Paintables.SparseGatherPaintable;
import com.BrasaLin.Windows.Shared.CardPanel;
import com.BrasaLin.Windows.Shared.ParameterBinder;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsAmplitudeWorker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class StackPanel extends JSplitPane implements ActionListener,GenericObjectListener.Listener,ItemListener,Messenger.Listener,StackCatalog.StackListener,ApplicationFrame {
	/**
	 * Filled once by the static block; labels, parameter keys and default field texts all come
	 * from it by index.
	 */
	private static final String[] strings;
	
	static {
		// Every one of the 63 slots starts as a non-null string, so an index that decoding does
		// not reach still gives a usable value.
		String[] decoded=new String[63]; java.util.Arrays.fill(decoded, "");
		// The second block is written after the first by starting at the count the first call
		// returns.
		int count=decodeStrings("",20,88,decoded,0);
		decodeStrings("",9,48,decoded,count);
		strings=decoded;
	}
	
	// Each block holds length-prefixed segments, XOR-masked with the given key.
	private static int decodeStrings(String data,int firstLength,int key,String[] target,int count) {
		// pos starts at -1, so the first pos++ lands on 0. Each later pos++ steps past the length
		// character, for example with firstLength 3 the segment is 0..2, the next length is read
		// at 3 and the next segment starts at 4. Empty data skips the loop and returns count
		// unchanged.
		int length=firstLength;
		int pos=-1;
		while(data.length() > 0) {
			pos++;
			char[] chars=data.substring(pos,pos+length).toCharArray();
			// The mask position is the index within the segment, so the seven-step pattern
			// restarts with every segment.
			for(int i=0;i<chars.length;i++) chars[i]=(char)(chars[i]^(key^mask(i%7)));
			target[count++]=new String(chars).intern();
			pos+=length;
			if(pos>=data.length()) return count;
			length=data.charAt(pos);
		}
		return count;
	}
	
	/**
	 * The index is always i % 7, so values 0 to 6 arrive, and 6 falls to the default.
	 */
	private static int mask(int index) {
		switch(index) {
			case 0: return 103;
			case 1: return 9;
			case 2: return 59;
			case 3: return 127;
			case 4: return 10;
			case 5: return 86;
			default: return 46;
		}
	}
	
	protected CardPanel cardPanel=new CardPanel();
	protected ResourceStrings sequenceWidget;
	protected JButton basemapButton;
	protected EnsembleColorWidget ensembleWidget;
	protected EnsembleWorker_Sequence workerSequence;
	
	/**
	 * Created in createOptionsPanel; their states are passed straight to stackView in
	 * actionPerformed.
	 */
	protected JCheckBox optionOneBox,optionTwoBox;

	/**
	 * parameters is read from and saved to parameterFile, and parameterBinder copies values
	 * between that tree and the text fields.
	 */
	protected ParameterTree parameters=new ParameterTree();
	protected String parameterFile;
	protected ParameterBinder parameterBinder=new ParameterBinder();
	protected GridLayoutWidget gridLayout;
	/**
	 * These start texts hold only until the constructor's binder load fills the fields from the
	 * saved parameters.
	 */
	protected JTextField minVelocityField=new JTextField(strings[13]),maxVelocityField=new JTextField(strings[36]);
	protected JTextField traceCountField=new JTextField(strings[25]);
	protected JTextField minOffsetField=new JTextField(""),maxOffsetField=new JTextField(strings[45]),stepField=new JTextField("");
	protected JTextField minTimeField=new JTextField(strings[38]),maxTimeField=new JTextField(strings[53]),sampleField=new JTextField(strings[37]);
	protected JCheckBox dualCheck=new JCheckBox(strings[27]);
	protected StackView stackView;
	protected MapView stackWidget=new MapView(false);
	protected JButton applyButton,refreshButton;
	protected JComboBox<String> countCombo=new JComboBox<String>();
	protected JCheckBox gatherCheck=new JCheckBox(strings[56]);
	protected JButton openButton;
	protected SourceChooser sourceChooser;
	protected LocationWidget leftPlot,rightPlot;
	
	/**
	 * ensemble holds the binned or picked traces; each run copies it into ensembleCopy and the
	 * worker sequence works on the copy, so ensemble keeps the traces as binned; workResult is
	 * what StackView receives.
	 */
	protected Ensemble ensemble=new Ensemble(),ensembleCopy=new Ensemble(),workResult;
	protected String sourceKey;
	protected StackCatalog stackManager;
	
	protected ClickHandler clickHandler=new ClickHandler(1);
	protected DragHandler dragHandler=new DragHandler();
	/**
	 * True only when the last refreshView actually drew a gather layer; it decides which path a
	 * map click takes in updateEnsembleFromSelection.
	 */
	protected boolean gatherShown=false;
	
	public EnsembleWorker_Sequence getSequenceWorker() { return workerSequence; }
	@Override
	public String getTitle() {return strings[39];}
	@Override
	public String getTooltip() { return strings[44];}
	@Override
	public String getIconName() { return strings[21];}
	@Override
	public boolean isClosable() { return true;}
	
	public StackPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try {
			RefractionContext context=RefractionContext.getInstance();
			stackManager=RefractionContext.getInstance().stackCatalog();
			stackManager.addListener(this);
			// The left panel has to be built first: it creates sourceChooser and ensembleWidget,
			// which createRightPanel and the parameter loading below both use.
			this.setLeftComponent(createLeftPanel());
			this.setRightComponent(createRightPanel());
			
			parameterFile=context.projectPath()+strings[7];
			parameters.read(parameterFile);
			// Every field is bound to its key before load runs, because load only fills fields
			// that are already bound.
			parameterBinder.bind(strings[8],minVelocityField, strings[6]);
			parameterBinder.bind(strings[31],maxVelocityField,strings[57]);
			parameterBinder.bind(strings[20],traceCountField,strings[26]);
			parameterBinder.bind(strings[47],minOffsetField,"");
			parameterBinder.bind(strings[42],maxOffsetField,strings[32]);
			parameterBinder.bind(strings[4],stepField,"");
			parameterBinder.bind(strings[23],minTimeField,strings[1]);
			parameterBinder.bind(strings[15],maxTimeField,strings[50]);
			parameterBinder.bind(strings[40],sampleField,strings[17]);
			parameterBinder.load(parameters.ParameterTree_get(strings[61]));
			ensembleWidget.loadParameters(parameters);
			
			Messenger.singleton().addListener(this);
			// Builds the basemap layers and registers the click and drag handlers.
			refreshView();
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void saveSettings() {
		try {
			// commit copies the field texts back into the tree, and the color widget stores its
			// settings, before the file is written; otherwise the save would miss the latest
			// edits.
			parameterBinder.commit();
			ensembleWidget.refreshPreferences();
			parameters.save(parameterFile);
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void onStackEvent(String key,StackCatalog.StackEvent event) {
	}
	
	/**
	 * Depends on sourceChooser and ensembleWidget from createLeftPanel; if anything fails it
	 * returns null and the right side stays empty.
	 */
	protected JComponent createRightPanel() {
		try {
			stackView=new StackView(this);
			stackView.setSourceKey(sourceChooser.getSelectedKey());
			System.out.println(strings[62]+sourceChooser.getSelectedKey());
			
			stackView.setColorWidget(ensembleWidget);
			return stackView;
		} catch(Exception e) { ExceptionMonitor.add(e);  }
		return null;
	}
	
	protected JComponent createFieldPanel() {
		try {
			GridLayoutWidget grid=new GridLayoutWidget(0,strings[29]);
			int row=0;
			
			grid.addSimple(row++,new JLabel(strings[3]),minVelocityField);
			grid.addSimple(row++,new JLabel(strings[59]),maxVelocityField);
			grid.addSimple(row++,new JLabel(strings[12]),traceCountField);
			
			grid.addSimple(row++,new JLabel(strings[55]),minOffsetField);
			grid.addSimple(row++,new JLabel(strings[46]),maxOffsetField);
			grid.addSimple(row++,new JLabel(strings[49]),stepField);
			grid.addSimple(row++,new JLabel(strings[0]),sampleField);
			grid.addSimple(row++,new JLabel(strings[24]),minTimeField);
			grid.addSimple(row++,new JLabel(strings[43]),maxTimeField);
			
			// A text field fires its action on Enter, so pressing Enter in any of these fields
			// recomputes the stack through actionPerformed.
			dualCheck.addActionListener(this);
			minVelocityField.addActionListener(this);
			maxVelocityField.addActionListener(this);
			traceCountField.addActionListener(this);
			
			minOffsetField.addActionListener(this);
			maxOffsetField.addActionListener(this);
			stepField.addActionListener(this);
			
			minTimeField.addActionListener(this);
			maxTimeField.addActionListener(this);
			sampleField.addActionListener(this);
			
			return grid;
		} catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
	
	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget panel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			sourceChooser=new SourceChooser(this);
			panel.addComponent(sourceChooser,0);
			// The initial selection becomes the key used for every stack lookup until the chooser
			// reports a change.
			sourceKey=sourceChooser.getSelectedKey();
			
			JComponent fieldPanel=createFieldPanel();
			panel.addComponent(fieldPanel,0);
			
			openButton=panel.createButton(strings[18],this,0);
			panel.addComponent(gatherCheck,0);
			gatherCheck.addActionListener(this);
			
			LinearLayoutWidget countLayout=panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,strings[35],0);
			
			// Index 0 is the first entry; i = 1..3 adds entries for counts 3, 5 and 7. The 3D text
			// gets the count twice (3 and 3), the 2D text once. rebinEnsemble passes the selected
			// index 0..3, not the count.
			countCombo.addItem(strings[60]);
			if(RefractionContext.getInstance().is3D()) {
				for(int i=1;i<=3;i++) {
					int count=1+2*i;
					countCombo.addItem(String.format(this.strings[30],count,count));
				}
			} else {
				for(int i=1;i<=3;i++) {
					int count=1+2*i;
					countCombo.addItem(String.format(this.strings[9],count));
				}
			}
			countCombo.setSelectedIndex(0);
			countLayout.addComponent(countCombo,10);
			panel.addComponent(new JLabel(this.strings[19]),0);
			stackWidget.setScrollbarsVisible(false,false);
			stackWidget.setToolbarVisible(false);
			panel.addComponent(stackWidget,10);
			clickHandler.addListener(this);
			dragHandler.addListener(this);
			
			LinearLayoutWidget buttonRow=panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
			
			applyButton=buttonRow.createButton(this.strings[11],this,0);
			refreshButton=buttonRow.createButton(this.strings[16],this,0);
			buttonRow.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
			return panel;
		} catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
	
	protected JComponent createOptionsPanel() {
		try {
			LinearLayoutWidget wrapper=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			optionOneBox=new JCheckBox(strings[52]);
			optionTwoBox=new JCheckBox(strings[33]);
			
			optionOneBox.setSelected(true);
			optionTwoBox.setSelected(false);
			
			optionOneBox.addActionListener(this);
			optionTwoBox.addActionListener(this);
			
			wrapper.addComponent(optionOneBox,0);
			wrapper.addComponent(optionTwoBox,0);
			wrapper.createGapLabel(20);
			ensembleWidget=new EnsembleColorWidget(strings[10]);
			wrapper.addComponent(ensembleWidget,0);
			wrapper.addStretch(10);
			
			return wrapper;
		} catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
	
	protected JComponent createLeftPanel() {
		try {
			RefractionContext context=RefractionContext.getInstance();
			String fileName=context.projectPath()+strings[48];
			LinearLayoutWidget sequenceLayout=LinearLayoutWidget.vert(3,null);
			
			this.basemapButton=sequenceLayout.createButton(this.strings[34],this,0);
			this.sequenceWidget=new ResourceStrings(this.strings[58],EnsembleWorker_Sequence.SequenceType.Interactive);
			
			this.sequenceWidget.load(fileName);
			sequenceLayout.addComponent(this.sequenceWidget,10);
			
			this.workerSequence=this.sequenceWidget.getWorker();
			this.workerSequence.addListener(this);
			
			// Defaults go in after the load, so only a sequence that loads empty gets AGC followed
			// by RMS amplitude.
			if(this.workerSequence.size()<1) {
				this.workerSequence.add(new AgcWorker());
				this.workerSequence.add(new RmsAmplitudeWorker());
			}
			
			// This call and the options card below create sourceChooser and ensembleWidget, so
			// both exist once this method returns.
			this.cardPanel.addCard(IconType.Basemap,createControlPanel(),strings[14]);
			this.cardPanel.addCard(IconType.Sequence,sequenceLayout,strings[2]);
			this.cardPanel.addCard(IconType.Wiggle,createOptionsPanel(),strings[22]);
			this.cardPanel.setPreferredSize(new Dimension(300,500));
			Tools_FontChanger.changeSizeOfFont(this.basemapButton, 2);
			return this.cardPanel;
		} catch(Exception e) { ExceptionMonitor.add(e); }
		
		return null;
	}
	
	/**
	 * Every value is limited by extractDouble or extractInteger, and each maximum's lower bound
	 * follows its minimum: a minimum velocity of 1500 requires a maximum of at least 1600, and a
	 * minimum time of 500 requires at least 600.
	 */
	protected void applyParameters() {
		try {
			StackConfig config=stackView.getConfig();
			config.dualMode=dualCheck.isSelected();
			
			double minTime=Tools_Widget.extractDouble(minTimeField, 0.0, 0.0, 25000.0);
			double maxTime=Tools_Widget.extractDouble(maxTimeField, 0.0, minTime+100,30000.0);
			config.setTimeRange(minTime,maxTime);
			stackView.setTimeRange(minTime,maxTime);
			
			double minVelocity=Tools_Widget.extractDouble(minVelocityField, 1000.0, 10.0, 25000.0);
			double maxVelocity=Tools_Widget.extractDouble(maxVelocityField, 7000.0, minVelocity+100.0,30000.0);
			
			// The number of velocity traces falls back to 50 and is limited to 20 to 200.
			int traceCount=Tools_Widget.extractInteger(traceCountField, 50,20,200);
			config.setVelocityRange(minVelocity,maxVelocity);
			config.setVelocityCount(traceCount);
			
			double minOffset=Tools_Widget.extractDouble(minOffsetField, 100, 0.0, 3000.0);
			double maxOffset=Tools_Widget.extractDouble(maxOffsetField, 2000, minOffset+100.0,100000.0);
			double step=Tools_Widget.extractDouble(stepField, 8, 1.0, 32.0);
			config.setOffsetRange(minOffset,maxOffset);
			config.setStep(step);
			
			double sample=Tools_Widget.extractDouble(sampleField, 25, 5.0, 200.0);
			config.setSampleInterval(sample);
			
			// Each apply also writes the parameter file, so the latest values persist without a
			// separate save.
			saveSettings();
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Rebuilds the basemap from nothing: two database layers, the gather layer if requested, then
	 * the source's stack viewport.
	 */
	protected void refreshView() {
		try {
			RefractionContext.getInstance();
			PlotCanvas plot=stackWidget.getCanvas();
			
			plot.clearPaintables();
			plot.resetView();
			
			plot.addPaintable(DatabaseNameChecker.loadLayer(strings[28]), -9999);
			plot.addPaintable(DatabaseNameChecker.loadLayer(strings[5]), -9999);
			
			LoopControl viewport=stackManager.getStack(sourceKey);
			
			// Reset before the check, so the flag only stays true when a gather layer is actually
			// added below.
			gatherShown=false;
			
			if(gatherCheck.isSelected()) {
				SparseCmpGatherManager gathers=RefractionContext.getInstance().getSparseCmpGatherManager();
				// With the box checked but no gathers loaded, no layer is added and clicks keep
				// the binning path.
				if(gathers.size()>0) {
					SparseGatherPaintable paintable=new SparseGatherPaintable(gathers);
					plot.addPaintable(paintable,-9999);
					gatherShown=true;
				}
			}
		
			plot.addPaintable(viewport,-9999);
			plot.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
			// Fitting to the data sets the extent that the following resetView and refresh use.
			plot.fitToData();
			plot.resetView();
			plot.refresh();
			
			plot.addHandler(clickHandler);
			plot.addHandler(dragHandler);
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void handleMessenger(Messenger.Message msg,Object object,Object object2) {
	}
	
	protected DatabaseConnection getDatabaseConnection() {
		try {
			DatabaseConnection db=RefractionContext.getInstance().getDatabase();
			return db;
		} catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
	}
	
	protected void chooseAndLoadFile() {
		try {
			String fileName=Tools_Chooser.getFileName();
			
			// Names under three characters, such as an empty result from a cancelled chooser, are
			// treated as no choice.
			if(fileName.length()<3) return;

			LoopControl viewport=stackManager.getStack(sourceKey);
			viewport.loadFile(fileName);
			// The catalog is told to reload after the file is read into the viewport, and then the
			// map is rebuilt with the new content.
			stackManager.reloadStack(sourceKey);
			refreshView();
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if(e.getSource()==openButton) chooseAndLoadFile();
			else if(e.getSource()==gatherCheck) refreshView();
			else if(e.getSource()==basemapButton) {
				// Black clears the red mark that handleGenericObjectListener sets when the worker
				// sequence reports a change.
				basemapButton.setForeground(Color.black);
				runSequence(false);
			}
			else if(e.getSource()==optionOneBox) this.stackView.setOptionOne(optionOneBox.isSelected());
			else if(e.getSource()==optionTwoBox) this.stackView.setOptionTwo(optionTwoBox.isSelected());
			else if(e.getSource()==minVelocityField ||
					e.getSource()==maxVelocityField ||
					e.getSource()==traceCountField ||
					e.getSource()==minOffsetField ||
					e.getSource()==maxOffsetField ||
					e.getSource()==stepField ||
					e.getSource()==sampleField ||
					e.getSource()==minTimeField ||
					e.getSource()==maxTimeField) {
				// The order matters: config first, then the stack, then the image built from it,
				// then the display.
				applyParameters();
				stackView.computeStack();
				stackView.updateImage();
				stackView.refreshDisplay();
			}
			else if(e.getSource()==refreshButton) {
				refreshView();
			}
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}

	/**
	 * With a gather layer shown, a click picks the nearest CMP and moves the viewport onto it.
	 * Otherwise the viewport moves to the click and the traces are rebinned only when select
	 * reports a move.
	 */
	public void updateEnsembleFromSelection() {
		try {
			LoopControl viewport=stackManager.getStack(sourceKey);
			
			if(gatherShown==true) {
				RefractionContext context=RefractionContext.getInstance();
				SparseCmpGatherManager gathers=context.getSparseCmpGatherManager();
				
				// The gather is chosen from the click's world coordinates, then its headers are
				// filled and it is prepared and finished before processing.
				gathers.selectNearestCMP(clickHandler.worldX, clickHandler.worldY,ensemble);
				context.getTraceTableWrapper().traceTable().fillEnsembleHeaders(ensemble);
				
				context.prepareEnsemble(ensemble,true,true);
				context.finishEnsemble(ensemble);
								
				// The picked gather's world position is turned into pixels so the viewport centres
				// on the gather rather than on the raw click.
				int ix=stackWidget.toPixelX(gathers.selectedX);
				int iy=stackWidget.toPixelY(gathers.selectedY);
				
				viewport.select(ix, iy);
				runSequence(true);
			} else {
				boolean moved=viewport.select(clickHandler.x, clickHandler.y);
				
				if(moved==true) rebinEnsemble();
			}
			
			PlotCanvas plot=stackWidget.getCanvas();
			// The cache is cleared so the viewport's new position appears after the repaint.
			plot.clearCache();
			plot.repaint();
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected void runSequence(boolean createImage) {
		try {
			if(ensemble==null) workResult=null;
			else {
				// The worker sequence runs on the fresh copy, so running twice starts from the
				// same binned traces.
				ensemble.copyToOtherEnsemble(ensembleCopy);
				workResult=workerSequence.work(ensembleCopy);
			}
				
			// Applied before computeStack, so the stack uses the current field values.
			applyParameters();
			stackView.setEnsemble(workResult);
			long start=System.currentTimeMillis();
			stackView.computeStack();
			// Milliseconds spent in computeStack alone, printed with the result's trace count.
			long latency=System.currentTimeMillis()-start;
			System.out.println(this.strings[51]+latency+this.strings[41]+workResult.traceCount());
			stackView.updateImage();
			stackView.refreshDisplay();
			// Black marks the sequence as run; a change reported by the worker sequence turns it
			// red again.
			basemapButton.setForeground(Color.black);
			basemapButton.repaint();
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void rebinEnsemble() {
		try {
			prepareEnsemble();
			LoopControl viewport=stackManager.getStack(sourceKey);
			 
			if(RefractionContext.getInstance().is3D()==true) {
				Grid3D_Conversion grid=RefractionContext.getInstance().getGridConversion();
				int c=countCombo.getSelectedIndex();
				// The world location is set first because inlineAt and crosslineAt, read just
				// below, are taken after this call.
				grid.setWorldLocation(viewport.location.x, viewport.location.y);
				
				// Traces are cleared before each binning so one location's traces do not pile onto
				// another's.
				ensemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin3D(ensemble,grid.inlineAt,grid.crosslineAt,c,true);
			} else {
				GridLayout2 grid2D=RefractionContext.getInstance().getGrid2D();
				int c=countCombo.getSelectedIndex();
				// In 2D the viewport position maps to one bin index, and the combo index is passed
				// along with it as in 3D.
				int i=grid2D.binIndex(viewport.location.x, viewport.location.y);
				ensemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin2D(ensemble, i, c, true);
			}
			runSequence(true);
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void prepareEnsemble() { 
	}

	public void handleGenericObjectListener(Object object,Object object2) {
		try {
			if(object==stackView) {
			} else if(object==sourceChooser) {
				System.out.println(strings[54]);
				// A source change makes the new key current, empties the view's ensemble and
				// redraws the map for that source.
				sourceKey=sourceChooser.getSelectedKey();
				stackView.setSourceKey(sourceKey);
				stackView.setEnsemble((Ensemble)null);
				refreshView();
			}
			else if(object==dragHandler) {
				// Drags with any other key code are ignored; an accepted drag moves the viewport
				// and tells the catalog the stack changed.
				if(dragHandler.keyCode!=82) return;
				LoopControl viewport=stackManager.getStack(sourceKey);
				viewport.moveTo(dragHandler.worldX, dragHandler.worldY);
				if(viewport.location==null) prepareEnsemble();
				
				stackManager.stackChanged(sourceKey);			
				stackWidget.getCanvas().repaint();
			} else if(object==workerSequence) {
				// Red shows that the sequence has changed since it last ran; the basemap button
				// starts a run.
				basemapButton.setForeground(Color.red);
			} else if(object==clickHandler) {
				// A click goes through updateEnsembleFromSelection, which chooses between the
				// gather and binning paths.
				updateEnsembleFromSelection();
			}
		}catch(Exception e) { ExceptionMonitor.add(e); }
	}
}
