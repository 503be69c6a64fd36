/*
 * Writes a text report, one block per row of a database table, listing a chosen trace header field
 * for each trace key in a range read from the run parameters. execute checks that the trace table
 * has the needed columns and that the range is valid, then queries the table and opens the output
 * through openWriterWithHeader. For each row it loads one trace into a reused ensemble and maps
 * each trace's key header value to its position. It then writes one line per key, holding either
 * the field value or a placeholder. Every fixed string and format comes from STRINGS, which the
 * static initializer fills before any instance exists.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceExportAction extends ProcessAction {

	/**
	 * Per-row output formats: rowFormat takes the ensemble number then the source number,
	 * valueFormat takes the field value as a string, and missingFormat is formatted with no
	 * arguments for keys without a usable value.
	 */
	protected String rowFormat;
	protected String valueFormat;
	protected String footer;
	protected String missingFormat;

	/**
	 * Header column to export; execute fails unless the trace table has a column of this name, and
	 * the header prints it through a format string.
	 */
	public String fieldName = "";

	/**
	 * Output path handed to FileWriter, which truncates an existing file, so each run replaces the
	 * previous report.
	 */
	public String fileName = "";

	/**
	 * Holds 33 slots filled once by the static initializer and read by fixed index everywhere else
	 * in the class.
	 */
	private static final String[] STRINGS;

	// Decodes the string table used by this class
	static {
		String[] decoded = new String[33]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\f';
		int pos = -1;
		// Walks data in length-prefixed chunks: each chunk is XORed in place, interned and stored
		// in the next free slot, and the char just after it gives the next chunk's length. The
		// default branch is the first pass with seed 120; when its data runs out the loop switches
		// to a second pass with seed 101 and stage 0, whose end publishes decoded as STRINGS.
		outer: while (true) {
			int seed = 120;
			pos++;
			String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int stageCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int key = seed;
				int index = 0;
				while (true) {
					int remaining = charCount;
					char[] bufferCopy = buffer;
					int keyCopy = key;
					charCount = remaining;
					if (remaining <= index) {
						String value = new String(buffer).intern();
						int countCopy = charCount;
						switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0012';
								pos = -1;
								break;
						}
						seed = 101;
						pos++;
						chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
						stage = 0;
						break;
					}
					char[] target = buffer;
					int xorKey = key;
					int charIndex = index;
					char original = target[charIndex];
					int mask;
					// The mask repeats every seven characters, so character i is XORed with key ^
					// mask(i % 7); with key 120 and index 8, 8 % 7 = 1 picks 37 and the XOR value
					// is 120 ^ 37 = 93.
					switch (index % 7) {
						case 0:
							mask = 95;
							break;
						case 1:
							mask = 37;
							break;
						case 2:
							mask = 29;
							break;
						case 3:
							mask = 121;
							break;
						case 4:
							mask = 121;
							break;
						case 5:
							mask = 64;
							break;
						default:
							mask = 21;
							break;
					}
					target[charIndex] = (char) (original ^ (xorKey ^ mask));
					index++;
				}
			}
		}
	}

	/**
	 * Sets the output formats and title from the string table, runs without a confirmation prompt
	 * and uses a buffer size of 512 for the inherited action settings.
	 */
	public TraceExportAction() {
		rowFormat = STRINGS[15];
		valueFormat = STRINGS[9];
		footer = STRINGS[27];
		missingFormat = "";

		enabled = true;
		title = STRINGS[13];
		confirmBeforeRun = false;

		bufferSize = 512;
	}

	/**
	 * Returns a writer positioned after the fixed header lines, a timestamp from Date.toString and
	 * the field line, or null after recording any exception; the caller must close it.
	 */
	protected BufferedWriter openWriterWithHeader() {
		BufferedWriter buffWriter = null;

		try {
			Date dNow = new Date();
			String time = dNow.toString();
			String fieldstr = String.format(STRINGS[17], fieldName);

			// Open the output file
			buffWriter = new BufferedWriter(new FileWriter(fileName));

			// Write header
			buffWriter.write(STRINGS[2]);
			buffWriter.newLine();
			buffWriter.write(STRINGS[25]);
			buffWriter.newLine();
			buffWriter.write(STRINGS[18] + time);
			buffWriter.newLine();
			buffWriter.write("");
			buffWriter.newLine();
			buffWriter.write(STRINGS[7]);
			buffWriter.newLine();
			buffWriter.write(STRINGS[6]);
			buffWriter.newLine();
			buffWriter.write("");
			buffWriter.newLine();
			buffWriter.write("");
			buffWriter.newLine();
			buffWriter.write(STRINGS[30]);
			buffWriter.newLine();
			buffWriter.write(STRINGS[3]);
			buffWriter.newLine();
			buffWriter.write(STRINGS[29]);
			buffWriter.newLine();
			buffWriter.write("");
			buffWriter.newLine();
			buffWriter.write(STRINGS[24]);
			buffWriter.newLine();
			buffWriter.write(fieldstr);
			buffWriter.newLine();
			buffWriter.write("");
			buffWriter.newLine();
			buffWriter.write(STRINGS[16]);
			buffWriter.newLine();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			buffWriter = null;
		}

		return buffWriter;
	}

	@Override
	protected void reset() {
	}

	/**
	 * Returns true only after every row is written and the writer closed; a failed check sets
	 * failed and errorMessage and returns false, and an exception is recorded, its message becomes
	 * errorMessage and false is returned.
	 */
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		int keyEntry;
		int v;
		int w;
		boolean ok;

		// Only tested for null inside the row loop; its contents are never read.
		int[] lstEntries = TraceTableTextExporter.getGuardFlags();

		try {
			String staticsTableName = STRINGS[28];

			RefractionContext context = RefractionContext.getInstance(); {

				// Both the key column and the requested field must exist in the trace table before
				// anything is queried or written.
				if (!context.getTraceTableWrapper().traceTable().column_exists(STRINGS[5])) {
					failed = true;
					errorMessage = STRINGS[31];

					return false;
				}

				if (!context.getTraceTableWrapper().traceTable().column_exists(fieldName)) {
					failed = true;
					errorMessage = STRINGS[4];

					return false;
				}

				// Get the index for the requested column
				int colIndex = context.getTraceTableWrapper().traceTable().column_indexOfColumn(fieldName);
				DataType fieldType = context.getTraceTableWrapper().traceTable().column_type(colIndex);

				boolean IsInteger;
				// Check if the requested field is an integer type
				IsInteger = fieldType == DataType.Int || fieldType == DataType.Short;

				ParameterTree pt = context.getParameters();
				// Both range ends default to -99999 when absent, which makes w >= v and stops the
				// run.
				w = pt.int_get(STRINGS[10], -99999);

				pt = context.getParameters();
				v = pt.int_get(STRINGS[23], -99999);

				// Check if the values make sense
				if (w >= v) {
					failed = true;
					errorMessage = STRINGS[0];
					return false;
				}

				// Use the JDBC connection
				DatabaseConnection connection = context.getDatabase();
				int maxTimeout = 2000000;

				Table_Abstract table = connection.queryTable(STRINGS[19], staticsTableName, maxTimeout);

				int indSourceNo = table.column_indexOfColumn(STRINGS[32]);
				int indEnsNo = table.column_indexOfColumn(STRINGS[11]);
				int indEnsIndex = table.column_indexOfColumn(STRINGS[20]);

				int indTrace = table.column_indexOfColumn(STRINGS[14]);

				// Set up an ensemble that is reused for every row
				Ensemble ValidationEnsemble = new Ensemble();

				BufferedWriter buffWriter = openWriterWithHeader();
				// For each row print the column
				for (int i = 0; i < table.row_count(); i++) {
					int ensSrcNo = table.getInt(i, indSourceNo);
					int ensembleNumber = table.getInt(i, indEnsNo);
					int ensembleIndex = table.getInt(i, indEnsIndex);
					int traceIndex = table.getInt(i, indTrace);

					ValidationEnsemble.clearTraces(false);

					// Get the current ensemble
					context.getTraceTableWrapper().populateEnsemble(ValidationEnsemble, STRINGS[8], traceIndex, traceIndex);

					HashMap_Integer traces = new HashMap_Integer();

					// Entry indices are looked up again for each row because the ensemble's
					// dictionary is rebuilt by each populate.
					keyEntry = ValidationEnsemble.dictionary().getEntryIndex(STRINGS[22], STRINGS[26]);

					int fieldEntry = ValidationEnsemble.dictionary().getEntryIndex(STRINGS[12], fieldName);

					// -9999 means the pass/fail entry is absent; the lookup happens only when the
					// dictionary contains STRINGS[1], and getBool is read only when the index is
					// non-negative.
					int passFailEntry = -9999;

					boolean containsKey = ValidationEnsemble.dictionary().containsEntry(STRINGS[12], STRINGS[1]);
					if (lstEntries == null) {
						return containsKey;
					}
					if (containsKey) {
						passFailEntry = ValidationEnsemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[21]);
					}

					// Format the text
					buffWriter.write(String.format(rowFormat, ensembleNumber, ensSrcNo));
					buffWriter.newLine();

					//first put all keys and index in a HashTable
					for (int ii = 0; ii < ValidationEnsemble.traceCount(); ii++) {
						int traceKey = ValidationEnsemble.trace(ii).header().getInt(keyEntry);

						traces.put(traceKey, ii);
					}

					// Inclusive range: each row block gets v - w + 1 lines after its row line,
					// e.g. w = 10 and v = 12 give three lines.
					for (int k = w; k <= v; k++) {
						ok = false;

						if (traces.containsKey(k)) {

							if (lstEntries != null) {
								boolean isDead = false;

								int index = traces.get(k);

								EnsembleTrace ensembleTrace = ValidationEnsemble.trace(index);

								if (passFailEntry >= 0)
								{
									isDead = ensembleTrace.header().getBool(passFailEntry);
								}

								if (!isDead)
								{
									int lastValue = ValidationEnsemble.trace(index).header().getInt(fieldEntry);

									// Values of -9998 or lower count as missing, so a stored -9999
									// falls through to the placeholder line.
									if (lastValue > -9998)
									{
										buffWriter.write(String.format(valueFormat, Integer.toString(lastValue)));
										buffWriter.newLine();
										ok = true;
									}
								}
							}
						}
						// Print a placeholder for traces without a valid value
						if (!ok) {
							buffWriter.write(String.format(missingFormat));
							buffWriter.newLine();
						}
					}

					// Reports rows finished before this one, so four rows report 0, 25, 50 and 75
					// percent.
					progressMonitor.setPercentDone((double) 100 * i / table.row_count());
				}

				buffWriter.close();

				return true;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);

			errorMessage = ex.getMessage();
			failed = true;
		}

		return false;
	}
}
