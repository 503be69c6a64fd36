package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchoRunner;
import com.BrasaLin.Echos.EchoQuery;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 *  Wizard that runs the shot and receiver echo jobs and shows a summary of the results.
 */
public class EchoReportWizard {

  WizardDialog wizard;
  EchoTab shotTab;
  EchoTab recTab;
  EchoSetupPage summaryTab;
  EchoSummaryPage resultTab;
  EchoRunPage optionsTab;
  ArrayList<WizardDialog.WizardPage> tabs;
  EchoSettings params;
  EchoTableProvider tables;
  String label;

  public EchoReportWizard(String name, String absoluteName, String description, String title, int defaultFieldIndex, EchoTableProvider tables){
    try{
      label = name;
      initialize(false, absoluteName, description, title, defaultFieldIndex, tables);
    }catch(Exception ex){
      ExceptionMonitor.add(ex);
    }
  }
  public EchoReportWizard(String name, String description, String title, int defaultFieldIndex, EchoTableProvider tables){
    try{
      label =name;
      initialize(true, "", description, title, defaultFieldIndex, tables);
    }catch(Exception ex){
      ExceptionMonitor.add(ex);
    }
  }
  void initialize(boolean escapable, String label, String description, String title, int defaultFieldIndex, EchoTableProvider tables){
    try{
	  try{
		  this.tables=tables;
		  params = new EchoSettings();
		  params.label = label;
		  params.description = description;
		  params.title = title;
		  params.lastIndex = defaultFieldIndex;
		  params.primaryQuery = EchoQuery.getPrimaryQuery();
		  params.secondaryQuery = EchoQuery.getSecondaryQuery();	
		  summaryTab = new EchoSetupPage(params);
		  resultTab = new EchoSummaryPage(params);  
		  shotTab = new EchoTab(false, getString(16), getString(19), params, tables, false);
		  recTab = new EchoTab(false, getString(5), getString(25), params, tables, false);
		  optionsTab = new EchoRunPage(params, tables);
		  tabs = new ArrayList<WizardDialog.WizardPage>();

		  if(escapable){
			  tabs.add(new WizardDialog.WizardPage(optionsTab, getString(0), getString(20)));
		  }
	  }catch (Exception ex) {
		throw wrapException(ex);
	}
	

    try{
      tabs.add(new WizardDialog.WizardPage(summaryTab, getString(10), getString(22)));
      tabs.add(new WizardDialog.WizardPage(resultTab, getString(12), getString(23)));
      tabs.add(new WizardDialog.WizardPage(shotTab, getString(11), getString(1)));
      tabs.add(new WizardDialog.WizardPage(recTab, getString(27), getString(13)));
    }catch(Exception ex){
      throw wrapException(ex);
    }
    }catch(Exception ex){
      ExceptionMonitor.add(ex);
    }
  }
  
  public boolean runWizard() {
    String[] settings = EchoSettings.getStrings();
    
    try{
        wizard = new WizardDialog(tabs, getString(2), 800, 700);
        wizard.show();
        if(wizard.accepted){
          EchoResult shotResult = null;
          EchoResult recResult = null;
          EchoQuery shotParams = shotTab.getQuery();
          EchoQuery recParams = recTab.getQuery();
          boolean shot_error=false;
          boolean rec_error=false;
          Exception shot_ex = null, rec_ex=null;
          Table_Abstract shot_geom = tables.getShotTable();
          Table_Abstract rec_geom = tables.getRecTable();
          int i = tables.findTab(params.label);
          Table_Abstract shot = tables.getShotTableAt(i);
          Table_Abstract rec = tables.getRecTableAt(i);
          try{
        	  if(params.survey==null)
        		  throw new Exception(getString(14));
        	  
          }catch(Exception ex){
        	  throw wrapException(ex);
          }
         
          String surveyLine = EchosLibrary.findLineValue(params.lastIndex, params.survey);
          try{
        	  shotResult = EchoRunner.run(shot_geom, shot,  shotParams, params.description, surveyLine, params.title);
          }catch(Exception ex){
        	  shot_error=true;
        	  shot_ex = ex;
              ExceptionMonitor.add(ex);
          }
          try{
        	  if(!shot_error)
        		  recResult = EchoRunner.run(rec_geom, rec, recParams , params.description, surveyLine, params.title);
          }catch(Exception ex){
        	  rec_error=true;
        	  rec_ex = ex;
              ExceptionMonitor.add(ex);
          }
          try{
	          if(!shot_error && !rec_error){
	        	  StringBuilder s = new StringBuilder();
	        	  s.append(getString(26));
	        	  s.append(getString(21)+Integer.toString(shotResult.totalCount) + "\n");
	        	  s.append(getString(8)+this.label+getString(18)+Integer.toString(shotResult.labelCount) + "\n");
	        	  s.append(getString(15)+Integer.toString(shotResult.matchedCount) + "\n");
	        	  s.append(getString(7)+Integer.toString(shotResult.unmatchedCount) + "\n");
	        	  
	        	  s.append(getString(6)+Integer.toString(recResult.totalCount) + "\n");
	        	  s.append(getString(3)+this.label+getString(9)+Integer.toString(recResult.labelCount) + "\n");
	        	  s.append(getString(24)+Integer.toString(recResult.matchedCount) + "\n");
	        	  s.append(getString(17)+Integer.toString(recResult.unmatchedCount) + "\n");        	        	  
	        	  JOptionPane.showMessageDialog(null, s.toString());
	        	  if(settings!=null)
	        		  return true;
	          }
          }catch(Exception ex){
        	  throw wrapException(ex);
          }
          try{
        	  if(shot_error){
        		  
        		  StringBuilder s = new StringBuilder();
        		  s.append(getString(4));
        		  s.append(shot_ex.getMessage());
                  JOptionPane.showMessageDialog(null, s.toString());
                  if(settings!=null)
                	  return true;        		  
        	  }
          }catch(Exception ex){
        	  throw wrapException(ex);
          }

          try{
        	  if(rec_error){
        		  StringBuilder s = new StringBuilder();
        		  s.append(getString(28));
        		  s.append(rec_ex.getMessage());
                  JOptionPane.showMessageDialog(null, s.toString());
        	  }
          }catch(Exception ex){
        	  throw wrapException(ex);
          }
          
          return true;
        } else return false;
    }catch(Exception ex){
      ExceptionMonitor.add(ex);
      return false;
    }
  }
  private static Exception wrapException(Exception exception){
	    return exception;
	  }
  private static final String[] strings;
  static {
    String[] strs = new String[29]; java.util.Arrays.fill(strs, "");
    int index = 0;
    //decode static string array at class load time: each segment holds length-prefixed chunks masked with the segment key and a 7-step pattern
    String[] segments = { "", "" };
    char[] firstLengths = { '\u000f', '\r' };
    int[] keys = { 102, 77 };
    int[] mask = { 6, 112, 78, 13, 94, 124, 77 };
    for (int segment = 0; segment < segments.length; segment++) {
      String data = segments[segment];
      int length = data.length();
      int chunkLength = firstLengths[segment];
      int counts = 0;
      while (data.length() > 0) {
        char[] chars = data.substring(counts, counts + chunkLength).toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
          chars[i] = (char)(chars[i] ^ (keys[segment] ^ mask[i % 7]));
        }
        strs[index++] = (new String(chars)).intern();
        counts += chunkLength;
        if (counts >= length) {
          break;
        }
        chunkLength = data.charAt(counts);
        counts++;
      }
    }
    strings = strs;
  }
  private String getString(int index) {
	    return strings[index];
	}
}
