package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class HorizonStack
{
    // state variables
    protected boolean ready = false;
    public boolean isReady() { return ready; }

    // member variables
    protected String stackName;
    protected SurveyGrid pointGrid;
    protected SurveyGrid geometry;

    protected String filePrefix;

    // geometry and other parameters stored on disk
    protected ParameterTree parameters = new ParameterTree();
    protected int traceCount;
    protected int sampleCount;
    protected int valuesPerTrace;

    protected float sampleInterval;
    protected float firstSampleCoord;

    // encoded string table, decoded once at class load
    private static final String[] STRINGS;

    static
    {
        String[] decoded = new String[24]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u000e';
        int pos = -1;
        int seed = 51;
        boolean lastBlock = false;
        while (packed.length() > 0)
        {
            pos++;
            String part = packed.substring(pos, pos + partLength);
            char[] chars = part.toCharArray();
            for (int i = 0; i < chars.length; ++i)
            {
                int key;
                switch (i % 7)
                {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 82;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 101;
                        break;
                    case 4:
                        key = 15;
                        break;
                    case 5:
                        key = 119;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength)
            {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock)
                { break; }
            // second block of the table uses its own seed
            packed = "";
            packedLength = "".length();
            partLength = '\u0005';
            pos = -1;
            seed = 54;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    public void open(final String stackName)
    {
        try
        {
            ready = false;
            this.stackName = stackName;
            filePrefix = this.stackName + STRINGS[5];

            // get survey grids
            String fileName_pointGrid = stackName + STRINGS[11];
            pointGrid = new SurveyGrid(fileName_pointGrid);

            String fileName_geometry = stackName + STRINGS[13];
            geometry = new SurveyGrid(fileName_geometry);

            // get parameters
            String fileName_parameters = stackName + STRINGS[23];

            parameters.read(fileName_parameters);
            firstSampleCoord = (float) parameters.double_get(STRINGS[9]);
            sampleInterval = (float) parameters.double_get(STRINGS[8]);
            traceCount = parameters.int_get(STRINGS[0]);
            sampleCount = parameters.int_get(STRINGS[21]);
            valuesPerTrace = parameters.int_get(STRINGS[18]);

            ready = true;

        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    // --- Point interpolation methods --- //
    public int collectPoints(final int valIndex, SurveyGrid points, final int inline)
    {
        try
        {
            if (!ready)
                { return 0; }
            String filePath = filePrefix + "" + Integer.toString(inline) + STRINGS[2];
            if(!Tools_FileSystem.exists_file(filePath))
                { return 0; }

            int dataSize = traceCount * 4 * valuesPerTrace;
            ByteBuffer data = ByteBuffer_Shared.buffer(1, dataSize);
            RandomAccessFile file = new RandomAccessFile(filePath, STRINGS[3]);
            file.read(data.array(), 0, dataSize);
            file.close();
            int pointCount = 0;
            for (int c = 0; c < traceCount; ++c)
            {
                int k = 4 * c * valuesPerTrace;
                k += 4 * (2 + valIndex);
                double wx = geometry.getWorldX(inline, c + getCrosslineMin());
                double wy = geometry.getWorldY(inline, c + getCrosslineMin());
                float val = data.getFloat(k);
                if (val > 1.0f)
                    { points.addPoint(wx, wy, val, 1.0f);  // point coordinates
                      ++pointCount;
                    }
            }
            return pointCount;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return 0;
    }
    
    public SurveyGrid buildPointSet(final int valIndex)
    {
        try
        {
            RefractionContext ctx = RefractionContext.getInstance();
            SurveyGrid points = ctx.getGrid();
            points.reset();
            int pointCount = 0;
            for (int m = getInlineMin(); m <= getInlineMax(); ++m)
                { pointCount += collectPoints(valIndex, points, m); }
            if (pointCount < 1)
                { return null; }
            points.pad(4);
            points.compact();
            return points;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    public void updateHeaders(final Ensemble ens, final int inline)
    {
        try
        {
            if (!ready)
                { return; }
            String filePath = filePrefix + "" + Integer.toString(inline) + STRINGS[7];
            if(!Tools_FileSystem.exists_file(filePath))
                { return; }

            int dataSize = traceCount * 4 * valuesPerTrace;
            ByteBuffer data = ByteBuffer_Shared.buffer(0, dataSize);
            RandomAccessFile  file = new RandomAccessFile(filePath, STRINGS[6]);
            file.read(data.array(), 0, dataSize);
            file.close();

            int hwCount = 2 + 4;
            int[] colIndex = new int[hwCount];
            colIndex[0] = ens.dictionary().addEntry(STRINGS[15], STRINGS[17], DataType.Double);
            colIndex[1] = ens.dictionary().addEntry(STRINGS[15], STRINGS[16], DataType.Double);
            for(int h=0; h < 4; ++h)
                { String colName = Pecos.getColNameHorizon(1+h);
                colIndex[h + 2] = ens.dictionary().addEntry(STRINGS[15], colName, DataType.Double);
                }


            // for horizon: read header words from ensemble & write it into data buffer
            for (int c = 0; c < traceCount; ++c)
            {
                EnsembleTrace ct = ens.trace(c);
                Column_Abstract hw = ct.header();
                int k = c * 4 * valuesPerTrace;

                for(int hc=2; hc < hwCount; ++hc)
                    { float val = hw.getFloat(colIndex[hc]);
                    data.putFloat(k + hc * 4, val);
                    }
            }

            file = new RandomAccessFile(filePath, STRINGS[6]);
            file.write(data.array(), 0, dataSize);
            file.close();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public float meanAbsolute(final float[] data)
    {
        try
        {
            float m = 0.0f;
            for (int k = 0; k < data.length; ++k)
                { m += Math.abs(data[k]); }
            m /= data.length;
            return m;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return 0.0f;
    }

    public void invalidateInline(final int valIndex)
    {
        try
        {
            for (int c = getInlineMin(); c <= getInlineMax(); ++c)
                { invalidateTrace(valIndex, c); }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void invalidateTrace(final int valIndex, final int inline)
    {
        try
        {
            if (!ready)
                { return; }

            String filePath = filePrefix + ""+Integer.toString(inline) + STRINGS[7];
            if(!Tools_FileSystem.exists_file(filePath))
                { return; }

            int dataSize = traceCount * 4 * valuesPerTrace;
            ByteBuffer data = ByteBuffer_Shared.buffer(1, dataSize);

            RandomAccessFile file = new RandomAccessFile(filePath, STRINGS[6]);
            file.read(data.array(), 0, dataSize);
            file.close();

            for (int c = 0; c < traceCount; ++c)
                { int k = 4 * c * valuesPerTrace;
                k += 4 * (2 + valIndex);
                data.putFloat(k, -9999.0f);
                }

            file = new RandomAccessFile(filePath, STRINGS[6]);
            file.write(data.array(), 0, dataSize);
            file.close();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public Ensemble loadEnsemble(final int inline)
    {
        try
        {
            Ensemble ens = new Ensemble();
            if (!ready)
                { return ens; }

            // these two paths come from the same prefix
            String horizonPath = filePrefix + "" + Integer.toString(inline) + STRINGS[22];  // horizon data
            String tracePath = filePrefix + "" + Integer.toString(inline) + STRINGS[7];  // trace data
            if(!Tools_FileSystem.exists_file(horizonPath))
                { return ens; }
            if(!Tools_FileSystem.exists_file(tracePath))
                { return ens; }

            int horizonSize = traceCount * 4 * sampleCount;
            int traceSize = traceCount * 4 * valuesPerTrace;  //  same as dataSize
            ByteBuffer horizonData = ByteBuffer_Shared.buffer(0, horizonSize);
            ByteBuffer traceData = ByteBuffer_Shared.buffer(1, traceSize);

            RandomAccessFile  file = new RandomAccessFile(horizonPath, STRINGS[6]);
            file.read(horizonData.array(), 0, horizonSize);
            file.close();

            file = new RandomAccessFile(tracePath, STRINGS[6]);
            file.read(traceData.array(), 0, traceSize);
            file.close();


            float[] tempBuffer = new float[sampleCount];
            int colIndexInline = ens.dictionary().addEntry(STRINGS[12], STRINGS[10], DataType.Int);
            int colIndexCrossline = ens.dictionary().addEntry(STRINGS[15], STRINGS[4], DataType.Int);

            int colIndex_xCoord = ens.dictionary().addEntry(STRINGS[15], STRINGS[19], DataType.Double);
            int colIndex_yCoord = ens.dictionary().addEntry(STRINGS[15], STRINGS[14], DataType.Double);

            int hwCount = 2 + 4;
            int[] colIndex = new int[hwCount];
            colIndex[0] = ens.dictionary().addEntry(STRINGS[15], STRINGS[20], DataType.Double);
            colIndex[1] = ens.dictionary().addEntry(STRINGS[15], STRINGS[1], DataType.Double);
            for(int h=0; h < 4; ++h)
                { String colName = Pecos.getColNameHorizon(1+h);
                colIndex[h + 2] = ens.dictionary().addEntry(STRINGS[15], colName, DataType.Double);
                }

            float minVal = Float.MAX_VALUE;
            float maxVal = Float.MIN_VALUE;

            for (int c = 0; c < traceCount; ++c)
            {
                EnsembleTrace ct = ens.addTrace();

                Column_Abstract hw = ct.header();
                hw.putInt(colIndexInline, inline);
                hw.putInt(colIndexCrossline, c + getCrosslineMin());
                double wx = geometry.getWorldX(inline, c + getCrosslineMin());
                double wy = geometry.getWorldY(inline, c + getCrosslineMin());
                hw.putDouble(colIndex_xCoord, wx);
                hw.putDouble(colIndex_yCoord, wy);
                int k = c * 4 * sampleCount;
                for (int s = 0; s < sampleCount; ++s)
                    { tempBuffer[s] = horizonData.getFloat(k + s * 4); }
                k = c * 4 * valuesPerTrace;
                for(int hc=0; hc<hwCount; ++hc)
                    { float val = traceData.getFloat(k + hc * 4);
                    hw.putDouble(colIndex[hc], val);
                    }

                float avgAmp = meanAbsolute(tempBuffer);
                minVal = Math.min(minVal, avgAmp);
                maxVal = Math.max(maxVal, avgAmp);
                ct.data().insertArray(tempBuffer, sampleCount);
                ct.data().setFirstSampleCoord(firstSampleCoord);
                ct.data().setSampleInterval(sampleInterval);
            }

            ens.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, 5, Java2D_PointSymbol.FilledSquare);
            ens.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare);
            ens.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, 5, Java2D_PointSymbol.FilledSquare);
            ens.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, 5, Java2D_PointSymbol.FilledSquare);

            return ens;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }	

    public int getCrosslineMin() { return geometry.crosslineMin(); }
    public int getInlineMin() { return geometry.inlineMin(); }
    public int getInlineMax() { return geometry.inlineMax(); }

    // gets
    public SurveyGrid getGeometry() { return geometry; }
}
