/*
 * Writes text trace files, one per page, while the inherited scanner walks the traces. process
 * treats the current trace's qualityValue as a page number: when it changes, the open writer is
 * closed and openTraceFile starts a new file with a fixed header in that page's site folder. For
 * each trace it then writes a row line whenever the page and row values read from the shot table
 * change, followed by a thickness line or a default line. finish closes the last file. Traces with
 * a negative qualityValue, and pages without site info, produce no output.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceFileWriter extends TraceTableScanner {

    public int lastPage = -9999;
    public float lastValue = -9999.0F;
    public boolean headerWritten = false;

    /**
     * Page whose file was last opened. The value -9999 differs from any nonnegative qualityValue,
     * so the first usable trace opens a file.
     */
    protected int openedPage = -9999;
    protected boolean columnsResolved = false;
    protected int pageColumn;
    protected int rowColumn;
    /**
     * Last page and row values written as a row line, reset to -999 whenever a new file opens.
     */
    protected int lastPageValue = -999;
    protected int lastRowValue = -999;

    protected BufferedWriter writer;
    protected String rowFormat;
    protected String thicknessFormat;
    protected String defaultLine;
    protected String label;

    protected RefractionSession.SiteInfo siteInfo;

    private static final String[] TEXT;

    static {
        // Every slot starts as an empty string, so entries not filled by the segments are never
        // null.
        String[] strings = new String[17]; java.util.Arrays.fill(strings, "");
        // The first segment fills from index 0 and returns the next free index, where the second
        // segment continues.
        int count = decodeSegment("", '\u0010', 27, strings, 0);
        decodeSegment("", '$', 81, strings, count);
        TEXT = strings;
    }

    // Unpacks length-prefixed chunks, each XOR-masked with the given key
    private static int decodeSegment(String packed, int firstLength, int key, String[] out, int count) {
        int length = packed.length();
        // Only the first chunk's length is passed in; each later chunk is preceded by one char
        // holding its length. With a first length of 16, the char at position 16 sizes the next
        // chunk, which starts at 17.
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            out[count++] = unmask(packed.substring(pos, Math.min(pos + chunkLength, packed.length())), key);
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }
    }

    private static String unmask(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 113;
                    break;
                case 5:
                    mask = 126;
                    break;
                default:
                    mask = 33;
                    break;
            }
            // Each char is XORed with the key combined with a mask chosen by its position modulo
            // 7.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public TraceFileWriter() throws Exception {
        rowFormat = TEXT[6];
        thicknessFormat = TEXT[12];
        defaultLine = TEXT[0];
        siteInfo = null;
    }

    @Override
    public void finish() throws Exception {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    }

    @Override
    public void process() throws Exception {
        int[] stateFlags = TraceTableScanner.getStateFlags();

        try {
            if (!this.columnsResolved) {
                // The flag is set first so the two index lookups run once per instance.
                this.columnsResolved = true;
                this.pageColumn = this.shotTable.column_indexOfColumn(TEXT[1]);
                this.rowColumn = this.shotTable.column_indexOfColumn(TEXT[3]);
            }

            if (this.qualityValue < 0) {
                return;
            }

            // A new page value closes the current file before the next one opens. openTraceFile
            // records the page even when it finds no site info, so a missing site is looked up
            // once per page change, not once per trace.
            if (this.openedPage != this.qualityValue) {
                if (this.writer != null) {
                    this.writer.close();
                }
                this.openTraceFile();
            }

            if (this.writer == null) {
                return;
            }

            int pageValue = this.shotTable.getInt(this.shotRow, this.pageColumn);
            int rowValue = this.shotTable.getInt(this.shotRow, this.rowColumn);
            if (pageValue != this.lastPageValue || rowValue != this.lastRowValue) {
                this.lastPageValue = pageValue;
                this.lastRowValue = rowValue;
                this.writer.write(String.format(this.rowFormat, this.lastPageValue, this.lastRowValue));
                this.writer.newLine();
            }

            if (this.amplitude > 0.0F) {
                // The amplitude is rounded to the nearest int by adding 0.5 and truncating: 2.4
                // writes 2, and 2.6 writes 3.
                this.writer.write(String.format(this.thicknessFormat, (int) (0.5F + this.amplitude)));
                this.writer.newLine();
                // With state flags present, the default line is written after the thickness line as well
                if (stateFlags == null) {
                    return;
                }
            }

            this.writer.write(this.defaultLine);
            this.writer.newLine();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    }

    /**
     * process closes any previous writer before calling this method, which only clears the
     * reference.
     */
    protected void openTraceFile() {
        try {
            // Resetting the last values forces a row line before the first trace written to the
            // new file, unless that trace's values equal -999.
            this.lastPageValue = -999;
            this.lastRowValue = -999;
            this.writer = null;
            this.openedPage = this.qualityValue;
            this.siteInfo = this.context.getSiteInfo(this.openedPage);
            if (this.siteInfo == null) {
                return;
            }

            Date now = new Date();
            String dateText = now.toString();
            String folder = this.siteInfo.folder;
            String path = folder + TEXT[5];
            this.writer = new BufferedWriter(new FileWriter(path));
            this.writer.write(TEXT[9]);
            this.writer.newLine();
            this.writer.write(TEXT[10]);
            this.writer.newLine();
            this.writer.write(TEXT[7] + dateText);
            this.writer.newLine();
            this.writer.write("");
            this.writer.newLine();
            this.writer.write(TEXT[11]);
            this.writer.newLine();
            this.writer.write(TEXT[15]);
            this.writer.newLine();
            this.writer.write("");
            this.writer.newLine();
            this.writer.write("");
            this.writer.newLine();
            this.writer.write(TEXT[14]);
            this.writer.newLine();
            this.writer.write(TEXT[13]);
            this.writer.newLine();
            this.writer.write(TEXT[4]);
            this.writer.newLine();
            this.writer.write("");
            this.writer.newLine();
            this.writer.write(TEXT[8]);
            this.writer.newLine();
            this.writer.write(TEXT[16]);
            this.writer.newLine();
            this.writer.write("");
            this.writer.newLine();
            this.writer.write(TEXT[2]);
            this.writer.newLine();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.writer = null;
        }

    }

}
