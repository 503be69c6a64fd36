package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class EnsembleHeaderTable {
  public Table_Abstract table;
  public int rowCounter = 1000;
  public int ensembleNumberColumn;
  public int sequenceColumn;

  protected HashMap_Integers<Integer> rowByKey = new HashMap_Integers<>();

  protected HashKey_Integer hashKey = new HashKey_Integer(1);
  protected HashMap_Integer keyMap = new HashMap_Integer();

  protected boolean useExistingKeys;

  protected HashMap_Integers<Integer> keyPairToIndex = new HashMap_Integers<>();
  protected int nextIndex = 1;

  protected int[] targetColumns = new int[60];
  protected int[] sourceIndices = new int[60];
  protected DataType[] dataTypes = new DataType[60];

  public boolean includeAll = false;

  private static final String[] headerNames;

  static {
    String[] strings = new String[12]; java.util.Arrays.fill(strings, "");
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkSize = '\t';
    int pos = -1;
    // the first block is decoded with key 41 and state -1, the second with key 73 and state 0
    int key = 41;
    int state = -1;

    decode:
    while (true) {
      pos++;
      String chunk = encoded.substring(pos, Math.min(pos + chunkSize, encoded.length()));
      char[] chars = chunk.toCharArray();

      for (int charIndex = 0; charIndex < chars.length; charIndex++) {
        int mask = switch (charIndex % 7) {
          case 0 -> 8;
          case 1 -> 27;
          case 2 -> 100;
          case 3 -> 119;
          case 4 -> 53;
          case 5 -> 80;
          default -> 44;
        };

        chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
      }

      String decoded = new String(chars).intern();
      switch (state) {
        case 0:
          strings[index++] = decoded;
          if ((pos += chunkSize) < encodedLength) {
            chunkSize = encoded.charAt(pos);
            continue;
          }

          headerNames = strings;
          break decode;
        default:
          strings[index++] = decoded;
          if ((pos += chunkSize) < encodedLength) {
            chunkSize = encoded.charAt(pos);
            continue;
          }

          encoded = "";
          encodedLength = "".length();
          chunkSize = '\u0003';
          pos = -1;
          key = 73;
          state = 0;
          break;
      }
    }
  }

  public EnsembleHeaderTable(Table_Abstract table, boolean useExistingKeys) {
    try {
      this.useExistingKeys = useExistingKeys;
      this.table = table;

      String[] names = headerNames;
      this.ensembleNumberColumn = this.table.column_append(names[11], DataType.Int);
      this.sequenceColumn = this.table.column_append(names[4], DataType.Int);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void loadEnsemble(Ensemble ensemble) {
    String[] layerNames = GeometryBase.getLayerNames();

    try {
      EnsembleHeaderDictionary dictionary = ensemble.dictionary();
      int firstKeyIndex = -9999;
      int secondKeyIndex = -9999;

      try {
        if (!this.useExistingKeys) {
          String[] names = headerNames;
          firstKeyIndex = dictionary.getEntryIndex(names[10], names[6]);
          secondKeyIndex = dictionary.getEntryIndex(names[10], names[2]);
        } else if (!dictionary.containsEntry(headerNames[10], headerNames[10])) {
          return;
        }
      } catch (Exception ex) {
        throw wrapException(ex);
      }

      String[] names = headerNames;
      dictionary.getEntryIndex(names[3], names[1]);
      dictionary.getEntryIndex(names[8], names[7]);
      int cmpIndex = -9999;

      if (ensemble.dictionary().containsEntry(names[8], names[0])) {
        cmpIndex = ensemble.dictionary().getEntryIndex(names[8], names[5]);
      }

      String[] names2 = headerNames;
      int idEntry = dictionary.addEntry(names2[10], names2[10], DataType.Int);
      int sequenceEntry = dictionary.addEntry(names2[10], names2[9], DataType.Int);
      int crossEntry = dictionary.addEntry(names2[8], names2[9], DataType.Int);

      try {
        if (this.targetColumns.length < dictionary.size()) {
          this.targetColumns = new int[dictionary.size() + 10];
          this.sourceIndices = new int[dictionary.size() + 10];
          this.dataTypes = new DataType[dictionary.size() + 10];
        }
      } catch (Exception ex) {
        throw wrapException(ex);
      }

      int columnCount = 0;

      for (int entryIndex = 0; entryIndex < dictionary.size(); entryIndex++) {
        EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(entryIndex);

        try {
          boolean copyEntry = entry.group.equalsIgnoreCase(headerNames[10]);
          if (layerNames != null) {
            return;
          }

          if (!copyEntry) {
            continue;
          }

          this.sourceIndices[columnCount] = entry.index;
          this.dataTypes[columnCount] = entry.type;
          this.targetColumns[columnCount] = this.table.column_append(entry.name, entry.type);
          columnCount++;
        } catch (Exception ex) {
          throw wrapException(ex);
        }
      }

      for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
        Column_Abstract header = ensemble.trace(traceIndex).header();
        int groupId = -9999;

        try {
          if (layerNames != null) {
            return;
          }

          if (!this.useExistingKeys) {
            int lineNumber = header.getInt(firstKeyIndex);
            int sequenceNumber = header.getInt(secondKeyIndex);
            if (this.keyPairToIndex.containsKey(lineNumber, sequenceNumber)) {
              groupId = (Integer)this.keyPairToIndex.get(lineNumber, sequenceNumber);
            } else {
              groupId = this.nextIndex;
              this.keyPairToIndex.put(new Integer(groupId), lineNumber, sequenceNumber);
              this.nextIndex++;
            }

            header.putInt(idEntry, groupId);
          } else {
            groupId = header.getInt(idEntry);
          }
        } catch (Exception ex) {
          throw wrapException(ex);
        }

        int cmpCode = 1;
        if (cmpIndex >= 0) {
          cmpCode = header.getInt(cmpIndex);
        }

        int groupIndex = -9999;

        rowLookup:
        try {
          if (!this.includeAll && cmpCode != 1) {
            break rowLookup;
          }

          if (!this.rowByKey.containsKey(groupId)) {
            groupIndex = groupId;
            int row = this.table.row_increment();

            for (int col = 0; col < columnCount; col++) {
              try {
                DataType columnType = this.dataTypes[col];
                if (layerNames != null) {
                  break rowLookup;
                }

                if (columnType != DataType.Int && this.dataTypes[col] != DataType.Short) {
                  double value = header.getDouble(this.sourceIndices[col]);
                  this.table.putDouble(row, this.targetColumns[col], value);
                } else {
                  int value = header.getInt(this.sourceIndices[col]);
                  this.table.putInt(row, this.targetColumns[col], value);
                }
              } catch (Exception ex) {
                throw wrapException(ex);
              }
            }

            this.table.putInt(row, this.ensembleNumberColumn, groupIndex);
            this.table.putInt(row, this.sequenceColumn, groupId);
            this.rowByKey.put(new Integer(row), groupId);
            this.rowCounter++;
            if (layerNames == null) {
              break rowLookup;
            }
          }

          int groupRow = (Integer)this.rowByKey.get(groupId);
          groupIndex = this.table.getInt(groupRow, this.ensembleNumberColumn);
          header.putInt(crossEntry, groupIndex);
        } catch (Exception ex) {
          throw wrapException(ex);
        }

        header.putInt(crossEntry, groupIndex);
        header.putInt(sequenceEntry, groupIndex);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  private static Exception wrapException(Exception cause) {
    return cause;
  }
}
