package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator
{
    public boolean succeeded = false;
    public ArrayList<String> errorReasons = new ArrayList<>();

    public boolean valid()
    {
        return succeeded;
    }
    public ArrayList<String> errorReasons()
    {
        return errorReasons;
    }
    public Table_Abstract shotTable()
    {
        return shotData;
    }
    public TableParser shotParser()
    {
        return shotTableParser;
    }
    public Table_Abstract receiverTable()
    {
        return receiverData;
    }
    public TableParser receiverParser()
    {
        return receiverTableParser;
    }


    protected String projectPath;
    protected String projectName;
    protected String projectFileName;
    protected String location;
    protected String projectDirectory;

    protected boolean compress = false;
    protected float maxOffset = 2000.0f;
    protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

    protected float[] interpolated;
    protected int decimation = 1;
    protected Logger logger;

    protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();
    protected String gridSizeKey = strings[82];
    protected String binningMode = strings[34];
    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

    protected boolean noiseKillEnabled = false;
    protected float noiseUpperLimit = 100.0f;
    protected float noiseLowerLimit = 10.0f;

    protected Table_Abstract shotData = new Table_Memory();
    protected TableParser shotTableParser;
    protected Table_Abstract receiverData = new Table_Memory();
    protected TableParser receiverTableParser;
    protected Table_Abstract outputTable = new Table_Memory();
    protected int sequenceColumn;
    protected int nameColumn;
    protected int pathColumn;
    protected TraceTable_Huge traceTable;
    protected String traceTablePath = "";
    protected long appendedTraces = 0;
    protected int minInline = 999;
    protected long minCrossline = 999;
    protected SparseCmpGatherManager sparseCmpManager = null;

    //compressed trace file elements
    protected int windowSize;
    protected int paddedSize;
    protected float inputSpacing;
    protected float binSize;
    protected int blockSize = 10;
    protected int blockCount;
    protected int recordSize;
    protected int bytesPerTrace;
    protected String compressedFilePath;
    protected String dataFilePath;
    protected long writtenTraces = 0;
    protected float[] traceBuffer;

    public ProjectCreator(Logger logger, String projectPath, String projectName, String location, boolean compress, float maxOffset,
                          int windowSize, float inputSpacing, EnsembleHeaderDictionary headerDictonary, boolean useAltGridSize, boolean useAltBinning,
                          boolean copyExistingTowGeometry, float binSize) throws Exception
    {
        try
        {
            this.binSize = binSize;
            this.binSize = Math.max(2, this.binSize);
            this.logger = logger;
            this.succeeded = false;
            this.projectPath = projectPath;
            this.projectName = projectName;
            this.projectFileName = projectName + strings[27];
            this.location = Tools_Strings.removeCrap(location);
            this.compress = compress;
            this.maxOffset = maxOffset;
            if (Tools_FileSystem.exists_path(projectPath) == false)
            {
                errorReasons.add(strings[96] + projectPath);
                logger.log(Level.INFO, strings[83] + projectPath);
                return;
            }
            if (projectName.length() < 2)
            {
                errorReasons.add(strings[87] + projectName);
                logger.log(Level.INFO, strings[43] + projectName);
                return;
            }
            String directoryPath = "";
            if (this.location.equalsIgnoreCase(strings[94]))
            {
                directoryPath = SharedApplicationData.staticsProjectPath();
            } else
            {
                directoryPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings[35]);
            }
            projectDirectory = directoryPath + "" + projectName;
            String projectFilePath = directoryPath + "" + projectFileName;
            if (Tools_FileSystem.exists_path(projectDirectory) == true || Tools_FileSystem.exists_path(projectFilePath) == true)
            {
                errorReasons.add(strings[53] + projectName);
                logger.log(Level.INFO, strings[32] + projectName);
                throw new Exception(strings[51]);
            }
            logger.log(Level.INFO, strings[20] + projectDirectory);
            if (confirmHeader(headerDictonary, strings[98], strings[60]) == false) return;
            if (confirmHeader(headerDictonary, strings[93], strings[31]) == false) return;
            if (confirmHeader(headerDictonary, strings[93], strings[102]) == false) return;
            if (confirmHeader(headerDictonary, strings[93], strings[108]) == false) return;
            if (confirmHeader(headerDictonary, strings[71], strings[85]) == false) return;
            if (confirmHeader(headerDictonary, strings[71], strings[31]) == false) return;
            if (confirmHeader(headerDictonary, strings[71], strings[102]) == false) return;
            if (confirmHeader(headerDictonary, strings[71], strings[41]) == false) return;
            logger.log(Level.INFO, strings[58]);
            if (compress == false)
            {
                if (confirmHeader(headerDictonary, strings[100], strings[57]) == false) return;
                if (confirmHeader(headerDictonary, strings[100], strings[55]) == false) return;
            }
            if (compress == true)
            {
                if (prepareCompressionOptions(windowSize, inputSpacing) == false) return;
                logger.log(Level.INFO, strings[72]);
            }
            projectDirectory = Tools_FileSystem.confirmSubDirectoryExists(directoryPath, projectFileName);
            if (prepareTables() == false)
            {
                logger.log(Level.INFO, strings[70]);
                Tools_FileSystem.deletePathIfExists(projectDirectory);
                return;
            }
            if ((compress == true) && (prepareCompressionFile() == false))
            {
                Tools_FileSystem.deletePathIfExists(projectDirectory);
                return;
            }
            if (useAltGridSize == true)
            {
                gridSizeKey = strings[19];
            } else
            {
                gridSizeKey = strings[13];
            }
            double gridSize = Pecos.gridSize(gridSizeKey);
            gridConverter.setBinSize(gridSize, gridSize);
            if (useAltBinning == true)
            {
                binningMode = strings[113];
            } else
            {
                binningMode = strings[47];
            }
            succeeded = true;
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[80] + e.getMessage());
            throw e;
        }
    }

    public void prepareReceiverMarineOptions(double spacingMeters, int decimation)
    {
        try
        {
            this.decimation = decimation;
            receiverTableParser.marineMode = true;
            receiverTableParser.marineSpacing = spacingMeters;
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[80] + e.getMessage());
        }
    }

    public void prepareSparseCmpOptions(double spacing, double offsetSpacing)
    {
        try
        {
            String path = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, strings[12]);
            sparseCmpManager = new SparseCmpGatherManager(path);
            sparseCmpManager.upperLimit = 100000;
            sparseCmpManager.lowerLimit = 0;
            sparseCmpManager.prepare(spacing, offsetSpacing);
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[115] + e.getMessage());
        }
    }

    public void abort()
    {
        try
        {
            System.out.println(strings[105]);
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[65] + e.getMessage());
        }
    }

    public void done()
    {
        try
        {
            logger.log(Level.INFO, strings[42]);
            System.out.println(strings[104]);
            if (succeeded == false)
            {
                System.out.println(strings[46]);
                return;
            }
            succeeded = false;
            String binningMode = strings[15];
            if (this.compress == true)
            {
            }
            System.out.println(strings[10]);
            logger.log(Level.INFO, strings[56]);
            traceTable.finishedAppending(logger);
            logger.log(Level.INFO, strings[17]);
            traceTable = null;

            TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(traceTablePath);
            logger.log(Level.INFO, strings[1]);
            outputTable.saveToPath(projectDirectory);
            String tstPath = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, strings[50]);

            String path = tstPath + strings[22];
            shotData.saveBinary(path);
            path = tstPath + strings[52];
            receiverData.saveBinary(path);
            path = tstPath + strings[2];
            outputTable.saveBinary(path);
            logger.log(Level.INFO, strings[9]);
            System.out.println(strings[29]);
            path = projectDirectory + strings[16];
            gridConverter.save(path);
            System.out.println(strings[59]);
            ParameterTree parameterTree = new ParameterTree();
            Date today = new Date();
            String todayString = today.toString();
            parameterTree.string_put(strings[90], binningMode);
            parameterTree.string_put(strings[23], gridSizeKey);
            parameterTree.string_put(strings[4], this.binningMode);
            parameterTree.bool_put(strings[92], true);
            parameterTree.bool_put(strings[107], true);
            parameterTree.bool_put(strings[33], true);
            parameterTree.bool_put(strings[74], this.compress);
            parameterTree.int_put(strings[62], shotData.row_count());
            parameterTree.int_put(strings[37], receiverData.row_count());
            parameterTree.long_put(strings[66], appendedTraces);
            parameterTree.string_put(strings[11], location);
            parameterTree.string_put(strings[75], todayString);
            parameterTree.string_put(strings[30], ChangeLog_Flatirons.singleton().currentVersion());
            path = projectDirectory + strings[77];
            parameterTree.save(path);
            System.out.println(strings[106]);
            parameterTree.print(0);
            logger.log(Level.INFO, strings[84]);
            //save conflict logs
            path = projectDirectory + strings[18];
            shotTableParser.saveConflicts(path);
            path = projectDirectory + strings[91];
            receiverTableParser.saveConflicts(path);
            if (sparseCmpManager != null)
            {
                sparseCmpManager.flush(true);
            }
            logger.log(Level.INFO, strings[81]);
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[7] + e.getMessage());
        }
    }

    protected void marineDecimation(Ensemble ensemble)
    {
        try
        {
            int initialCount = ensemble.traceCount();
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            int xptr = dictionary.getEntryIndex(strings[79], strings[101]);
            int yptr = ensemble.dictionary().getEntryIndex(strings[71], strings[61]);
            int requiredPtr = ensemble.dictionary().addEntry(strings[110], strings[6], DataType.Bool);
            for (int index = 0; index < ensemble.traceCount(); index++)
            {
                EnsembleTrace trace = ensemble.trace(index);
                double xValue = trace.header().getDouble(xptr);
                double yValue = trace.header().getDouble(yptr);
                int yBin = (int) (0.5 + (yValue / this.receiverTableParser.marineSpacing));
                int xBin = (int) (0.5 + (xValue / this.receiverTableParser.marineSpacing));
                int yRemainder = yBin % this.decimation;
                boolean decimated = false;
                if (yRemainder == 0)
                {
                    if ((xBin % this.decimation) == 0)
                    {
                        decimated = true;
                    }
                }
                if (decimated == false)
                {
                    trace.header().putBool(requiredPtr, true);
                } else
                {
                    trace.header().putBool(requiredPtr, false);
                    trace.header().putDouble(xptr, xBin * this.receiverTableParser.marineSpacing);
                    trace.header().putDouble(yptr, yBin * this.receiverTableParser.marineSpacing);
                }
            }
            ensemble.removeKilledTraces();
            int finalCount = ensemble.traceCount();
            int reduction = initialCount - finalCount;
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[95] + e.getMessage());
        }
    }

    protected void appendData(Ensemble ensemble)
    {
        try
        {
            if (ensemble.traceCount() < 1)
            {
                return;
            }
            if (writtenTraces != appendedTraces)
            {
                succeeded = false;
                return;
            }
            int byteCount = ensemble.traceCount() * bytesPerTrace;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(1, byteCount);
            byte bytes[] = buffer.array();
            for (int index = 0; index < ensemble.traceCount(); index++)
            {
                EnsembleTrace trace = ensemble.trace(index);
                FloatArrayWrapper trcWrapper = trace.data();
                if (traceBuffer.length < trcWrapper.length())
                {
                    traceBuffer = new float[trcWrapper.length()];
                }
                trcWrapper.copyToArray(traceBuffer);
                interpolator.prepareInput(traceBuffer, 0.0f, inputSpacing);
                interpolator.interpolate(interpolated, 0.0f, binSize);
                int byteIndex = index * bytesPerTrace;
                buffer.putFloat(byteIndex, 0.0f);
                byteIndex += 4;
                for (int j = 0; j < blockCount; j++)
                {
                    float max = 1e-20f;
                    for (int i = 0; i < blockSize; i++)
                    {
                        float value = interpolated[i + (j * blockSize)];
                        value = Math.abs(value);
                        max = Math.max(max, value);
                    }
                    float factor = 125.0f / max;
                    buffer.putFloat(byteIndex, factor);
                    byteIndex += 4;
                    for (int i = 0; i < blockSize; i++)
                    {
                        float value = interpolated[i + (j * blockSize)];
                        byte maxi = (byte) (factor * value);
                        bytes[byteIndex++] = maxi;
                    }
                }
                writtenTraces = writtenTraces + 1;
            }
            RandomAccessFile optrFile = new RandomAccessFile(dataFilePath, strings[45]);
            long oSize = optrFile.length();
            optrFile.seek(oSize);
            optrFile.write(buffer.array(), 0, byteCount);
            long nSize = optrFile.length();
            long shouldBe = 100 + (writtenTraces * bytesPerTrace);
            if (shouldBe != nSize)
            {
                System.out.println(strings[49]);
            }
            optrFile.close();
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[8] + e.getMessage());
            succeeded = false;
        }
    }

    protected boolean prepareCompressionOptions(int windowSize, float inputSpacing)
    {
        try
        {
            if (windowSize < 5)
            {
                logger.log(Level.INFO, strings[14]);
                errorReasons.add(strings[28]);
                return false;
            }
            this.windowSize = windowSize;
            traceBuffer = new float[this.windowSize];
            this.inputSpacing = inputSpacing;
            if (this.inputSpacing < 0.1f)
            {
                this.inputSpacing = 0.1f;
            }
            paddedSize = (int) (0.5 + (this.maxOffset / this.binSize));
            blockCount = paddedSize / blockSize;
            blockCount = Math.max(blockCount, 1);
            paddedSize = blockCount * blockSize;
            interpolated = new float[paddedSize];
            recordSize = 4 + blockSize;
            bytesPerTrace = (4 + (recordSize * blockCount));
            return true;
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[25] + e.getMessage());
            errorReasons.add(e.getMessage());
            return false;
        }
    }

    protected boolean prepareCompressionFile()
    {
        try
        {
            String outputPath = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, strings[3]);
            compressedFilePath = outputPath + "" + projectName + strings[5];
            dataFilePath = compressedFilePath + strings[116];
            RandomAccessFile outputFile = new RandomAccessFile(dataFilePath, strings[36]);
            int row = outputTable.row_increment();
            outputTable.putInt(row, sequenceColumn, 1000);
            String containerName = projectName;
            if (containerName.endsWith(strings[24]))
            {
                int index = containerName.length() - strings[24].length();
                containerName = containerName.substring(0, index);
            }
            outputTable.putString(row, nameColumn, containerName + strings[89]);
            outputTable.putString(row, pathColumn, outputPath);
            ByteBuffer buffer = ByteBuffer.allocate(100);
            int versionStamp = 420024;
            int linearIdentifier = 1000;
            buffer.putInt(0, versionStamp);
            buffer.putInt(4, linearIdentifier);
            buffer.putFloat(8, binSize);
            buffer.putInt(12, blockSize);
            buffer.putInt(16, blockCount);
            outputFile.write(buffer.array(), 0, 100);
            outputFile.close();
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[38] + e.getMessage());
            errorReasons.add(e.getMessage());
            return false;
        }
        return true;
    }

    public void killNoisyTraces(float upperLimit, float lowerLimit)
    {
        try
        {
            noiseKillEnabled = true;
            noiseLowerLimit = Math.max(lowerLimit, 0.5f);
            noiseLowerLimit = Math.min(noiseLowerLimit, 90.0f);
            noiseUpperLimit = Math.max(upperLimit, 50.0f);
            noiseUpperLimit = Math.min(noiseUpperLimit, 500.0f);
        } catch (Exception e)
        {
        }
    }

    public void mergeEnsemble(Ensemble ensemble)
    {
        try
        {
            if (succeeded == false)
            {
                logger.log(Level.INFO, strings[97]);
                return;
            }
            if ((compress == true) && (receiverTableParser.marineMode == true))
            {
                if (decimation >= 2)
                {
                    marineDecimation(ensemble);
                }
            }
            if (compress == true)
            {
                Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[69], 0, 1000, 0);
                Tools_Ensemble.setHeaderLong(ensemble, strings[100], strings[109], 0, appendedTraces, 1);
                appendData(ensemble);
            }
            Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[78], 0, 0, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[76], 0, 0, 0);
            if (ensemble.dictionary().containsEntry(strings[100], strings[63]) == false)
            {
                Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[67], 0, -9999, 0);
            }
            //----- default the remaining values as incase not included in the incoming data
            Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[48], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[114], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[40], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[99], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[112], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[0], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[88], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[100], strings[26], 0, -9999, 0);
            if (PluginManager.singleton().currentPlugin() != null)
            {
                PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ensemble);
            }
            if (noiseKillEnabled == true)
            {
                try
                {
                    ensembleTools.computeNoiseLevel(ensemble, false, true, noiseUpperLimit, noiseLowerLimit, true);
                } catch (Exception e)
                {
                }
            }
            shotTableParser.active = true;
            receiverTableParser.active = true;
            shotTableParser.handleEnsemble(ensemble);
            receiverTableParser.handleEnsemble(ensemble);
            Tools_Ensemble.computeInlineCrossline(ensemble, gridConverter);
            if (traceTable == null)
            {
                ensemble.dictionary().addEntry(strings[100], strings[67], DataType.Float);
                ensemble.dictionary().addEntry(strings[100], strings[69], DataType.Int);
                ensemble.dictionary().addEntry(strings[100], strings[109], DataType.Long);
                traceTable = new TraceTable_Huge(traceTablePath,
                        strings[100], ensemble, 6);
            }
            int appended = traceTable.appendEnsemble(ensemble);
            if (appended != ensemble.traceCount())
            {
                System.out.println(strings[64]);
            }
            try
            {
                if (sparseCmpManager != null)
                {
                    Tools_Ensemble.setHeaderLong(ensemble, strings[100], strings[103], 0, appendedTraces, 1);
                    sparseCmpManager.append(ensemble);
                }
            } catch (Exception e)
            {
            }
            appendedTraces = appendedTraces + appended;
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[39] + e.getMessage());
        }
    }

    protected boolean prepareTables()
    {
        int flag = getDebugLevel();
        try
        {
            outputTable.setName(strings[73]);
            sequenceColumn = outputTable.column_append(strings[69], DataType.Int);
            nameColumn = outputTable.column_append(strings[54], DataType.Text);
            pathColumn = outputTable.column_append(strings[21], DataType.Text);
            traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, strings[68]);
            receiverData.setName(strings[71]);
            receiverTableParser = new TableParser(receiverData);
            shotData.setName(strings[93]);
            shotTableParser = new TableParser(shotData);
            return true;
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[86] + e.getMessage());
            errorReasons.add(e.getMessage());
            if (ExceptionMonitor.getState() != null)
            {
                flag++;
                setDebugLevel(flag);
            }
            return false;
        }
    }

    protected boolean confirmHeader(EnsembleHeaderDictionary dictionary, String group, String item)
    {
        try
        {
            if (dictionary.containsEntry(group, item) == true)
            {
                return true;
            }
            errorReasons.add(strings[44] + group + "" + item);
            logger.log(Level.INFO, strings[117] + group + "" + item);
            return false;
        } catch (Exception e)
        {
            logger.log(Level.INFO, strings[111] + e.getMessage());
            errorReasons.add(e.getMessage());
            return false;
        }
    }

    private static int debugLevel;

    public static void setDebugLevel(int newDebugLevel)
    {
        debugLevel = newDebugLevel;
    }

    public static int getDebugLevel()
    {
        return debugLevel;
    }

    public static int computeFlag()
    {
        if (getDebugLevel() == 0)
        {
            return 23;
        } else
        {
            return 0;
        }
    }

    private static final String[] strings;

    // decodes the packed string table, read in two parts
    static
    {
        setDebugLevel(24);
        String[] decoded = new String[118]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char partLength = '\u0007';
        int position = -1;
        int seed = 84;
        boolean firstPart = true;
        while (encoded.length() > 0)
        {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int key;
                switch (index % 7)
                {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 7;
                    break;
                case 4:
                    key = 118;
                    break;
                case 5:
                    key = 43;
                    break;
                default:
                    key = 89;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < length)
            {
                partLength = encoded.charAt(position);
                continue;
            }
            if (!firstPart)
            {
                break;
            }
            firstPart = false;
            encoded = "";
            length = encoded.length();
            partLength = '\u0004';
            position = -1;
            seed = 77;
        }
        strings = decoded;
    }
}
