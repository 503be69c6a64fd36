package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * Application Encapsulation class for scratch data that will persist
 * provides scratch locations
 * 1) generic caching (cachedObject)
 * 2) by slot (preferredSlot)
 */
public class SharedApplicationData {
    /* os name cached during c-tor */
    protected String osName = "";

    /* tracks which app we are */
    protected IAppDataOverride appOverride = null;

    // window title
    public String title;

    // unique window id
    public  int counter;

    /* global definitions */
    public static int maxLength = 1000;
    public static int stepSize = 1;

    // verbose logging of extraneous stuff
    public static  boolean verbose = false;

    public static  boolean testMode = false;

    /* layout decision */
    public static boolean headless = false;

    /* allow console logging to screen */
    public static boolean logEnabled = false;

    public static boolean enabled = true;

    public static boolean strictMode = false;

    /* the delay-time menu's toggle item */
    public static boolean toggleEnabled = false;

    /**
     * older code to execute
     */
    public static boolean legacyMode = false;

    /** ubiquitous ptr */
    public Object cachedObject = null;

    /* what a menu tells the panel it shows next by class name (the picking menu: the pick list's plane) */
    public String componentParameter = null;

    /* singleton */
    protected static SharedApplicationData instance = null;

    /* positive -> slot,  -1 empty, -2, not specified */
    public int preferredSlot = -2;

    /** hints to various defaults */
    protected int toolBarSize = 15;

    /**
     * path to the home directory
     * where everything is kept
     */
    protected  String homePath = "";

    /**
     * subdirectory of the home path
     * should store local gui files
     */
    protected String guiDirectory = "";

    protected  JFrame frame = null;

    protected  IComponentManager componentMgr;

    // released versions are stamped
    public   String version = null;

    public HashMap<String, String> envCache = new HashMap<>();

    /* where the gui floats */
    public static int layoutDefault = 0;
    public static int layoutCenter = 1;
    public static int layoutRight = 2;

    protected  int layout = layoutDefault;

    protected boolean gravity = true;

    /* generic tree of parameter values */
    protected  ParameterTree parameters = new ParameterTree();
    protected  String parameterFile = "";

    /* secondary tree */
    protected ParameterTree secondaryParameters = new ParameterTree();
    protected String secondaryParameterFile;

    /* simple historical record of SQL executed */
    protected  String sqlFile;
    protected  String sqlHistoryFile;
    protected  ArrayList<String> sqlLines = new ArrayList<>();
    protected  ArrayList<String> sqlHistory = new ArrayList<>();

    /* special cluster */
    protected boolean tricon = false;

    /* smallest number of characters */
    protected  int lineNumberWidth = 3;

    // ------------ layout decisions ------------------

    public int toolBarHeight() {
        return toolBarSize;
    }

    public void setToolBarHeight(int height) {
        toolBarSize = Math.max(height, 15);
    }

    public int windowLayout() {
        return layout;
    }

    public boolean gravityOkay() {
        return gravity;
    }

    // simplistic sql list, cmd line style
    public void appendSQL(String type, String line) {
        try {
            ArrayList<String> array = null;
            String file = null;

            line = line.toUpperCase();
            if (type.equalsIgnoreCase(strings[21])) {
                file = sqlFile;
                array = sqlLines;
            }
            if (type.equalsIgnoreCase(strings[25])) {
                line = line.replaceAll(strings[23], strings[6]);
                line = line.replaceAll(strings[26], strings[36]);
                file = sqlHistoryFile;
                array = sqlHistory;
            }
            if (array == null) {
                return;
            }
            array.add(line);
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            for (String next : array) {
                out.write(next);
                out.newLine();
            }
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList<String> getListSQL(String type) {
        try {
            if (type.equalsIgnoreCase(strings[11])) {
                return sqlLines;
            }
            if (type.equalsIgnoreCase(strings[14])) {
                return sqlHistory;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public  String getOS() {
        return osName;
    }

    public  boolean isWindows() {
        try {
            return (osName.toLowerCase().startsWith(strings[7]));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean isTricon() {
        return tricon;
    }

    // ------------- c-tor

    /**
     * c-tor
     */
    protected SharedApplicationData(IAppDataOverride override) {
        try {
            appOverride = override;

            osName = System.getProperty(strings[24], strings[35]);
            Preferences prefs = Preferences.userRoot();
            preferredSlot = prefs.getInt(strings[34], -2);
            layout = prefs.getInt(strings[18], layoutDefault);
            Map<String, String> map = System.getenv();
            String path = null;

            /* first default is a previously used path */
            path = prefs.get(strings[32], "");
            if (!checkHomePath(path)) {
                try {
                    Properties props = System.getProperties();
                    if (props.containsKey(strings[8])) {
                        String temp = props.getProperty(strings[20]);
                        path = Tools_FileSystem.confirmSubDirectoryExists(temp, strings[16]);
                    }
                } catch (Exception srx) {
                    srx.printStackTrace();
                    path = "";
                }
            }
            if (!checkHomePath(path)) {
                if (map.containsKey(strings[29])) {
                    path = map.get(strings[10]);
                }
            }
            if (!checkHomePath(path)) {
                /* ask the user until a usable directory is chosen, or the choice is cancelled */
                do {
                    path = Tools_Chooser.getDirectory(strings[33]);
                } while (path != null && !checkHomePath(path));
            }
            setHomePath(path);
            try {
                Class.forName(strings[5]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* path must exist and be readable and writable */
    protected boolean checkHomePath(String path) {
        try {
            if (path == null) {
                return false;
            }
            if (!Tools_FileSystem.exists_path(path)) {
                return false;
            }
            final File file = new File(path);
            if (!file.canWrite()) {
                return false;
            }
            if (!file.canRead()) {
                return false;
            }
            /* test creation of a scratch path */
            Tools_FileSystem.confirmSubDirectoryExists(path, strings[30]);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /* test code is enabled by a marker file in the home directory */
    public static boolean allowTestCode() {
        try {
            String temp = SharedApplicationData.singleton().homeDirectory();
            temp += strings[15];
            return Tools_FileSystem.exists_file(temp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /* prefered name for setting up echoserver */
    public String getEchosUser() {
        String response = "";
        try {
            Preferences prefs = Preferences.userRoot();
            response = prefs.get(strings[40], "");
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return response;
    }

    public void setEchosUser(String name) {
        try {
            Preferences prefs = Preferences.userRoot();
            prefs.put(strings[22], name);
            prefs.flush();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * determine main application home directory
     */
    public void setHomePath(String path) {
        try {
            if (!checkHomePath(path)) {
                return;
            }
            homePath = path;
            Preferences prefs = Preferences.userRoot();
            prefs.put(strings[27], homePath);
            prefs.flush();
            guiDirectory = homeSubDirectory(strings[42]);
            parameterFile = homePath + strings[39];
            if (Tools_FileSystem.exists_file(parameterFile)) {
                parameters.read(parameterFile);
            } else {
                parameters.save(parameterFile);
            }
            String special = homePath + strings[19];
            tricon = Tools_FileSystem.exists_path(special);

            /* standard params */
            secondaryParameterFile = homePath + strings[3];
            if (Tools_FileSystem.exists_file(secondaryParameterFile)) {
                secondaryParameters.read(secondaryParameterFile);
            }
            /* load SQL data */
            sqlFile = homePath + strings[13];
            sqlHistoryFile = homePath + strings[37];
            if (Tools_FileSystem.exists_file(sqlFile)) {
                BufferedReader reader = new BufferedReader(new FileReader(sqlFile));
                String line = reader.readLine();
                while (line != null) {
                    sqlLines.add(line);
                    line = reader.readLine();
                }
                reader.close();
            }
            if (Tools_FileSystem.exists_file(sqlHistoryFile)) {
                BufferedReader reader = new BufferedReader(new FileReader(sqlHistoryFile));
                String line = reader.readLine();
                while (line != null) {
                    sqlHistory.add(line);
                    line = reader.readLine();
                }
                reader.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ParameterTree getParameterTree() {
        return parameters;
    }

    public void saveParameterTree() {
        try {
            parameters.save(parameterFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String defaultGuiDirectory() {
        return guiDirectory;
    }

    public void setComponentManager(IComponentManager mgr) {
        componentMgr = mgr;
    }

    public IComponentManager getComponentManager() {
        return componentMgr;
    }

    /* current main app frame */
    public JFrame appFrame() {return frame; }

    public void setAppFrame(JFrame frame) {
        this.frame = frame;
    }

    /// ------------ application stuff

    public void launchBatch(int memoryMB) {
        try {
            memoryMB = Math.max(memoryMB, 64);
            memoryMB = Math.min(memoryMB, 4096);
            String command = String.format(strings[0], memoryMB, memoryMB);
            System.out.println(strings[41] + command);
            Runtime.getRuntime().exec(command);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startAnotherApplication(String home, int exitCode) {
    }

    public void saveUserPreference(String keyname, String keyvalue) {
        try {
            Preferences prefs = Preferences.userRoot();
            prefs.put(keyname, keyvalue);
            prefs.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* case-insensitive lookup of an environment variable */
    public String getEnvironmentVariable(String name) {
        try {
            Map<String, String> map = System.getenv();
            for (String next : map.keySet()) {
                if (next.equalsIgnoreCase(name)) {
                    return map.get(next);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String homeSubDirectory(String directory) {
        try {
            return Tools_FileSystem.confirmSubDirectoryExists(homePath, directory);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * abstract locations
     * interpolation projects
     */
    public static String coordinateInterpolationProjectsPath() {
        return singleton().homeSubDirectory(strings[31]);
    }

    public static String avoProjectPath() {
        return singleton().homeSubDirectory(strings[38]);
    }

    /**
     * uses the override's projects path when one is set
     */
    public static String staticsProjectPath() {
        if (singleton().appOverride == null) {
            return singleton().homeSubDirectory(strings[9]);
        }
        return singleton().appOverride.overrideProjectsPath();
    }

    public static String volumeProjectPath() {
        return singleton().homeSubDirectory(strings[17]);
    }

    public static String velocityProjectPath() {
        return singleton().homeSubDirectory(strings[4]);
    }

    public static String geometryProjectPath() {
        return singleton().homeSubDirectory(strings[1]);
    }

    public static String residualProjectPath() {
        if (singleton().appOverride == null) {
            return singleton().homeSubDirectory(strings[12]);
        }
        return singleton().appOverride.overrideProjectsPath();
    }

    public static String residualDataPath() {
        return singleton().homeSubDirectory(strings[2]);
    }

    public static String residualScratch() {
        return singleton().homeSubDirectory(strings[28]);
    }

    public String homeDirectory() {
        return homePath;
    }

    public static SharedApplicationData singleton(IAppDataOverride appHook) {
        try {
            if (instance == null) {
                instance = new SharedApplicationData(appHook);
            } else {
                if (appHook != null) {
                    if (instance.appDataOverride() == null) {
                        instance.appOverride = appHook;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return instance;
    }

    public static SharedApplicationData singleton() {
        try {
            return singleton(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public IAppDataOverride appDataOverride() {
        return appOverride;
    }

    public void setLineNumberLength(int length) {
        lineNumberWidth = length;
    }

    public int lineNumberLength() {
        return lineNumberWidth;
    }
    private static final String[] strings;

    static {
        /* decodes the string table, stored in two parts */
        String[] table = new String[43]; java.util.Arrays.fill(table, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '7';
        int position = -1;
        int key = 87;
        boolean lastPart = false;
        while (data.length() > 0) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u000f';
            position = -1;
            key = 59;
            lastPart = true;
        }
        strings = table;
    }
}
