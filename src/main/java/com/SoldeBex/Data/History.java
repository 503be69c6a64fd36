package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;

public class History {
	protected String fileName;
	protected ArrayList<String> entries;
	protected long startTime;

	
	
	// Constructor
	public History(String _fileName) {
		ExceptionMonitor[] monitors = Table_Abstract.getMonitors();
		
		entries = new ArrayList<String>();
		startTime = System.currentTimeMillis();
		try {
			fileName = _fileName;
			
			// Do nothing if the file doesn't already exist
			if (Tools_FileSystem.exists_file(fileName) == false) {
				return;
			}
			
            BufferedReader inFile = new BufferedReader(new FileReader(fileName));
			
			String line = inFile.readLine();

			while (line != null) {
				entries.add(line);
				line = inFile.readLine();
			}
			
			inFile.close();
			
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	
	
	// Fills the "defaultListModel" with the data from this class
    public void fillDefaultListModel(DefaultListModel<String> defaultListModel) {
		ExceptionMonitor[] monitors = Table_Abstract.getMonitors();
		
    	try {
    		defaultListModel.clear();
    		
    		for (String s : entries) {
				defaultListModel.addElement(s);
    		}
    		
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    // Get the file name
    public String getFileName() {
    	return fileName;
    }
    

    // Add new entry
    public void add(String s) {
    	try {
    		entries.add(s);
    		
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    // Add new entry with a date and time
    public void addWithTimeNoSpace(String s) {
    	try {
            Date now=new Date();
            String dateTime = now.toString();
    		
    		entries.add(dateTime + texts[2] + s);
    		
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    // Add new entry with the elapsed time
    public void addWithElapsedTimeNoSpace(String s) {
    	try {
    		long elapsedTime = System.currentTimeMillis() - startTime;
    		elapsedTime = elapsedTime / 1000;
    		String elapsedTimeString = Tools_Strings.runTimeMessage((int)elapsedTime);
    		
    		entries.add(elapsedTimeString + texts[3] + s);
    		
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    // Add new entry with the elapsed time, preceded by an extra entry
    public void addWithElapsedTime(String s) {
    	try {
    		long elapsedTime = System.currentTimeMillis() - startTime;
    		elapsedTime = elapsedTime / 1000;
    		String elapsedTimeString = Tools_Strings.runTimeMessage((int)elapsedTime);
    		
    		s = elapsedTimeString + texts[1] + s;

    		entries.add(texts[5]);
    		entries.add(s);
    		
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    // Add new entry with a date and time, preceded by an extra entry
    public void addWithTime(String s) {
    	try {
            Date now=new Date();
            String dateTime = now.toString();
            
    		s = dateTime + texts[4] + s;
    	
    		entries.add(texts[0]);
    		entries.add(s);
    		
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    // save the data to the file
    public void save() {
		ExceptionMonitor[] monitors = Table_Abstract.getMonitors();
		
    	try {
    		BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
    		
    		for (String s : entries) {
    			out.write(s);
    			out.newLine();
			}
    		
    		out.close();
    		
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
public void resetStartTime(){
    startTime=System.currentTimeMillis();
}

    // Add an entry that a job changed a column: the job's message and the column (the delay-time jobs' log)
    public void record(String message, String column) {
    	add(message + " " + column);
    }

    // Add an entry that a job changed a column of a table
    public void recordColumn(Table_Abstract table, String column) {
    	try {
    		add(table.name() + " " + column);
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }

    // Add an entry that a job set a station's value in a column: the table, the column, the station and the value
    public void record(String table, String column, int station, double value) {
    	add(table + " " + column + " " + station + " " + value);
    }

    
	
	private final static String texts[];
	
	static {
		String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
		int count = decodeTexts("", 3, 100, decoded, 0);
		decodeTexts("", 4, 8, decoded, count);
		texts = decoded;
	}
	
	// Decodes the chunks of "source" into "target" starting at "index" and returns the next free index.
	// Every chunk after the first one is preceded by a character holding its length.
	private static int decodeTexts(String source, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = source.substring(pos, Math.min(pos + length, source.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= source.length()) {
				return index;
			}
			length = source.charAt(pos);
			pos++;
		}
	}
	
	// XOR mask for the character at position "k" of a chunk
	private static int mask(int k) {
		switch (k % 7) {
			case 0: return 87;
			case 1: return 5;
			case 2: return 15;
			case 3: return 5;
			case 4: return 60;
			case 5: return 104;
			default: return 123;
		}
	}
	
}
