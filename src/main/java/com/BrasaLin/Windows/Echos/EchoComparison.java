package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoQuery;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchoRunner;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.StaticEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import com.BrasaLin.Windows.Wizard.WizardDialog;

// -------------------------------------
// Wizard that runs the echo comparison for the shot and receiver tables
// and reports the outcome
// -------------------------------------

public class EchoComparison {


// -------------------------------------------------------------
// Class Constants
// -------------------------------------------------------------
 private static final String[] labels;

 // Decodes the label strings
 static {
	String[] decoded = new String[30]; java.util.Arrays.fill(decoded, "");
	int count = 0;
	String source = "";
	int sourceLength = "".length();
	char partLength = '\u0004';
	int pos = -1;
	outer: while (true) {
		int key = 113;
		pos++;
		String part = source.substring(pos, Math.min(pos + partLength, source.length()));
		int stage = -1;
		while (true) {
			char[] chars = part.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0: mask = 112; break;
					case 1: mask = 84; break;
					case 2: mask = 100; break;
					case 3: mask = 59; break;
					case 4: mask = 53; break;
					case 5: mask = 123; break;
					default: mask = 22; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			String value = new String(chars).intern();
			switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((pos += partLength) < sourceLength) {
						partLength = source.charAt(pos);
						break;
					}
					labels = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += partLength) < sourceLength) {
						partLength = source.charAt(pos);
						continue outer;
					}
					source = "";
					sourceLength = "".length();
					partLength = '"';
					pos = -1;
					break;
			}
			key = 103;
			pos++;
			part = source.substring(pos, Math.min(pos + partLength, source.length()));
			stage = 0;
		}
	}
 }



// --- Class Members ---
  WizardDialog wizard;

  EchoTab shotReader;
  EchoTab recReader;
  EchoSetupPage page;
  EchoSummaryPage pageBuilder;
  EchoRunPage seisReader;
  ArrayList<WizardDialog.WizardPage> wizardSteps;
  EchoSettings settings;
  EchoTableProvider tables;

  String name;


/**
 * @param anEchoName
 * @param name
 * @param report
 * @param reportLabel
 * @param seisQueryType
 * @param table
 */
public EchoComparison(String anEchoName, String name, String report, String reportLabel, int seisQueryType, EchoTableProvider table) {
  try {
  		this.name = anEchoName;
		initialize(false, name, report, reportLabel, seisQueryType, table);
  }
  catch(Exception ex) {
    ExceptionMonitor.add(ex);
  }
}
/**
 * @param anEchoName
 * @param report
 * @param reportLabel
 * @param seisQueryType
 * @param table
 */
public EchoComparison(String anEchoName, String report, String reportLabel, int seisQueryType, EchoTableProvider table) {
  try {
	    name = anEchoName;
		initialize(true, "", report, reportLabel, seisQueryType, table);
  }
  catch(Exception ex) {
    ExceptionMonitor.add(ex);
  }
}
/**
 * @param isExternal
 * @param name
 * @param report
 * @param reportLabel
 * @param seisQueryType
 * @param table
 */
void initialize(boolean isExternal, String name, String report, String reportLabel, int seisQueryType, EchoTableProvider table) {
	try {
  			
		tables = table;
		settings = new EchoSettings();
		settings.label = name;
		settings.description = report;
		settings.title = reportLabel;
		settings.lastIndex = seisQueryType;
		settings.primaryQuery = EchoQuery.getPrimaryQuery();
		settings.secondaryQuery = EchoQuery.getSecondaryQuery();
		page = new EchoSetupPage(settings);
		pageBuilder = new EchoSummaryPage(settings);
		
		shotReader = new EchoTab(true, labels[1], labels[9], settings, table, false);
		recReader = new EchoTab(true, labels[27], labels[19], settings, table, false);
        try
		{
			seisReader = new EchoRunPage(settings, table);
			wizardSteps = new ArrayList<WizardDialog.WizardPage>();
			if (isExternal)
                wizardSteps.add(new WizardDialog.WizardPage(seisReader, labels[25], labels[4]));
		} catch (Exception ex) {throw wrapException(ex);}

		wizardSteps.add(new WizardDialog.WizardPage(page, labels[3], labels[26]));
		wizardSteps.add(new WizardDialog.WizardPage(pageBuilder, labels[18], labels[0]));
		wizardSteps.add(new WizardDialog.WizardPage(shotReader, labels[16], labels[12]));
		wizardSteps.add(new WizardDialog.WizardPage(recReader, labels[15], labels[22]));
		
		
	}
	catch(Exception ex) {
		ExceptionMonitor.add(ex);
	}
}
/**
 * Returns the label.
 * @return String
 */
public String getPath() {
	return settings.label;
}

  public boolean runWizard()
  {
	// Control value checked while the statics are collected
	String[] strCopy = EchoSettings.getStrings();
    try
	{
		EchoResult shot = null;
		EchoResult rec = null;
		List<StaticEntry> shots = null;
		List<StaticEntry> recs = null;
		EchoQuery shotSettings = null;
		EchoQuery recSettings = null;
		boolean shotError = false;
		boolean recError = false;
		Exception shotException =null, recException=null;
		Table_Abstract shotTable, recTable, allShot, allRec;
        
		wizard = new WizardDialog(wizardSteps, labels[24], 800, 700);
		wizard.show();
		if (wizard.accepted)
		{			
			shotSettings = shotReader.getQuery();
			recSettings = recReader.getQuery();

			shotTable = tables.getShotTable();
			recTable = tables.getRecTable();
		
			int tabIndex = tables.findTab(settings.label);
			if (tabIndex < 0)
				tabIndex = tables.addTab(settings.label);
				
			allShot = tables.getShotTableAt(tabIndex);
			allRec = tables.getRecTableAt(tabIndex);
			
			String forcedStatic = EchosLibrary.findLineValue(settings.lastIndex, settings.survey); 

			try
			{
				shot = EchoRunner.run(shotTable, allShot, shotSettings, settings.description, forcedStatic, settings.title);
				shots = shotSettings.getEntries();		
				List<String> statics = new ArrayList<String>();
				saveShots:
				{
					for(StaticEntry s : shots)
					{
						statics.add(s.getValue());
						if (strCopy == null)
							break saveShots;
					}
					tables.saveStatics(allShot, settings.label, statics);	
				}
			} catch (Exception ex) {shotException = ex; shotError = true; ExceptionMonitor.add(ex);}

			try
			{
				if (!shotError)
				{
					rec = EchoRunner.run(recTable, allRec, recSettings, settings.description, forcedStatic, settings.title);	
					recs =  recSettings.getEntries();
			
					List<String> statics = new ArrayList<String>();
					saveRecs:
					{
						for(StaticEntry s : recs)
						{
							statics.add(s.getValue());
							if (strCopy == null)
								break saveRecs;
						}
						tables.saveStatics(allRec, settings.label, statics);	
					}
				}
			} catch (Exception ex) {recException = ex; recError = true; ExceptionMonitor.add(ex);}

            if (!shotError && !recError)
			{
				StringBuilder str = new StringBuilder();
			
				//Shot Result
				str.append(labels[10]);
				str.append(labels[17] + Integer.toString(shot.totalCount) + "\n");
				str.append(labels[5] + name + labels[7] + Integer.toString(shot.labelCount) + "\n");
				str.append(labels[14] + Integer.toString(shot.matchedCount) + "\n");
				str.append(labels[2] + Integer.toString(shot.unmatchedCount) + "\n");
			
				//Rec Result
				str.append(labels[11] + Integer.toString(rec.totalCount) + "\n");
				str.append(labels[21] + name + labels[13] + Integer.toString(rec.labelCount) + "\n");
				str.append(labels[23] + Integer.toString(rec.matchedCount) + "\n");
				str.append(labels[29] + Integer.toString(rec.unmatchedCount) + "\n");
            
				JOptionPane.showMessageDialog(null, str.toString());
			}
			else if (shotError)
			{
				StringBuilder str = new StringBuilder();
				
				str.append(labels[28]);
				str.append(shotException.getMessage());
			
				JOptionPane.showMessageDialog(null, str.toString());
				
                return false;
			}
			else if (recError)
			{
				StringBuilder str = new StringBuilder();
				
				str.append(labels[20]);
				str.append(recException.getMessage());
			
				JOptionPane.showMessageDialog(null, str.toString());
				
                return false;
			}
            

            
            return true;
            
        }
        return false;
  }
  catch(Exception ex) {
    ExceptionMonitor.add(ex);
    return false;
  }
}

private static Exception wrapException(Exception ex) { // Returns the exception unchanged so it can be rethrown
	return ex;
}

}
