/*
 * Reads traces from a list of Segy files as a source worker and delivers them as fixed-size
 * ensembles of consecutive traces; its one output passes along whatever ensemble work receives.
 * prepareSource must run first: it loads an optional header dictionary, opens each listed file,
 * keeps the usable ones and resets the read cursor (fileIndex, traceOffset, tracesRead). Each
 * hasMoreEnsembles call then refills the shared ensembleBuffer with the next block, moving to the
 * next file when one runs out, and nextEnsemble hands back that same buffer. A cached editor
 * widget routes all its change events to applyWidgetValues, and parameter keys, labels and names
 * are entries of a table filled by the static initializer.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener,ItemListener {

    protected int lowerBound = -999999;
    protected int upperBound = -999999;

    /**
     * Filled once by the static initializer; every parameter key, label and name this class uses
     * is an index into this 19-entry table.
     */
    private static final String[] decodedStrings;

    // Decodes the encoded string table: two encoded sections, each a sequence of length-prefixed chunks
    static {
        // Pre-filling with empty strings means any slot the decoding loop does not reach holds ""
        // rather than null.
        String[] strings = new String[19]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // Only the first chunk's length is fixed here; each later length is read from the
        // character that follows the previous chunk.
        int chunkLength = 5;
        int pos = -1;
        int key = 23;
        boolean secondPart = false;
        while (encoded.length() > 0) {
            // Steps over the length character, or from -1 to 0 on the first chunk, so the
            // substring starts at the first payload character.
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask depends on the character's position within the chunk modulo 7 and is
                // combined with the section key; XOR with the same value undoes itself.
                switch (i % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 111;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Interning makes equal decoded strings share one instance.
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            // While characters remain, the one at pos is the next chunk's length, taken as its
            // numeric char code.
            if (pos < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // The end of the second section stops the loop; the end of the first switches to the
            // second, with its own first-chunk length and key.
            if (secondPart)
                break;
            secondPart = true;
            encoded = "";
            length = encoded.length();
            chunkLength = 7;
            pos = -1;
            key = 115;
        }
        decodedStrings = strings;
    }

    protected class HeaderRange {
        public int minValue = -9999;
        public int maxValue = -9999;
        public int minOffset = -9999;
        public int maxOffset = -9999;
        protected HeaderRange() {
        }
    }

    protected class SegyFileGroup {
        public Segy segyFile = null;
        public ArrayList<HeaderRange> ranges = new ArrayList<>();
    }

    protected Ensemble ensemble = null;
    protected float[] floatBuffer = null;

    /**
     * Sets the display fields from the table and marks the worker as an editable source;
     * exceptions are logged to ExceptionMonitor, not thrown.
     */
    public SegyImportWorker2() {
        try {

            workerName = decodedStrings[14];
            description = decodedStrings[7];
            category = decodedStrings[15];

            editable = true;
            sourceWorker = true;

        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public String uniqueID() {
        return decodedStrings[3];
    }

    /**
     * Appends the name to the string list returned for one parameter key; failures are logged
     * rather than thrown.
     */
    public void addFileName(String fileName) {
        try {

            ArrayList<String> fileNames = parameters.stringList_get(decodedStrings[13]);
            fileNames.add(fileName);

        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Stores a single file name under a separate string parameter.
     */
    public void setFileParameter(String fileName) {
        try {

            parameters.string_put(decodedStrings[8], fileName);

        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    protected LinearLayoutWidget editorLayout;
    protected JTextField headerField;

    protected JComboBox<String> dataTypeCombo;
    protected JCheckBox headerCheck;

    protected JTextField rangeField;
    protected JComboBox<String> rangeTypeCombo;
    protected JCheckBox rangeCheck;

    protected ArrayList<String> fileNames;
    protected ArrayList<Segy> segyFiles = new ArrayList<>();
    protected long totalTraces = 0;

    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

    protected int traceOffset = 0;
    protected int fileIndex = 0;

    protected long tracesRead = 0;
    /**
     * The length of this array sets the block size: each ensemble asks for 1000 consecutive trace
     * indices.
     */
    protected long [] traceIndices = new long[1000];
    /**
     * One buffer is reused for every block, so an ensemble obtained from nextEnsemble is
     * overwritten by the next hasMoreEnsembles call.
     */
    protected Ensemble ensembleBuffer = new Ensemble();

    public boolean active = true;

    @Override
    public boolean prepareSource() {
        try {

            // Use a header dictionary file if one is configured
            if (parameters.string_exists(decodedStrings[4])) {
                // The dictionary file is applied only if it exists; otherwise the default
                // Segy_Dictionary stays in use.
                String fileName = parameters.string_get(decodedStrings[4], "");
                if (Tools_FileSystem.exists_file(fileName))
                    segyDictionary.setOpenFileName(fileName);
            }

            fileNames = parameters.stringList_get(decodedStrings[6]);
            segyFiles.clear();
            totalTraces = 0;

            for (String fileName : fileNames) {
                Segy segyFile = new Segy();
                segyFile.setFileName(fileName);

                boolean isFileOK = segyFile.isFileOK();
                // Files failing isFileOK or holding no traces are dropped, so totalTraces sums
                // only the kept files; files with 500, 0 and 1200 traces give 1700 from two files.
                if (isFileOK && segyFile.traceCount() > 0) {
                    totalTraces += segyFile.traceCount();
                    segyFiles.add(segyFile);
                    // All kept files share the one dictionary instance.
                    segyFile.setSegyDictionary(segyDictionary);
                }
            }

            fileIndex = 0;
            traceOffset = 0;
            tracesRead = 0;

            // Returns false when no usable trace exists, so the caller can skip reading.
            return (totalTraces > 0);

        } catch(Exception e) { ExceptionMonitor.add(e); }
        return false;
    }

    @Override
    public boolean hasMoreEnsembles() {
        try {

            // Clearing first means every false return leaves the buffer empty.
            ensembleBuffer.clearTraces(false);
            if (totalTraces < 1)
                return false;
            if (fileIndex >= segyFiles.size())
                return false;
            Segy segyFile = segyFiles.get(fileIndex);
            // A loop rather than an if, so several exhausted files can be skipped in one call;
            // with a 2500-trace file, offsets 0, 1000 and 2000 read from it, then 3000 moves to
            // the next file at offset 0.
            while (traceOffset >= segyFile.traceCount()) {
                ++fileIndex;
                if (fileIndex >= segyFiles.size())
                    return false;
                segyFile = segyFiles.get(fileIndex);
                traceOffset = 0;
            }

            // Record the name of the file being read
            sourceInfo.properties.clear();
            sourceInfo.properties.put(decodedStrings[2], segyFile.fileName());

            // Fills indices traceOffset through traceOffset+999; with traceOffset 2000 that is
            // 2000 to 2999.
            for (int i=0; i< traceIndices.length; ++i)
                traceIndices[i] = i + traceOffset;
            segyFile.populateEnsemble(ensembleBuffer,traceIndices,traceIndices.length,true, true);

            // tracesRead counts what the buffer actually received, while traceOffset always
            // advances by the full block.
            tracesRead += ensembleBuffer.traceCount();
            traceOffset += traceIndices.length;

            return true;

        } catch(Exception e) { ExceptionMonitor.add(e); }
        return false;
    }

    @Override
    public double percentDone() {
        // Progress is traces read over traces found; 1000 read of 1700 gives about 58.8.
        if (totalTraces > 0)
            return 100.0 * tracesRead / totalTraces;
        return 0;
    }

    @Override
    public Ensemble nextEnsemble() {
        return ensembleBuffer;
    }

    @Override
    public void handleParameterWidgetChanged(Object source) {
    }

    @Override
    public void getParametersFromWidget() {
        try {

            if (editorLayout == null)
                return;

            applyWidgetValues(false);

        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {

            // The widget is built only once; later calls return the cached layout.
            if (editorLayout != null)
                return editorLayout;

            editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            headerField = new JTextField("");
            headerField.addActionListener(this);

            dataTypeCombo = new JComboBox<>();
            dataTypeCombo.addItem(DataType.Int.Description);
            dataTypeCombo.addItem(DataType.Short.Description);
            dataTypeCombo.setSelectedIndex(0);
            dataTypeCombo.addItemListener(this);

            headerCheck = new JCheckBox(decodedStrings[18]);
            headerCheck.setSelected(true);
            // The header option is forced on and cannot be toggled, while the range option starts
            // off and can be.
            headerCheck.setEnabled(false);
            headerCheck.addActionListener(this);

            rangeField = new JTextField("");
            rangeField.addActionListener(this);

            rangeTypeCombo = new JComboBox<>();
            rangeTypeCombo.addItem(DataType.Int.Description);
            rangeTypeCombo.addItem(DataType.Short.Description);
            rangeTypeCombo.setSelectedIndex(0);
            rangeTypeCombo.addItemListener(this);

            rangeCheck = new JCheckBox(decodedStrings[9]);
            rangeCheck.setSelected(false);
            rangeCheck.setEnabled(true);
            rangeCheck.addActionListener(this);

            // The grid has a column-title row, then a header row and a range row, each with a
            // label, checkbox, text field and type choice.
            GridLayoutWidget grid = editorLayout.createGridLayoutWidget(0, decodedStrings[17], 0);
            int row = 0;

            grid.addSimple(row++, new JLabel(""), new JLabel(decodedStrings[1]), new JLabel(decodedStrings[5]), new JLabel(decodedStrings[16]));
            grid.addSimple(row++, new JLabel(decodedStrings[12]), headerCheck, headerField, dataTypeCombo);
            grid.addSimple(row++, new JLabel(decodedStrings[11]), rangeCheck, rangeField, rangeTypeCombo);

            // Shrinking fonts after all children are added applies the change to every control in
            // the layout.
            Tools_FontChanger.changeSizeOfFont(editorLayout,-2,null,true);
            editorLayout.addStretch(10);

            return editorLayout;

        } catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    }

    protected void applyWidgetValues(boolean onChange) {
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {

            // Widget events pass true, whereas getParametersFromWidget passes false.
            applyWidgetValues(true);

        } catch (Exception ex) {ExceptionMonitor.add(ex); }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            applyWidgetValues(true);

        } catch (Exception ex) {ExceptionMonitor.add(ex); }
    }

    /**
     * work keeps only a reference to the input; output(0) returns that same object.
     */
    protected void work(Ensemble inputEnsemble) throws Exception {
        try {

            ensemble = inputEnsemble;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Only index 0 exists, and it is valid once work has stored a non-null ensemble.
     */
    public boolean outputValid(int index) throws Exception {
        if (index != 0)
            return false;
        return ensemble != null;
    }

    /**
     * Index 0 gets its own name; every other index gets one shared fallback entry.
     */
    public String outputName(int index) throws Exception {
        if (index == 0)
            return decodedStrings[10];
        return decodedStrings[0];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        if (index == 0)
            return ensemble;
        return null;
    }

    public void reloadEditorWidgetFromParams() {
    }

}
