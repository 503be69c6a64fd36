/*
 * Presents a Swing workspace for uphole refraction data held in the shared UpholeModel from
 * RefractionContext. The left side has import, export and velocity controls above a map of shots,
 * receivers and the model, and the right side has tabs for two section views, a smoothing result
 * map and a two-plot profile chart. Imports load files into the model, interpolateStations gives
 * each layer a distance-weighted value, and applyRefractionSettings rebuilds the model from the
 * velocity field and redraws every view. Pick handlers report back through
 * handleGenericObjectListener, where clicks select a station, cursor moves are tracked and a
 * dragged region fills pickRegion for the profile. Every canvas rebuild clears its handlers, so
 * applyFilters must run afterwards to attach them again.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.SmoothingKernel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.UpholeLayer;
import com.BrasaLin.Refraction.Uphole.UpholeConfig;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ContourPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;
import com.BrasaLin.Windows.Java2D.Paintables.PickRegion;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseTracker;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Shared.CommandBar;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpholePanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, CommandBar.CommandListener,ApplicationFrame
        ,ChangeListener
{

	/**
	 * Holds every label, title, column name and parameter key the panel uses, and is read by
	 * index. It is filled in the static block, which runs before any instance field initializer
	 * reads it.
	 */
	private static final String[] strings;

	// Decodes the obfuscated string table.
	static
	{
		// Builds the 44-entry table chunk by chunk. Each chunk's characters are XORed with a key
		// combined with a mask that cycles over the character index modulo 7. Each value is
		// interned, so equal text from the table is the same object.
		String[] decoded=new String[44]; java.util.Arrays.fill(decoded, "");
		int count=0;
		String data="";
		int dataLength="".length();
		char chunkLength=',';
		int position=-1;
		decode:
		while(true)
		{
			int key=78;
			position++;
			String chunk=data.substring(position, Math.min(position+chunkLength, data.length()));
			int pass=-1;
			while(true)
			{
				char[] chars=chunk.toCharArray();
				for(int index=0;index<chars.length;index++)
				{
					int mask;
					switch(index%7)
					{
						case 0:
							mask=29;
							break;
						case 1:
							mask=120;
							break;
						case 2:
							mask=108;
							break;
						case 3:
							mask=9;
							break;
						case 4:
							mask=87;
							break;
						case 5:
							mask=14;
							break;
						default:
							mask=72;
							break;
					}
					chars[index]=(char)(chars[index]^(key^mask));
				}
				String value=new String(chars).intern();
				switch(pass)
				{
					case 0:
						decoded[count++]=value;
						if((position+=chunkLength)<dataLength)
						{
							chunkLength=data.charAt(position);
							break;
						}
						strings=decoded;
						break decode;
					default:
						decoded[count++]=value;
						if((position+=chunkLength)<dataLength)
						{
							chunkLength=data.charAt(position);
							continue decode;
						}
						data="";
						dataLength="".length();
						chunkLength='\n';
						position=-1;
						break;
				}
				key=22;
				position++;
				chunk=data.substring(position, Math.min(position+chunkLength, data.length()));
				pass=0;
			}
		}
	}

    @Override
    public String getTitle(){return strings[0];}
    @Override
    public String getTooltip(){return strings[1];}
    @Override
    public String getIconName(){return strings[43];}
    @Override
    public boolean isClosable(){return true;}

	
	protected JButton importShotsButton=new JButton(strings[38]);
	protected JButton exportButton=new JButton(strings[35]);
	protected JButton importReceiversButton=new JButton(strings[40]);
	protected JCheckBox showSourcesCheck=new JCheckBox(strings[42]);
	protected JCheckBox showReceiversCheck=new JCheckBox(strings[11]);
	protected JButton runButton=new JButton(strings[39]);
	protected JComboBox methodCombo=new JComboBox();
	

	protected UpholeModel upholeModel;
	protected MapView shotsView;
	protected ClickHandler shotPickHandler;
	protected MouseTracker receiverPickHandler;
	protected PickHandler stationPickHandler;
	
	
	protected JTextField velocityField=new JTextField(strings[13]);
	
	
	protected MapView resultView;
	
	protected JTextField maxOffsetField=new JTextField(strings[21]);
	protected JTextField stepField=new JTextField(strings[19]);
	protected JComboBox modeCombo=new JComboBox();
	
	protected JButton applyButton=new JButton(strings[4]);

	
	
	
	
	/**
	 * The panes must be built before applyRefractionSettings runs, because that call redraws
	 * shotsView, resultView and both section views and would fail on null views. If the stored
	 * velocity parameter is missing, 20.0 is used. It is written into the field so that
	 * applyRefractionSettings reads it, rebuilds the model and saves it back.
	 */
	public UpholePanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

        try
        {
        	upholeModel=RefractionContext.getInstance().getUpholeModel();
        	
        	// All three handlers are created once and added to canvases or removed from them by
        	// applyFilters, and this panel listens to each of them. handleGenericObjectListener
        	// tells them apart by identity.
        	shotPickHandler=new ClickHandler(1);
        	shotPickHandler.addListener(this);
        	
        	receiverPickHandler=new MouseTracker();
        	receiverPickHandler.addListener(this);
        	
        	stationPickHandler=new PickHandler();
        	stationPickHandler.addListener(this);
        	
	        setLeftComponent(buildLeftPane());
	        setRightComponent(buildTabs());
	        
	        RefractionContext context=RefractionContext.getInstance();
	        ParameterTree tree=context.getParameters().ParameterTree_get(strings[25]);
	        double vel=tree.double_get(strings[10], 20.0);
	        String display=Double.toString(vel);
	        velocityField.setText(display);
	        display=velocityField.getText();
			applyRefractionSettings();

        }
        catch(Exception ex){ex.printStackTrace();}		
	}
	
	/**
	 * Every button, check box, the velocity field and the method combo report to this panel's
	 * actionPerformed. Method index 0 selects click and cursor picking, and any other index
	 * selects region picking.
	 */
	protected JComponent buildControlPanel()
	{
		try
		{
			LinearLayoutWidget layout=LinearLayoutWidget.vert(0, null);
			
			layout.addComponent(importShotsButton,0);
			layout.addComponent(exportButton,0);
			layout.addComponent(importReceiversButton,0);
			importReceiversButton.addActionListener(this);
			importShotsButton.addActionListener(this);
			exportButton.addActionListener(this);
			
			layout.addHorzPair(new JLabel(strings[41]),1,velocityField,8);
			velocityField.addActionListener(this);
			layout.addStretch(10);

			LinearLayoutWidget horz=LinearLayoutWidget.horz(0, null);
			
			horz.addComponent(showSourcesCheck,0);
			horz.addComponent(showReceiversCheck,0);
			horz.addComponent(runButton,0);
			horz.addStretch(10);
			
			layout.addComponent(horz,0);
			
			showSourcesCheck.addActionListener(this);
			showReceiversCheck.addActionListener(this);
			runButton.addActionListener(this);
			
			horz=LinearLayoutWidget.horz(0, null);
			
			horz.addComponent(new JLabel(strings[16]),0);
			horz.addComponent(methodCombo,0);
			methodCombo.addItem(strings[23]);
			methodCombo.addItem(strings[24]);
			methodCombo.addActionListener(this);
			horz.addStretch(10);
			
			layout.addComponent(horz,0);
		
			
			
			return layout;
		}
		catch(Exception ex){ex.printStackTrace();}
		return null;
	}
	
	protected JComponent buildMapPanel()
	{
		try
		{
			shotsView=new MapView(true);
			shotsView.setPanEnabled(true, true);
			shotsView.setZoomEnabled(true, true);
			PlotCanvas plot=shotsView.getCanvas();
			plot.initialize();
			
			return shotsView;
		}
		catch(Exception ex){ex.printStackTrace();}
		return null;
	}
	
	public PickRegion pickRegion=new PickRegion();
	
	/**
	 * Sets which pick handlers are live on the shot map and the result map. Both lists are cleared
	 * first, and if the model has no layers the maps are left with no handlers. Method index 0
	 * attaches the click and cursor handlers, and it also attaches the region handler only when
	 * branchMode is non-zero. Any other index attaches only the region handler. Exceptions from
	 * the inner block are rethrown and printed by the outer catch.
	 */
	protected void applyFilters()
	{
		int gate=0;
		if(UpholeFlags.branchMode()!=0)gate=1;
		try
		{
			
			PlotCanvas plot=shotsView.getCanvas();
			plot.clearHandlers();
			PlotCanvas result=resultView.getCanvas();
			result.clearHandlers();
			try
			{
				
				if(upholeModel.layers.size()<1)
					return;
				if(methodCombo.getSelectedIndex()==0)
				{
					plot.addHandler(shotPickHandler);
					plot.addHandler(receiverPickHandler);

					result.addHandler(shotPickHandler);
					result.addHandler(receiverPickHandler);
					if(gate==0)
						return;
				}
				
				plot.addHandler(stationPickHandler);
				result.addHandler(stationPickHandler);
			}
			catch(Exception ex)
			{
				throw ex;
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the shot map from scratch: optional source and receiver symbol layers, the model,
	 * and pickRegion on top at order 1000. Clearing handlers here is why applyFilters must run
	 * last.
	 */
	protected void updateMapView()
	{
		try
		{
			PlotCanvas plot=shotsView.getCanvas();
			plot.clearPaintables();
			plot.clearHandlers();
			if(showSourcesCheck.isSelected())
				plot.addPaintable(createSymbolLayer(strings[9]),0);
			if(showReceiversCheck.isSelected())
				plot.addPaintable(createSymbolLayer(strings[2]),0);
			plot.addPaintable(upholeModel,0);
			
			plot.addPaintable(pickRegion, 1000);
			
			plot.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
			plot.refresh();
			
			applyFilters();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Builds a gray, unlabeled point layer using the table's X and Y columns. which is compared by
	 * reference with table entries, so only an entry taken from strings can choose the receiver
	 * table (plus symbols) or the shot table (hollow squares). Any other string leaves the layer
	 * with no table. On failure the exception goes to ExceptionMonitor and null is returned.
	 */
	protected DataSeriesPaintable createSymbolLayer(String which)
	{
		try
		{
			DataSeriesPaintable paint=new DataSeriesPaintable();
			
			String tag=which+strings[22];
			
			paint.initialize();
			paint.legendVisible=false;
			
			RefractionContext context=RefractionContext.getInstance();
			try
			{
				if(which==strings[29])
				{
					paint.setTable(context.receiverTable());
					paint.symbol=Java2D_PointSymbol.Plus;
				}
			}
			catch(Exception ex){throw ex;}
			
			try
			{
				if(which==strings[3])
				{
					paint.setTable(context.shotTable());
					paint.symbol=Java2D_PointSymbol.HollowSquare;
				}
			}
			catch(Exception ex){throw ex;}
			
			paint.filled=false;
			paint.color=Color.LIGHT_GRAY;
			paint.showLabels=false;

			paint.setXColumn(strings[26]);
			paint.setYColumn(strings[18]);
			
			return paint;
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
		
	}
	

	
	
	protected JComponent buildLeftPane()
	{
		try
		{
			JSplitPane result=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			result.setTopComponent(buildControlPanel());
			result.setBottomComponent(buildMapPanel());
			return result;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Redraws the result map. When the model has layers, a SmoothingKernel is built from the step
	 * and max-offset fields, with exact mode chosen when mode index 0 is selected, and pickRegion
	 * is drawn over it. The model itself is always drawn at order 2000, even with no layers.
	 * Handlers are reattached at the end because this method cleared them.
	 */
	protected void runInterpolation()
	{
		try
		{
			PlotCanvas result=resultView.getCanvas();
			result.clearPaintables();
			result.clearHandlers();
			
			if(upholeModel.layers.size()>=1)
			{
				double maxOffset=Tools_Widget.extractDouble(maxOffsetField, 0.0, 0.0, 2000.0);
				double stepSize=Tools_Widget.extractDouble(stepField, 100.0, 5.0, 1000.0);
				boolean exact=(modeCombo.getSelectedIndex()==0);
				SmoothingKernel kern=new SmoothingKernel(upholeModel, stepSize, exact, maxOffset);
				result.addPaintable(kern,0);
				result.addPaintable(pickRegion, 1000);
			}
			result.addPaintable(upholeModel,2000);
			result.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
			result.refresh();
			
			applyFilters();
			

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	
	
	
	
	protected MapView sectionView;
	protected MapView sectionViewAlt;

	/**
	 * Both section views are cleared first, so with no section selected they stay empty. Each view
	 * gets the model, the selected section and grid and label options, and both use inverted
	 * render mode with their own axis labels.
	 */
	protected void updateSectionViews()
	{
		try
		{
			PlotCanvas plot=sectionView.getCanvas();
			plot.clearPaintables();
			plot.clearHandlers();
			PlotCanvas altPlot=sectionViewAlt.getCanvas();
			altPlot.clearPaintables();
			altPlot.clearHandlers();
			
			if(upholeModel.section==null)
				return;
			altPlot.addPaintable(upholeModel, 4001);
			plot.addPaintable(upholeModel,  4000);
			altPlot.addPaintable(upholeModel.section,1000);
			plot.addPaintable(upholeModel.section,2000);
			
			DisplayOptions options=new DisplayOptions();
			options.gridVisible=true;
			options.labelsVisible=true;
			altPlot.addPaintable(options, 1000);
			altPlot.addPaintable(upholeModel.section,1000);
			
			options=new DisplayOptions();
			options.gridVisible=true;
			options.labelsVisible=true;
			plot.addPaintable(options, 1000);
			plot.addPaintable(upholeModel.section,2000);
			
			altPlot.getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);
			plot.getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);

			sectionViewAlt.setXAxisLabel(strings[12]);
			sectionViewAlt.setYAxisLabel(strings[8]);
			sectionView.setXAxisLabel(strings[36]);
			sectionView.setYAxisLabel(strings[33]);
			
			altPlot.refresh();
			plot.refresh();
			
			
		}
		catch(Exception ex){ex.printStackTrace();}
		
	}
	
	
	/**
	 * Creates profilePanel with two plots, and updateOverlay writes to plot 0 and plot 1. This
	 * must run before updateOverlay, or updateOverlay fails on a null chart.
	 */
	protected JComponent buildProfileSidePanel()
	{
		try
		{
			LinearLayoutWidget layout=LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget horz=LinearLayoutWidget.horz(0, null);
			profilePanel=new ChartCanvas(2);
			horz.addStretch(10);
			layout.addComponent(horz,0);
			layout.addComponent(profilePanel,10);
			return layout;
		}
		catch(Exception ex){ex.printStackTrace();}
		return null;
	}
	/**
	 * Creates resultView, which applyFilters, runInterpolation and updateOverlay all dereference.
	 * The mode combo, max offset field, step field and apply button each trigger runInterpolation
	 * through actionPerformed.
	 */
	protected JComponent buildSettingsPanel()
	{
		try
		{
			LinearLayoutWidget layout=LinearLayoutWidget.vert(0, null);
			
			resultView=new MapView(false);
			resultView.setPanEnabled(true, true);
			resultView.setZoomEnabled(true, true);
			resultView.getCanvas().initialize();
			
			LinearLayoutWidget horz;
			horz=LinearLayoutWidget.horz(0, null);
			
			modeCombo.addItem(strings[27]);
			modeCombo.addItem(strings[31]);
			horz.addComponent(modeCombo,1);
			horz.addComponent(new JLabel(strings[6]),0);
			horz.addComponent(maxOffsetField,1);
			modeCombo.addActionListener(this);
			maxOffsetField.addActionListener(this);
		
			horz.addComponent(new JLabel(strings[34]), 0);
			horz.addComponent(stepField,1);
			stepField.addActionListener(this);
			horz.addComponent(applyButton, 1);
			applyButton.addActionListener(this);
			
			horz.addStretch(10);
			
			layout.addComponent(horz,0);
			layout.addComponent(resultView,10);


				
			return layout;
		}
		catch(Exception ex){ex.printStackTrace();}
		return null;
		
	}
	
	
	/**
	 * The section tab shows sectionViewAlt on the left and sectionView on the right, each with a
	 * 300 by 300 minimum size so the split cannot collapse either one.
	 */
	protected JComponent buildTabs()
	{
		try
		{
			JTabbedPane tabs=new JTabbedPane();
			
			JSplitPane sectionPage=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			sectionView=new MapView(false);
			sectionView.setPanEnabled(true, true);
			sectionView.setToolbarVisible(false);
			sectionView.setZoomEnabled(true, true);
			sectionView.getCanvas().initialize();
			sectionViewAlt=new MapView(false);
			sectionViewAlt.setPanEnabled(true, true);
			sectionViewAlt.setToolbarVisible(false);
			sectionViewAlt.setZoomEnabled(true, true);
			sectionViewAlt.getCanvas().initialize();
			sectionView.setMinimumSize(new Dimension(300,300));
			sectionViewAlt.setMinimumSize(new Dimension(300,300));
			sectionPage.setLeftComponent(sectionViewAlt);
			sectionPage.setRightComponent(sectionView);

			tabs.add(strings[5], sectionPage);
			
			tabs.add(strings[15], buildSettingsPanel());
			
			tabs.add(strings[20], buildProfileSidePanel());
			
			return tabs;
		}
		catch(Exception ex){ex.printStackTrace();}
		return null;
		
	}

	@Override
	public void stateChanged(ChangeEvent event)	
	{
		
	}

	@Override
	public void onCommand(CommandBar sender, String item)
	{
		
	}

	public void handleMessenger(Messenger.Message message, Object sender, Object data){
		
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		
	}
	
	protected ChartCanvas profilePanel;
	
	/**
	 * Rebuilds the profile chart from pickRegion. The chart is always cleared, and it stays empty
	 * when x1 is below -9999 (no region picked) or the model has no layers. The region is given a
	 * black outline with no fill, and one ContourPaintable along its corner line is shared by both
	 * plots. Both maps are refreshed so the outline redraws.
	 */
	protected void updateOverlay()
	{
		try
		{
			ChartCanvas profile=profilePanel;
			profile.clear();
			if(pickRegion.x1<-9999)
				return;
			pickRegion.filled=false;
			pickRegion.outlined=true;
			pickRegion.fillAlpha=0;
			pickRegion.outlineColor=Color.BLACK;

			RefractionContext context=RefractionContext.getInstance();
			if(upholeModel.layers.size()<1)
				return;
			ContourPaintable profileData=new ContourPaintable(strings[14],pickRegion.x1,pickRegion.y1,pickRegion.x2,pickRegion.y2,200);
			profileData.setModel(upholeModel);
			profile.getPlot(0).addPaintable(profileData,2000);
			profile.getPlot(1).addPaintable(profileData,2001);
			DisplayOptions options=new DisplayOptions();
			options.gridVisible=true;
			options.labelsVisible=false;
			profile.getPlot(0).addPaintable(options,1000);
			profile.getPlot(1).addPaintable(options,1000);
			profile.setRenderMode(CanvasLayers.RenderMode.Normal);
			profile.refresh();

			shotsView.getCanvas().refresh();
			resultView.getCanvas().refresh();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}	
	}	

	/**
	 * Dispatches on which handler fired. A region pick is ignored while the handler is still
	 * dragging or the model is empty, and otherwise its corners are copied into pickRegion, which
	 * both maps paint, and the profile is rebuilt. A cursor move updates the model's tracked point
	 * and refreshes the section views. A click selects the nearest station in the model and
	 * rebuilds the section views for it.
	 */
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if(sender==stationPickHandler)
			{
				if(stationPickHandler.dragging)
					return;
				if(upholeModel.layers.size()<1)
					return;
				pickRegion.x1=stationPickHandler.x1;
				pickRegion.y1=stationPickHandler.y1;
				pickRegion.x2=stationPickHandler.x2;
				pickRegion.y2=stationPickHandler.y2;
				updateOverlay();
				return;
			}
			try
			{
				if(sender==receiverPickHandler)
				{
					if(upholeModel.layers.size()<1)
						return;
					upholeModel.trackCursor(receiverPickHandler.worldX,receiverPickHandler.worldY);
					sectionView.getCanvas().refresh();
					sectionViewAlt.getCanvas().refresh();
					return;
				}

				if(sender==shotPickHandler){
					upholeModel.selectStation(shotPickHandler.worldX,shotPickHandler.worldY);
					resultView.getCanvas().refresh();
					shotsView.getCanvas().refresh();
					updateSectionViews();

				}
			}
			catch(Exception ex){throw ex;}
			
			
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
		
	}

	/**
	 * Each labeled block breaks only out of itself, so control moves on to the next test. Because
	 * event sources are distinct, at most one action runs. The apply button, step field, offset
	 * field and mode combo rerun the interpolation. The method combo only changes handlers. All
	 * other sources are tested inside the else, where velocity edits rebuild the model and
	 * profile, run and the check boxes rebuild the shot map, and the remaining buttons import or
	 * export.
	 */
	@Override
	public void actionPerformed(ActionEvent event) 
	{
		try
		{
			If_1:
			if(event.getSource()==applyButton){
				runInterpolation();break If_1;}
			If_1:
			if(event.getSource()==stepField){
				runInterpolation();break If_1;}
			If_1:
			if(event.getSource()==maxOffsetField){
				runInterpolation();break If_1;}
			If_1:
			if(event.getSource()==modeCombo){
				runInterpolation();break If_1;}
			If_2:
			if(event.getSource()==methodCombo)
				applyFilters();
				else
				{
					if(event.getSource()==velocityField)
					{
						
						applyRefractionSettings();
						updateOverlay();
					}
			If_4:
			if(event.getSource()==runButton){
				updateMapView();break If_2;}
			If_5:
			if(event.getSource()==showReceiversCheck){
				updateMapView();break If_2;}
			If_6:
			if(event.getSource()==showSourcesCheck){
				updateMapView();break If_2;}
			If_7:
			if(event.getSource()==importReceiversButton){
				importReceivers();break If_7;}
			If_8:
			if(event.getSource()==importShotsButton){
				importShots();break If_8;}
			If_9:
			if(event.getSource()==exportButton){
				exportGeometry();break If_9;}
			}



		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	/**
	 * The first line of the chosen file is split on whitespace and commas into header entries for
	 * the selection wizard. An empty file makes get(0) throw, and the exception goes to
	 * ExceptionMonitor. If the wizard is cancelled, nothing is loaded. After loading, station
	 * values are recomputed before listeners are told and the model is rebuilt.
	 */
	protected void importShots()
	{
		try
		{
			String shotsFile=Tools_Chooser.getFileName();
			UpholeConfig config=new UpholeConfig();
			config.entries.addAll(Arrays.asList(Files.readAllLines(Paths.get(shotsFile)).get(0).trim().split("[\\s,]+")));
			ArrayList<WizardDialog.WizardPage> pages=new ArrayList<WizardDialog.WizardPage>();
			pages.add(new WizardDialog.WizardPage(new UpholeSelectionWidget(config),strings[38],""));
			WizardDialog wizard=new WizardDialog(pages,strings[38],800,700);
			wizard.show();
			if(!wizard.accepted)
				return;
			RefractionContext context=RefractionContext.getInstance();
			context.getUpholeModel().loadShots(shotsFile);
			interpolateStations();
			context.fireDataChanged();
			applyRefractionSettings();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	
	/**
	 * Writes the model's geometry to the chosen file, then notifies listeners and rebuilds the
	 * model from the current velocity.
	 */
	protected void exportGeometry()
	{
		
		try
		{
			String outFile=Tools_Chooser.getFileName();
			RefractionContext context=RefractionContext.getInstance();
			context.getUpholeModel().saveGeometry(outFile);
			context.fireDataChanged();
			applyRefractionSettings();

		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	
	/**
	 * Loads receivers into the shared model, then repeats the same recompute, notify and rebuild
	 * sequence as importShots.
	 */
	protected void importReceivers()
	{
		try
		{
			String receiversFile=Tools_Chooser.getFileName();
			RefractionContext context=RefractionContext.getInstance();
			context.getUpholeModel().loadReceivers(receiversFile);
			interpolateStations();
			context.fireDataChanged();
			applyRefractionSettings();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Sets each layer's value to a weighted mean of the time column over all rows of both the shot
	 * and receiver tables, skipping rows whose flag column is true. When loopMode is 0, it returns
	 * before any layer is changed.
	 */
	public void interpolateStations()
	{
		int flag=UpholeFlags.loopMode();
		try
		{
			RefractionContext context=RefractionContext.getInstance();
			UpholeModel upholeModel=context.getUpholeModel();

			for(UpholeLayer layer : upholeModel.layers){
				double ks=0;
				// Starting the weight sum at 1e-20 keeps the division finite. With no usable rows,
				// a layer's value becomes 0 instead of NaN.
				double kv=1.0e-20;
				if(flag==0)
					return;
				for(int j=0;j<=1;j++)
				{
					Table_Abstract table=context.shotTable();
					if(j==1)
						table=context.receiverTable();
					int ix=table.column_indexOfColumn(strings[28]);
					int iy=table.column_indexOfColumn(strings[17]);
					int it=table.column_indexOfColumn(strings[37]);
					int ig=table.column_indexOfColumn(strings[32]);
					for(int i_=0;i_<table.row_count();i_++){
						if(!table.getBool(i_,ig)){
							double x=table.getDouble(i_, ix);
							double y=table.getDouble(i_, iy);

							double t=table.getDouble(i_, it);
							double dx=x-layer.x;
							double dy=y-layer.y;
							double r=dx*dx+dy*dy;
							// inverse-distance weight, falling off with the fourth power of the distance
							double k=1E06/(1E06+r*r);
							// Worked example: a row 10 units away has r = 100 and k = 1e6 / 1.01e6
							// ≈ 0.99. At 100 units, r = 1e4 and k = 1e6 / 1.01e8 ≈ 0.0099, so
							// nearby rows dominate the sum.
							ks=ks+t*k;
							kv=kv+k;
						}
					}
				}
				layer.value=(ks)/kv;
			}
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	
	/**
	 * Clears and rebuilds the model from the velocity field, redraws the shot map and section
	 * views, then stores the velocity in the parameter tree and saves the parameters. Each import
	 * and the export call this method, so a velocity edit persists the next time data changes.
	 */
	protected void applyRefractionSettings()
	{
		try
		{
			String velString=velocityField.getText();
			double velocity=Tools_Widget.extractDouble(velocityField, 10.0, 3.0, 100.0);
			upholeModel.clear();
			upholeModel.rebuild(150, velocity);
			updateMapView();
			updateSectionViews();
			RefractionContext context=RefractionContext.getInstance();
			ParameterTree tree=context.getParameters();
			ParameterTree item=tree.ParameterTree_get(strings[7]);
			item.double_put(strings[30],velocity);
			context.saveParameters();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	

	
}
