package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class TraceFloatImport extends ProcessAction {

	public String valueName = strings[2];
	public String filePath = "";
	public double offset = 0.0;

	protected Ensemble ensemble;
	protected int shotHeaderIndex;
	protected int traceHeaderIndex;

	protected Table_Abstract shotTable;
	protected int shotColumn;
	protected int traceColumn;
	protected int ensembleColumn;

	protected ITraceTable traceTable;
	protected int valueColumn;

	public TraceFloatImport() {
		showProgress = true;
		title = strings[3];
		confirmBeforeRun = false;
		bufferSize = 512;
	}

	@Override
	protected void reset() {
		// NoOp
	}

	protected void loadEnsemble(int traceNumber, int shotNumber) throws Exception {
		try {
			ensemble = null;
			RefractionContext context = RefractionContext.getInstance();
			for (int i = 0; i < shotTable.row_count(); i++) {
				int s = shotTable.getInt(i, shotColumn);
				int t = shotTable.getInt(i, traceColumn);
				if (s == shotNumber && t == traceNumber) {
					int e = shotTable.getInt(i, ensembleColumn);
					ensemble = new Ensemble();
					context.ensemble_Shot(ensemble, e, false);
					shotHeaderIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[7]);
					traceHeaderIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[9]);
					return;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void setTraceValue(int traceNumber, float value) throws Exception {
		try {
			if (ensemble == null) {
				return;
			}
			value += (float) offset;
			for (int i = 0; i < ensemble.traceCount(); i++) {
				if (ensemble.trace(i).header().getInt(shotHeaderIndex) != traceNumber) {
					continue;
				}
				long traceRow = ensemble.trace(i).header().getInt(traceHeaderIndex);
				traceTable.putFloat(traceRow, valueColumn, value);
				return;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			if (!Tools_FileSystem.exists_file(filePath)) {
				return false;
			}

			RefractionContext context = RefractionContext.getInstance();

			this.shotTable = context.shotTable();
			this.shotColumn = this.shotTable.column_indexOfColumn(strings[6]);
			this.traceColumn = this.shotTable.column_indexOfColumn(strings[8]);
			this.ensembleColumn = this.shotTable.column_indexOfColumn(strings[4]);

			traceTable = context.getTraceTableWrapper().traceTable();
			valueColumn = traceTable.column_append(valueName, DataType.Float);
			progressMonitor.setMessage_Level1(strings[1]);
			for (long i = 0; i < traceTable.rowCount(); i++) {
				traceTable.putFloat(i, valueColumn, -9999);
				if (i % 10000 == 0) {
					progressMonitor.setPercentDone(100.0 * i / traceTable.rowCount());
				}
			}

			progressMonitor.setPercentDone(0.0);
			progressMonitor.setMessage_Level1(strings[10]);

			BufferedReader br = new BufferedReader(new FileReader(filePath));
			String line = br.readLine();
			int traceNumber = 1;
			int shotNumber = -9999;
			int ensembleNumber = -9999;

			while (line != null && !cancelled) {
				if (!line.startsWith("")) {
					ArrayList<String> tokens = Tools_Strings.tokenizer(line);
					if (tokens.size() >= 1) {
						if (tokens.get(0).equalsIgnoreCase("")) {
							if (tokens.size() == 2) {
								float value = Float.parseFloat(tokens.get(1));
								this.setTraceValue(traceNumber, value);
							}
							traceNumber++;
						}
						if (tokens.size() == 3 && tokens.get(0).equalsIgnoreCase("")) {
							traceNumber = 1;
							shotNumber = Integer.parseInt(tokens.get(1));
							ensembleNumber = Integer.parseInt(tokens.get(2));
							this.loadEnsemble(ensembleNumber, shotNumber);
						}
					}
				}
				line = br.readLine();
			}

			br.close();
			traceTable.saveCurrentSection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	// Decodes the class's string table.
	private static final String[] strings;
	static {
		int n = -1;
		char c = '\u0005';
		String s = "";
		int length = "".length();
		int i = 0;
		int key = 118;
		String[] string = new String[11]; java.util.Arrays.fill(string, "");
		while (true) {
			n++;
			String encrypted = s.substring(n, Math.min(n + c, s.length()));
			char[] data = encrypted.toCharArray();
			for (int k = 0; k < data.length; k++) {
				switch (k % 7) {
				case 0:
					data[k] = (char) (data[k] ^ key ^ 79);
					break;
				case 1:
					data[k] = (char) (data[k] ^ key ^ 47);
					break;
				case 2:
					data[k] = (char) (data[k] ^ key ^ 3);
					break;
				case 3:
					data[k] = (char) (data[k] ^ key ^ 7);
					break;
				case 4:
					data[k] = (char) (data[k] ^ key ^ 34);
					break;
				case 5:
					data[k] = (char) (data[k] ^ key ^ 71);
					break;
				default:
					data[k] = (char) (data[k] ^ key ^ 62);
					break;
				}
			}
			string[i++] = new String(data).intern();
			if ((n += c) < length) {
				c = s.charAt(n);
				continue;
			}
			if (key == 3) {
				break;
			}
			s = "";
			length = "".length();
			c = '\n';
			n = -1;
			key = 3;
		}
		strings = string;
	}
}
