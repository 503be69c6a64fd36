/*
 * Builds a Swing wizard whose pages all share one EchoSettings object: an optional run page, then
 * setup, summary and two EchoTab pages for shot and rec. Callers build the wizard through a
 * constructor, which fills the page list, and then call runWizard. If the dialog is accepted,
 * runWizard runs the shot echo and then the rec echo through EchoRunner, using tables from the
 * EchoTableProvider. It then shows either the counts or the first error in a message dialog.
 * Exceptions are passed to ExceptionMonitor instead of being thrown to the caller.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoRunner;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardPage;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchoSetupWizard {

	WizardDialog wizard;
	EchoTab shotPage;
	EchoTab recPage;
	EchoSetupPage setupPage;
	EchoSummaryPage summaryPage;
	EchoRunPage runPage;
	ArrayList<WizardPage> pages;
	/**
	 * Pages write into this object while the dialog is open, and runWizard reads survey,
	 * lastIndex, label, description and title from it afterwards.
	 */
	EchoSettings settings;
	EchoTableProvider tableSource;
	String label;
	
	/**
	 * This variant has no run page. Its streamerList becomes settings.label, which findTab later
	 * uses to pick the per-line tables.
	 */
	public EchoSetupWizard(String name, String streamerList, String description, String blackListString, int lastIndex, EchoTableProvider source){
		try{
			label = name;
			initialize(false, streamerList, description, blackListString, lastIndex, source);
		}catch(Exception ex){ExceptionMonitor.add(ex);};
	}
	
	/**
	 * This variant adds the run page first and passes an empty streamerList.
	 */
	public EchoSetupWizard(String name, String description, String blackListString, int lastIndex, EchoTableProvider source){
		try{
			label = name;
			initialize(true, "", description, blackListString, lastIndex, source);
		}catch(Exception ex){ExceptionMonitor.add(ex);};
	}

	void initialize(boolean record, String streamerList, String description, String blackListString, int lastIndex, EchoTableProvider source){
		try{
			tableSource = source;
			settings = new EchoSettings();
			// The parameter names do not match the fields: streamerList goes to label, and
			// blackListString goes to title, which is later passed as the last argument of both
			// EchoRunner.run calls.
			settings.label = streamerList;
			settings.description = description;
			settings.title = blackListString;
			settings.lastIndex = lastIndex;
			settings.primaryQuery = com.BrasaLin.Echos.EchoQuery.getPrimaryQuery();
			settings.secondaryQuery = com.BrasaLin.Echos.EchoQuery.getSecondaryQuery();
			setupPage = new EchoSetupPage(settings);
			summaryPage = new EchoSummaryPage(settings);
			// Both tabs share the same settings and source. The shot run uses shotPage's query and
			// the rec run uses recPage's query.
			shotPage = new EchoTab(false, strings[7], strings[17], settings, source, true);
			recPage = new EchoTab(false, strings[2], strings[15], settings, source, true);
			runPage = new EchoRunPage(settings, source);
			pages = new ArrayList<WizardPage>();
			// The run page exists only for the record variant, and it is the first page.
			if(record){pages.add(new WizardPage(runPage, strings[24], strings[8]));}
			pages.add(new WizardPage(setupPage, strings[11], strings[19]));
			pages.add(new WizardPage(summaryPage, strings[14], strings[23]));
			pages.add(new WizardPage(shotPage, strings[6], strings[1]));
			pages.add(new WizardPage(recPage, strings[12], strings[25]));
		}catch(Exception ex){ExceptionMonitor.add(ex);};
	}
	
	// Shows the wizard; when it is finished, runs the shot and rec echoes and reports the outcome.
	public boolean runWizard(){
		try{
			wizard = new WizardDialog(pages, strings[27], 800, 700);
			wizard.show();
			// The accepted flag is read as soon as show returns.
			if(wizard.accepted){
				com.BrasaLin.Echos.EchoResult shotResult = null;
				com.BrasaLin.Echos.EchoResult recResult = null;
				com.BrasaLin.Echos.EchoQuery shotEchos = shotPage.getQuery();
				com.BrasaLin.Echos.EchoQuery recEchos = recPage.getQuery();
				boolean shotError = false;
				boolean recError = false;
				Exception shotExcept = null;
				Exception shotExcept2 = null;
				Table_Abstract shotTable = tableSource.getShotTable();
				Table_Abstract recTable = tableSource.getRecTable();
				// The tab found from settings.label selects the line tables for both runs.
				int sourceIndex = tableSource.findTab(settings.label);
				Table_Abstract shotLineTable = tableSource.getShotTableAt(sourceIndex);
				Table_Abstract recLineTable = tableSource.getRecTableAt(sourceIndex);
				// A page must have set survey. If it has not, this exception reaches the outer
				// catch, which logs it and returns false without showing a dialog.
				if(settings.survey == null){
					throw new Exception(strings[10]);
				}
				// One suffix, derived from lastIndex and survey, is shared by both runs.
				String lineSuffix = EchosLibrary.findLineValue(settings.lastIndex, settings.survey);
				try{shotResult = EchoRunner.run(shotTable, shotLineTable, shotEchos, settings.description, lineSuffix, settings.title);}
				catch(Exception ex){shotError = true; shotExcept = ex; ExceptionMonitor.add(ex);}
				try{
					// The rec run is skipped after a shot failure. In that case recResult stays
					// null and recError stays false, which is why the shot error is reported
					// before the rec error.
					if(!shotError){
						recResult = EchoRunner.run(recTable, recLineTable, recEchos, settings.description, lineSuffix, settings.title);
					}
				}
				catch(Exception ex){recError = true; shotExcept2 = ex; ExceptionMonitor.add(ex);}
				// Both results are non-null here, so reading their counts is valid.
				if(!shotError && !recError){
					StringBuilder sb = new StringBuilder();
					sb.append(strings[16]);
					sb.append(strings[28] + Integer.toString(shotResult.totalCount) + "\n");
					sb.append(strings[20] + this.label + strings[18] + Integer.toString(shotResult.labelCount) + "\n");
					sb.append(strings[26] + Integer.toString(shotResult.matchedCount) + "\n");
					sb.append(strings[0] + Integer.toString(shotResult.unmatchedCount) + "\n");
					sb.append(strings[4] + Integer.toString(recResult.totalCount) + "\n");
					sb.append(strings[21] + this.label + strings[9] + Integer.toString(recResult.labelCount) + "\n");
					sb.append(strings[22] + Integer.toString(recResult.matchedCount) + "\n");
					sb.append(strings[13] + Integer.toString(recResult.unmatchedCount) + "\n");
					JOptionPane.showMessageDialog(null, sb.toString());
					return true;
				}
				// True means the wizard was accepted, not that the runs succeeded.
				if(shotError){
					StringBuilder sb = new StringBuilder();
					sb.append(strings[5]);
					sb.append(shotExcept.getMessage());
					JOptionPane.showMessageDialog(null, sb.toString());
					return true;
				}
				if(recError){
					StringBuilder sb = new StringBuilder();
					sb.append(strings[3]);
					sb.append(shotExcept2.getMessage());
					JOptionPane.showMessageDialog(null, sb.toString());
				}
				return true;
			}
			return false;
		}catch(Exception ex){ExceptionMonitor.add(ex); return false;}
	}
	/**
	 * This table holds 29 texts, used by index for page titles, dialog messages and report labels.
	 */
	private static final String[] strings;
	// Decodes the string table from its packed form.
	static
	{
		// Every slot starts filled, so any slot the loop does not reach is never null.
		String[] decoded = new String[29]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0015';
		int position = -1;
		int seed = 3;
		boolean secondPass = false;
		// Each entry is a run of chunkLength characters, and the character right after a run gives
		// the next run's length. When the first packed string is used up, a second one is
		// processed with its own starting length and seed, and then the loop ends.
		while (packed.length() > 0)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
				case 0: mask = 10; break;
				case 1: mask = 21; break;
				case 2: mask = 47; break;
				case 3: mask = 31; break;
				case 4: mask = 45; break;
				case 5: mask = 122; break;
				default: mask = 50; break;
				}
				// Each character is XORed with the seed combined with a mask chosen by its
				// position modulo 7.
				chars[n] = (char) (chars[n] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPass)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u001a';
			position = -1;
			seed = 59;
			secondPass = true;
		}
		strings = decoded;
	}
}
