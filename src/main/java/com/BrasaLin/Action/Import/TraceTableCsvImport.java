package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class TraceTableCsvImport extends ProcessAction {

	// Decodes the class's string table.
	private static final String[] strings;
	static {
		int n = -1;
		char c = '\u000b';
		String s = "";
		int length = "".length();
		int i = 0;
		int key = 60;
		String[] string = new String[19]; java.util.Arrays.fill(string, "");
		while (true) {
			n++;
			String encrypted = s.substring(n, Math.min(n + c, s.length()));
			char[] data = encrypted.toCharArray();
			for (int k = 0; k < data.length; k++) {
				switch (k % 7) {
				case 0:
					data[k] = (char) (data[k] ^ key ^ 39);
					break;
				case 1:
					data[k] = (char) (data[k] ^ key ^ 12);
					break;
				case 2:
					data[k] = (char) (data[k] ^ key ^ 101);
					break;
				case 3:
					data[k] = (char) (data[k] ^ key ^ 81);
					break;
				case 4:
					data[k] = (char) (data[k] ^ key ^ 26);
					break;
				case 5:
					data[k] = (char) (data[k] ^ key ^ 30);
					break;
				default:
					data[k] = (char) (data[k] ^ key ^ 16);
					break;
				}
			}
			string[i++] = new String(data).intern();
			if ((n += c) < length) {
				c = s.charAt(n);
				continue;
			}
			if (key == 16) {
				break;
			}
			s = "";
			length = "".length();
			c = '\u0017';
			n = -1;
			key = 16;
		}
		strings = string;
	}

	public TraceTableCsvImport() {
		showProgress = true;
		title = strings[7];
		confirmBeforeRun = false;
		bufferSize = 512;
	}

	@Override
	protected void reset() {
		// NoOp
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			String fileName = parameters.string_get(strings[8], strings[4]);
			RefractionContext context = RefractionContext.getInstance();
			String tempPath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), strings[13]);
			String filePath = tempPath + "" + fileName + strings[11];

			if (!Tools_FileSystem.exists_file(filePath)) {
				this.errorMessage = strings[17];
				return false;
			}

			progressMonitor.setMessage_Level1(strings[2]);
			BufferedReader br = new BufferedReader(new FileReader(filePath));
			String line = br.readLine();
			if (line == null) {
				br.close();
				JOptionPane.showMessageDialog(null, strings[14], strings[18], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			tempPath = context.projectPath() + strings[0];
			context.closeTraceTable();
			Tools_FileSystem.deletePathIfExists(tempPath);
			tempPath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), strings[3]);

			Table_Abstract memoryTable = new Table_Memory();
			memoryTable.setName(strings[10]);

			ArrayList<String> tokens = Tools_Strings.tokenizer_comma(line, true);

			DataType[] types = new DataType[tokens.size()];
			int count = 0;
			for (String token : tokens) {
				DataType type = DataType.Float;
				String name = token;

				if (token.endsWith(strings[6])) {
					type = DataType.Double;
					name = token.substring(0, token.length() - 2);
				}

				if (token.endsWith(strings[9])) {
					type = DataType.Float;
					name = token.substring(0, token.length() - 2);
				}

				if (token.endsWith(strings[5])) {
					type = DataType.Int;
					name = token.substring(0, token.length() - 2);
				}

				if (token.endsWith(strings[16])) {
					type = DataType.Long;
					name = token.substring(0, token.length() - 2);
				}

				memoryTable.column_append(name, type);

				types[count++] = type;
			}

			TraceTable_Huge traceTable = new TraceTable_Huge(tempPath, strings[10], memoryTable, 8);

			line = br.readLine();
			int traceCount = 0;

			while (line != null) {
				tokens = Tools_Strings.tokenizer_improved(line, ',');
				int row = memoryTable.row_increment();
				int col = 0;
				for (String s : tokens) {
					if (s == null) {
						memoryTable.putString(row, col, strings[15]);
					} else if (s.isEmpty()) {
						memoryTable.putString(row, col, strings[12]);
					} else {
						memoryTable.putString(row, col, s);
					}
					col++;
				}
				line = br.readLine();

				if (memoryTable.row_count() >= 1000) {
					traceTable.appendTable(memoryTable);
					memoryTable.row_clear(false);
				}

				traceCount++;
				if (traceCount % 10000 == 0) {
					String s = Integer.toString(traceCount);
					progressMonitor.setMessage_Level1(strings[1] + s);
				}
			}

			if (memoryTable.row_count() >= 1) {
				traceTable.appendTable(memoryTable);
				memoryTable.row_clear(false);
			}

			traceTable.finishedAppending(null);
			br.close();
			context.reloadTraceTable();
			Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

}
