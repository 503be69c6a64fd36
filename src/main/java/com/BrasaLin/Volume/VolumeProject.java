package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ImportAction;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

import java.awt.Color;

public class VolumeProject {
	protected String projectName = null;
	protected String projectPath;
	protected String logPath;
	protected String dbPath;
	protected DatabaseConnection database;
	protected PaintableRegion polygon = new PaintableRegion();
	protected String polygonName = "";
	public String label;

	protected static VolumeProject instance;
	protected ImportAction actionList = new ImportAction();

	// getter methods
	public DatabaseConnection getDatabase() { return database; }
	public PaintableRegion getPolygon() { return polygon; }
	public void broadcastPolygon() {
		try {
			polygon.load(polygonName);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygon);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	// pseudo-singleton methods
	protected VolumeProject() { 
		try { polygon.fillColor = new Color(0, 0, 0, 128); } catch (final Exception ex) { ExceptionMonitor.add(ex); }
		}
	public static VolumeProject getInstance() {
		try {
			if (instance == null) {
				instance = new VolumeProject();
			}
			return instance;
		} catch (final Exception ex) { ExceptionMonitor.add(ex); return null; }
	}
	

	public ImportAction getActionList() { return actionList; }
	public void initActions(){
		try { new com.BrasaLin.Windows.Action.ActionWindow(actionList); } catch (final Exception ex) { ExceptionMonitor.add(ex); }
	}

	private static RefractionContext[] refractionContexts;

	public void replaceAction(ProcessAction action) {
		try{
			actionList.clear();
			actionList.add(action);
			initActions();
		} catch (final Exception ex) { ExceptionMonitor.add(ex); }
	}

	public String getProjectPath() { return projectPath; }

	public String getLogPath() { return logPath; }

	protected void openDatabase() throws Exception {
		final RefractionContext[] contexts = getRefractionContexts();

		try {
			if (!Tools_FileSystem.exists_path(projectPath)) { throw new Exception(strings[0]); }
			logPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings[3]);
			dbPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings[1]);
			final String dbFilePath = dbPath + strings[4];

			final String connectionInfo = JdbcUtil.readSetting(projectPath);
			database = JdbcUtil.createSource(connectionInfo, false, dbFilePath);
		} catch (final Exception e) { ExceptionMonitor.add(e); throw e; }

		if( contexts == null ) RefractionContext.initialize(new int[3]);
	}

	public void openProject(String name, String path) throws Exception {
		try {
			projectName = name;
			projectPath = path;

			openDatabase();
		} catch (final Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	public void createProject (final String name) throws Exception {
		try {
			if (projectName != null) { throw new Exception(strings[2]); }
			projectName = name;
			SharedApplicationData.singleton();
			projectPath = SharedApplicationData.volumeProjectPath() +
				"" + projectName;

			openDatabase();
		} catch (final Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	public static void setRefractionContexts(RefractionContext[] contexts) { VolumeProject.refractionContexts = contexts; }

	public static RefractionContext[] getRefractionContexts() { return refractionContexts; }

	private static final String[] strings;

	static {
		final String[] decoded = new String[5]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		final RefractionContext[] contexts = new RefractionContext[3];
		String encoded = "";
		int length = "".length();
		setRefractionContexts(contexts);
		char chunkLength = '\u0013';
		int position = -1;
		outer: while (true) {
			int key = 10;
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
							instance = null;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < length) {
								chunkLength = encoded.charAt(position);
								continue outer;
							}
							encoded = "";
							length = "".length();
							chunkLength = '\u0006';
							position = -1;
							break;
						}
						key = 114;
						position++;
						chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 18;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 26;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 90;
						break;
					case 5:
						mask = 36;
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
