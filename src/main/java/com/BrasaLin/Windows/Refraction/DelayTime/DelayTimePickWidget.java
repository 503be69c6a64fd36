/*
 * Swing panel that pairs a delay-time plot with controls for the ensemble currently shown. Callers
 * set the ensemble and pick plane, which are passed on to the plot, and the side label then shows
 * a rounded distance built from the ensemble's predicted coordinate offsets. Buttons mark
 * high-error traces as rejected in both the trace headers and the project trace table, assign shot
 * or receiver delays, or move the shot or receiver to the predicted position. A check box mirrors
 * a branch-update flag held in RefractionGlobalInfo, kept in step through Messenger, and plot
 * events are relayed through this widget's own broadcaster.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionGlobalInfo;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimePickWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
	protected DelayTimePlot plot;
	protected JButton applyButton, assignButton;
	/**
	 * Created with the instance rather than inside the constructor's try block, so setEnsemble can
	 * still set its text if construction stopped early.
	 */
	protected JLabel resultLabel = new JLabel("", JLabel.CENTER);
	protected Ensemble ensemble;
	protected PickPlaneEnum pickPlane;
	protected JTextField thresholdField;
	protected JButton rejectButton;
	
	protected JCheckBox branchOptionBox;
    
	/**
	 * Its listeners are told, with this widget as source and a null object, when the plot reports
	 * a change or after rejected traces have been saved.
	 */
	protected GenericObjectListener broadcaster;
	public GenericObjectListener getBroadcaster() { return broadcaster; }
	
    public DelayTimePickWidget()
    {
    	super(Direction.Horizontal, 0, null);
    	
		// labels is filled by the static initializer, which the language runs before any
		// constructor, so these lookups already see the filled array.
		thresholdField = new JTextField( labels[5]);
    	branchOptionBox = new JCheckBox(labels[2]);
    	
    	broadcaster = new GenericObjectListener();
    	
    	try
    	{
    		RefractionGlobalInfo refrGlobalInfo = RefractionGlobalInfo.singleton();
    		
        	plot = new DelayTimePlot();
	        // Events from the plot arrive in handleGenericObjectListener and are forwarded from
	        // there.
	        plot.getBroadcaster().addListener(this);
	        
    		addComponent(plot, 10);
    		
    		LinearLayoutWidget stackWidget = createVertical(4, null, 0);

    		stackWidget.addComponent(resultLabel, 0);
    		resultLabel.setForeground(Color.blue);
    		resultLabel.setBorder(BorderFactory.createRaisedBevelBorder());
    		applyButton = stackWidget.createButton(labels[11], this, 0);
    		assignButton = stackWidget.createButton(labels[8], this, 0);
    		
    		// The reject button and its threshold field sit together in one bevelled box; the
    		// field is read only when the button is pressed.
    		LinearLayoutWidget rejectWidget = stackWidget.createVertical(0, null, 0);
    		rejectWidget.setBorder(BorderFactory.createRaisedBevelBorder());
    		rejectButton = rejectWidget.createButton(labels[3], this, 0);
    		JLabel dummyThresholdLabel = new JLabel(labels[6]);
    		rejectWidget.addHorzPair(dummyThresholdLabel, 0, thresholdField, 9);
    		
    		stackWidget.addStretch(10);
    		String delayText = labels[9];
    		stackWidget.createLabel(delayText, 2, 0);
    	    stackWidget.addStretch(10);

			LinearLayoutWidget labelWidget = stackWidget.createVertical(0, null, 0);
    		labelWidget.addComponent(new JLabel(labels[12]), 0);
    		labelWidget.addComponent(new JLabel(labels[14]), 0);
    		labelWidget.addComponent(branchOptionBox, 0);
    		
    		
    		branchOptionBox.addActionListener(this);
    		// The box starts out matching the shared flag, and handleMessenger keeps it matching
    		// later.
    		branchOptionBox.setSelected(refrGlobalInfo.updateBranchOption);
			
		    
		    Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		    
		    
			// Subscribed last, so a constructor that throws earlier never receives messages.
			Messenger.singleton().addListener(this);
    	}
    	catch(Exception e) { ExceptionMonitor.add(e); }
    }

	@Override
	public void handleMessenger(Messenger.Message message, Object arg1, Object arg2)
	{
		try
		{
	        switch(message)
	        {
		    	// setSelected does not fire ActionEvents, so this sync does not re-enter
		    	// actionPerformed and broadcast the change again.
		    	case UpdateBranchOptionChanged:
		    	{
		    		final RefractionGlobalInfo refrGlobalInfo = RefractionGlobalInfo.singleton();
		    		branchOptionBox.setSelected(refrGlobalInfo.updateBranchOption);
		    		break;
		    	}
	        }
	    }
	    catch(Exception e) { ExceptionMonitor.add(e); }
	}
    
	public void handleGenericObjectListener(Object source, Object object)
	{
		try
		{
			// Events from any source other than the plot are ignored.
			if (source == plot) broadcaster.broadcast(this, null);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public void setPickPlane(PickPlaneEnum newPlane)
	{
		pickPlane = newPlane;
		plot.setPickPlane(newPlane);
		repaint();
	}
	
	public void setEnsemble(Ensemble newEnsemble) {
		final RefractionGlobalInfo[] thisArray = DelayTimeContext.globalInfos();

		try {
			ensemble = newEnsemble;
			plot.setEnsemble(ensemble);

			if (ensemble != null) {
				final Ensemble.PredictedCoordinates predictedCoords = ensemble.predictedCoordinates();
				// The 1.0E-6 term keeps the root above zero when both offsets are zero; for deltaX
				// 3 and deltaY 4 the result is just over 5.
				double distance = Math.sqrt(1.0E-6 + predictedCoords.deltaX * predictedCoords.deltaX + predictedCoords.deltaY * predictedCoords.deltaY);
				double angle = 180.0 * Math.atan2(predictedCoords.deltaY, predictedCoords.deltaX) / 3.1416;

				JLabel labelWidget = this.resultLabel;
				// Adding 0.5 before the int cast rounds to the nearest whole unit for non-negative
				// values, so 5.0000001 shows as 5 and 4.6 as 5.
				String distanceText = java.lang.Integer.toString((int) (0.5 + distance));
				labelWidget.setText(labels[1] + distanceText + labels[7]);

				if (thisArray == null) {
					resultLabel.setText(" ");
				}
			} else {
				resultLabel.setText(" ");
			}

			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void rejectOutliers()
	{
		final RefractionGlobalInfo[] thisArray = DelayTimeContext.globalInfos();
		
		try
		{
			if (ensemble == null) return;
			
			int numberOfEntries = 0;
			Column_Int fluffyList = new Column_Int();
			
			// The threshold comes from the text field; the call also receives 20, 5 and 500
			// alongside the field.
			final float rejectionThreshold = (float) Tools_Widget.extractDouble(thresholdField, 20.0, 5.0, 500.0);
			final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			final int convergenceErrorOffset = dictionary.getEntryIndex(labels[13], labels[15]);
			final int fluffyCountThresholdIndex = ensemble.dictionary().getEntryIndex(labels[10], labels[4]);
			
			// Runs before the loop so that each trace's pick error data reflects the current
			// ensemble.
			DelayTimeErrorEstimator.singleton().estimate(ensemble);
			int rejectedCount = 0;
			boolean stoppedEarly = false;
			for(int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				EnsembleTrace.DelayTimePickError delayPickError = trace.delayTimePickErrorData();
				
				if (thisArray == null) {
					rejectedCount = delayPickError.count;
					stoppedEarly = true;
					break;
				}
				// A trace with no picks is skipped, and because the test is a negated
				// greater-than, a NaN error is also skipped rather than rejected.
				if (delayPickError.count < 1 || !(delayPickError.error > rejectionThreshold)) continue;
			
				// The header is marked with -9999, and the same value is written to the project
				// table below.
				ensemble.trace(i).header().putFloat(convergenceErrorOffset, (float) -9999.0);
				long offset = ensemble.trace(i).header().getLong(fluffyCountThresholdIndex);
				
				// numberOfEntries both indexes the list and counts the rejected traces.
				fluffyList.putLong(numberOfEntries++, offset);
			}
			if (!stoppedEarly) rejectedCount = numberOfEntries;
			
			if(rejectedCount > 0)
			{
				RefractionGlobalInfo refractionGlobalInfo = RefractionGlobalInfo.singleton();
				int convergenceErrorColumnIndex = refractionGlobalInfo.project().traceTable().column_indexOfColumn(labels[0]);
				
				try {
					// Sorting only runs when there are at least two entries, and covers just the
					// filled part of the list.
					if(numberOfEntries >= 2) fluffyList.sort(numberOfEntries);
					
					for(int i = 0; i < numberOfEntries; i++)
					{
						final long traceNumber = fluffyList.getLong(i);
						refractionGlobalInfo.project().traceTable().putFloat(traceNumber, convergenceErrorColumnIndex, (float) -9999.0);

						if (thisArray == null)
						{
							break;
						}
					}

					// The section is saved once after every write, and only then are listeners
					// told that the data changed.
					refractionGlobalInfo.project().traceTable().saveCurrentSection();
					broadcaster.broadcast(this, null);
				}

				catch (Exception e) {
					throw wrapException(e);
				}

			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
    	
    public void actionPerformed(ActionEvent event) {
    try {
            RefractionGlobalInfo refrGlobalInfo = RefractionGlobalInfo.singleton();
            
            if(event.getSource() == branchOptionBox) {
                // The flag is changed before the broadcast so every listener, including this
                // widget, reads the new value.
                refrGlobalInfo.updateBranchOption = branchOptionBox.isSelected();
                Messenger.broadcast(Messenger.Message.UpdateBranchOptionChanged, this, null);
        }
            else if (event.getSource() == rejectButton) rejectOutliers();

            else if (event.getSource() == assignButton)
            {
                // Both checks are made independently, so an ensemble recognised as both kinds gets
                // shot and receiver delays assigned.
                final int shotEnsemble = Tools_Ensemble.isShotEnsemble(ensemble);
                final int receiverEnsemble = Tools_Ensemble.isReceiverEnsemble(ensemble);

                try
                {
                    if (shotEnsemble >= 1) refrGlobalInfo.assignShotDelays(ensemble, shotEnsemble);
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }

                try
                {
                    if (receiverEnsemble >= 1) refrGlobalInfo.assignReceiverDelays(ensemble, receiverEnsemble);
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }

            else if (event.getSource() == applyButton) {
                final Ensemble.PredictedCoordinates pCoords = ensemble.predictedCoordinates();
                
                // Subtracting the negated offset adds it, so x 100 and deltaX -5 give a centre of
                // 95.
                double centerX = pCoords.x - (-pCoords.deltaX);
                double centerY = pCoords.y - (-pCoords.deltaY);
                
                final int shotEnsemble = Tools_Ensemble.isShotEnsemble(ensemble);           
                final int receiverEnsemble = Tools_Ensemble.isReceiverEnsemble(ensemble);
                
                // A receiver ensemble takes precedence; the shot is moved only when the ensemble
                // is not a receiver ensemble.
                if (receiverEnsemble >= 1) refrGlobalInfo.moveReceiver(receiverEnsemble, centerX, centerY);
                else if (shotEnsemble >= 1) refrGlobalInfo.moveShot(shotEnsemble, centerX, centerY);
            }
            
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }	
	
	private static Exception wrapException(Exception exception) {
		return exception;
	}
	/**
	 * Holds the widget's display and lookup strings, read by index from 0 to 15 throughout the
	 * class.
	 */
	private static final String[] labels;
	// Decodes the label strings.
	static
	{
		// Every slot starts as an empty string, so any index not assigned by the loop below is
		// non-null.
		String[] decoded = new String[16]; java.util.Arrays.fill(decoded, "");
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		// Chunk lengths are taken from characters of the encoded text itself, each read just after
		// the chunk it follows.
		char chunkLength = '\b';
		int offset = -1;

		outerLoop:
		while (true)
		{
			int seed = 75;
			offset++;
			String chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
			int stage = -1;

			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int pos = 0; pos < chars.length; pos++)
				{
					int key;
					// Each character is XORed with seed ^ key, where the key cycles through seven
					// values by position and the seed is 75 on the first pass and 59 afterwards.
					switch (pos % 7)
					{
					case 0:
						key = 103;
						break;
					case 1:
						key = 14;
						break;
					case 2:
						key = 91;
						break;
					case 3:
						key = 107;
						break;
					case 4:
						key = 58;
						break;
					case 5:
						key = 51;
						break;
					default:
						key = 23;
						break;
					}
					chars[pos] = (char) (chars[pos] ^ (seed ^ key));
				}

				// Interning makes equal strings share one instance.
				String value = new String(chars).intern();

				switch (stage)
				{
				case 0:
					decoded[index++] = value;
					// In stage 0, running past the end of the text publishes the array to labels
					// and leaves both loops.
					if ((offset += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(offset);
						break;
					}
					labels = decoded;
					break outerLoop;
				default:
					decoded[index++] = value;
					if ((offset += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(offset);
						continue outerLoop;
					}
					// When the first text runs out, the state switches to a second text with chunk
					// length 26, and decoding continues in stage 0 with seed 59.
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u001a';
					offset = -1;
					break;
				}

				seed = 59;
				offset++;
				chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
				stage = 0;
			}
		}
	}
    
}
