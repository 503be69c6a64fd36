package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.SeismicGeometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;
import com.BrasaLin.Refraction.RefractionContext;

public class VolumeData {
	protected String name;
	protected String volumePath;
	protected String workPath;
	protected ParameterTree parameters = new ParameterTree();
	protected SeismicGeometry geometry = new SeismicGeometry();
	protected String geometryPath;
	protected String dataType;
	public int headerCount;

	protected Table_Abstract table;
	protected Segy segy = new Segy();

	protected DatabaseConnection database;
	protected String databaseDir;
	protected String databasePath;

	// getters
	public String getName() { return name; }
	public String getVolumePath() { return volumePath; }
	public String getWorkPath() { return workPath; }
	public ParameterTree getParameters() { return parameters; }
	public SeismicGeometry getGeometry() { return geometry; }
	public boolean isDataType() { return dataType.equalsIgnoreCase(strings[2]); }
	public int getHeaderCount() { return headerCount; }
	public Table_Abstract getTable() { return table; }

	public int getSamplesPerTrace() { return segy.samplesPerTrace(); }
	public float getSampleInterval() { return segy.sampleInterval(); }

	public DatabaseConnection getDatabase() { return database; }
	public String getParameterValue() {
		try {
			return parameters.string_get(strings[1], strings[7]);
		} catch (final Exception ex) { ExceptionMonitor.add(ex); return strings[11]; }
	}

	// constructor
	public VolumeData(String name) {
		try {
			this.name = name;
			this.volumePath = VolumeProject.getInstance().getLogPath() + "" + this.name;

			String parameterFile = volumePath + strings[28];
			parameters.read(parameterFile);
			headerCount = parameters.int_get(strings[13], 0);
			dataType = parameters.string_get(strings[21], strings[6]);

			geometryPath = volumePath + strings[15];
			geometry.read(geometryPath);

			loadSegy(true);

			workPath = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[17]);
			databaseDir = volumePath + strings[31];
			databasePath = databaseDir + strings[12];

			database = JdbcUtil.createSource(getParameterValue(), false, databasePath);

			loadTable();
		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	public void loadTable() {
		try {
			final String tableName = strings[33];
			table = database.queryTable(strings[0], tableName, Pecos.C);
		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	// get data
	public int getValueAt(double x, double y) throws Exception {
		try {
			if (isDataType()) {
				throw new Exception(strings[29]);
			}

			int rowIndex = findNearestRow(x, y);

			int column = table.column_indexOfColumn(strings[19]);

			return table.getInt(rowIndex, column);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int findNearestRow(double x, double y) throws Exception {
		final RefractionContext[] contexts = VolumeProject.getRefractionContexts();

		try {
			int nearestRowIndex = 0;
			double minDistanceSquared = 1e60;

			int columnX = table.column_indexOfColumn(strings[14]);
			int columnY = table.column_indexOfColumn(strings[25]);

			for (int i = 0; i < table.row_count(); i++) {
				double xDiff = (double) (x - table.getDouble(i, columnX));
				double yDiff = (double) (y - table.getDouble(i, columnY));
				double distanceSquared = xDiff*xDiff + yDiff*yDiff;

				// without registered refraction contexts the first comparison result is returned
				if( contexts == null ) return distanceSquared < minDistanceSquared ? -1 : distanceSquared == minDistanceSquared ? 0 : 1;

				if (distanceSquared < minDistanceSquared) {
					minDistanceSquared = distanceSquared;
					nearestRowIndex = i;
				}

				if( contexts == null ) break;
			}

			return nearestRowIndex;
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void loadSegy(boolean memMap) throws Exception {
		try {
			final String segyName = parameters.string_get(strings[23], strings[32]);
			segy.setFileName(segyName);
		} catch (final Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	protected void fillEnsemble(Ensemble ensemble, Table_Abstract table_src, boolean readTraces) {
		try {
			ensemble.clearTraces(false);

			table_src.fillEnsemble(ensemble);

			if(readTraces) prepareEnsemble(ensemble);
		} catch (final Exception ex) { ExceptionMonitor.add(ex); }
	}

	public Table_Abstract getTableByName(String tableName) {
		try {
			tableName = strings[26] + tableName;
			return database.queryTable(strings[0],tableName, Pecos.C);
		} catch (final Exception ex) { ExceptionMonitor.add(ex); return null; }
	}

	public void fillEnsembleFromTable(Ensemble ensemble, String tableName) {
		try {
			final Table_Abstract table_src = getTableByName(tableName);
			fillEnsemble(ensemble, table_src, true);
		} catch (final Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void loadEnsembleByKey(Ensemble ensemble, int key_line, int key_point, boolean readTraces) throws Exception {
		VolumeProject.getRefractionContexts();

		try {
			if (!isDataType()) {
				throw new Exception(strings[24]);
			}

			final String tableName = String.format(strings[27], key_line, key_point);

			final Table_Abstract table_source = getTableByName(tableName);

			fillEnsemble(ensemble, table_source, readTraces);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

		if(RefractionContext.current() != null) VolumeProject.setRefractionContexts(new RefractionContext[1]);
	}

	public void loadEnsembleByNumber(Ensemble ensemble, int number, boolean readTraces) throws Exception {
		try {
			if (!isDataType()) {
				throw new Exception(strings[16]);
			}

			String number_str = Integer.toString(number);
			final String tableName = strings[10] + number_str;

			Table_Abstract table_source = getTableByName(tableName);

			fillEnsemble(ensemble, table_source, readTraces);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void loadEnsembleByGroup(Ensemble ensemble, int group, boolean readTraces) throws Exception {
		try {
			if (!isDataType()) {
				throw new Exception(strings[24]);
			}

			String group_str = Integer.toString(group);
			final String tableName = strings[20] + group_str;

			Table_Abstract table_source = getTableByName(tableName);

			fillEnsemble(ensemble, table_source, readTraces);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void loadEnsembleByIdentifier(Ensemble ensemble, int identifier, boolean readTraces) throws Exception {
		try {
			if (isDataType()) {
				throw new Exception(strings[18]);
			}

			String identifier_str = Integer.toString(identifier);
			final String tableName = strings[3] + identifier_str;

			Table_Abstract table_source = getTableByName(tableName);

			fillEnsemble(ensemble, table_source, readTraces);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void loadEnsembleAll(Ensemble ensemble, boolean readTraces) throws Exception {
		try {
			if (isDataType()) {
				throw new Exception(strings[29]);
			}

			final String tableName = strings[9];

			Table_Abstract table_source = getTableByName(tableName);

			fillEnsemble(ensemble, table_source, readTraces);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void prepareEnsemble(Ensemble ensemble) {
		try {
			ensemble.sortLong(0, strings[30], strings[5], strings[0], strings[4]);

			ensemble.dictionary().addEntry(strings[0], strings[8], DataType.Int);

			Tools_Ensemble.setHeaderValue(ensemble, strings[0], strings[22], 0, 1000, 0);
			segy.populateEnsembleWithData(ensemble, 1000);
		} catch (final Exception e) { ExceptionMonitor.add(e); }
	}

	private static final String[] strings;

	static {
		final String[] decoded = new String[34]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (true) {
			int key = 73;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int stage = -1;
			while (true) {
				final char[] chars = chunk.toCharArray();
				final int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						final String value = new String(chars).intern();
						switch (stage) {
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < length) {
								chunkLength = encoded.charAt(position);
								break;
							}
							strings = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < length) {
								chunkLength = encoded.charAt(position);
								continue outer;
							}
							encoded = "";
							length = "".length();
							chunkLength = '\u0005';
							position = -1;
							break;
						}
						key = 80;
						position++;
						chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 12;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 79;
						break;
					default:
						mask = 33;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
