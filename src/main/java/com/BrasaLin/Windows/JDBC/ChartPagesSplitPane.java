package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.ValueSlider;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class ChartPagesSplitPane
extends JSplitPane
implements
ActionListener,
GenericObjectListener.Listener,
ItemListener
, ApplicationFrame
{	
	protected ArrayList<PageRow>pageRows=new ArrayList<PageRow>();
	protected ValueSlider blueSetting=new ValueSlider();
	protected ValueSlider redSetting=new ValueSlider();
	protected JTextField widthField=new JTextField("");
	protected JComboBox<String>pageSelector=new JComboBox<String>();
	protected ComboStringListWrapper queryList=new ComboStringListWrapper();
	protected JButton loadButton;
	protected JButton renderButton;
	
	protected int pageCount=5;
	protected ChartCanvas canvas;
	private static final String[] strings;

	// Decodes the encoded string table.
	static
	{
		String[] decoded=new String[21]; java.util.Arrays.fill(decoded, "");
		int count=0;
		String source="";
		int sourceLength="".length();
		char partLength='\u000f';
		int position=-1;
		outer:
		while(true)
		{
			int key=22;
			position++;
			String part=source.substring(position, Math.min(position+partLength, source.length()));
			int phase=-1;
			while(true)
			{
				char[] chars=part.toCharArray();
				for(int i=0;i<chars.length;i++)
				{
					int mask;
					switch(i%7)
					{
						case 0: mask=47; break;
						case 1: mask=14; break;
						case 2: mask=122; break;
						case 3: mask=24; break;
						case 4: mask=95; break;
						case 5: mask=52; break;
						default: mask=126; break;
					}
					chars[i]=(char)(chars[i]^(key^mask));
				}
				String value=new String(chars).intern();
				if(phase==0)
				{
					decoded[count++]=value;
					if((position+=partLength)>=sourceLength)
					{
						strings=decoded;
						break outer;
					}
					partLength=source.charAt(position);
				}
				else
				{
					decoded[count++]=value;
					if((position+=partLength)<sourceLength)
					{
						partLength=source.charAt(position);
						continue outer;
					}
					source="";
					sourceLength="".length();
					partLength='\u0016';
					position=-1;
				}
				key=15;
				position++;
				part=source.substring(position, Math.min(position+partLength, source.length()));
				phase=0;
			}
		}
	}

	@Override
	public String getTitle()
	{
		var S=strings;
		return S[3];
	}
	@Override
	public String getTooltip()
	{
		var S=strings;
		return S[10];
	}
	@Override
	public String getIconName()
	{
		var S=strings;
		return S[4];
	}
	@Override
	public boolean isClosable() {return false;}
	
	
	public ChartPagesSplitPane() 
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			canvas=new ChartCanvas(pageCount);
			canvas.setVisiblePages(3);
			canvas.setLinkedPages(false);
			
			setLeftComponent(buildControlPanel());
			setRightComponent(canvas);
			loadOptions();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	protected JComponent buildControlPanel()
	{
		var y=DatabaseInfoPane.isNotInitialized();
		try
		{
			var p=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			{
				var S=strings;
				loadButton=p.createButton(S[19], this, 0);
				renderButton=p.createButton(S[5], this, 0);
			}
			GridLayoutWidget pa;
			{
				var S=strings;
				pa=p.createGridLayoutWidget(0, S[12], 0);
				int row=0;
				pa.addSimple(row++, new JLabel(S[1]),pageSelector);
				pa.addSimple(row++, new JLabel(S[0]),queryList);
				pa.addSimple(row++, new JLabel(S[17]),widthField);
				pa.addSimple(row++, new JLabel(S[8]),blueSetting);
				pa.addSimple(row++, new JLabel(S[20]),redSetting);
				queryList.setPreferredSelected(S[13]);
			}
			queryList.listener().addListener(this);
			pageSelector.addItemListener(this);
			{
				var S=strings;
				pa=p.createGridLayoutWidget(0, S[6], 0);
			}
			int i=0;
			while(i<pageCount)
			{pageSelector.addItem(Integer.toString(i+1));
			var page=new PageRow(this, this);
			try
			{
				pa.addSimple(i, page.optionList,page.firstSeriesCheck,page.secondSeriesCheck, 10, 0, 0);
				page.secondSeriesCheck.setSelected(true);
				page.firstSeriesCheck.setSelected(true);
				pageRows.add(page);
			}catch(Exception e){throw e;}
			i++;
			if(!y)return p;}
			pageSelector.setSelectedIndex(2);
			p.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(p, -2, null, true);
			return p;
		} 
		catch (Exception e) {ExceptionMonitor.add(e);}
		return null;
	}
	protected void renderAllPages()
	{
		var y=DatabaseInfoPane.isInitialized();
		try
		{
			for(int i=0;i<=pageSelector.getSelectedIndex();i++)
			{
				try
				{
					renderPage(i);
				}
				catch(Exception e){throw e;}
				if(y)return;
			}
			canvas.refresh();
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	protected void renderPage(int pageIndex)
	{
		try{
			final RefractionContext k=RefractionContext.getInstance();
			final PageRow page=pageRows.get(pageIndex);
			final PlotCanvas M=canvas.getPlot(pageIndex);
			M.getLayers().setRenderMode(CanvasLayers.RenderMode.Normal);
			M.clearPaintables();
			final String pageTitle=queryList.getSelectedString();
			final String pageName=page.optionList.getSelectedString();

			if(page.firstSeriesCheck.isSelected()) {
				M.addPaintable(new DisplayOptions(),-9999);
				String sqlQuery;
				var S=strings;
				sqlQuery=String.format(S[7], pageTitle,pageName,S[2],S[11]);
				final Table_Abstract table=k.getDatabase().queryTable(S[18], sqlQuery, Pecos.C);
				page.firstSeries=new DataSeriesPaintable();
				page.firstSeries.visible=true;
				page.firstSeries.setTable(table);
				page.firstSeries.setTitle(pageTitle);
				page.firstSeries.setLabel(pageName);
				page.firstSeries.symbolSize
				=Tools_Widget.extractInteger(widthField, 3, 1, 500);
				page.firstSeries.setting
				=redSetting.getSetting();
				page.firstSeries.color=Color.RED;
				M.addPaintable(page.firstSeries,-9999);
			}
			if(page.secondSeriesCheck.isSelected()) {
				String sqlQuery;
				var S=strings;
				sqlQuery=String.format(S[16], pageTitle,pageName,S[14],S[15]);
				final Table_Abstract table=k.getDatabase().queryTable(S[9], sqlQuery, Pecos.C);
				page.secondSeries=new DataSeriesPaintable();
				page.secondSeries.visible=true;
				page.secondSeries.setTable(table);
				page.secondSeries.setTitle(pageTitle);
				page.secondSeries.setLabel(pageName);
				page.secondSeries.symbolSize
				=Tools_Widget.extractInteger(widthField, 3, 3, 21);
				page.secondSeries.setting
				=blueSetting.getSetting();
				page.secondSeries.color=Color.BLUE;
				M.addPaintable(page.secondSeries,-9999);
			}
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	protected void loadOptions()
	{
		var y=DatabaseInfoPane.isNotInitialized();
		try
		{
			final RefractionContext k=RefractionContext.getInstance();
			final ArrayList<String>pageTitles
			=k.getDatabase().listTableNames(
					strings[9], 
					strings[18]
					);
			for(PageRow p:pageRows)
			{
				try
				{
					p.optionList.setStringArray(pageTitles);
				}
				catch(Exception e){throw e;}
				if(!y)return;
			}
			queryList.setStringArray(pageTitles);
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	
	 
	@Override
	public void itemStateChanged(ItemEvent arg0)
	{			
		try
		{
			if(arg0.getSource()==pageSelector)
				canvas.setVisiblePages(pageSelector.getSelectedIndex()+1);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}	
	@Override
	public void actionPerformed(ActionEvent e)
	{	
		try
		{	RefractionContext.getInstance();
			if(e.getSource()==loadButton)
				this.loadOptions();
			else if(e.getSource()==renderButton)
				this.renderAllPages();
		}
		catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	}
	@Override
	public void handleGenericObjectListener(Object from, Object value)
	{
	}
	
	protected class PageRow{
		public JCheckBox firstSeriesCheck;
		public JCheckBox secondSeriesCheck;
		public ComboStringListWrapper optionList;
		protected DataSeriesPaintable firstSeries;
		protected DataSeriesPaintable secondSeries;
		private static final String[] labels;

		// Decodes the encoded string table.
		static
		{
			String[] decoded=new String[2]; java.util.Arrays.fill(decoded, "");
			int count=0;
			String source="";
			int sourceLength="".length();
			char partLength='\u0003';
			int position=-1;
			while(true)
			{
				position++;
				char[] chars=source.substring(position, Math.min(position+partLength, source.length())).toCharArray();
				for(int i=0;i<chars.length;i++)
				{
					int mask;
					switch(i%7)
					{
						case 0: mask=71; break;
						case 1: mask=6; break;
						case 2: mask=82; break;
						case 3: mask=62; break;
						case 4: mask=117; break;
						case 5: mask=18; break;
						default: mask=78; break;
					}
					chars[i]=(char)(chars[i]^(77^mask));
				}
				decoded[count++]=new String(chars).intern();
				if((position+=partLength)>=sourceLength)
				{
					labels=decoded;
					break;
				}
				partLength=source.charAt(position);
			}
		}
		
		public PageRow(ActionListener actionListener, GenericObjectListener.Listener genericObjectListener) {
			var y=DatabaseInfoPane.isInitialized();
			var stub=labels;
			firstSeriesCheck=new JCheckBox(stub[1]);
			secondSeriesCheck=new JCheckBox(stub[0]);
			optionList=new ComboStringListWrapper();
			firstSeriesCheck.addActionListener(actionListener);
			secondSeriesCheck.addActionListener(actionListener);
			optionList.listener().addListener(genericObjectListener);
			if(y)
				RefractionContext.update(new int[3]);
		}
	}

}
