package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticEnsembleWorker2 extends EnsembleWorker_Base {
	
    protected Ensemble outputEnsemble = null;

    protected ArrayList<SampleRecord> forwardRecords = new ArrayList<SampleRecord>();
    protected ArrayList<SampleRecord> sampleRecords = new ArrayList<SampleRecord>();

    protected int ensembleIndex = 0;
    protected Ensemble syntheticEnsemble = new Ensemble();

    protected LinearLayoutWidget editorLayout = null;

    protected JTextField rangeField;
    protected JTextField spacingField;
    protected JTextField offsetField;
    protected JTextField velocityField;
    protected JTextField depthField;
    protected JTextField maxOffsetField;
    protected JTextField minOffsetField;
    protected JTextField thicknessField;
    protected JTextField[] velocityFields;
    protected JTextField[] spreadFields;

    public SyntheticEnsembleWorker2() {
    	try {
    		workerName = decodedStrings[11];
    		category = decodedStrings[7];
    		description = decodedStrings[41];
    		inputEnabled = false;
    		threadSafe = false;
    		sourceWorker = true;
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }

    @Override
    public String uniqueID() {
        return decodedStrings[52];
    }

    // Ramps from fromValue to toValue between offsets 5000 and 6000, holds toValue for rampWidth, then ramps back.
    public double rampValue(double offset, double fromValue, double toValue, double rampWidth) {
    	try {
            double start = 5000.0;
            double endA  = start + 1000.0;
            double startB = endA + rampWidth;
            double endB  = startB + 1000.0;
            try {
				if (offset >= start && offset <= endA) {
				    return fromValue + (toValue - fromValue) * (offset - start) / (endA - start);
				}
			} catch (Exception e1) { throw passException(e1); }
            try {
				if (offset >= startB && offset <= endB) {
				    return toValue + (fromValue - toValue) * (offset - startB) / (endB - startB);
				}
			} catch (Exception e1) { throw passException(e1); }
            try {
				if (offset >= endA && offset <= startB) {
				    return toValue;
				}
			} catch (Exception e1) { throw passException(e1); }
            return fromValue;			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 1000;
		}
    }

    public double computeTime(double velocity, double offset) {
        return 1000.0 * offset / velocity;
    }

    @Override
    public boolean prepareSource() { try {
    	
        getParametersFromWidget();
        forwardRecords.clear();
        sampleRecords.clear();
        ensembleIndex = 0;

        double maxOffset    = parameters.double_get(decodedStrings[43], 20000.0);
        double groupSpacing = parameters.double_get(decodedStrings[24], 50.0);
        double velEnd       = parameters.double_get(decodedStrings[51], 1300.0);
        double velStart     = parameters.double_get(decodedStrings[22], 1000.0);
        double rampWidth    = parameters.double_get(decodedStrings[39], 8000.0);
        double velMax       = parameters.double_get(decodedStrings[35], 2000.0);
        velMax = Math.max(velMax, velEnd + 200.0);
        parameters.double_put(decodedStrings[35], velMax);

        int index = 1000;
        for (double offset = 0; offset <= maxOffset; offset += 50.0, index++) {
            SampleRecord rec = new SampleRecord();
            rec.index    = index;
            rec.offset   = offset;
            rec.velocity = rampValue(offset, velStart, velEnd, rampWidth);
            rec.time     = computeTime(rec.velocity, groupSpacing);

            double q = groupSpacing;
            double r = rec.velocity;
            rec.slowness = q * Math.sqrt(velMax * velMax - r * r) / (velMax * r);

            forwardRecords.add(rec);
        }

        index = 1000;
        for (double offset = 25.0; offset <= maxOffset; offset += 50.0, index++) {
            SampleRecord rec = new SampleRecord();
            rec.index    = index;
            rec.offset   = offset;
            rec.velocity = rampValue(offset, velStart, velEnd, rampWidth);
            rec.time     = computeTime(rec.velocity, groupSpacing);

            double q = groupSpacing;
            double r = rec.velocity;
            rec.slowness = q * Math.sqrt(velMax * velMax - r * r) / (velMax * r);

            sampleRecords.add(rec);
        }

        return true;
    } catch (Exception e) { ExceptionMonitor.add(e); return true; } }

    @Override
    public boolean hasMoreEnsembles() { try {
		
        if (ensembleIndex >= sampleRecords.size()) return false;
        try {
			if (ensembleIndex == sampleRecords.size() / 2) {
			    System.out.println(decodedStrings[15]);
			}
		} catch (Exception e2) { throw passException(e2); }

        double displayHalfWidth = parameters.double_get(decodedStrings[10], 3000.0);
        double timeRange        = parameters.double_get(decodedStrings[48], 3000.0);

        SampleRecord master = sampleRecords.get(ensembleIndex);
        syntheticEnsemble.clearTraces(false);

        int traceFlagKey = syntheticEnsemble.dictionary().addEntry(decodedStrings[21], decodedStrings[25], DataType.Int);
        int masterIdxKey = syntheticEnsemble.dictionary().addEntry(decodedStrings[38], decodedStrings[19], DataType.Int);
        int masterOffKey = syntheticEnsemble.dictionary().addEntry(decodedStrings[28], decodedStrings[13], DataType.Double);
        int masterZeroKey = syntheticEnsemble.dictionary().addEntry(decodedStrings[28], decodedStrings[55], DataType.Double);
        int masterRngKey  = syntheticEnsemble.dictionary().addEntry(decodedStrings[28], decodedStrings[18], DataType.Double);
        int refIdxKey = syntheticEnsemble.dictionary().addEntry(decodedStrings[50], decodedStrings[23], DataType.Int);
        int refOffKey = syntheticEnsemble.dictionary().addEntry(decodedStrings[16], decodedStrings[5], DataType.Double);
        int refZeroKey = syntheticEnsemble.dictionary().addEntry(decodedStrings[16], decodedStrings[2], DataType.Double);
        int refRngKey  = syntheticEnsemble.dictionary().addEntry(decodedStrings[16], decodedStrings[47], DataType.Double);


        double[] layerSpread = new double[5];
        double[] layerVel    = new double[5];
        for (int lyr = 0; lyr < layerVel.length; lyr++) {
            layerVel[lyr]    = parameters.double_get(decodedStrings[27] + Integer.toString(lyr), 500 + lyr * 200);
            layerSpread[lyr] = parameters.double_get(decodedStrings[57] + Integer.toString(lyr), 2000 + lyr * 200);
        }

        final float sampleRate      = 4.0f;
        final int   numSamples      = (int)(timeRange / sampleRate);
        final float envelopeWidth   = 0.012f;
        final float oscillationWidth = 0.007f;
        float[] envelope = new float[numSamples];

        double velDirect = parameters.double_get(decodedStrings[14], 2000.0);

        for (SampleRecord slave : forwardRecords) {
            double offsetDiff = Math.abs(slave.offset - master.offset);
            try {
				if (!(offsetDiff <= displayHalfWidth)) continue;
			} catch (Exception e1) { throw passException(e1); }

            EnsembleTrace trc = syntheticEnsemble.addTrace();
            trc.header().putInt(traceFlagKey, 1);
            trc.header().putInt(masterIdxKey, master.index);
            trc.header().putDouble(masterOffKey, master.offset);
            trc.header().putDouble(masterZeroKey, 0.0);
            trc.header().putDouble(masterRngKey, 1000.0);
            trc.header().putInt(refIdxKey, slave.index);
            trc.header().putDouble(refOffKey, slave.offset);
            trc.header().putDouble(refZeroKey, 0.0);
            trc.header().putDouble(refRngKey, 1000.0);

            for (int i = 0; i < numSamples; i++) {
                try {
					envelope[i] = 0.0f;
				} catch (Exception e) { throw passException(e); }
            }
            for (int lyr = 0; lyr < layerVel.length; lyr++) {
                double depth  = 0.0010000000474974513 * layerVel[lyr];
                double offset = offsetDiff / layerSpread[lyr];
                double refV   = Math.sqrt(depth * depth + offset * offset);
                refV += 0.001 * (master.time + slave.time);

                for (int t = 0; t < numSamples; t++) {
                    float lag = (float) Math.abs(refV - t * 0.001 * sampleRate);
                    float decay = (float)(Math.cos(lag / oscillationWidth) * Math.exp(0.0 - lag / envelopeWidth));
                    float noise = 0.5f * (0.5f - (float) Math.random());
                    float sample = 3.0f * decay + noise;
                    try {
						envelope[t] += sample;
					} catch (Exception e) { throw passException(e); }
                }
            }

            double tau = master.slowness + slave.slowness + offsetDiff / velDirect;
            double avgVel = 0.5 * (slave.velocity + master.velocity);
            double axisVel = offsetDiff / avgVel;
            double refArrival = Math.min(axisVel, tau);
            for (int i = 0; i < numSamples; i++) {
                float lag = (float) Math.abs(refArrival - i * 0.001 * sampleRate);
                float decay = (float)(Math.cos(lag / oscillationWidth) * Math.exp(0.0 - lag / envelopeWidth));
                float sample = 3.0f * decay;
                try {
					envelope[i] += sample;
				} catch (Exception e) { throw passException(e); }
            }

            trc.data().insertArray(envelope, numSamples);
            trc.data().setSampleInterval(sampleRate);
            trc.data().setFirstSampleCoord(0.0f);
        }

        ensembleIndex++;
        return true;
	} catch (Exception e) { ExceptionMonitor.add(e); return false; } }

    @Override
    public double percentDone() {
        return 100.0 * ensembleIndex / (0.01 + sampleRecords.size());
    }

    @Override
    public Ensemble nextEnsemble() {
        return syntheticEnsemble;
    }

    @Override
    public void getParametersFromWidget() { try {
        if (editorLayout == null) return;
        for (int i = 0; i < velocityFields.length; i++) {
			try {
				parameters.double_put(decodedStrings[27] + Integer.toString(i), Tools_Widget.extractDouble(velocityFields[i], 500.0, 100.0, 3000.0));
				parameters.double_put(decodedStrings[57] + Integer.toString(i), Tools_Widget.extractDouble(spreadFields[i], 2000.0, 500.0, 100000.0));
			} catch (Exception e) { throw passException(e); }
        }
        
        parameters.double_put(decodedStrings[45], Tools_Widget.extractDouble(spacingField, 50.0, 10.0, 200.0));
        parameters.double_put(decodedStrings[30], Tools_Widget.extractDouble(offsetField, 1000.0, 800.0, 3000.0));
        parameters.double_put(decodedStrings[0], Tools_Widget.extractDouble(velocityField, 1500.0, 1000.0, 4000.0));
        parameters.double_put(decodedStrings[46], Tools_Widget.extractDouble(depthField, 8000.0, 2000.0, 20000.0));
        parameters.double_put(decodedStrings[43], Tools_Widget.extractDouble(maxOffsetField, 2000.0, 4000.0, 5000.0));
        parameters.double_put(decodedStrings[1], Tools_Widget.extractDouble(rangeField, 40000.0, 10000.0, 100000.0));
        parameters.double_put(decodedStrings[6], Tools_Widget.extractDouble(minOffsetField, 3000.0, 500.0, 6000.0));
        parameters.double_put(decodedStrings[27], Tools_Widget.extractDouble(thicknessField, 3000.0, 1000.0, 10000.0));
	} catch (Exception e) { ExceptionMonitor.add(e); } }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public JComponent editorWidget() throws Exception { try {
        if (editorLayout == null) {
            editorLayout = LinearLayoutWidget.vert(3, null);

            spacingField = new JTextField(decodedStrings[20]);
            offsetField  = new JTextField(decodedStrings[3]);
            velocityField = new JTextField(decodedStrings[4]);
            depthField    = new JTextField(decodedStrings[42]);
            maxOffsetField  = new JTextField(decodedStrings[31]);
            rangeField      = new JTextField(decodedStrings[29]);
            minOffsetField  = new JTextField(decodedStrings[53]);
            thicknessField  = new JTextField(decodedStrings[26]);

            velocityFields = new JTextField[5];
            spreadFields   = new JTextField[5];

            GridLayoutWidget geoGrid = editorLayout.createGridLayoutWidget(3, decodedStrings[33], 0);
            int col = 0;
            geoGrid.addSimple(col++, new JLabel(decodedStrings[9]), rangeField);
            geoGrid.addSimple(col++, new JLabel(decodedStrings[54]), spacingField);
            geoGrid.addSimple(col++, new JLabel(decodedStrings[36]), offsetField);
            geoGrid.addSimple(col++, new JLabel(decodedStrings[17]), velocityField);
            geoGrid.addSimple(col++, new JLabel(decodedStrings[40]), depthField);
            geoGrid.addSimple(col++, new JLabel(decodedStrings[8]), maxOffsetField);
            geoGrid.addSimple(col++, new JLabel(decodedStrings[56]), minOffsetField);
            geoGrid.addSimple(col++, new JLabel(decodedStrings[49]), thicknessField);

            GridLayoutWidget layerGrid = editorLayout.createGridLayoutWidget(3, decodedStrings[34], 0);
            col = 0;
            for (int i = 0; i < velocityFields.length; i++) {
				try {
					velocityFields[i] = new JTextField(Integer.toString(500 + 500 * i));
					spreadFields[i]   = new JTextField(Integer.toString(2000 + 200 * i));
					layerGrid.addSimple(col++, new JLabel(decodedStrings[37]), velocityFields[i], spreadFields[i]);
				} catch (Exception e) { throw passException(e); }
            }

            editorLayout.addStretch(10);
            getParametersFromWidget();
        }
        return editorLayout;
	} catch (Exception e) { ExceptionMonitor.add(e); throw e; } }

    protected void work(Ensemble input) throws Exception { try {
        outputEnsemble = input;
	} catch (Exception e) { ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage(); } }

    public int outputCount() { return 1; }

    public boolean outputValid(int col) throws Exception { try {
        if (col != 0) return false;
        return outputEnsemble != null;
	} catch (Exception e) { throw passException(e); } }

    public String outputName(int col) throws Exception { try {
        return (col == 0) ? decodedStrings[44] : decodedStrings[32];
	} catch (Exception e) { throw passException(e); } }

    @Override
    public Ensemble output(int col) throws Exception { try {
        return (col == 0) ? outputEnsemble : null;
	} catch (Exception e) { throw passException(e); } }

    public void reloadEditorWidgetFromParams() {
    }

    private static Exception passException(Exception e) {
        return e;
    }

    private static final String[] decodedStrings;

    // Decodes the string table used for parameter keys, labels and field defaults.
    static {
        String[] decoded = new String[58]; java.util.Arrays.fill(decoded, "");
        int decodedCount = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int pos = -1;
        readChunks:
        while (encoded.length() > 0) {
            int key = 54;
            pos++;
            String chunkSource = encoded.substring(pos, pos + chunkLength);
            int chunkMode = -1;
            while (true) {
                char[] chunkChars = chunkSource.toCharArray();
                for (int chunkOffset = 0; chunkOffset < chunkChars.length; chunkOffset++) {
                    int mask;
                    switch (chunkOffset % 7) {
                        case 0:
                            mask = 0x35;
                            break;
                        case 1:
                            mask = 0x4a;
                            break;
                        case 2:
                            mask = 0x67;
                            break;
                        case 3:
                            mask = 0x74;
                            break;
                        case 4:
                            mask = 0x11;
                            break;
                        case 5:
                            mask = 0x55;
                            break;
                        default:
                            mask = 0x67;
                            break;
                    }
                    chunkChars[chunkOffset] = (char) (chunkChars[chunkOffset] ^ (key ^ mask));
                }
                String decodedChunk = new String(chunkChars).intern();
                switch (chunkMode) {
                    case 0:
                        decoded[decodedCount++] = decodedChunk;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        break readChunks;
                    default:
                        decoded[decodedCount++] = decodedChunk;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            continue readChunks;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0012';
                        pos = -1;
                        break;
                }
                key = 103;
                pos++;
                chunkSource = encoded.substring(pos, pos + chunkLength);
                chunkMode = 0;
            }
        }
        decodedStrings = decoded;
    }

    protected class SampleRecord {
        public int index;
        public double offset;
        public double velocity;
        public double time;
        public double slowness;
    }

}
