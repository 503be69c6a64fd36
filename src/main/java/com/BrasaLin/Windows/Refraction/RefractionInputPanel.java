package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.EnvironmentSettings;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
*Panel that computes times over the survey grid for an entered velocity and plots them on a map
*/
public class RefractionInputPanel extends LinearLayoutWidget implements ActionListener
{		
	protected MapView mapPanel;
	
	protected JTextField speedField;
	protected JButton computeButton;
	
	//==================================================================================================================
	// RefractionInputPanel
	//==================================================================================================================		
	public RefractionInputPanel()
	{
		super(Direction.Vertical, 0, null);
		
		//====================================================================
		// global declarations
		//====================================================================
		mapPanel = new MapView(false);
		speedField = new JTextField(labels[4]);
		
		//====================================================================
		// catch exceptions
		//====================================================================
		try
		{
			//========================================================
			// center
			//========================================================
			LinearLayoutWidget lineOne = createLinearLayoutWidget(
				Direction.Horizontal, 3, null, 0);
			
			lineOne.addComponent(new JLabel(labels[0]), 0);
			speedField.setMinimumSize(new Dimension(200, 20));
			speedField.setPreferredSize(new Dimension(200, 20));
			lineOne.addComponent(speedField, 0);
						
			computeButton = lineOne.createButton(labels[2], this, 0);
			lineOne.addStretch(10);
			
			addComponent(mapPanel, 10);
			
			//========================================================
			// finalize
			//========================================================
			mapPanel.getCanvas().initialize();
		}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex); }		
	}
	//==================================================================================================================
	// GetDatabase
	//==================================================================================================================		
	protected DatabaseConnection getDatabase()
	{
		try
			{ return EnvironmentSettings.getInstance().getDatabase(); }
		catch(Exception ex)
			{ ExceptionMonitor.add(ex); return null; }
	}
	//==================================================================================================================
	// actionPerformed
	//==================================================================================================================		
	@Override
	public void actionPerformed(ActionEvent event)
	{	try
		{
			double velocity = Tools_Widget.extractDouble(
				speedField, 1000, 1, 30000);
			
			//============================================================
			// Make our guess
			//============================================================
			EnvironmentSettings context = EnvironmentSettings.getInstance();
			SurveyGrid grid = context.getSurveyGrid();
			float[][] values = grid.getValues();
			
			for(int inline = 0; inline < grid.numInline(); inline++)
			{
				for(int xline = 0; xline < grid.numCrossline(); xline++)
				{
					double x = grid.getX(inline, xline);
					double y = grid.getY(inline, xline);
					
					float estimate = (float)context.getRefractionModel().getTime(x, y, (float)velocity, true);
					values[inline][xline] = estimate;
				}
			}
			
			//============================================================
			// Create a plot
			//============================================================
			mapPanel.getCanvas().clearPaintables();
			mapPanel.getCanvas().addPaintable(grid, -9999);
			
			mapPanel.getCanvas().addPaintable(
				DatabaseNameChecker.loadLayer(labels[3]), -9999);
				
			mapPanel.getCanvas().addPaintable(
				DatabaseNameChecker.loadLayer(labels[1]), -9999);
								
			mapPanel.getCanvas().getLayers().setRenderMode(
				CanvasLayers.RenderMode.Basemap);
			
			mapPanel.getCanvas().refresh();
		}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex); }
	}
	
	//==================================================================================================================
	// labels
	//==================================================================================================================
	private static final String[] labels;
	
	// decodes the label table: chunks of the first source use key 22, chunks of the second key 21
	static
	{
		String[] decoded = new String[5]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = source.length();
		char chunkLength = '\f';
		int position = -1;
		int key = 22;
		boolean secondSource = false;
		int[] mask = {84, 41, 67, 95, 74, 20, 80};
		
		while (source.length() > 0)
		{
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
				chars[index] = (char)(chars[index] ^ (key ^ mask[index % 7]));
			decoded[count++] = new String(chars).intern();
			
			position += chunkLength;
			if(position < length)
			{
				chunkLength = source.charAt(position);
				continue;
			}
			if(secondSource) break;
			
			source = "";
			length = source.length();
			chunkLength = '\u0004';
			position = -1;
			key = 21;
			secondSource = true;
		}
		labels = decoded;
	}
	//==================================================================================================================
}
