/*
 * Keeps a list of SEG-Y file names, drops each file that fails its readability check after
 * reporting it in an error dialog, and shows in a status label whether any usable file remains.
 * Checking and pruning are linked: isPageValid always rescans first, so validating the page
 * rewrites the list. A change to the list triggers the same check through the registered listener,
 * as does refreshPage. saveSettings copies the list as it stands into the shared parameters
 * object.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Shared.ListSelectionWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SegyFileSelectionPage extends com.SoldeBex.Windows.Shared.LinearLayoutWidget
  implements WizardPage, GenericObjectListener.Listener
{
  protected SegyImportParameters wizard;
  /**
   * Field initializers read the static string table, which the static block fills when the class
   * loads, before any instance is built.
   */
  protected ListSelectionWidget fileChooser = new ListSelectionWidget(strings[2]);
  protected JLabel statusLabel = new JLabel(" ");
  /**
   * Reset to zero at the start of every scan, then summed over accepted files only; files of 1000
   * and 2500 bytes give 3500.
   */
  protected double totalBytes = 0;


  public SegyFileSelectionPage(SegyImportParameters parentWizard)
  {
    super(Direction.Vertical, 3, null);

    try
    {
      wizard = parentWizard;

      addComponent(fileChooser, 10);
      addComponent(statusLabel, 0);

      // This registration makes every edit of the list start a rescan and a status update.
      fileChooser.getListChangedListener().addListener(this);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }


  @Override
  public void updateVisibility()
  {

  }


  /**
   * The boolean from isPageValid is discarded; the call runs only for its pruning and label
   * update.
   */
  public void handleGenericObjectListener(Object ignored1, Object ignored2)
  {
    try
    {
      isPageValid();
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }


  @Override
  public GenericObjectListener getListener()
  {
    return null;
  }


  // Keeps only readable SEG-Y files in the list and sums up their sizes.
  protected void scanFiles()
  {
    // The state is read once, before the loop. If it is nonzero, the method returns at the first
    // file without rewriting the list, but totalBytes has already been reset to zero. An empty
    // list skips the loop and sets an empty list.
    int busy = SegyImportParameters.getState();

    try
    {
      totalBytes = 0;

      ArrayList<String> files = new ArrayList<String>();

      for (String fileName : fileChooser.getItems())
      {
        Segy segy = new Segy();

        segy.setFileName(fileName);

        if (busy!=0) return;

        if (segy.isFileOK() == true)
        {
          files.add(fileName);

          totalBytes += segy.fileByteCount();
        }
        else
        {
          // Each rejected file opens its own modal dialog, so three bad files mean three dialogs
          // in turn.
          JOptionPane.showMessageDialog(null, fileName+strings[0], " ", JOptionPane.ERROR_MESSAGE);
        }

        if (busy!=0) break;
      }

      // Keeps the accepted names in their original order; [a, b, c] with b unreadable becomes [a,
      // c].
      fileChooser.setItems(files, false);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }


  @Override
  public boolean isPageValid()
  {
    boolean result = false;

    try
    {
      scanFiles();

      // The page is valid only when at least one file survived the scan.
      if (fileChooser.getItems().size()<1)
      {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(strings[3]);
        result = false;
      }
      else
      {
        statusLabel.setForeground(Color.blue);
        statusLabel.setText(strings[1]);
        result = true;
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }

    return result;
  }


  @Override
  public void saveSettings()
  {
    try
    {
      // Whatever the list holds at this moment is stored, pruned only if a scan ran after the last
      // change.
      wizard.keywords = fileChooser.getItems();
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  @Override
  public void refreshPage()
  {

    try
    {
      
      isPageValid();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  private static final String[] strings;

  // Decodes the obfuscated string table; it is stored in two blocks with different XOR keys.
  private static String[] decode()
  {
    String[] decodedStrings = new String[4]; java.util.Arrays.fill(decodedStrings, "");
    int decodedIndex = 0;

    String encoded = "";
    int len = encoded.length();
    int index = 26;
    int offset = -1;
    int xorEncode = 90;
    int mode = -1;

    // With an empty first block, the table is returned with all four entries left as empty
    // strings.
    if (encoded.length() == 0) return decodedStrings;
    offset++;
    String part = encoded.substring(offset, offset + index);

    while (true)
    {
      char[] charArr = part.toCharArray();

      for (int i = 0; i < charArr.length; i++)
      {
        int xorKey;
        // For example, position 8 gives 8 % 7 = 1, so it takes the second key.
        switch (i % 7)
        {
          case 0:
            xorKey = 63;  break;
          case 1:
            xorKey = 39;  break;
          case 2:
            xorKey = 124; break;
          case 3:
            xorKey = 31;  break;
          case 4:
            xorKey = 22;  break;
          case 5:
            xorKey = 21;  break;
          default:
            xorKey = 85;  break;
        }
        charArr[i] = (char) (charArr[i] ^ (xorEncode ^ xorKey));
      }

      decodedStrings[decodedIndex++] = new String(charArr).intern();

      // A chunk of 26 at offsets 0 to 25 moves offset to 26. The character there becomes the next
      // length, and the offset++ below skips it, so the next chunk starts at 27.
      if ((offset += index) < len)
      {
        index = encoded.charAt(offset);
      }
      else if (mode == 0)
      {
        return decodedStrings;
      }
      else
      {
        // first block done, continue with the second one
        encoded = "";
        len = encoded.length();
        index = 20;
        offset = -1;
        xorEncode = 94;
        mode = 0;
      }

      offset++;
      part = encoded.substring(offset, offset + index);
    }
  }


  /**
   * Runs once at class load, so all instances share one decoded table.
   */
  static
  {
    strings = decode();
  }
}
