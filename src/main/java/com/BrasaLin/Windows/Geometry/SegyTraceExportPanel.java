/*
 * Provides a Swing split panel that builds a new SEG-Y file by copying only those input traces
 * whose inline and crossline values are found in geometry tables loaded from ASCII files. The left
 * side holds four editable file lists that are saved to the project parameters whenever any of
 * them changes. The right side holds the output path, the run controls and six result tabs. A run
 * loads three tables, builds an inline merge and a crossline lookup, then streams every SEG-Y
 * trace in blocks and overwrites header fields from the matched rows. writeTrace and putColumns
 * read the tables, formats, scales and counters that runExport sets first, so they only work
 * during a run.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Geometry.CrosslineGeometry;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.TableMerger;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.AbstractTablePanel;
import com.BrasaLin.Windows.Shared.ListSelectionWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * SEG-Y export panel that copies traces whose inline/crossline geometry is found,
 * filling their headers from ASCII tables.
 */
public class SegyTraceExportPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener {

  /**
   * Supplies the stored parameters (file lists, output path, unit indices), the ASCII formats and
   * storeParameters; every builder and the export read from it.
   */
  protected GeometryIndex project;

  //UI
  protected ListSelectionWidget inlinePanel; // ASCII file list
  protected ListSelectionWidget crosslinePanel; // ASCII file list
  protected ListSelectionWidget excludePanel;
  protected ListSelectionWidget extraPanel;
  protected AbstractTablePanel inlineTablePanel; // Table for source ASCII files
  protected AbstractTablePanel crosslineTablePanel; // Table for source ASCII files
  protected AbstractTablePanel traceTablePanel; // Table for auxiliary ASCII files
  protected AbstractTablePanel inlineMatchPanel; // Inline merge result
  protected AbstractTablePanel crosslineMatchPanel; // Crossline lookup result
  protected AbstractTablePanel outputTablePanel; // Traces without matching geometry
  protected LinearLayoutWidget leftPanel;
  protected LinearLayoutWidget rightPanel;
  /**
   * Holds the output SEG-Y path; it is filled from the parameters at build time and saved again
   * when a run starts.
   */
  protected JTextField outputPathField = new JTextField("");
  protected JButton browseButton;
  protected JProgressBar progressBar = new JProgressBar();
  protected JButton runButton = new JButton(STRINGS[1]);
  protected JLabel errorLabel = new JLabel(STRINGS[2]);
  protected JLabel summaryLabel = new JLabel(STRINGS[12]);

  public String tag = "";

  //Data and supporting data structure
  protected Table_Abstract inlineData;
  protected Table_Abstract crosslineData;
  protected Table_Abstract auxData;
  protected TableMerger inlineGeometry;
  protected CrosslineGeometry crosslineGeometry;

  /**
   * Each of these three maps gives a file name its 1-based position among the existing files
   * loaded by loadAsciiTable; the same number is stored in that table's source-file column.
   */
  protected HashMap_Integers<String> inlineNames = new HashMap_Integers();
  protected HashMap_Integers<String> crosslineNames = new HashMap_Integers();
  protected HashMap_Integers<String> auxNames = new HashMap_Integers();

  /**
   * applyScaleFactors sets the scale and its matching negative code together: a scale of 10 goes
   * with a code of -10, 100 with -100, 1000 with -1000, and 1 with 0.
   */
  protected double inlineScale = 1;
  protected short inlineOffset = 0;
  /**
   * These are zero-based byte positions inside each trace header where writeTrace stores the short
   * scale codes, so the inline code covers header bytes 71-72 and the crossline code covers bytes
   * 69-70.
   */
  protected int inlineHeaderPos = 70;
  protected double crosslineScale = 1;
  protected short crosslineOffset = 0;
  protected int crosslineHeaderPos = 68;
  protected AsciiFormat inlineFormat = null;
  protected AsciiFormat crosslineFormat = null;

  //Traces without matching geometry
  protected Table_Abstract outputData;
  /**
   * These are column indices into outputData, assigned by runExport when it builds that table and
   * used by writeTrace to log traces it cannot match.
   */
  protected int sourceFileColumn;
  protected int traceIndexColumn;
  protected int inlineColumn;
  protected int crosslineColumn;

  //Misc
  protected String currentFileName = "";
  protected int currentTrace = 0;

  /**
   * These counters are reset at the start of each export; they keep counting after the
   * missing-trace log stops growing at 10000 rows.
   */
  protected int missingTotal = 0;
  protected int missingInlineCount = 0;
  protected int missingCrosslineCount = 0;

  /**
   * Creates the SEG-Y trace export UI and loads saved geometry inputs.
   *
   * @param project geometry index used for access to formats/parameters
   */
  public SegyTraceExportPanel(GeometryIndex project) {
    super(JSplitPane.HORIZONTAL_SPLIT);
    
    try {
      
      // The project must be assigned before the builders run, because both read saved parameters
      // from it.
      this.project = project;

      leftPanel = LinearLayoutWidget.vert(3, null);
      rightPanel = LinearLayoutWidget.vert(3, null);

      buildLeftPanel();
      buildOutputPanel();

      this.setLeftComponent(leftPanel);
      this.setRightComponent(rightPanel);

    } catch (Exception e2) {
      ExceptionMonitor.add(e2); 
    }
  }

  protected void buildOutputPanel() {
    try {
      // Builds the output box; the saved path read below fills the field, so reopening the panel
      // shows the last path.
      LinearLayoutWidget box1 = rightPanel.createVertical(3, STRINGS[45], 0);
    
      box1.createLabel(STRINGS[13], 2, 0);

      LinearLayoutWidget fileRow = box1.createHorizontal(0,null,0);
      fileRow.addComponent(new JLabel(STRINGS[20]),0);
      fileRow.addComponent(outputPathField,10);
      browseButton = fileRow.createButton(STRINGS[22], this,0);

      String s = project.getParameters().string_get(STRINGS[31], "");
      outputPathField.setText(s);

      GridLayoutWidget gridLayout = box1.createGridLayoutWidget(0,0);
      // Row 0 holds the run button beside the progress bar, and rows 1 and 2 hold the error and
      // summary labels under blank spacer labels.
      gridLayout.addSimple(0,runButton,progressBar);

      gridLayout.addSimple(1, new JLabel(" "), errorLabel);
      gridLayout.addSimple(2, new JLabel(" "), summaryLabel);

      runButton.addActionListener(this);

      // The tab order is: the three loaded ASCII tables, then the inline merge result, the
      // crossline lookup result, and the unmatched-trace log. runExport fills them in that order.
      JTabbedPane tabbed = new JTabbedPane();

      inlineTablePanel = new AbstractTablePanel();
      crosslineTablePanel = new AbstractTablePanel();
      traceTablePanel = new AbstractTablePanel();
      inlineMatchPanel = new AbstractTablePanel();
      crosslineMatchPanel = new AbstractTablePanel();
      outputTablePanel = new AbstractTablePanel();

      tabbed.addTab(STRINGS[10], inlineTablePanel);
      tabbed.addTab(STRINGS[38], crosslineTablePanel);
      tabbed.addTab(STRINGS[8], traceTablePanel);
      tabbed.addTab(STRINGS[14], inlineMatchPanel);
      tabbed.addTab(STRINGS[25], crosslineMatchPanel);
      tabbed.addTab(STRINGS[46], outputTablePanel);
      rightPanel.addComponent(tabbed, 11);
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
    }
  }

  protected void buildLeftPanel() {
    try {
      JTabbedPane tabbed = new JTabbedPane();

      // Only the inline list allows multiple selection; the other three lists select a single
      // item. All four are editable and report changes to this panel.
      inlinePanel = new ListSelectionWidget(STRINGS[24]);
      inlinePanel.getListChangedListener().addListener(this);
      inlinePanel.multiSelect = true;
      inlinePanel.readOnly = false;
      // Each list starts from its saved string list, so edits from an earlier session are
      // restored.
      ArrayList<String> vect = project.getParameters().stringList_get(STRINGS[23]);
      inlinePanel.setItems(vect, false);
      tabbed.addTab(STRINGS[27], inlinePanel);

      crosslinePanel = new ListSelectionWidget(STRINGS[16]);
      crosslinePanel.getListChangedListener().addListener(this);
      crosslinePanel.multiSelect = false;
      crosslinePanel.readOnly = false;
      vect = project.getParameters().stringList_get(STRINGS[41]);
      crosslinePanel.setItems(vect, false);
      tabbed.addTab(STRINGS[36], crosslinePanel);

      excludePanel = new ListSelectionWidget(STRINGS[40]);
      excludePanel.getListChangedListener().addListener(this);
      excludePanel.multiSelect = false;
      excludePanel.readOnly = false;
      vect = project.getParameters().stringList_get(STRINGS[6]);
      excludePanel.setItems(vect, false);
      tabbed.addTab(STRINGS[29], excludePanel);

      extraPanel = new ListSelectionWidget(STRINGS[32]);
      extraPanel.getListChangedListener().addListener(this);
      extraPanel.multiSelect = false;
      extraPanel.readOnly = false;
      vect = project.getParameters().stringList_get(STRINGS[33]);
      extraPanel.setItems(vect, false);
      tabbed.addTab(STRINGS[47], extraPanel);

      leftPanel.addComponent(tabbed, 10);

    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
    }

  }

  /**
   * Persists selection lists when geometry widgets notify listeners.
   *
   * @param source generic event source emitting the update
   * @param msg generic event payload
   */
  @Override
  public void handleGenericObjectListener(Object source, Object msg) {
    // A change in any one list saves all four lists and stores the parameters, so the saved state
    // always matches every widget.
    try {
      project.getParameters().stringList_put(STRINGS[23], inlinePanel.getItems());
      project.getParameters().stringList_put(STRINGS[41], crosslinePanel.getItems());
      project.getParameters().stringList_put(STRINGS[6], excludePanel.getItems());
      project.getParameters().stringList_put(STRINGS[33], extraPanel.getItems());
      project.storeParameters();
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
    }
  }

  /**
   * Handles browse and run actions for trace merging.
   *
   * @param e action event from button clicks
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // Choosing a file only updates the text field; the path is saved to the parameters when a
      // run starts.
      if (e.getSource() == browseButton) {
        String s = Tools_Chooser.getSaveFileName(STRINGS[4]);
        if (s != null) {
          outputPathField.setText(s);
        }
      }

      if (e.getSource() == runButton) {
        runExport();
      }
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
    }

  }

  /**
   * Builds an in-memory table from the given format's columns, then appends two Int columns: the
   * file number and the 1-based line number within that file. Each file named in the parameter
   * list is read line by line. Files that do not exist are skipped without using up a number, so
   * with files A (missing) and B, B gets number 1. On any failure the exception is reported and
   * null is returned, and fileIndices may already be partly filled.
   */
  protected Table_Abstract loadAsciiTable(String key, String paramKey, String recordPrefix, HashMap_Integers<String> fileIndices) {
    try {
      Table_Abstract table = new Table_Memory();
      table.setName(key);
      AsciiFormat format;
      format = project.getFormat(key);
      format.createColumns(table);

      int sourceFileColumn = table.column_append(STRINGS[42], DataType.Int);
      int lineAllCounter = table.column_append(STRINGS[44], DataType.Int);

      ArrayList<String> fileNames = project.getParameters().stringList_get(paramKey);
      int fileCounter = 1;
      for (String fileName : fileNames) {

        if (!Tools_FileSystem.exists_file(fileName)) {
          continue;
        }
        fileIndices.put(fileName, fileCounter);

        File f = new File(fileName);
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        int lineNumber = 1;
        String line = br.readLine();
        while (line != null) {
          // Lines that do not start with the prefix are not parsed, but lineNumber still advances,
          // so the stored number stays the line's real position in the file.
          boolean isRecord = line.startsWith(recordPrefix);
          if (isRecord) {
            format.parseLine(table, line, 0);
            // The parsed line is taken to be the table's last row, so the file and line numbers go
            // on row_count() - 1.
            int row = table.row_count();
            table.putInt(row - 1, sourceFileColumn, fileCounter);
            table.putInt(row - 1, lineAllCounter, lineNumber);
          }
          line = br.readLine();
          lineNumber = lineNumber + 1;
        }
        br.close();
        fileCounter++;
      }

      System.out.println(String.format(STRINGS[19], key, table.row_count()));
      return table;
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
      return null;
    }
  }

  /**
   * Converts the two saved unit indices into scale and code pairs. Index 1 gives 10 and -10, 2
   * gives 100 and -100, 3 gives 1000 and -1000, and any other value keeps 1 and 0. The defaults
   * are set first, so a previous run's values never carry over.
   */
  protected void applyScaleFactors() {
    try {
      int unitIndex1 = project.getParameters().int_get(STRINGS[26], 0);
      int unitIndex2 = project.getParameters().int_get(STRINGS[0], 0);

      try {
        crosslineScale = 1.0;
        crosslineOffset = 0;
        if (unitIndex2 == 1) {
          crosslineScale = 10.0;
          crosslineOffset = -10;
        }
      } catch (Exception e1) {
        throw e1;
      }

      try {
        if (unitIndex2 == 2) {
          crosslineScale = 100.0;
          crosslineOffset = -100;
        }
      } catch (Exception e1) {
        throw e1;
      }

      try {
        if (unitIndex2 == 3) {
          crosslineScale = 1000.0;
          crosslineOffset = -1000;
        }
      } catch (Exception e1) {
        throw e1;
      }

      try {
        inlineScale = 1.0;
        inlineOffset = 0;
        if (unitIndex1 == 1) {
          inlineScale = 10.0;
          inlineOffset = -10;
        }
      } catch (Exception e1) {
        throw e1;
      }

      try {
        if (unitIndex1 == 2) {
          inlineScale = 100.0;
          inlineOffset = -100;
        }
      } catch (Exception e1) {
        throw e1;
      }

      try {
        if (unitIndex1 == 3) {
          inlineScale = 1000.0;
          inlineOffset = -1000;
        }
      } catch (Exception e1) {
        throw e1;
      }
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
    }
  }

  /**
   * Builds merged headers, then streams SEG-Y traces to write a new file.
   */
  protected void runExport() {
    // The order matters: geometry must merge and validate before any output file is opened, and
    // outputData, the scales and the bound formats must exist before the trace loop calls
    // writeTrace.
    try {

      errorLabel.setText(" ");
      summaryLabel.setText(" ");

      // Empty models clear all six tabs, so a failed run shows no stale results.
      inlineTablePanel.getTable().setModel(new DefaultTableModel());
      crosslineTablePanel.getTable().setModel(new DefaultTableModel());
      traceTablePanel.getTable().setModel(new DefaultTableModel());
      inlineMatchPanel.getTable().setModel(new DefaultTableModel());
      crosslineMatchPanel.getTable().setModel(new DefaultTableModel());
      outputTablePanel.getTable().setModel(new DefaultTableModel());

      String outputFile = outputPathField.getText();
      project.getParameters().string_put(STRINGS[30], outputFile);
      project.storeParameters();

      inlineData = loadAsciiTable(GeometryIndex.TABLE_ONE, STRINGS[35], "", inlineNames);
      crosslineData = loadAsciiTable(GeometryIndex.TABLE_TWO, STRINGS[17], "", crosslineNames);
      auxData = loadAsciiTable(GeometryIndex.TABLE_THREE, STRINGS[11], "", auxNames);

      //tables
      inlineTablePanel.getTable().setModel(new TableAbstractModel(inlineData));
      crosslineTablePanel.getTable().setModel(new TableAbstractModel(crosslineData));
      traceTablePanel.getTable().setModel(new TableAbstractModel(auxData));

      // The inline merge groups inline rows using the auxiliary table. An unmerged result stops
      // the run before any file is created.
      inlineGeometry = new TableMerger(inlineData, auxData, inlineNames);
      inlineMatchPanel.getTable().setModel(new TableAbstractModel(inlineGeometry.getMergedTable()));

      TableAbstractModel tm;
      if (!inlineGeometry.isMerged()) {
        errorLabel.setText(STRINGS[28] + inlineGeometry.getErrorMessage());
        errorLabel.setForeground(Color.red);
        return;
      }

      crosslineGeometry = new CrosslineGeometry(crosslineData, auxData, crosslineNames);
      crosslineMatchPanel.getTable().setModel(new TableAbstractModel(crosslineGeometry.getResultTable()));

      if (!crosslineGeometry.isValid()) {
        errorLabel.setText(STRINGS[15] + crosslineGeometry.getErrorMessage());
        errorLabel.setForeground(Color.red);
        return;
      }

      // This table logs traces skipped for missing geometry: their inline, crossline, source file
      // name and 1-based trace index.
      outputData = new Table_Memory();
      outputData.setName(STRINGS[3]);
      inlineColumn = outputData.column_append(STRINGS[7], DataType.Int);
      crosslineColumn = outputData.column_append(STRINGS[21], DataType.Int);
      sourceFileColumn = outputData.column_append(STRINGS[39], DataType.Text);
      traceIndexColumn = outputData.column_append(STRINGS[18], DataType.Int);

      applyScaleFactors();

      inlineFormat = project.getFormat(STRINGS[36]);
      crosslineFormat = project.getFormat(STRINGS[29]);

      // Binding each format to its loaded table lets putColumns resolve column sourceIndex values
      // against these exact tables.
      inlineFormat.setTable(inlineData);
      crosslineFormat.setTable(crosslineData);

      int totalTraceCount = 0;
      ArrayList<String> segyFileNames = project.getParameters().stringList_get(STRINGS[37]);
      ArrayList<Segy> segyList = new ArrayList();
      // Files failing isFileOK are left out both of the copy and of the total used for the
      // progress bar maximum.
      for (String segyName : segyFileNames) {
        Segy test = new Segy();
        test.setFileName(segyName);
        if (test.isFileOK()) {
          segyList.add(test);
          totalTraceCount = (int) (totalTraceCount + test.traceCount());
        }
      }

      RandomAccessFile outputSegy = new RandomAccessFile(outputFile, STRINGS[34]);
      if (outputSegy == null) {
        return;
      }

      // Sizes of the SEG-Y textual and binary file headers in bytes; together they give the 3600
      // bytes skipped before the first trace of each input.
      int txtSize = 3200;
      int binSize = 400;
      int bytesPerTrace = 0;
      int samplesPerTrace = 0;
      int batchSize = 2000;

      int traceCountAll = 0;
      int traceCountGood = 0;

      ByteBuffer outputBuffer = null;
      // This placeholder buffer is replaced with a full block buffer when the first accepted file
      // is processed.
      ByteBuffer traceBuffer = ByteBuffer_Shared.buffer(0, 111);

      int bufferSize = 0;
      boolean pass1 = true;
      byte[] traceBufferAll = null;
      byte[] traceBufferGood = null;

      int traceCounter = 0;

      progressBar.setMaximum(totalTraceCount);
      progressBar.setMinimum(0);
      progressBar.setValue(0);
      progressBar.paintImmediately(0, 0, 400, 30);

      missingInlineCount = 0;
      missingTotal = 0;
      missingCrosslineCount = 0;
      int tracesRead = 0;
      int tracesWritten = 0;
      for (Segy file : segyList) {
        // The first accepted file supplies the text and binary headers of the output, the trace
        // size and the byte order of both buffers. Each later file is skipped whole unless its
        // bytes per trace matches, because every block offset assumes that size.
        if (pass1) {
          //Write File and binary header
          byte[] headerBuffer;
          headerBuffer = file.ebcdicBytes();
          outputSegy.write(headerBuffer, 0, txtSize);

          headerBuffer = file.headerBytes();
          outputSegy.write(headerBuffer, 0, binSize);

          pass1 = false;
          samplesPerTrace = file.samplesPerTrace();
          bytesPerTrace = file.bytesPerTrace();
          // One block holds batchSize traces; for example, 2000 traces of 1240 bytes need a
          // 2,480,000-byte buffer, allocated once for each buffer.
          bufferSize = bytesPerTrace * batchSize;
          traceBuffer = ByteBuffer_Shared.buffer(0, bufferSize);
          traceBuffer.order(file.binaryHeader().byteOrder);
          traceBufferAll = traceBuffer.array();

          outputBuffer = ByteBuffer.allocate(bufferSize);
          outputBuffer.order(file.binaryHeader().byteOrder);
          traceBufferGood = outputBuffer.array();
        } else {
          if (file.bytesPerTrace() != bytesPerTrace) {
            continue;
          }
        }

        currentFileName = file.fileName();

        RandomAccessFile randAccess = new RandomAccessFile(file.fileName(), STRINGS[43]);
        int seekBytes = txtSize + binSize;
        // Reading the 3600 header bytes into the block buffer just moves the file pointer to the
        // first trace; that data is overwritten by the next block read.
        randAccess.read(traceBuffer.array(), 0, seekBytes);

        traceCountAll = 0;
        while (traceCountAll < file.traceCount()) {
          // Splits the file into blocks of up to batchSize traces. For 4500 traces the blocks
          // cover 0-1999, 2000-3999 and 4000-4499, and the last block's size is 500.
          int endTrace = traceCountAll + batchSize - 1;
          endTrace = Math.min(endTrace, (int) file.traceCount() - 1);
          int traceBlockSize = endTrace - traceCountAll + 1;
          traceCounter = traceCounter + traceBlockSize;

          //Read one block
          seekBytes = traceBlockSize * bytesPerTrace;
          randAccess.read(traceBuffer.array(), 0, seekBytes);
          traceCountGood = 0;
          for (int traceCountBlock = 0; traceCountBlock < traceBlockSize; traceCountBlock++) {
            //read inline, xline for all traces
            tracesRead++;
            currentTrace = traceCountAll + traceCountBlock;
            int offset = traceCountBlock * bytesPerTrace;
            // Inline and crossline come from the 4-byte integers at byte offsets 8 and 12 of each
            // trace header, read in the first file's byte order.
            int inline = traceBuffer.getInt(offset + 8);
            int crossline = traceBuffer.getInt(offset + 12);

            // writeTrace overwrites header fields of this trace in place inside the read buffer,
            // so the copy below takes the updated header together with the samples.
            boolean pass2 = writeTrace(inline, crossline, traceBuffer, offset);
            if (pass2) {
              //copy the trace into the output buffer
              int traceCountGoodOffset = traceCountGood * bytesPerTrace;
              for (int traceByteCount = 0; traceByteCount < bytesPerTrace; traceByteCount++) {
                traceBufferGood[traceByteCount + traceCountGoodOffset] = traceBufferAll[traceByteCount + offset];
              }
              tracesWritten++;
              traceCountGood++;
            }
          }

          progressBar.setValue(traceCounter);
          progressBar.paintImmediately(0, 0, 400, 30);

          //copy buffered traces to disk
          try {
            if (traceCountGood > 0) {
              seekBytes = traceCountGood * bytesPerTrace;
              outputSegy.write(outputBuffer.array(), 0, seekBytes);
            }
          } catch (Exception e1) {
            throw e1;
          }

          // Advancing by the full batch size after a short final block leaves traceCountAll at or
          // past traceCount, which ends the loop.
          traceCountAll = traceCountAll + batchSize;
        }
        randAccess.close();
      }
      outputSegy.close();

      progressBar.setValue(0);
      progressBar.paintImmediately(0, 0, 400, 30);

      tm = new TableAbstractModel(outputData);
      outputTablePanel.getTable().setModel(tm);

      // The summary turns red and adds the missing inline and crossline counts only when at least
      // one trace lacked geometry; otherwise it stays blue.
      String s0 = String.format(STRINGS[5], tracesRead, tracesWritten);
      String s1 = "";
      summaryLabel.setForeground(Color.blue);
      if (missingTotal >= 1) {
        s1 = String.format(STRINGS[9], missingInlineCount, missingCrosslineCount);
        summaryLabel.setForeground(Color.red);
      }
      summaryLabel.setText(s0 + s1);
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
    }
  }

  /**
   * Copies a single record into the output buffer according to column formats.
   *
   * @param format ascii table layout for the source file
   * @param table ascii table providing values
   * @param row row to copy
   * @param buffer destination binary buffer
   * @param offset byte offset within the buffer
   * @return true on success or false on failure
   */
  protected boolean putColumns(AsciiFormat format, Table_Abstract table, int row, ByteBuffer buffer, int offset) {
    // Writes each mapped column into the trace header at a 1-based byte position, so a byteOffset
    // of 181 lands at buffer index offset + 180. Columns with a negative sourceIndex are skipped.
    // A scaled column multiplies the value by the current scale, and if both scale flags are set
    // the crossline scale wins because it is applied last. Casts truncate: 12.34 with scale 10
    // gives a short of 123. Values too large for the type wrap under Java's narrowing rules, so
    // 40000 becomes -25536 as a short. Any exception returns false, and columns written before it
    // stay written.
    try {
      for (AsciiFormat.AsciiColumn column : format.getColumns()) {
        if (column.sourceIndex < 0) {
          continue;
        }

        if (column.dataType == DataType.Short) {
          short val = (short) table.getInt(row, column.sourceIndex);
          if (column.inlineScaled) {
            val = (short) (inlineScale * table.getDouble(row, column.sourceIndex));
          }
          if (column.crosslineScaled) {
            val = (short) (crosslineScale * table.getDouble(row, column.sourceIndex));
          }
          buffer.putShort(offset + column.byteOffset - 1, val);
        }

        if (column.dataType == DataType.Float) {
          float val = (float) table.getFloat(row, column.sourceIndex);
          if (column.inlineScaled) {
            val = (float) (inlineScale * table.getDouble(row, column.sourceIndex));
          }
          if (column.crosslineScaled) {
            val = (float) (crosslineScale * table.getDouble(row, column.sourceIndex));
          }
          buffer.putFloat(offset + column.byteOffset - 1, val);
        }

        if (column.dataType == DataType.Int) {
          int val = table.getInt(row, column.sourceIndex);
          if (column.inlineScaled) {
            val = (int) (inlineScale * table.getDouble(row, column.sourceIndex));
          }
          if (column.crosslineScaled) {
            val = (int) (crosslineScale * table.getDouble(row, column.sourceIndex));
          }
          buffer.putInt(offset + column.byteOffset - 1, val);
        }
      }

    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
      return false;
    }

    return true;
  }

  /**
   * Writes a single trace if inline/crossline geometry is found.
   *
   * @param inline inline value extracted from the trace header
   * @param crossline crossline value extracted from the trace header
   * @param buffer working buffer containing the trace header
   * @param offset byte offset for the trace header
   * @return true if the trace headers were written, false otherwise
   */
  protected boolean writeTrace(int inline, int crossline, ByteBuffer buffer, int offset) {
    try {

      try {
        // An inline value with no group counts as missing. It is logged only while the log has
        // fewer than 10000 rows, and the trace is not copied.
        if (inlineGeometry.getGroups().containsKey(inline) == false) {
          missingTotal++;
          missingInlineCount++;
          if (outputData.row_count() >= 10000) {
            return false;
          }
          int outputRow = outputData.row_increment();
          outputData.putString(outputRow, sourceFileColumn, this.currentFileName);
          // The trace index is stored 1-based: currentTrace counts from 0 within the current file.
          outputData.putInt(outputRow, traceIndexColumn, currentTrace + 1);
          outputData.putInt(outputRow, inlineColumn, inline);
          outputData.putInt(outputRow, crosslineColumn, crossline);
          return false;
        }
      } catch (Exception e1) {
        throw e1;
      }

      TableMerger.Group group = (TableMerger.Group) inlineGeometry.getGroups().get(inline);
      // The crossline is looked up only among the rows of this inline's group; a negative index
      // means it is missing, and the trace is logged and dropped the same way as a missing inline.
      int index = crosslineGeometry.findIndex(group.rowIds, crossline);
      int row = -1;

      try {
        if (index >= 0) {

        } else {
          missingTotal++;
          missingCrosslineCount++;
          if (outputData.row_count() >= 10000) {
            return false;
          }
          int outputRow = outputData.row_increment();
          outputData.putString(outputRow, sourceFileColumn, this.currentFileName);
          outputData.putInt(outputRow, traceIndexColumn, currentTrace + 1);
          outputData.putInt(outputRow, inlineColumn, inline);
          outputData.putInt(outputRow, crosslineColumn, crossline);
          return false;
        }
      } catch (Exception e1) {
        throw e1;
      }

      //Write inline data
      row = group.anchorRow;
      putColumns(inlineFormat, inlineData, row, buffer, offset);

      //crossline data
      row = index;
      putColumns(crosslineFormat, crosslineData, row, buffer, offset);

      //Write scale codes at the fixed header positions
      buffer.putShort(offset + inlineHeaderPos, inlineOffset);
      buffer.putShort(offset + crosslineHeaderPos, crosslineOffset);

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return false;
    }

    return true;
  }

  /**
   * This table holds labels, parameter keys, format names and file modes used throughout the class
   * by fixed index; entries not filled by the loop stay as empty strings.
   */
  private static final String[] STRINGS;
  static {
    // Decodes the packed string table: two blocks of length-prefixed chunks, each with its own key
    String[] strings = new String[48]; java.util.Arrays.fill(strings, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 10;
    int pos = -1;
    int key = 126;
    boolean secondBlock = false;
    // Each pass takes one chunk starting after its length character; the first chunk of a block
    // uses the block's starting length instead of a stored one.
    while (packed.length() > 0) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        // The mask cycles through seven values by character position within the chunk and is
        // combined with the block's key before each character is XORed.
        switch (n % 7) {
          case 0:
            mask = 11;
            break;
          case 1:
            mask = 97;
            break;
          case 2:
            mask = 1;
            break;
          case 3:
            mask = 67;
            break;
          case 4:
            mask = 111;
            break;
          case 5:
            mask = 36;
            break;
          default:
            mask = 8;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      strings[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        // The character right after a chunk gives the length of the next chunk; reaching the end
        // of the block ends it.
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // After the first block is used up, decoding restarts on a second block with its own
      // starting chunk length and key; the end of the second block ends the loop.
      secondBlock = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = 6;
      pos = -1;
      key = 109;
    }
    STRINGS = strings;
  }
}
