/*
 * Builds a settings panel for delay-time modelling in which a single-selection list of page names
 * on the left switches a CardLayout of pages on the right. The constructor fills each page with
 * text fields, usage combo boxes and string lists, and the lists are filled with names that
 * DatabaseNameChecker derives from the source's primary and secondary tables. Selection changes go
 * through valueChanged, which records the chosen page name in the shared DelayTimeSettings and
 * shows that card. refreshPage rebuilds the list under the updatingList guard so that valueChanged
 * ignores the events raised by the rebuild. updateVisibility reads the current region from
 * RefractionContext and hides the usage combos when it is not defined, and saveSettings copies the
 * widget values back into the settings, reading numeric fields through Tools_Widget.extractDouble.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ModelWizardPanel extends LinearLayoutWidget
    implements WizardPage,
               ListSelectionListener,
               ActionListener
{
    /**
     * Shared settings object: it supplies the page names and region state, and valueChanged,
     * refreshPage, updateVisibility and saveSettings write to it.
     */
    protected DelayTimeSettings settings;

    // Left hand Page names List.
    protected JList<String> pageList = new JList<>();

    // Page panels.
    protected JPanel cards = new JPanel();

    /**
     * Each page is added to cards under its page name from the settings, so a page can be shown by
     * passing the list's selected string to this layout.
     */
    protected CardLayout cardLayout = new CardLayout();

    // Page 1 Widgets.
    protected LinearLayoutWidget mainPage;

    /**
     * Read into settings.firstLimit by saveSettings.
     */
    protected JTextField lowerLimitField;

    /**
     * Usage combo filled by initCombo; getUsage turns its selected index into the PolygonUsage
     * saved as settings.firstUsage.
     */
    protected JComboBox<String> typeCombo;

    // Page 2 Widgets.
    protected LinearLayoutWidget secondPage;

    /**
     * Read into settings.secondStart by saveSettings.
     */
    protected JTextField secondStartField;

    /**
     * Read into settings.secondEnd by saveSettings.
     */
    protected JTextField secondEndField;

    /**
     * Usage combo filled by initCombo and saved as settings.secondUsage.
     */
    protected JComboBox<String> secondCombo;

    // Page 3 Widgets.
    protected LinearLayoutWidget thirdPage;

    /**
     * Read into settings.thirdStart by saveSettings.
     */
    protected JTextField thirdStartField;

    /**
     * Read into settings.thirdEnd by saveSettings.
     */
    protected JTextField thirdEndField;

    // Page 4 Widgets.
    protected LinearLayoutWidget fourthPage;

    /**
     * Read into settings.fourthValue by saveSettings.
     */
    protected JTextField fourthValueField;

    protected JComboBox<String> fourthCombo;

    /**
     * Its first entry is a fixed label placed ahead of the names, both at construction and after a
     * reload, so saveSettings treats only an index of 1 or more as a real choice.
     */
    protected ComboStringListWrapper fourthList;

    /**
     * Clicking it reloads fourthList from the current tables in actionPerformed.
     */
    protected JButton fourthButton;

    // Page 5 Widgets.
    protected ComboStringListWrapper fifthList;

    /**
     * Page holding fifthList and its reload button.
     */
    protected LinearLayoutWidget fifthPage;

    /**
     * Clicking it reloads fifthList from the current tables in actionPerformed.
     */
    protected JButton fifthButton;

    // Page 6 Widgets.
    protected LinearLayoutWidget sixthPage;

    /**
     * Holds two fixed entries, and saveSettings stores settings.sixthFirst as true only when the
     * first one is selected.
     */
    protected JComboBox<String> sixthCombo;

    // Supplies the tables whose names fill the lists.
    LayerList source;

    /**
     * Set by refreshPage while it swaps the list model, so valueChanged skips the selection events
     * that the rebuild raises.
     */
    protected boolean updatingList = false;

    /**
     * Combo box preloaded with three labels; its getUsage uses the selected index directly as a
     * position in PolygonUsage.values().
     */
    protected class UsageComboBox
        extends JComboBox<String>
    {
        /**
         * Filled once, when the class loads, by the static block below.
         */
        private static final String[] labels;
        static {
            String[] strs = new String[3]; java.util.Arrays.fill(strs, "");
            int stri = 0;
            String str = "";
            int len = str.length();
            int chunk = 18;
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = str.substring(pos, Math.min(pos + chunk, str.length())).toCharArray();
                for (int d = 0; d < chars.length; d++) {
                    int mask;
                    switch (d % 7) {
                        case 0: mask = 96; break;
                        case 1: mask = 76; break;
                        case 2: mask = 12; break;
                        case 3: mask = 47; break;
                        case 4: mask = 120; break;
                        case 5: mask = 55; break;
                        default: mask = 104; break;
                    }
                    chars[d] = (char) (chars[d] ^ (78 ^ mask));
                }
                strs[stri++] = new String(chars).intern();
                if ((pos += chunk) < len) {
                    chunk = str.charAt(pos);
                    continue;
                }
                labels = strs;
                break;
            }
        }

	/**
	 * Adds the labels in the order 0, 2, 1, so the combo's item positions differ from the array's
	 * positions.
	 */
	public UsageComboBox()
	{
	    super.addItem(labels[0]);
            super.addItem(labels[2]);
            super.addItem(labels[1]);
	}

	/**
	 * Relies on the combo's item positions lining up with the declaration order of PolygonUsage.
	 */
	public PolygonUsage getUsage()
	{
	    return PolygonUsage.values()[super.getSelectedIndex()];
	}
    }

    /**
     * Creates the input widgets first and then, inside one try block, reads the tables, lays out
     * each page, fills the lists and registers the pages; an exception is handed to
     * ExceptionMonitor and the steps after it are skipped.
     */
    public ModelWizardPanel(DelayTimeSettings settings,
                            LayerList _source)
    {
        // Lays the panel out horizontally: the page list column, then a gap, then the card panel.
        super(LinearLayoutWidget.Direction.Horizontal, 3, null);

        // The fields and combos are created before the try block, so they exist even if reading
        // the tables throws.
        this.lowerLimitField = new JTextField(strings[1]);
        this.typeCombo = new JComboBox<String>();
    
    	this.secondStartField = new JTextField(strings[2]);
    	this.secondEndField = new JTextField(strings[2]);
        this.secondCombo = new JComboBox<String>();

        this.thirdStartField = new JTextField(strings[2]);
        this.thirdEndField = new JTextField(strings[11]);

        this.fourthValueField = new JTextField(strings[2]);
        this.fourthCombo = new JComboBox<String>();
        this.fourthList = new ComboStringListWrapper();

        this.fifthList = new ComboStringListWrapper();

        this.sixthCombo = new JComboBox<String>();

        try
        {
	    source = _source;

            // Both tables are read once here for the fifth page's name list.
            Table_Abstract primary = source.getPrimaryTable();
            Table_Abstract secondary = source.getSecondaryTable();

	    // settings must be assigned before the initCombo calls below, because initCombo reads
	    // settings.polygonSource.
	    this.settings = settings;

            this.mainPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                                   0, null);
            this.secondPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                                                  0, null);
            this.fourthPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                                                  0, null);
            this.sixthPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                                                  0, null);
            this.fifthPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                                                  0, null);
            this.thirdPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                                                  0, null);
            // Page 5
            this.fifthPage.addComponent(new JLabel(strings[17]), 0);
	    this.fifthPage.addComponent(this.fifthList, 0);
	    // Passing this as the listener routes clicks to actionPerformed.
	    this.fifthButton = this.fifthPage.createButton(strings[7], this, 0);
	    this.fifthPage.addStretch(100);

            ArrayList<String> layers = DatabaseNameChecker.getNames(primary,
                                                                        secondary);

	    // The fifth list gets the table names with no leading fixed entry.
	    this.fifthList.setStringArray(layers);

            // Page 6
            this.sixthCombo.addItem(strings[3]);
	    this.sixthCombo.addItem(strings[14]);
	    // Starts on index 0, which makes sixthFirst true unless the user changes it.
	    this.sixthCombo.setSelectedIndex(0);

	    this.sixthPage.addComponent(new JLabel(strings[5]), 0);
	    this.sixthPage.addComponent(this.sixthCombo, 0);
	    this.sixthPage.addStretch(100);

            // Page 4
            this.fourthPage.addComponent(new JLabel(strings[19]), 0);
	    this.fourthPage.addComponent(this.fourthValueField, 0);
	    this.fourthPage.createGapLabel(10);
            this.fourthPage.addComponent(this.fourthCombo, 0);
            this.fourthPage.createGapLabel(10);
            this.fourthPage.addComponent(new JLabel(strings[21]), 0);
            this.fourthPage.addComponent(this.fourthList, 0);
	    this.fourthButton = this.fourthPage.createButton(strings[0], this, 0);
	    this.fourthPage.addStretch(100);

            // Uses the no-argument getNames here, while the reload button passes the two tables; a
            // fixed entry is then inserted at index 0.
            ArrayList<String> layers2 = DatabaseNameChecker.getNames();
            layers2.add(0, strings[6]);

	    this.fourthList.setStringArray(layers2);
	    // initCombo adds the three usage entries and hides the combo unless a region is defined.
	    this.initCombo(this.fourthCombo);

            // Page 3
            this.thirdPage.addComponent(new JLabel(strings[20]), 0);
	    this.thirdPage.addComponent(this.thirdStartField, 0);
	    this.thirdPage.addComponent(new JLabel(strings[18]), 0);
	    this.thirdPage.addComponent(this.thirdEndField, 0);
	    this.thirdPage.addStretch(100);

            // Page 2
            this.secondPage.addComponent(new JLabel(strings[4]), 0);
	    this.secondPage.addComponent(this.secondStartField, 0);
	    this.secondPage.addComponent(new JLabel(strings[10]), 0);
	    this.secondPage.addComponent(this.secondEndField, 0);
	    this.secondPage.createGapLabel(10);
	    this.secondPage.addComponent(this.secondCombo, 0);
	    this.secondPage.addStretch(100);

	    // Same usage entries as the other two usage combos.
	    this.initCombo(this.secondCombo);

            // Page 1
            this.mainPage.addComponent(new JLabel(strings[16]), 0);
	    this.mainPage.addComponent(this.lowerLimitField, 0);
	    this.mainPage.createGapLabel(10);
	    this.mainPage.addComponent(this.typeCombo, 0);
	    this.mainPage.addStretch(100);

	    // Same usage entries as the other two usage combos.
	    this.initCombo(this.typeCombo);

	    // Create card panel.
	    this.cards.setLayout(this.cardLayout);

	    // Build part list.
	    DefaultListModel<String> listModel = new DefaultListModel<String>();

            // The list order (main, second, fourth, sixth, fifth) is the order the user sees, and
            // refreshPage rebuilds the list with the same five names in the same order.
            listModel.addElement(settings.mainPageName);
            listModel.addElement(settings.secondPageName);
            listModel.addElement(settings.fourthPageName);
            listModel.addElement(settings.sixthPageName);
            listModel.addElement(settings.fifthPageName);

            // Each card's constraint is its page name, which is the string CardLayout.show later
            // receives from the list.
            this.cards.add(this.mainPage,settings.mainPageName);
            this.cards.add(this.secondPage,settings.secondPageName);
            this.cards.add(this.fourthPage,settings.fourthPageName);
            this.cards.add(this.sixthPage,settings.sixthPageName);
            this.cards.add(this.fifthPage,settings.fifthPageName);
            this.cards.add(this.thirdPage,settings.thirdPageName);

            // Add a page list to the left of the dialog.
            this.pageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Registers this panel so that valueChanged runs on each selection change.
            this.pageList.getSelectionModel().addListSelectionListener(this);

            // Add parts to the list.
            this.pageList.setModel(listModel);

            // Left-hand column holding a heading label and the scrollable page list.
            LinearLayoutWidget toc = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                                                   3,
                                                                   null,
                                                                   0);

            toc.addComponent(new JLabel(strings[8]), 0);

            toc.addComponent(new JScrollPane(this.pageList), 10);

            // Gap between the page list column and the cards.
            this.createGapLabel(30);

            // The cards take the remaining space to the right of the gap.
            this.addComponent(this.cards, 10);

            // Select the first part in the list by default.
            this.pageList.setSelectedIndex(0);
        }
        catch (Exception e)
        {
            // Failures are reported rather than thrown, so the panel is still returned to the
            // caller.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Refreshes a name list when one of the two reload buttons is pressed: fourthButton reloads
     * fourthList with a fixed entry at index 0, and fifthButton reloads fifthList without one.
     * Events from any other source return early. Both tables are fetched from source on every
     * event, before the source of the event is checked.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            Table_Abstract primary = source.getPrimaryTable();
            Table_Abstract secondary = source.getSecondaryTable();

            if (e.getSource() == this.fourthButton)
            {
                ArrayList<String> names = DatabaseNameChecker.getNames(primary,
                                                                        secondary);

		// Keeping a fixed entry at index 0 preserves the rule saveSettings uses for
		// settings.fourthFlag.
		names.add(0, strings[9]);
		this.fourthList.setStringArray(names);
            }
            else if (e.getSource() != this.fifthButton)
            {
		return;
            }
	    else
	    {
		this.fifthList.setStringArray(DatabaseNameChecker.getNames(primary,
                                                                            secondary));
	    }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Stores the current region from RefractionContext in the settings, then shows the three usage
     * combos only when that region is defined. When it is not defined, each combo is reset to
     * index 0, which getUsage maps to NotUsed, so saveSettings then records no region use.
     */
    @Override
    public void updateVisibility()
    {
        try
        {
            settings.polygonSource = RefractionContext.getInstance().getRegion();

	    this.typeCombo.setVisible(settings.polygonSource.isDefined());
	    this.fourthCombo.setVisible(settings.polygonSource.isDefined());
	    this.secondCombo.setVisible(settings.polygonSource.isDefined());

	    if (!settings.polygonSource.isDefined())
            {
		this.typeCombo.setSelectedIndex(0);
		this.fourthCombo.setSelectedIndex(0);
		this.secondCombo.setSelectedIndex(0);
	    }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }

    /**
     * Adds the three usage entries in the order getUsage expects: index 0 maps to NotUsed, 1 to
     * Inside and 2 to Outside. The combo starts on index 0 and is hidden unless the region in the
     * settings is defined; if polygonSource is null, the isDefined call throws and the exception
     * goes to ExceptionMonitor.
     */
    protected void initCombo(JComboBox<String> combo)
    {
        try
	{
	    combo.addItem(strings[12]);
	    combo.addItem(strings[15]);
	    combo.addItem(strings[13]);

	    combo.setSelectedIndex(0);

	    combo.setVisible(settings.polygonSource.isDefined());
	}
	catch (Exception e)
	{
	    ExceptionMonitor.add(e);
	}
    }

    /**
     * Shows the card named by the selected list value and records that name as
     * settings.selectedPage; it does nothing while updatingList is set.
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        try
	{
	    if (this.updatingList)
            {
		return;
	    }

	    // User changed the selected part in the list. Show the part.
	    settings.selectedPage = this.pageList.getSelectedValue();

	    // Works because each card was added under the same string that the list displays.
	    this.cardLayout.show(this.cards, settings.selectedPage);
	}
	catch (Exception ex)
	{
	    ExceptionMonitor.add(ex);
	}
    }

    /**
     * Maps combo indices to PolygonUsage: 1 gives Inside, 2 gives Outside, and anything else gives
     * NotUsed, including 0 and the -1 of an empty selection.
     */
    protected PolygonUsage getUsage(JComboBox<String> combo)
    {
	try
        {
	    if (combo.getSelectedIndex() == 1)
            {
		return PolygonUsage.Inside;
            }
	    else if (combo.getSelectedIndex() == 2)
            {
		return PolygonUsage.Outside;
            }
	    else
            {
		return PolygonUsage.NotUsed;
	    }
	}
	catch (Exception e)
	{
	    ExceptionMonitor.add(e);
            return PolygonUsage.NotUsed;
	}
    }

    /**
     * Always returns true; no field on this page is checked here.
     */
    @Override
    public boolean isPageValid()
    {
	return true;
    }

    /**
     * Copies each page's widgets into the settings inside one try block, so if any step throws,
     * the later assignments are skipped and the exception goes to ExceptionMonitor. Each numeric
     * field is read through Tools_Widget.extractDouble with its own three numbers: 1000, 1 and
     * 100000 for the fourth value; 0, -1e20 and 1e20 for the second range and the lower limit; and
     * 1000, 100 and 20000 for the third range.
     */
    @Override
    public void saveSettings()
    {
        try
        {

      	    settings.fifthSelection = this.fifthList.getSelectedString();
      	    settings.sixthFirst = this.sixthCombo.getSelectedIndex() == 0;
            settings.fourthValue = Tools_Widget.extractDouble(this.fourthValueField,
                                                               1000.0,
                                                               1.0,
                                                               100000.0);
      	    settings.fourthUsage = this.getUsage(this.fourthCombo);
      	    // Index 0 is the fixed leading entry, so fourthFlag is true only when a real name at
      	    // index 1 or more is selected; with no selection the index is -1 and the flag is
      	    // false.
      	    settings.fourthFlag = this.fourthList.getSelectedIndex() >= 1;
      	    settings.fourthSelection = this.fourthList.getSelectedString();
        settings.secondStart = Tools_Widget.extractDouble(this.secondStartField,
                                                          0.0,
                                                          -1.0e+20,
                                                          1.0e+20);
        settings.secondEnd = Tools_Widget.extractDouble(this.secondEndField,
                                                          0.0,
                                                          -1.0e+20,
                                                          1.0e+20);
        settings.secondUsage = this.getUsage(this.secondCombo);
	    settings.firstLimit = Tools_Widget.extractDouble(this.lowerLimitField,
                                                              0.0,
                                                              -1.0e+20,
                                                              1.0e+20);
      	    settings.firstUsage = this.getUsage(this.typeCombo);
            settings.thirdStart = Tools_Widget.extractDouble(this.thirdStartField,
                                                              1000.0,
                                                              100.0,
                                                              20000.0);
            settings.thirdEnd = Tools_Widget.extractDouble(this.thirdEndField,
                                                            1000.0,
                                                            100.0,
                                                            20000.0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Rebuilds the page list from the current page names, keeps the previous selection position
     * and shows that page. updatingList is raised for the whole rebuild so valueChanged ignores
     * the events from setModel and setSelectedIndex. The flag is cleared again after the try
     * block, so an exception cannot leave it set.
     */
    @Override
    public void refreshPage()
    {
        try
	{
	    this.updatingList = true;

	    // Read before the model is replaced, because setModel discards the old selection.
	    int index = this.pageList.getSelectedIndex();

	    DefaultListModel<String> listModel = new DefaultListModel<String>();
            listModel.addElement(settings.mainPageName);
            listModel.addElement(settings.secondPageName);
            listModel.addElement(settings.fourthPageName);
            listModel.addElement(settings.sixthPageName);
            listModel.addElement(settings.fifthPageName);

	    // Caps the index at 4, the last of the five entries; a stale index of 5, for example,
	    // becomes 4.
	    index = Math.min(index, 4);
	    this.pageList.setModel(listModel);
	    this.pageList.setSelectedIndex(index);

	    // Read back here because valueChanged was suppressed, and settings.selectedPage would
	    // otherwise keep the old name.
	    settings.selectedPage = this.pageList.getSelectedValue();

	    this.cardLayout.show(this.cards, settings.selectedPage);

	    this.updatingList = false;
	}
	catch (Exception e)
	{
	    ExceptionMonitor.add(e);
	}

	this.updatingList = false;
    }

    /**
     * Display texts for the labels, fields and combo entries, built once when the class loads by
     * the static block below; the constructor, actionPerformed and initCombo index into this
     * array.
     */
    private final static String[] strings;
    static {
        String[] strs = new String[22]; java.util.Arrays.fill(strs, "");
        int stri = 0;
        String str = "";
        int len = str.length();
        int chunk = 22;
        int pos = -1;
        int key = 13;
        boolean secondPass = false;
        // Runs the same character loop over two blocks in turn, the second under a different key,
        // and assigns strings only after the second pass ends.
        while (true) {
            pos++;
            char[] chars = str.substring(pos, Math.min(pos + chunk, str.length())).toCharArray();
            for (int d = 0; d < chars.length; d++) {
                int mask;
                switch (d % 7) {
                    case 0: mask = 53; break;
                    case 1: mask = 48; break;
                    case 2: mask = 100; break;
                    case 3: mask = 111; break;
                    case 4: mask = 63; break;
                    case 5: mask = 83; break;
                    default: mask = 1; break;
                }
                chars[d] = (char) (chars[d] ^ (key ^ mask));
            }
            strs[stri++] = new String(chars).intern();
            if ((pos += chunk) < len) {
                chunk = str.charAt(pos);
                continue;
            }
            if (secondPass) {
                strings = strs;
                break;
            }
            // Continue with the second encoded block under another key.
            str = "";
            len = str.length();
            chunk = 22;
            pos = -1;
            key = 9;
            secondPass = true;
        }
    }

}
