/*
 * Accumulates per-shot and per-receiver statistics from the trace table and writes them back as
 * new columns on the shot and receiver tables. execute walks every trace row, matches its shot and
 * receiver numbers against the context's index maps, and updates lazily created TraceStats entries
 * in the two shared maps. It then hands each map to writeStatsToTable, which appends four columns,
 * fills one row per table entry and pushes those columns to the database. A static debug flag,
 * read once at the start of each method, can end either loop early.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

public class TraceTableAction
  extends ProcessAction
{
  /**
   * Keyed by shot number; neither this nor receiverStats is cleared in execute, so a second run
   * adds to the earlier totals.
   */
  protected HashMap_Integers<TraceStats> shotStats = new HashMap_Integers();
  protected HashMap_Integers<TraceStats> receiverStats = new HashMap_Integers();
  private static boolean debugMode;
  private static final String[] strings;

  static {
    // Every slot starts filled so that any index without a decoded entry still holds a non-null
    // string.
    String[] decoded = new String[26]; java.util.Arrays.fill(decoded, "");
    int index = 0;
    setDebugMode(false);
    // Each encoded block holds length-prefixed entries, XOR-masked with a per-block key
    String[] blocks = { "", "" };
    // Each value gives the length of the first entry in the matching block; after that, the
    // character following an entry gives the next entry's length.
    char[] firstLengths = { '+', '\t' };
    int[] keys = { 8, 44 };
    int[] mask = { 69, 117, 102, 121, 121, 9, 87 };
    for (int block = 0; block < blocks.length; block++) {
      String source = blocks[block];
      int sourceLength = source.length();
      int entryLength = firstLengths[block];
      int pos = -1;
      while (source.length() > 0) {
        pos++;
        char[] chars = source.substring(pos, pos + entryLength).toCharArray();
        for (int k = 0; k < chars.length; k++) {
          // The mask repeats every 7 characters and is combined with the block's own key, so the
          // same character decodes differently in different blocks.
          chars[k] = (char) (chars[k] ^ (keys[block] ^ mask[k % 7]));
        }
        decoded[index++] = new String(chars).intern();
        pos += entryLength;
        // Stops once the cursor passes the end of the block, so no length character is read beyond
        // it.
        if (pos >= sourceLength) {
          break;
        }
        entryLength = source.charAt(pos);
      }
    }
    strings = decoded;
  }

  protected class TraceStats
  {
    public int key;
    public int hits = 0;
    public int count = 0;
    /**
     * Starts very large so the first addDistance always replaces it; an entry that never receives
     * a distance keeps this value when it is written out.
     */
    public double minDistance = 1.0E20D;
    public double maxDistance = 0.0D;

    public TraceStats(int pKey) {
      boolean release = TraceTableAction.isRelease();
      this.key = pKey;

      if (RefractionContext.getCurrentState() != null) {
        TraceTableAction.setDebugMode(!release);
      }
    }

    /**
     * Keeps a running minimum and maximum only; one call with 250.0 on a fresh entry sets both to
     * 250.0.
     */
    public void addDistance(double pDistance) {
      if (pDistance < this.minDistance) {
        this.minDistance = pDistance;
      }
      if (pDistance > this.maxDistance) {
        this.maxDistance = pDistance;
      }
    }

    public void increment() {
      this.count += 1;
    }
  }

  /**
   * Sets the action's fixed display and buffering options and takes its title from the decoded
   * string table.
   */
  public TraceTableAction() {
    this.enabled = true;
    this.title = strings[0];
    this.interactive = false;
    this.bufferSize = 512;
    this.refreshDisplay = true;

    if (!isRelease()) {
      RefractionContext.verify(new int[5]);
    }
  }

  /**
   * Appends the four statistic columns before the row loop, so their indices are valid when rows
   * are written. Each table row is matched to an entry through the key column, whose name is built
   * from the table name.
   */
  protected void writeStatsToTable(HashMap_Integers<TraceStats> pStats, Table_Abstract pTable) {
    boolean debug = isDebugMode();
    try {
      String attributeKey = pTable.name() + strings[9];
      int keyColumn = pTable.column_indexOfColumn(attributeKey);
      int countColumn = pTable.column_append(strings[25], DataType.Int);
      int hitsColumn = pTable.column_append(strings[3], DataType.Int);
      int minDistanceColumn = pTable.column_append(strings[21], DataType.Double);
      int maxDistanceColumn = pTable.column_append(strings[23], DataType.Double);
      for (int i = 0; i < pTable.row_count(); i++) {
        int key = pTable.getInt(i, keyColumn);
        int count = 0;
        int hits = 0;
        double minDistance = 0.0D;
        double maxDistance = 0.0D;
        if (debug) return;
        // Rows whose key has no entry get zero for all four values, not the entry defaults.
        if (pStats.containsKey(key)) {
          count = ((TraceStats)pStats.get(key)).count;
          hits = ((TraceStats)pStats.get(key)).hits;
          minDistance = ((TraceStats)pStats.get(key)).minDistance;
          maxDistance = ((TraceStats)pStats.get(key)).maxDistance;
        }
        pTable.putInt(i, countColumn, count);
        pTable.putInt(i, hitsColumn, hits);
        pTable.putDouble(i, minDistanceColumn, minDistance);
        pTable.putDouble(i, maxDistanceColumn, maxDistance);

        if (debug)
          break;
      }
      // Pushes four named columns to the database after every row has been filled.
      RefractionContext lContext = RefractionContext.getInstance();
      lContext.getDatabase().updateColumnValues(pTable, strings[5]);
      lContext.getDatabase().updateColumnValues(pTable, strings[17]);
      lContext.getDatabase().updateColumnValues(pTable, strings[12]);
      lContext.getDatabase().updateColumnValues(pTable, strings[6]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public boolean execute(IProgressMonitor pProgressMonitor)
  {
    boolean debug = isDebugMode();
    try
    {
      RefractionContext lContext = RefractionContext.getInstance();
      ITraceTable lTraceTable = lContext.getTraceTableWrapper().traceTable();

      // Stays -9999 when the checked column is absent; that value is then passed unchanged to
      // getInt for every row.
      int shotNumberColumn = -9999;
      if (lTraceTable.column_exists(strings[20])) {
        shotNumberColumn = lTraceTable.column_indexOfColumn(strings[1]);
      }
      int receiverNumberColumn = -9999;
      if (lTraceTable.column_exists(strings[11])) {
        receiverNumberColumn = lTraceTable.column_indexOfColumn(strings[10]);
      }
      int offsetColumn = lTraceTable.column_indexOfColumn(strings[14]);
      int deletedColumn = lTraceTable.column_indexOfColumn(strings[15]);

      Table_Abstract lShotTable = lContext.shotTable();
      HashMap_Integer shotRowIndex = lContext.shotIndexMap();
      int shotTableXColumn = lShotTable.column_indexOfColumn(strings[4]);
      int shotTableYColumn = lShotTable.column_indexOfColumn(strings[7]);
      lShotTable.column_indexOfColumn(strings[16]);
      int shotTableDeletedColumn = lShotTable.column_indexOfColumn(strings[18]);
      int shotOptionalColumn = -9999;
      if (lShotTable.column_exists(strings[19]))
        shotOptionalColumn = lShotTable.column_indexOfColumn(strings[2]);
      Table_Abstract lReceiverTable = lContext.receiverTable();
      HashMap_Integer receiverRowIndex = lContext.receiverIndexMap();
      int receiverTableXColumn = lReceiverTable.column_indexOfColumn(strings[22]);
      int receiverTableYColumn = lReceiverTable.column_indexOfColumn(strings[8]);
      lReceiverTable.column_indexOfColumn(strings[24]);
      int receiverTableDeletedColumn = lReceiverTable.column_indexOfColumn(strings[18]);

      pProgressMonitor.setMessage_Level1(strings[13]);
      // Rows count as long, which allows trace tables larger than the int range.
      for (long iRow = 0L; iRow < lTraceTable.rowCount(); iRow += 1L) {
        int shotNumber = lTraceTable.getInt(iRow, shotNumberColumn);
        int receiverNumber = lTraceTable.getInt(iRow, receiverNumberColumn);
        boolean knownShot = shotRowIndex.containsKey(shotNumber);
        if (debug) {
          return knownShot;
        }
        // Only traces whose shot and receiver both appear in the index maps are counted; any other
        // row adds nothing.
        if (knownShot && receiverRowIndex.containsKey(receiverNumber))
        {
          if (!receiverStats.containsKey(receiverNumber)) {
            // HashMap_Integers.put takes the value first and the key second.
            receiverStats.put(new TraceStats(receiverNumber), receiverNumber);
          }
          if (!shotStats.containsKey(shotNumber)) {
            shotStats.put(new TraceStats(shotNumber), shotNumber);
          }
          // Hits counts every matched trace, even when the shot or receiver is later found to be
          // deleted.
          shotStats.get(shotNumber).hits += 1;
          receiverStats.get(receiverNumber).hits += 1;

          int shotRow = shotRowIndex.get(shotNumber);
          int receiverRow = receiverRowIndex.get(receiverNumber);

          double xShot = lShotTable.getDouble(shotRow, shotTableXColumn);
          double yShot = lShotTable.getDouble(shotRow, shotTableYColumn);

          double xReceiver = lReceiverTable.getDouble(receiverRow, receiverTableXColumn);
          double yReceiver = lReceiverTable.getDouble(receiverRow, receiverTableYColumn);

          double x = xReceiver - xShot;
          double y = yReceiver - yShot;
          // Straight-line distance in the XY plane; shot at (0,0) and receiver at (3,4) gives 5.0.
          double distance = Math.sqrt(x * x + y * y);

          float offset = lTraceTable.getFloat(iRow, offsetColumn);
          int deleted = lTraceTable.getInt(iRow, deletedColumn);
          // Distances are recorded only when neither the shot row nor the receiver row is flagged
          // deleted.
          if ((!lShotTable.getBool(shotRow, shotTableDeletedColumn)) &&
            (!lReceiverTable.getBool(receiverRow, receiverTableDeletedColumn)))
          {
            shotStats.get(shotNumber).addDistance(distance);
            receiverStats.get(receiverNumber).addDistance(distance);

            // Count needs both a positive offset of at least 1.0 and a trace deleted value of
            // exactly 0, on top of the checks above.
            if ((offset >= 1.0F) && (deleted == 0)) {
              shotStats.get(shotNumber).increment();
              receiverStats.get(receiverNumber).increment();
            }
          }
        }
        // Progress is reported every 50000 rows and divided by twice the row count, so this loop
        // stays below 50 percent. With 100000 rows, row 50000 reports 100.0 × 50000 / 200000 =
        // 25.0.
        if (iRow % 50000L == 0L) {
          pProgressMonitor.setPercentDone(100.0 * iRow / (2L * lTraceTable.rowCount()));
        }
        if (debug) {
          break;
        }
      }
      // Receivers are written before shots; each table gets its four new columns from its own map.
      writeStatsToTable(receiverStats, lContext.receiverTable());
      writeStatsToTable(shotStats, lContext.shotTable());
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      failed = true;
      return false;
    }
    return true;
  }

  public static void setDebugMode(boolean pDebug) {
    debugMode = pDebug;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

  /**
   * Defined as the inverse of the debug flag, so setting debug mode always turns release off.
   */
  public static boolean isRelease() {
    return !isDebugMode();
  }

  private static Exception wrapException(Exception pException) {
    return pException;
  }

}
