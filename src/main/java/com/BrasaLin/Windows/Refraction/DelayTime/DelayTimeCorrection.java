package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class DelayTimeCorrection
  extends RefractionHelper
  implements ApplicationFrame {

@Override
public String getTitle() { return labels[5]; }
@Override
public boolean isClosable() { return true; }

public DelayTimeCorrection() {
  super(1000);
}

@Override
public String getIconName() { return labels[11]; }

@Override
public String getTooltip() { return labels[12]; }

@Override
public void applyShotCorrections() {

  try {

    double shotDelay;
    double staticIndex;
    double refractionDelay;

    int dlgIndex;
    int refIndex;

    try {

      if (ensemble.traceCount() < 1) {
        return;
      }

      RefractionContext rc = RefractionContext.getInstance();

      final String delayName = Pecos.getColNameDT(delayType);

      ensemble.dictionary().getEntryIndex(labels[6], labels[14]);
      dlgIndex = ensemble.dictionary().getEntryIndex(labels[4], labels[10]);
      refIndex = ensemble.dictionary().getEntryIndex(labels[2], labels[1]);

      HashMap_Integer traceMap = rc.shotIndexMap();
      final Table_Abstract shotTbl = rc.shotTable();

      final double correctionFactor = 0.01 * Tools_Widget.extractDouble(this.percentField, 50d, 10d, 100d);

      // column of the shot table that receives the delay times
      final int delayColumnIndex = shotTbl.column_indexOfColumn(delayName);

      for (int row = 0; row < ensemble.traceCount(); ++row) {

        final EnsembleTrace et = ensemble.trace(row);

        final int aliasKey = traceMap.get(et.A);

        staticIndex = et.header().getDouble(dlgIndex);
        refractionDelay = et.header().getDouble(refIndex);

        if ((staticIndex > -300d) && (staticIndex < 300d)) {

          shotDelay = refractionDelay + correctionFactor * staticIndex;

          shotDelay = Math.max(shotDelay, 0d);

          //write out the result
          shotTbl.putDouble(aliasKey, delayColumnIndex, shotDelay);

          this.changeLog().record(labels[2], delayName, et.A, shotDelay);

        }
      }

    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  catch (Exception ex) {
    ExceptionMonitor.add(ex);
  }

}

@Override
public void applyReceiverCorrections() {

  try {

    double receiverDelay;
    double staticIndex;
    double refractionDelay;

    int dlgIndex;
    int refIndex;

    try {

      if (ensemble.traceCount() < 1) {
        return;
      }

      RefractionContext rc = RefractionContext.getInstance();

      final String delayName = Pecos.getColNameDT(delayType);

      ensemble.dictionary().getEntryIndex(labels[8], labels[13]);
      dlgIndex = ensemble.dictionary().getEntryIndex(labels[3], labels[0]);
      refIndex = ensemble.dictionary().getEntryIndex(labels[9], labels[7]);

      final double correctionFactor = 0.01 * Tools_Widget.extractDouble(this.percentField, 50d, 10d, 100d);

      HashMap_Integer traceMap = rc.receiverIndexMap();

      final Table_Abstract receiverTbl = rc.receiverTable();

      // column of the receiver table that receives the delay times
      final int delayColumnIndex = receiverTbl.column_indexOfColumn(delayName);

      for (int row = 0; row < ensemble.traceCount(); ++row) {

        final EnsembleTrace et = ensemble.trace(row);

        final int aliasKey = traceMap.get(et.A);

        staticIndex = et.header().getDouble(dlgIndex);
        refractionDelay = et.header().getDouble(refIndex);

        if ((staticIndex > -300d) && (staticIndex < 300d)) {

          receiverDelay = refractionDelay + correctionFactor * staticIndex;

          receiverDelay = Math.max(receiverDelay, 0d);

          //write out the result
          receiverTbl.putDouble(aliasKey, delayColumnIndex, receiverDelay);

          this.changeLog().record(labels[9], delayName, et.A, receiverDelay);

        }
      }

    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  catch (Exception ex) {
    ExceptionMonitor.add(ex);
  }

}

private static final String[] labels;

// decodes the string table used by this class
static {
  String[] decoded = new String[15]; java.util.Arrays.fill(decoded, "");
  int count = 0;
  String data = "";
  int dataLength = "".length();
  char chunkLength = '\b';
  int pos = -1;
  outer: while (true) {
    int key = 125;
    pos++;
    String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
    int stage = -1;
    while (true) {
      char[] chars = chunk.toCharArray();
      int charCount = chars.length;
      int chunkKey = key;
      int n = 0;
      while (true) {
        if (charCount <= n) {
          String plain = new String(chars).intern();
          switch (stage) {
            case 0:
              decoded[count++] = plain;
              if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                break;
              }
              labels = decoded;
              break outer;
            default:
              decoded[count++] = plain;
              if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue outer;
              }
              data = "";
              dataLength = "".length();
              chunkLength = '\u0002';
              pos = -1;
              break;
          }
          key = 1;
          pos++;
          chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
          stage = 0;
          break;
        }
        char current = chars[n];
        int mask;
        switch (n % 7) {
          case 0:
            mask = 109;
            break;
          case 1:
            mask = 26;
            break;
          case 2:
            mask = 109;
            break;
          case 3:
            mask = 42;
            break;
          case 4:
            mask = 114;
            break;
          case 5:
            mask = 43;
            break;
          default:
            mask = 96;
            break;
        }
        chars[n] = (char) (current ^ (chunkKey ^ mask));
        n++;
      }
    }
  }
}

} // end of DelayTimeCorrection
