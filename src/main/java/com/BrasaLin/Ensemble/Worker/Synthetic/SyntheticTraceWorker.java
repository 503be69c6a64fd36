package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker	extends EnsembleWorker_Base
			implements ActionListener
{
	protected Ensemble outputEnsemble=null;
	protected Ensemble scratchEnsemble=new Ensemble();
	protected LinearLayoutWidget editorLayout=null;
	protected JTextField firstVelocityField,secondVelocityField,thirdVelocityField,firstThicknessField,fourthVelocityField,secondThicknessField,fifthVelocityField,sixthVelocityField,recordLengthField,spacingField;
	protected double firstVelocity,secondVelocity,thirdVelocity,firstThickness,fourthVelocity,secondThickness,fifthVelocity,sixthVelocity,recordLength,spacing;
	private static final String[] strings;

	// decodes the string table once when the class is loaded
	static
	{
		String[] table=new String[54]; java.util.Arrays.fill(table, "");
		int count=0;
		String packed="";
		int packedLength="".length();
		char chunkLength='\b';
		int position=-1;
		decode: while (true)
		{
			int seed=61;
			position++;
			String chunk=packed.substring(position, Math.min(position+chunkLength, packed.length()));
			int stage=-1;
			while (true)
			{
				char[] chars=chunk.toCharArray();
				int charCount=chars.length;
				int j=0;
				while (true)
				{
					if (charCount<=j)
					{
						String decoded=new String(chars).intern();
						switch (stage)
						{
							case 0:
								table[count++]=decoded;
								if ((position+=chunkLength)<packedLength)
								{
									chunkLength=packed.charAt(position);
									break;
								}
								strings=table;
								break decode;
							default:
								table[count++]=decoded;
								if ((position+=chunkLength)<packedLength)
								{
									chunkLength=packed.charAt(position);
									continue decode;
								}
								packed="";
								packedLength="".length();
								chunkLength='\u0004';
								position=-1;
								break;
						}
						seed=118;
						position++;
						chunk=packed.substring(position, Math.min(position+chunkLength, packed.length()));
						stage=0;
						break;
					}
					int mask;
					switch (j%7)
					{
						case 0:
							mask=39;
							break;
						case 1:
							mask=80;
							break;
						case 2:
							mask=68;
							break;
						case 3:
							mask=89;
							break;
						case 4:
							mask=65;
							break;
						case 5:
							mask=118;
							break;
						default:
							mask=77;
							break;
					}
					chars[j]=(char)(chars[j]^(seed^mask));
					j++;
				}
			}
		}
	}

	public SyntheticTraceWorker()
	{
		try
		{
			workerName=strings[43];
			category=strings[51];
			description=strings[21];
			samePeriodicEnsembles=false;
			preparedForPeriodicEnsembles=false;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	public String					uniqueID()	{ return strings[48]; }
	public boolean					hasMoreEnsembles()	{ return false; }
	public double					percentDone() { return 0; }
	public Ensemble					nextEnsemble()	{ return null; }
	
	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout==null) return;
			
			firstVelocity=Tools_Widget.extractDouble(firstVelocityField,100,10,500); 
			secondVelocity=Tools_Widget.extractDouble(secondVelocityField,firstVelocity+100,firstVelocity+10,firstVelocity+1000);
			parameters.double_put(strings[22],firstVelocity);
			parameters.double_put(strings[53],secondVelocity);
			
			thirdVelocity=Tools_Widget.extractDouble(thirdVelocityField,3000,1000,5000); parameters.double_put(strings[28],thirdVelocity);
			fourthVelocity=Tools_Widget.extractDouble(fourthVelocityField,thirdVelocity+2000,thirdVelocity+500,thirdVelocity+5000);
			firstThickness=Tools_Widget.extractDouble(firstThicknessField,200,100,3000);
			parameters.double_put(strings[5],fourthVelocity); parameters.double_put(strings[27],firstThickness);
			
			fifthVelocity=Tools_Widget.extractDouble(fifthVelocityField,fourthVelocity+2000,fourthVelocity+500,fourthVelocity+5000);
			secondThickness=Tools_Widget.extractDouble(secondThicknessField,200,100,3000);
			parameters.double_put(strings[15],fifthVelocity); parameters.double_put(strings[8],secondThickness);
			
			sixthVelocity=Tools_Widget.extractDouble(sixthVelocityField,fifthVelocity+2000,fifthVelocity+500,fifthVelocity+5000);
			parameters.double_put(strings[39],sixthVelocity);
			spacing=Tools_Widget.extractDouble(spacingField,1000,300,2000);
			recordLength=Tools_Widget.extractDouble(recordLengthField,3000,2000,5000);
			parameters.double_put(strings[45],spacing); parameters.double_put(strings[34],recordLength);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public boolean hasEditorWidget()	{ return true; }
	public JComponent editorWidget() 
		throws Exception
	{
		try
		{
			if (editorLayout==null)
			{
				editorLayout=LinearLayoutWidget.vert(3,null);
				
				firstVelocityField=new JTextField(strings[23]);
				secondVelocityField=new JTextField(strings[19]);
				thirdVelocityField=new JTextField(strings[44]);
				firstThicknessField=new JTextField(strings[3]);
				fourthVelocityField=new JTextField(strings[36]);
				secondThicknessField=new JTextField(strings[52]);
				fifthVelocityField=new JTextField(strings[47]);
				sixthVelocityField=new JTextField(strings[47]);
				recordLengthField=new JTextField(strings[47]);
				spacingField=new JTextField(strings[47]);
				
				firstVelocityField.addActionListener(this);
				secondVelocityField.addActionListener(this);
				thirdVelocityField.addActionListener(this);
				firstThicknessField.addActionListener(this);
				fourthVelocityField.addActionListener(this);
				secondThicknessField.addActionListener(this);
				fifthVelocityField.addActionListener(this);
				sixthVelocityField.addActionListener(this);
				recordLengthField.addActionListener(this);
				spacingField.addActionListener(this);
				
				parameters.double_get(firstVelocityField,strings[22],100);
				parameters.double_get(secondVelocityField,strings[53],400);
				parameters.double_get(recordLengthField,strings[34],3000);
				parameters.double_get(spacingField,strings[45],1500);
				parameters.double_get(thirdVelocityField,strings[28],3000);
				parameters.double_get(fourthVelocityField,strings[5],5000);
				parameters.double_get(firstThicknessField,strings[27],500);
				parameters.double_get(fifthVelocityField,strings[15],7000);
				parameters.double_get(secondThicknessField,strings[8],500);
				parameters.double_get(sixthVelocityField,strings[39],10000);
				
				GridLayoutWidget grid=editorLayout.createGridLayoutWidget(3,0);
				
				int i=0;
				grid.addSimple(i++,new JLabel(strings[17]),firstVelocityField);
				grid.addSimple(i++,new JLabel(strings[6]),secondVelocityField);
				grid.addSimple(i++,new JLabel(strings[46]),thirdVelocityField);
				grid.addSimple(i++,new JLabel(strings[10]),firstThicknessField);
				grid.addSimple(i++,new JLabel(strings[1]),fourthVelocityField);
				grid.addSimple(i++,new JLabel(strings[4]),secondThicknessField);
				grid.addSimple(i++,new JLabel(strings[13]),fifthVelocityField);
				grid.addSimple(i++,new JLabel(strings[18]),sixthVelocityField);
				grid.addSimple(i++,new JLabel(strings[11]),recordLengthField);
				grid.addSimple(i++,new JLabel(strings[24]),spacingField);
						
				editorLayout.addStretch(10);
										
				getParametersFromWidget();
			}
			return editorLayout;
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	}
	public void reloadEditorWidgetFromParams()
	{
	}
	
	protected void work(Ensemble e)
		throws Exception
	{
		try
		{
			outputEnsemble=e;
			
			getParametersFromWidget();
			firstVelocity=parameters.double_get(strings[40],100); secondVelocity=parameters.double_get(strings[9],400); recordLength=parameters.double_get(strings[41],3000); spacing=parameters.double_get(strings[33],1500);
			thirdVelocity=parameters.double_get(strings[50],3000); fourthVelocity=parameters.double_get(strings[14],5000); firstThickness=parameters.double_get(strings[42],500);
			fifthVelocity=parameters.double_get(strings[30],7000); secondThickness=parameters.double_get(strings[29],500); sixthVelocity=parameters.double_get(strings[38],10000);
			
			double deltaSample=4;
			float[] data=new float[(int)(0.5+(recordLength/deltaSample))];
			
			int xSourceIndex=e.dictionary().getEntryIndex(strings[26],strings[12]);
			int ySourceIndex=e.dictionary().getEntryIndex(strings[31],strings[37]);
			int travelTime1Index=e.dictionary().getEntryIndex(strings[31],strings[20]);
			int xReceiverIndex=e.dictionary().getEntryIndex(strings[2],strings[25]);
			int yReceiverIndex=e.dictionary().getEntryIndex(strings[0],strings[7]);
			int travelTime2Index=e.dictionary().getEntryIndex(strings[0],strings[49]);
			
			for (int i=0; i<e.traceCount(); i++)
			{
				EnsembleTrace t=e.trace(i);
								
				for (int j=0; j<data.length; j++)
				{
					data[j]=0;
				}
								
				double x1=t.header().getDouble(xSourceIndex);
				double y1=t.header().getDouble(ySourceIndex);
				double x2=t.header().getDouble(xReceiverIndex);
				double y2=t.header().getDouble(yReceiverIndex);
				double xDiff=x2-x1;
				double yDiff=y2-y1;
				double offset=Math.sqrt(xDiff*xDiff+yDiff*yDiff);
								
				double firstValue=pathLength(x1,y1);
				double secondValue=pathLength(x2,y2);
								
				t.header().putDouble(travelTime1Index,firstValue+5000);
				t.header().putDouble(travelTime2Index,secondValue+5000);		  
												
				float amplitude;
				addDampedCosine(data,(float)deltaSample,(float)(1000*offset/thirdVelocity),100);
				
				amplitude=(float)(100);
				double yRange=1000*offset/fourthVelocity;
				addDampedCosine(data,(float)deltaSample,(float)(secondLayerTerm(firstValue)+secondLayerTerm(secondValue)+yRange),amplitude);
				
				amplitude=(float)(100);
				addDampedCosine(data,(float)deltaSample,(float)(thirdLayerTerm(firstValue)+thirdLayerTerm(secondValue)+1000*offset/fifthVelocity),amplitude);
			  	
 				amplitude=(float)(100);
				addDampedCosine(data,(float)deltaSample,(float)(fourthLayerTerm(firstValue)+fourthLayerTerm(secondValue)+1000*offset/sixthVelocity),amplitude);
				
				t.data().insertArray(data,data.length);
				t.data().setFirstSampleCoord(0);
				t.data().setSampleInterval((float)deltaSample);
			}
		}
		catch (Exception excp) { ExceptionMonitor.add(excp); success=false; errorMessage=excp.getMessage(); }
	}
	protected void addDampedCosine(float[] array, float deltaSample, float time, float amplitude)
	{
		try
		{
			for (int i=0; i<array.length; i++)
			{
				float sampleTime=(float)Math.abs(0.001*(time-i*deltaSample));
				float add=(float)(Math.cos(sampleTime/0.007F)*Math.exp(0-sampleTime/0.012F));
				add*=amplitude;
				array[i]+=add;
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected double pathLength(double a, double b)
	{
		try
		{
			return firstVelocity;
		}
		catch (Exception e) { ExceptionMonitor.add(e); } return 400.0;
	}
	protected double travelTime(double distance)
	{
		try
		{
			return 1000*(distance/thirdVelocity+firstThickness/fourthVelocity+secondThickness/fifthVelocity);
		}
		catch (Exception e) { ExceptionMonitor.add(e); } return 0.0;
	}
	protected double secondLayerTerm(double rayLength)
	{
		try
		{
			return 1000*rayLength*Math.sqrt(fourthVelocity*fourthVelocity - thirdVelocity*thirdVelocity)/(fourthVelocity*thirdVelocity);
		}
		catch (Exception e) { ExceptionMonitor.add(e); } return 20.0;
	}
	protected double thirdLayerTerm(double rayLength)
	{
		try
		{
			double firstTerm=1000*rayLength*Math.sqrt(fifthVelocity*fifthVelocity - thirdVelocity*thirdVelocity)/(fifthVelocity*thirdVelocity);
			double secondTerm=1000*firstThickness*Math.sqrt(fifthVelocity*fifthVelocity - fourthVelocity*fourthVelocity)/(fifthVelocity*fourthVelocity);
			return firstTerm+secondTerm;
		}
		catch (Exception e) { ExceptionMonitor.add(e); } return 20.0;
	}
	protected double fourthLayerTerm(double rayLength)
	{
		try
		{
			double firstTerm=1000*rayLength*Math.sqrt(sixthVelocity*sixthVelocity - thirdVelocity*thirdVelocity) / (sixthVelocity*thirdVelocity);
			double secondTerm=1000*firstThickness*Math.sqrt(sixthVelocity*sixthVelocity-fourthVelocity*fourthVelocity)/(sixthVelocity*fourthVelocity);
			double thirdTerm=1000*secondThickness*Math.sqrt(sixthVelocity*sixthVelocity-fifthVelocity*fifthVelocity)/(sixthVelocity*fifthVelocity);
			return firstTerm+secondTerm+thirdTerm;
		}
		catch (Exception e) { ExceptionMonitor.add(e); } return 20.0;
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this,strings[35]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public int		outputCount()	{ return 1; }
	public boolean outputValid(int outputIndex) throws Exception
	{
		try
		{
			if( outputIndex != 0 )  return false;
			return outputEnsemble != null;
		}
		catch( Exception e )
		{
			throw e;
		}
	}
	public String outputName(int outputIndex)	
		throws Exception
	{
		try
		{
			if (outputIndex==0) return strings[16];
		}
		catch ( Exception e ){throw e;}
		return strings[32];
	}
	public Ensemble output(int outputIndex)	
		throws Exception
	{
		try
		{
			if (outputIndex==0) return outputEnsemble;
			return null;
		}
		catch( Exception e )
		{
			throw e;
		}
	}
}
