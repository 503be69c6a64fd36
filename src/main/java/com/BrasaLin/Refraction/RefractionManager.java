/*
 * Single shared object that offers the user choice dialogs for refraction actions and runs the
 * action the user picks. The constructor reads enabled from the shared parameter tree, defaulting
 * to true. checkDelayPick, refreshPickState and applyPick return without prompting while enabled
 * is false. Each of those methods builds a WindowsMessage from labelled choices and compares the
 * returned result, ignoring case, with the label of its acting choice. Each sends any exception to
 * ExceptionMonitor. TextBuilder collects message lines between a reset and a finish call.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeController;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog;
import com.BrasaLin.Windows.Refraction.Picking.TracePickingDialog;
import com.BrasaLin.Windows.Shared.WindowsMessage;
import com.BrasaLin.Windows.Shared.WindowsMessage.WindowsMessageBuilder;

// 
// Asks the user about refraction actions and runs the chosen one
// 
public class RefractionManager
{
  /**
   * Created lazily by getInstance. The static initializer sets it to null at class load.
   */
  protected static RefractionManager instance;
  
  /**
   * Static and public, so it is shared by every caller. The static initializer sets it to true,
   * and the constructor then replaces it with the stored value.
   */
  public static boolean enabled;

  protected TextBuilder textBuilder = new TextBuilder();

  /**
   * If reading the parameter tree throws, the trace is printed and enabled keeps the value it
   * already had.
   */
  protected RefractionManager() 
  {
    try
    {
      enabled = SharedApplicationData.singleton().getParameterTree().bool_get(strings[3], true);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Builds the instance on the first call only. If construction throws, it returns null rather
   * than passing the exception on.
   */
  public static RefractionManager getInstance()
  {
    try
    {
      if(instance == null)
        instance = new RefractionManager();
      return instance;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }
  
  public void onInit()
  {    
    try
    {
      RefractionContext context = RefractionContext.getInstance();

      // No project open: choose one from the project list and open it
      if(context.isReady() == false)
      {
        // openProject runs only when the dialog was confirmed. Either way, the method ends after
        // this one dialog.
        com.BrasaLin.Windows.Refraction.SaveTableDialog dialog = new com.BrasaLin.Windows.Refraction.SaveTableDialog(false, false);
        if(dialog.confirmed)
          context.openProject(dialog.selectedName);
        return;
      }

      // A project is open: select another one or copy it
      new com.BrasaLin.Windows.Refraction.Database.ProjectCopyDialog();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }


  public void checkDelayPick()
  {    
    try
    {
      if(enabled == false)
        return;

      // The context is initialized before the delay time counter is read, so its model can be
      // fetched.
      RefractionContext.initialize();
      DelayTimeModel model = RefractionContext.getDelayTimeCounter().getModel();  
      int numPicks = model.getPickCount();

      // Nothing to ask when there are no picks
      if(numPicks < 1)
        return;

      final String L1b = strings[10];
      final String L2a = strings[11];
      WindowsMessageBuilder wmb = new WindowsMessageBuilder();
      wmb.addChoice(strings[5], strings[12], L1b);
      // A choice with an empty heading and null text acts as the way out. Only a result equal to
      // L1b triggers compute.
      wmb.addChoice("", null, L2a);

      WindowsMessage msg = new WindowsMessage(null, null, strings[0], wmb);
      if (msg.result.equalsIgnoreCase(L1b)) 
      {
        DelayTimeController delayTimeController = DelayTimeController.getInstance();
        delayTimeController.compute();
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void refreshPickState()
  {
    try
    {
      if(enabled == false)
        return;

      RefractionContext.initialize();
      DelayTimeModel model = RefractionContext.getDelayTimeCounter().getModel();  
      int numPicks = model.getPickCount();
      // With zero picks, the dialog shows the first choice with text strings[6] plus the exit
      // choice. With one or more picks, the first choice's text becomes strings[15] and a compute
      // choice labelled L2a is added before the exit choice.
      WindowsMessageBuilder wmb = new WindowsMessageBuilder();

      String L1b = strings[8];
      String L2a = strings[17];
      final String L3a = strings[11];

      String L2b = strings[6];
      if (numPicks >= 1)
        L2b = strings[15];
      wmb.addChoice(strings[7], L2b, L1b);

      if (numPicks >= 1)
        wmb.addChoice(strings[0], strings[1], L2a);

      wmb.addChoice("", null, L3a);
      WindowsMessage msg = new WindowsMessage(strings[2], null, strings[0], wmb);

      // L1b opens the delay time dialog from the project. L2a runs compute. Both labels are
      // checked in that order.
      if (msg.result.equalsIgnoreCase(L1b)) 
      {
        new DelayTimeDialog(false, false, false).showFromProject();
      } 

      if (msg.result.equalsIgnoreCase(L2a)) 
      {
        DelayTimeController delayTimeController = DelayTimeController.getInstance();
        delayTimeController.compute();
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }    
  }
  
  public void applyPick(String columnName)
  {    
    try
    {
      if(enabled == false)
        return;

      WindowsMessageBuilder wmb = new WindowsMessageBuilder();

      final String L1b = strings[4];
      final String L3a = strings[9];
      // columnName is inserted into the choice text through String.format, so the prompt names the
      // column to be picked.
      wmb.addChoice(strings[14],String.format(strings[16], columnName),L1b);
      wmb.addChoice("",null,L3a);

      WindowsMessage msg = new WindowsMessage(null, null, strings[13], wmb);
      if (msg.result.equalsIgnoreCase(L1b))
      {
        TracePickingDialog instance = TracePickingDialog.getInstance();
        instance.openWithColumn(columnName);

        // PicksChanged is broadcast only when the picking dialog reports completion, so listeners
        // refresh only after a finished pick.
        if (instance.completed)
          Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
      }  
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }    
  }
  
  /**
   * dirty starts as true, so the first append or finish calls reset and replaces the initial
   * buffer. finish adds a terminator and sets dirty again, so the next append starts a fresh
   * buffer. For example, append("a", false) then append("b", true) returns the reset text, then a,
   * separator, b, separator, then the terminator.
   */
  protected class TextBuilder
  {    
    protected boolean dirty = true;
    protected String buffer  = tableStrings[3];  
    
    public void reset()
    {
      buffer = tableStrings[5];
      dirty = false;
    }
    
    public String finish()
    {
      if(dirty)
        reset();
      buffer += tableStrings[0];
      dirty = true;
      return buffer;
    }
    
    public String append(String message, boolean finish)
    {
      try
      {
        if(dirty)
          reset();
        
        buffer += message + tableStrings[4];
        
        if(finish)
          return finish();
        // Until finish is requested, append returns a fixed table entry instead of the buffer. On
        // an exception, it returns a different fixed entry.
        return tableStrings[1];
      }
      catch(Exception e)
      {
        e.printStackTrace();                
        return tableStrings[2];
      }
    }
 
    private static final String[] tableStrings;
    // Decodes the string table from two encoded inputs
    static {
      // Fills six entries from two inputs. After the first input runs out, the loop restarts on
      // the second with key 112 and a starting chunk length of 4.
      String[] table = new String[6]; java.util.Arrays.fill(table, "");
      int j = 0, key = 42; 
      String input = ""; 
      int inChars = input.length(); 
      int i = -1, limit = 7; 
      boolean second = false;
      while (input.length() > 0) {
        char[] cl = input.substring(++i, i + limit).toCharArray();
        for(int k = 0; k < cl.length; k++) {
          cl[k]=(char)(cl[k] ^ (key ^ (k % 7 == 0 ? 118 :
            (k % 7 == 1 ? 121 : (k % 7 == 2 ? 100 :(k % 7 == 3 ? 22 :
            (k % 7 == 4 ? 100 : (k % 7 == 5 ? 10 : 118)))))))); 
        }
        table[j++] = new String(cl).intern();
        if((i += limit) < inChars) { 
          limit = input.charAt(i);
          continue;
        }
        if (second)
          break;
        input = ""; inChars = input.length(); i = -1; limit = 4; key = 112; second = true;
      }
      tableStrings = table;
    }    
  }

  private static final String[] strings; 
  // Decodes the string table from two encoded inputs
  static { 
    // Fills eighteen entries using the same two-pass scheme as TextBuilder. The second pass uses
    // key 93 and a starting chunk length of 116.
    String[] table = new String[18]; java.util.Arrays.fill(table, "");
    int j = 0, key = 67; 
    String input = ""; 
    int inChars = input.length(); 
    int i = -1, limit = 19; 
    boolean second = false;
    while (input.length() > 0) {
      char[] cl = input.substring(++i, i + limit).toCharArray();
      for(int k = 0; k < cl.length; k++) {
        cl[k]=(char)(cl[k] ^ (key ^ (k % 7 == 0 ? 77 :
             (k % 7 == 1 ? 36 : (k % 7 == 2 ? 100 :(k % 7 == 3 ? 97 :
             (k % 7 == 4 ? 126 : (k % 7 == 5 ? 29 : 25)))))))); 
      }
      table[j++] = new String(cl).intern();
      if((i += limit) < inChars) { 
        limit = input.charAt(i);
        continue;
      }
      if (second)
        break;
      input = ""; inChars = input.length(); i = -1; limit = 116; key = 93; second = true;
    }
    strings = table;

  	// Runs once at class load, before getInstance can build the instance.
  	instance = null;
  	enabled = true;
  } 
}
