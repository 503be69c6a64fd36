package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class FrequencySpikeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected FFT_1D_Wrapper fft				= new FFT_1D_Wrapper( 10 );

	protected Ensemble ensemble					= null;
	protected float    traceData[]				= null;
	
	// Widget
	protected LinearLayoutWidget editorPanel;

	private static String workTag;
	private static final String[] STRINGS;

	// Decode the packed string table
	static
	{
		String[] table = new String[8]; java.util.Arrays.fill(table, "");
		int count = 0;

		setWorkTag( null );

		count = unpack( table, count, "", '\u0005', 109 );
		unpack( table, count, "", '\u0007', 27 );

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
				case 0:  mask = 127; break;
				case 1:  mask = 48;  break;
				case 2:  mask = 47;  break;
				case 3:  mask = 40;  break;
				case 4:  mask = 38;  break;
				case 5:  mask = 40;  break;
				default: mask = 46;  break;
			}

			chars[i] = (char)( chars[i] ^ ( key ^ mask ) );
		}

		return new String( chars ).intern();
	}

	//############################################################
	//	Constructor
	//############################################################
	
	public FrequencySpikeWorker()
	{
		try
		{
			workerName	= STRINGS[2];
			category	= STRINGS[4];
			description	= STRINGS[7];
			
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
		return STRINGS[3];
	}

	//######################################
	//	recompute()
	//######################################

	protected void recompute()
	{
	}

	//######################################
	//	actionPerformed()
	//######################################

	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			recompute();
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
			recompute();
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

			recompute();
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
		String workTag = getWorkTag();

		try
		{
			ensemble = ensembleIn;

			EnsembleHeaderDictionary d = ensembleIn.dictionary();

			int spikeIndex = d.addEntry( STRINGS[5], STRINGS[1], DataType.Double );

			for( int traceI = 0; traceI < ensembleIn.traceCount(); traceI++ )
			{
				EnsembleTrace trace = ensembleIn.trace( traceI );

				if( workTag != null ) break;

				if( trace.hasData() == false ) continue;

				// Copy data over for working
				FloatArrayWrapper data = trace.data();

				if( traceData == null )				traceData = new float[data.length()];
				if( traceData.length != data.length() )	traceData = new float[data.length()];

				data.copyToArray( traceData );

				float fs = fft.computeFrequencySpike( traceData );

				trace.header().putDouble( spikeIndex, fs );
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );

			success = false;
			errorMessage = ex.getMessage();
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
			if( index == 0 ) return STRINGS[6];
		}
		catch( Exception ex )
		{
			throw asException( ex );
		}

		return STRINGS[0];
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

	public static void setWorkTag( String tag )
	{
		workTag = tag;
	}

	public static String getWorkTag()
	{
		return workTag;
	}

	private static Exception asException( Exception ex )
	{
		return ex;
	}
}
