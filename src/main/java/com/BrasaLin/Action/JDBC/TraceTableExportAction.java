/*
 * Writes the trace table to a text file under the project directory, with a header line of column
 * names followed by one line per row of string values. execute first deletes one path under the
 * project and ensures a subdirectory exists, then calls exportTable. exportTable resolves its own
 * directory and file name and updates progress every 1000 rows. Both the constructor and
 * exportTable read the static args of TraceTableColumnUpdateAction, and a non-null value cuts the
 * header short and stops the export before the first row. Failures are recorded in
 * ExceptionMonitor, errorMessage and failed.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
* This will export the trace table to disk.
* 
*/
public class TraceTableExportAction extends ProcessAction {

	/**
	 * Text pieces picked by index; the header uses separator 6 and data rows use separator 5.
	 */
	private static final String[] messages;
	static {
		// Every slot starts as an empty string, so an unset index reads as empty, not null.
		final String[] decoded = new String[9]; java.util.Arrays.fill(decoded, "");
		int index = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 14;
		int position = -1;
		outer: while (data.length() > 0) {
			int key = 89;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int mode = -1;
			for (;;) {
				final char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					chars[i] = (char) (chars[i] ^ (key ^ (i % 7 == 0 ? 118
							: (i % 7 == 1 ? 60
									: (i % 7 == 2 ? 11
											: (i % 7 == 3 ? 50
													: (i % 7 == 4 ? 20
															: (i % 7 == 5 ? 31
																	: 74))))))));
				}
				final String value = new String(chars).intern();
				switch (mode) {
				case 0:
					decoded[index++] = value;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						break;
					}
					break outer;
				default:
					decoded[index++] = value;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					chunkLength = 15;
					position = -1;
					break;
				}
				// every further chunk is decoded with the second key
				key = 31;
				position++;
				chunk = data.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		messages = decoded;
	}

	/**
	* Instantiates a new trace table export action.
	*/
	public TraceTableExportAction() {
		super();
		// Reads the args shared through TraceTableColumnUpdateAction; when they are set, a new
		// four-slot counts array is stored in RefractionContext.
		final String[] args = TraceTableColumnUpdateAction
				.getArgs();
		super.showProgress = true;
		super.title = messages[2];
		super.cancelable = false;
		bufferSize = 512;
		if (args != null)
			RefractionContext.setCounts(new int[4]);
	}

	@Override
	protected void reset() {
	}

	/**
	* Export table.
	* 
	* @param iProgressMonitor
	*            the i progress monitor
	* @return true, if successful
	*/
	protected boolean exportTable(
			final IProgressMonitor iProgressMonitor) {
		// Read once, so a setArgs call made during the export is not seen.
		final String[] flags = TraceTableColumnUpdateAction
				.getArgs();
		try {

			String tempDir;
			iProgressMonitor
					.setMessage_Level1(messages[7]);

			final RefractionContext context = RefractionContext
					.getInstance();
			final ITraceTable table = context
					.getTraceTableWrapper().traceTable();

			// Ensures the subdirectory exists, and the file name is appended to the returned path.
			tempDir = Tools_FileSystem
					.confirmSubDirectoryExists(
							context.projectPath(),
							messages[1]);

			tempDir += messages[3];

			// FileWriter replaces any existing file at this path.
			final BufferedWriter writer = new BufferedWriter(
					new FileWriter(tempDir));
			// A break out of this block skips the remaining names and the header newline, but the
			// row loop still follows.
			header: {
				for (int column = 0; column < table
						.column_count();) {

					try {
						if (flags != null)
							break header;
						// A separator goes before every column but the first, so three columns
						// give name, separator, name, separator, name.
						if (column >= 1)
							writer.write(messages[6]);
					} catch (final Exception e) {
						throw passThrough(e);
					}

					final String columnName = table
							.column_name(column);
					writer.write(columnName);
					column++;
				}

				writer.newLine();
			}

			long row = 0;
			// rowCount is re-read on every row.
			while (row < table.rowCount()) {
				if (flags != null)
					return false;
				for (int column = 0; column < table
						.column_count();) {
					try {
						if (column >= 1)
							writer.write(messages[5]);
					} catch (final Exception e) {
						throw passThrough(e);
					}

					// Every column, whatever its type, is written from getString.
					final String value = table
							.getString(row,
									column);
					writer.write(value);
					column++;
				}

				writer.newLine();

				// With 9999 rows, row 2000 reports 100 * 2000 / 10000 = 20 percent; the + 1 keeps
				// the value below 100.
				if (row % 1000 == 0) {
					final double percent = 100.0
							* row
							/ (table.rowCount() + 1);
					iProgressMonitor
							.setPercentDone(percent);
				}
				row++;
			}
			// Closing flushes the buffer, and the file is complete only after this call.
			writer.close();

			return true;
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
			errorMessage = exception
					.getMessage();
			failed = true;
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.BrasaLin.Action.ProcessAction#execute
	 * (com.SoldeBex.Windows.Shared.IProgressMonitor)
	 */
	@Override
	public boolean execute(
			final IProgressMonitor iProgressMonitor) {
		String absFile;
		try {
			final RefractionContext rc = RefractionContext
					.getInstance();
			final ITraceTable tt = rc
					.getTraceTableWrapper().traceTable();

			// This path under the project is deleted if it is already there.
			absFile = rc.projectPath()
					+ messages[0];

			Tools_FileSystem
					.deletePathIfExists(absFile);

			absFile = Tools_FileSystem
					.confirmSubDirectoryExists(
							rc.projectPath(),
							messages[8]);

			absFile += messages[4];
			// exportTable records its own failure in failed and errorMessage, and the return below
			// does not depend on its result.
			exportTable(iProgressMonitor);
			return true;
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
			errorMessage = exception
					.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	* Returns the given exception unchanged so that it can be rethrown.
	*/
	private static Exception passThrough(final Exception e) {
		// Returns the same exception object, so the throw site rethrows it with its original stack
		// trace.
		return e;
	}
}
