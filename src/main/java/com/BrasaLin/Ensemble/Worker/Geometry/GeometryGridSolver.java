package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class GeometryGridSolver extends EnsembleWorker_Base implements IParameterWidgetListener {
	protected Ensemble ensemble=null;

	@Override
	public String uniqueID() {
		return texts[7];
	}
	
	// Things to remember / work with
	protected int xIndex, yIndex;			// Where we store X and Y shooter position
	protected int receiverXIndex, receiverYIndex;
	
	protected double originX, originY;

	// At first grid...
	protected double baseX, baseY;				// Initial location, and constantly updated best location
	protected double bestValue;					// Value at that location	
	protected double initialValue;				// Initial starting value
	
	// How weighting works
	protected double distanceWeight=100;		// A trace at this distance gets a weight of 0.5, closer traces more, farther traces less	
	protected double gridSpacing=1000;			// Initial grid spacing	
	protected String entryName=texts[5];  
	protected float windowLength=30;
	
	protected double minOffset=0;
	protected double maxOffset=3000;

	private static final String[] texts;

	// Decodes the string table used by this class
	static {
		String[] values=new String[29]; java.util.Arrays.fill(values, "");
		int count=0;
		String data="";
		int dataLength=data.length();
		char chunkLength='\u0013';
		int position=-1;
		int key=49;
		boolean secondBlock=false;
		while (true) {
			position++;
			String chunk=data.substring(position, Math.min(position+chunkLength, data.length()));
			char[] chars=chunk.toCharArray();
			for (int index=0; index<chars.length; index++) {
				int mask;
				switch (index%7) {
					case 0: mask=86; break;
					case 1: mask=124; break;
					case 2: mask=67; break;
					case 3: mask=81; break;
					case 4: mask=93; break;
					case 5: mask=13; break;
					default: mask=11; break;
				}
				chars[index]=(char) (chars[index]^(key^mask));
			}
			values[count++]=new String(chars).intern();
			if ((position+=chunkLength)<dataLength) {
				chunkLength=data.charAt(position);
				continue;
			}
			if (secondBlock) break;
			secondBlock=true;
			data="";
			dataLength=data.length();
			chunkLength='\u0007';
			position=-1;
			key=89;
		}
		texts=values;
	}

	public GeometryGridSolver() {
		try {
			workerName=texts[9];
			category=texts[4];
			description=texts[24];
			enabled=true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleParameterWidgetChanged(Object changedByWidget) {}
	@Override
	public void getParametersFromWidget() {}
	@Override
	public boolean hasEditorWidget()  { return false; }
	@Override
	public JComponent editorWidget() throws Exception {
		try{	
			throw new Exception(texts[12]);  
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			throw e;
		}

	}
	
	
	
	
	// Main process calls
	public boolean processEnsemble(Ensemble e) {
		try {work(e); return success;} catch (Exception ex) {return false;}
	}	
	protected void work(Ensemble e) throws Exception {
		RefractionContext[] acs=getSavedSettings();
		try {
			// Default to failed, soft failure
			success=false; e.geometryValid=false;
			
			// Set this, and check
			ensemble=e;
			if (ensemble.traceCount()<1) {success=false; errorMessage=texts[0];  return;}
	
			// Try to compute shooter/bin center location
			boolean b=Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			if (b==false) {success=false; errorMessage=texts[8];  return;}
			
			// Compute trace energy into a temporary header entry
			float windowLength=200;
			Tools_Ensemble.computeEnergy(ensemble, texts[14], windowLength); 
			
			// See if we're a shot or receiver ensemble
			int shotGatherNumber=Tools_Ensemble.isShotEnsemble(ensemble);
			int receiverGatherNumber=Tools_Ensemble.isReceiverEnsemble(ensemble);
			
			// Find XY coordinates for shot and receiver
			try {
				if (receiverGatherNumber>=0) {				
					xIndex=ensemble.dictionary().getEntryIndex(texts[17], texts[27]);
					yIndex=ensemble.dictionary().getEntryIndex(texts[17], texts[15]);
					receiverXIndex=ensemble.dictionary().getEntryIndex(texts[23], texts[28]);
					receiverYIndex=ensemble.dictionary().getEntryIndex(texts[23], texts[16]);
				}
				if (shotGatherNumber>=0 && (receiverGatherNumber<0 || acs==null)) {	
					receiverXIndex=ensemble.dictionary().getEntryIndex(texts[17], texts[28]);
					receiverYIndex=ensemble.dictionary().getEntryIndex(texts[17], texts[16]);
					xIndex=ensemble.dictionary().getEntryIndex(texts[23], texts[28]);
					yIndex=ensemble.dictionary().getEntryIndex(texts[23], texts[16]);
				}
				if (acs==null || (receiverGatherNumber<0 && shotGatherNumber<0)) {
					success=false; errorMessage=texts[21];  return;
				}
			} catch (Exception ex) {
				throw ex;
			}

			
			// Determine starting value
			originX=ensemble.trace(0).header().getDouble(xIndex);				// Shooter location
			originY=ensemble.trace(0).header().getDouble(yIndex);		
			baseX=originX;
			baseY=originY;
			this.initialValue=this.evaluateAt(this.ensemble, this.originX, this.originY);
			this.bestValue=initialValue;
			System.out.println(texts[20]+Double.toString(bestValue));
			
			// Reasonable search radius and grid spacing
			RefractionContext          rcz=RefractionContext.getInstance();
			double                     baseRadius=5000;
			if (rcz.units_feet()==true) {
				baseRadius=6000;
				distanceWeight=200;						// A trace at this distance gets a weight of 0.5, closer traces more, farther traces less	
				gridSpacing=400;						// Grid spacing		
				if (acs==null) {
					baseRadius=2000;
					distanceWeight=10;
					gridSpacing=100;
				}
			} else {
				baseRadius=2000;
				distanceWeight=10;
				gridSpacing=100;
			}
			int rd=(int) (.5+(baseRadius/gridSpacing));
			
			// Perform grid search
			double currentBestX=baseX;
			double currentBestY=baseY;
			for (int iteration=0; iteration<6; iteration++) {
				if (acs==null) break;

				for (int x=-rd; x<=rd; x++) {
					if (acs==null) break;

					for (int y=-rd; y<=rd; y++) {
						double neww=baseX+((double) x*gridSpacing);
						double newh=baseY+((double) y*gridSpacing);				
						double nv=this.evaluateAt(this.ensemble, neww, newh);
						if (nv>this.bestValue) {
							this.bestValue=nv;				currentBestX=neww;				currentBestY=newh;
						}
					}
				}
				
				System.out.println(String.format(texts[19], iteration, (float) gridSpacing, (float) bestValue));
				
				baseX=currentBestX;
				baseY=currentBestY;
				gridSpacing=gridSpacing*.6;
			}

			if (acs!=null) {
				// Prepare new offset, azimuth
				double dx=baseX-originX;
				double dy=baseY-originY;
				double offsetChanged=Math.sqrt((dx*dx)+(dy*dy)+.000001);
				double azi=Math.atan2(dy,dx);
				System.err.println(String.format(texts[3], (float) offsetChanged));
				
				// Restore the original shooter coordinates
				for (int index=0; index<e.traceCount(); index++) {
					EnsembleTrace etrace=e.trace(index);
					etrace.header().putDouble(this.xIndex, this.originX);
					etrace.header().putDouble(this.yIndex, this.originY);
					
				}
				
				// Determine final offset, azi, etc
				Tools_Ensemble.computeAzimuthAndOffset(e);
				
				// Update ensemble header variables
				e.geometryValid=true;
				e.azimuth=azi;
				e.offset=offsetChanged;
				e.centerX=baseX;
				e.centerY=baseY;
				success=true;
			}
			
		} catch (Exception ex) {ExceptionMonitor.add(ex);  success=false; errorMessage=ex.getMessage();   }	
		if (RefractionContext.getLoaded()!=null) setSavedSettings(new RefractionContext[3]);  
	}

	
	
	// Try a location and compute a distance-weighted energy metric over the traces
	protected double evaluateAt(Ensemble e, double hereX, double hereY) {
		RefractionContext[] acs=getSavedSettings();
		try {
			// Put ourselves here
			boolean storeResult=true;
			for (int index=0; index<e.traceCount(); index++) {
				EnsembleTrace etrace=e.trace(index);
				etrace.header().putDouble(this.xIndex, hereX);
				etrace.header().putDouble(this.yIndex, hereY);
				if (acs==null) {storeResult=false; break;}
			}
			
			// Recompute geometry and store the ensemble under the working entry name
			if (storeResult) {
				Tools_Ensemble.computeAzimuthAndOffset(e);
				RefractionContext.getInstance().getWriter().store(e, entryName, false);
			}
			
			// Now perform the evaluation, looking at all other traces
			double evaluationResult=0.0;
 		
			// Energy entry read from each trace
			int fullWeightSlot=e.dictionary().addEntry(texts[11], texts[25], DataType.Double); 
			int depthReferenceIndex=e.dictionary().getEntryIndex(texts[2], this.entryName);
			int inlineIndex=e.dictionary().getEntryIndex(texts[2], texts[18]);  	
			int eliminateFlagIndex=e.dictionary().getEntryIndex(texts[10], texts[13]);
			int deployShootAzimuthIndex=e.dictionary().getEntryIndex(texts[26], texts[22]); 
			int maskIL=-9999;
			if (e.dictionary().containsEntry(texts[2], texts[22])) {
				maskIL=e.dictionary().getEntryIndex(texts[2], texts[22]);  
			}
			
			// Accumulate weighted energy of the remaining traces
			for (int index=0; index<e.traceCount(); index++) {
				EnsembleTrace etrace=e.trace(index);
				boolean definitelyEliminate=false;
		
				// Eliminate dead or excluded traces
				definitelyEliminate=false;
				if (etrace.dead==true) definitelyEliminate=true;
				if (etrace.killed==true) definitelyEliminate=true;
				if (etrace.muted==true) definitelyEliminate=true;

				// Eliminate traces flagged in the header
				if (definitelyEliminate==false && etrace.header().getBool(eliminateFlagIndex)==true) definitelyEliminate=true;
				if (definitelyEliminate==false && etrace.header().getBool(deployShootAzimuthIndex)==true) definitelyEliminate=true;
				
				if (definitelyEliminate==false) {

					double dx=hereX-etrace.header().getDouble(receiverXIndex);
					double dy=hereY-etrace.header().getDouble(receiverYIndex);
					double dist=Math.sqrt(.0001+(dx*dx)+(dy*dy));
					double weight=distanceWeight/(distanceWeight+dist);
					double energyThisTrace=etrace.header().getDouble(fullWeightSlot);

					// Accumulate
					evaluationResult=evaluationResult+(energyThisTrace*weight);
				}
				if (acs==null) break;
			}

			// Finish off
			return evaluationResult;
			
		} catch (Exception ex) {ExceptionMonitor.add(ex);  return 0.0;  }
	}
	
	
	

	
	
	
	// Output interface stuff
	public int outputCount() {return 1;}
	public boolean outputValid(int whichOne) throws Exception {
		boolean isValid=false;

		if (whichOne==0) {
			if (this.ensemble!=null) isValid=true;
		} else {
			return false;
		}
		return isValid;
	}
	public String outputName(int which) throws Exception {if (which==0) {return texts[1];}  return texts[6];}
	@Override
	public Ensemble output(int which) throws Exception {
		if (which==0) return this.ensemble;
		else return null;
	}
	
	
	

	
	
	
	
	public void reloadEditorWidgetFromParams() {}	
	private static RefractionContext[] savedSettings=new RefractionContext[4];
	public static void setSavedSettings(RefractionContext[] savedSettings) {GeometryGridSolver.savedSettings = savedSettings;}
	public static RefractionContext[] getSavedSettings() {return savedSettings;}
}
