/*
 * Rewrites one column of the trace table from a "column = expression" parameter, working through
 * the table in batches of 5000 rows. For each batch the rows are copied into an in-memory table,
 * loaded into a new database connection, and updated there by running the expression as a query.
 * The target column is then read back and stored into the trace table at the batch's row offset.
 * Float columns are written with putFloat and every other type with putInt. The static args array
 * is shared with TraceTableExportAction, and a non-null value stops either action before it
 * processes rows.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

/**
* Updates one column of the trace table, batch by batch, from the results
* of a query run over a copy of each batch. Integer and float columns are
* written back into the trace table at the batch's row offset.
*/
public class TraceTableColumnUpdateAction extends
		ProcessAction {

	/**
	 * Static, so one value is seen by every instance and by TraceTableExportAction through
	 * getArgs.
	 */
	private static String[] args = null;
	/**
	 * Text pieces picked by fixed index; for example, index 7 names the parameter, and indexes 2
	 * and 6 wrap the column name in the select.
	 */
	private static final String[] labels;
	static {
		// Every slot starts as an empty string, so an index the loop leaves unset reads as empty,
		// not null.
		final String[] decoded = new String[12]; java.util.Arrays.fill(decoded, "");
		int index = 0;
		// Clears the shared args when the class loads, before any constructor can set them.
		setArgs(null);
		String data = "";
		int dataLength = data.length();
		char chunkLength = 6;
		int position = -1;
		outer: while (data.length() > 0) {
			int key = 77;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int mode = -1;
			for (;;) {
				final char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					chars[i] = (char) (chars[i] ^ (key ^ (i % 7 == 0 ? 79
							: (i % 7 == 1 ? 114
									: (i % 7 == 2 ? 117
											: (i % 7 == 3 ? 2
													: (i % 7 == 4 ? 97
															: (i % 7 == 5 ? 104
																	: 107))))))));
				}
				final String value = new String(chars).intern();
				switch (mode) {
				case 0:
					decoded[index++] = value;
					if ((position += chunkLength) < dataLength) {
						// The character after each chunk gives the length of the next chunk.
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
					chunkLength = 14;
					position = -1;
					break;
				}
				// every further chunk is decoded with the second key
				key = 21;
				position++;
				chunk = data.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		labels = decoded;
	}

	/**
	* Instantiates a new trace table column update action.
	*/
	public TraceTableColumnUpdateAction() {
		super();
		final String[] currentArgs = getArgs();
		super.showProgress = true;
		super.title = labels[1];
		super.cancelable = false;
		bufferSize = 512;
		// When settings exist, a fresh five-slot array is stored in the shared args, and every
		// later execute or export in the process sees it.
		if (RefractionContext.getSettings() != null)
			setArgs(new String[5]);
	}

	@Override
	protected void reset() {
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
			final IProgressMonitor mon) {
		String columnName = null;
		final String[] flags = getArgs();
		try {
			// The parameter is split on '='; with fewer than two parts there is no target column,
			// so nothing runs.
			String query = parameters.string_get(
					labels[7], "");
			final ArrayList<String> tokens = Tools_Strings
					.tokenizer_improved(query, '=');

			if (tokens.size() < 2)
				return false;

			// Only the left side names the column; with spaces removed, " score " becomes "score".
			columnName = Tools_Strings
					.removeSpace(tokens.get(0));
			System.out.println(labels[10]
					+ columnName);

			final RefractionContext context = RefractionContext
					.getInstance();
			final ITraceTable table = context
					.getTraceTableWrapper().traceTable();
			if (!table.column_exists(columnName)) {
				System.out.println(labels[3]
						+ columnName);
				return false;
			}
			mon.setMessage_Level1(labels[5]);

			// With 12000 rows the offsets are 0, 5000 and 10000, and the last batch holds 2000
			// rows.
			int batchSize = 5000;
			long offset = 0;

			final Table_Abstract batchTable = new Table_Memory();
			batchTable.setName(labels[11]);

			query = labels[8] + query;
			final String selectQuery = labels[2]
					+ columnName
					+ labels[6];

			// rowCount is read again on each pass, not cached.
			while (offset < table
					.rowCount()) {

				// The shared args are checked before cancelled, and a cancel returns true with the
				// earlier batches already written.
				if (flags != null)
					return cancelled;
				if (cancelled)
					return true;

				// At offset 5000 of 12000 rows this reports about 41.7 percent.
				mon.setPercentDone(100.0
						* offset
						/ table.rowCount());

				DatabaseConnection connection = null;

				// Clearing before refilling keeps each batch to its own rows.
				batchTable.row_clear(false);
				table.populateTable(batchTable,
						offset, batchSize);

				// A new connection is opened for every batch and closed at the end of that batch.
				connection = JdbcUtil
						.createSource(
								labels[0],
								true,
								labels[9]);

				connection.insertTable(batchTable);
				connection.exportRows(batchTable, 0);
				connection.execute(query);
				// The row limit of batchSize + 1000 leaves room above one full batch.
				Table_Abstract result = connection
						.queryTable(
								labels[4],
								selectQuery,
								batchSize + 1000);

				final int columnIndex = table
						.column_indexOfColumn(columnName);
				final DataType columnType = table
						.column_type(columnIndex);

				final int resultColumn = result
						.column_indexOfColumn(columnName);
				final int resultRows = result
						.row_count();
				// Result row i goes to trace row offset + i, so results must come back in export
				// order; for example, result row 3 of the batch at 5000 lands in row 5003.
				for (int resultRow = 0; resultRow < resultRows;) {
					try {
						if (columnType == DataType.Float) {
							final float floatValue = result
									.getFloat(
											resultRow,
											resultColumn);
							table.putFloat(
									resultRow
											+ offset,
									columnIndex,
									floatValue);
						} else {
							final int intValue = result
									.getInt(
											resultRow,
											resultColumn);
							table
									.putInt(
											resultRow
													+ offset,
											columnIndex,
											intValue);
						}
					} catch (final Exception e) {
						// Rethrown to the outer catch, which records it and marks the action
						// failed.
						throw passThrough(e);
					}
					resultRow++;
				}
				// Runs one more statement on the same connection before closing it.
				connection.execute(labels[4]);

				connection.close();
				connection = null;

				System.gc();
				System.gc();
				System.gc();
				offset += batchSize;
			}

			return true;
		} catch (final Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Affects all instances and TraceTableExportAction, because the field is static.
	 */
	public static void setArgs(
			final String[] args) {
		TraceTableColumnUpdateAction.args = args;
	}

	public static String[] getArgs() {
		return args;
	}

	/**
	* Returns the given exception unchanged so that it can be rethrown.
	*/
	private static Exception passThrough(final Exception e) {
		return e;
	}

}
