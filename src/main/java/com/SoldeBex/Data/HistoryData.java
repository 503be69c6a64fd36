package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

public class HistoryData implements Serializable {
	protected ArrayList<String> entries;
	protected long startTime;
	
	// Constructor
	public HistoryData() {
		entries = new ArrayList<String>();
		startTime = System.currentTimeMillis();
	}

    // Get the history list as a List.
    public List<String> getHistoryAsList() {
        return entries;
    }

    // Get the start time of the history in ms (milliseconds).
    public long getStartTimeInMS() {
    	return startTime;
    }
    
    public void resetStartTime() {
        startTime = System.currentTimeMillis();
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
    		
    		entries.add(elapsedTimeString + texts[5] + s);
    		
		} catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    // Add new entry with the elapsed time, preceded by an extra entry
    public void addWithElapsedTime(String s) {
    	try {
    		long elapsedTime = System.currentTimeMillis() - startTime;
    		elapsedTime = elapsedTime / 1000;
    		String elapsedTimeString = Tools_Strings.runTimeMessage((int)elapsedTime);
    		
    		s = elapsedTimeString + texts[3] + s;

    		entries.add(texts[1]);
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
    
	
	private final static String texts[];
	
	static {
		String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
		int count = decodeTexts("", 3, 107, decoded, 0);
		decodeTexts("", 4, 32, decoded, count);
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
			case 0: return 50;
			case 1: return 93;
			case 2: return 5;
			case 3: return 78;
			case 4: return 89;
			case 5: return 102;
			default: return 28;
		}
	}
}
