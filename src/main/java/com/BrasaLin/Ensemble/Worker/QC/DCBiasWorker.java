package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DCBiasWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected ArrayRenormalization normalizer = new ArrayRenormalization();

	protected Ensemble ensemble		= null;
	protected float    traceData[]	= null;
	
	// Widget
	protected LinearLayoutWidget editorPanel;
	protected JCheckBox          enableCheckBox;
	protected JTextField         valueField;
	
	// Tools
	protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

	private static final String[] STRINGS;

	// Decode the packed string table
	static
	{
		String[] table = new String[14]; java.util.Arrays.fill(table, "");
		int count = 0;

		count = unpack( table, count, "", '\u0004', 8 );
		unpack( table, count, "", '\u000e', 44 );

		STRINGS = table;
	}

	private static int unpack( String[] table, int count, String packed, int firstLength, int key )
	{
		int chunkLength = firstLength;
		int pos = 0;

		while( true )
		{
			table[count++] = decode( packed.substring( pos, Math.min(pos + chunkLength , packed.length())), key );

			pos += chunkLength;
			if( pos >= packed.length() ) return count;

			// Each following chunk is prefixed by its length
			chunkLength = packed.charAt( pos++ );
		}
	}

	private static String decode( String chunk, int key )
	{
		char[] chars = chunk.toCharArray();

		for( int i = 0; i < chars.length; i++ )
		{
			int mask;
			switch( i % 7 )
			{
				case 0:  mask = 23;  break;
				case 1:  mask = 39;  break;
				case 2:  mask = 109; break;
				case 3:  mask = 109; break;
				case 4:  mask = 28;  break;
				case 5:  mask = 99;  break;
				default: mask = 121; break;
			}

			chars[i] = (char)( chars[i] ^ ( key ^ mask ) );
		}

		return new String( chars ).intern();
	}

	//############################################################
	//	Constructor
	//############################################################
	
	public DCBiasWorker()
	{
		try
		{
			workerName	= STRINGS[5];
			category	= STRINGS[8];
			description	= STRINGS[11];
			
			programmaticAccess 	= true;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	//######################################
	//	uniqueID()
	//######################################

	@Override
	public String uniqueID()
	{
		return STRINGS[10];
	}


	//################################################################################
	//	Parameters
	//################################################################################

	//######################################
	//	applyParameters()
	//######################################

	protected void applyParameters( boolean allowBroadcast )
	{
		try
		{
			if( editorPanel == null ) return;

			ParameterTree tree = parameters;

			tree.double_put( STRINGS[3], Tools_Widget.extractDouble( valueField, 150.0, 50.0, 1e9 ) );
			parameters.bool_put	( STRINGS[0], enableCheckBox.isSelected() );

			if( allowBroadcast ) broadcast( this, STRINGS[7] );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	//######################################
	//	actionPerformed()
	//######################################

	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			applyParameters( true );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	//######################################
	//	handleParameterWidgetChanged()
	//######################################

	public void handleParameterWidgetChanged( Object sender )
	{
		try
		{
			applyParameters( true );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	//################################################################################
	//	Routine
	//################################################################################

	//######################################
	//	getParametersFromWidget()
	//######################################

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if( editorPanel == null ) return;

			applyParameters( false );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	//################################################################################
	//	User Interface - Editor Widget
	//################################################################################

	///////////////////////////////////////
	//	hasEditorWidget()
	///////////////////////////////////////

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	///////////////////////////////////////
	//	editorWidget()
	///////////////////////////////////////

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if( editorPanel == null )
			{
				editorPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

				boolean removeBias  = parameters.bool_get  ( STRINGS[6]            , true );

				///////////////////////////////////////
				// Header
				///////////////////////////////////////

				enableCheckBox = new JCheckBox( STRINGS[12] );
				enableCheckBox.setSelected( removeBias );
				enableCheckBox.addActionListener( this );

				editorPanel.addComponent( enableCheckBox, 0 );
				
				///////////////////////////////////////
				// Detailed Controls
				///////////////////////////////////////

				double fsThreshold = parameters.double_get( STRINGS[4], 150.0 );

				valueField = editorPanel.createSubTextField( STRINGS[13], Double.toString( fsThreshold ), this );
				valueField.addActionListener( this );

				editorPanel.addStretch( 10 );
			}

			return editorPanel;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}

	//################################################################################
	//	User Interface - Routines
	//################################################################################

	//#########################################
	//	reloadEditorWidgetFromParams()
	//#########################################

	public void reloadEditorWidgetFromParams()
	{
	}

	//#########################################
	//	work()
	//#########################################

	protected void work( Ensemble ensembleIn ) throws Exception
	{
		String workTag = FrequencySpikeWorker.getWorkTag();

		try
		{
			ensemble = ensembleIn;

			double fsThreshold = parameters.double_get( STRINGS[3], 150.0 );
			boolean remove     = parameters.bool_get  ( STRINGS[0], true );

			// Reject thresholds with a magnitude below 4
			if( Math.abs( fsThreshold ) < 4.0 )
			{
				success = false;
				errorMessage = STRINGS[1];

				return;
			}

			ensembleTools.computeDCBias( ensembleIn, remove, fsThreshold );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );

			success = false;
			errorMessage = ex.getMessage();
		}

		if( workTag != null )
		{
			RefractionContext.process( new int[4] );
		}
	}

	//#########################################
	//	outputCount()
	//#########################################

	public int outputCount()
	{
		return 1;
	}

	//#########################################
	//	outputValid()
	//#########################################

	public boolean outputValid( int index ) throws Exception
	{
		try
		{
			if( index != 0 ) return false;

			return ensemble != null;
		}
		catch( Exception ex )
		{
			throw asException( ex );
		}
	}

	//#########################################
	//	outputName()
	//#########################################

	public String outputName( int index ) throws Exception
	{
		try
		{
			if( index == 0 ) return STRINGS[9];
		}
		catch( Exception ex )
		{
			throw asException( ex );
		}

		return STRINGS[2];
	}

    //#########################################
    //	output()
    //#########################################

    @Override
    public Ensemble output( int index ) throws Exception
    {
		try
		{
			if( index == 0 ) return ensemble;
		}
		catch( Exception ex )
		{
			throw asException( ex );
		}
    
        return null;
	}

	private static Exception asException( Exception ex )
	{
		return ex;
	}
}
