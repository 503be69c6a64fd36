/*
 * Collects the import settings and writes them into the shared SegyImportParameters object. The
 * widgets are a statics project selector, a data folder selection, a header list and a grid
 * holding a checkbox, a scale field, a six-entry unit combo box and a count field. The page counts
 * as valid only when the statics widget reports a valid selection. saveSettings reads every widget
 * at the moment it is called, so values are not kept between calls. The labels and default field
 * text come from a static string table filled when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Windows.Refraction.CallTrace;
import com.BrasaLin.Windows.Shared.ListWidget;
import com.BrasaLin.Windows.Shared.Selection;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportSettingsPage extends com.SoldeBex.Windows.Shared.LinearLayoutWidget
  implements WizardPage, ActionListener, GenericObjectListener.Listener
{
  protected SegyImportParameters wizard;
  /**
   * These initializers use the string table, which is set up in the static block before any
   * constructor runs.
   */
  protected CallTrace staticsWidget = new CallTrace(3, CallTrace.Lookup.Statics);
  protected Selection dataFolderWidget = new Selection(3, strings[1]);
  protected ListWidget headerWidget = new ListWidget(3);
  protected JCheckBox enabledCheckBox = new JCheckBox(strings[11]);
  protected JTextField scaleField = new JTextField(strings[4]);
  protected JComboBox<String> unitCombo = new JComboBox<String>();
  protected JTextField countField = new JTextField(strings[12]);


  public SegyImportSettingsPage(SegyImportParameters parentWizard)
  {
    super(Direction.Vertical, 3, null);

    try
    {
      wizard = parentWizard;

      addComponent(staticsWidget, 0);
      addComponent(dataFolderWidget, 0);
      addComponent(headerWidget, 0);

      enabledCheckBox.setSelected(false);

      // The counter gives the rows numbers 0 to 3 in call order, so reordering the addSimple calls
      // moves the rows.
      int count = 0;

      GridLayoutWidget grid = createGridLayoutWidget(0, strings[14], 0);
      grid.addSimple(count++, new JLabel(" "), enabledCheckBox, new JLabel(" "));
      grid.addSimple(count++, new JLabel(strings[2]), scaleField, new JLabel(" "));
      grid.addSimple(count++, new JLabel(strings[9]), unitCombo, new JLabel(strings[6]));
      grid.addSimple(count++, new JLabel(strings[15]), countField, new JLabel(strings[0], JLabel.LEFT));

      // The order in which items are added sets the pickCount values saved later, so inserting or
      // reordering entries changes what is stored.
      unitCombo.addItem(strings[10]);
      unitCombo.addItem(strings[7]);
      unitCombo.addItem(strings[5]);
      unitCombo.addItem(strings[3]);
      unitCombo.addItem(strings[13]);
      unitCombo.addItem(strings[8]);

      addStretch(10);

      // Only the data folder selection is wired to this page; its changes reach the empty handler
      // below.
      dataFolderWidget.getSelectionChangedListener().addListener(this);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }


  /**
   * An empty body means selection changes and forwarded actions leave the page as it is.
   */
  public void handleGenericObjectListener(Object ignored1, Object ignored2) { }

  @Override
  public void actionPerformed(ActionEvent ignored)
  {
    try
    {
      handleGenericObjectListener(null, null);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  @Override
  public void updateVisibility() { }

  @Override
  public GenericObjectListener getListener()
  {
    return null;
  }


  @Override
  public boolean isPageValid()
  {
    try
    {
      // Any exception from the check counts as invalid and falls through to false.
      return staticsWidget.hasValidSelection();
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
    return false;
  }


  @Override
  public void saveSettings()
  {
    try
    {
      // The data folder goes to category, the statics project to name, and the header entry to
      // group.
      wizard.category = dataFolderWidget.getSelectedValue();
      wizard.name = staticsWidget.getSelectedProject();
      wizard.group = headerWidget.getSelectedValue();

      // The parsed double is narrowed to float before it is stored.
      wizard.sourceSpacing = (float) Tools_Widget.extractDouble(scaleField, 25, 10, 200);

      wizard.ignoreHeaders = enabledCheckBox.isSelected();

      // The combo index is shifted to start at 1: the first entry gives 1 and the sixth gives 6. A
      // JComboBox selects its first added item by default, so the result is normally at least 1.
      wizard.pickCount = 1 + unitCombo.getSelectedIndex();
      wizard.geometryMode = Tools_Widget.extractInteger(countField, 0, 0, 100000);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }


  @Override
  public void refreshPage() {}


  private static final String[] strings;

  // Decodes the obfuscated string table; it is stored in two blocks with different XOR keys.
  private static String[] decode()
  {
    String[] decodedStrings = new String[16]; java.util.Arrays.fill(decodedStrings, "");
    int decodedIndex = 0;

    String encoded = "";
    int len = encoded.length();
    int index = 15;
    int offset = -1;
    int xorEncode = 35;
    int mode = -1;

    // With an empty first block, all sixteen entries stay as empty strings.
    if (encoded.length() == 0) return decodedStrings;
    offset++;
    String part = encoded.substring(offset, offset + index);

    while (true)
    {
      char[] charArr = part.toCharArray();

      for (int i = 0; i < charArr.length; i++)
      {
        int xorKey;
        switch (i % 7)
        {
          case 0:
            xorKey = 78;  break;
          case 1:
            xorKey = 83;  break;
          case 2:
            xorKey = 28;  break;
          case 3:
            xorKey = 63;  break;
          case 4:
            xorKey = 5;   break;
          case 5:
            xorKey = 19;  break;
          default:
            xorKey = 38;  break;
        }
        charArr[i] = (char) (charArr[i] ^ (xorEncode ^ xorKey));
      }

      decodedStrings[decodedIndex++] = new String(charArr).intern();

      // The offset moves past the chunk, and the character found there gives the next chunk's
      // length; when the second block ends, the table is returned.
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
        index = 21;
        offset = -1;
        xorEncode = 116;
        mode = 0;
      }

      offset++;
      part = encoded.substring(offset, offset + index);
    }
  }


  static
  {
    strings = decode();
  }
}
