/*
 * Builds a Swing wizard page where a list on one side picks which of six settings panels a card
 * panel shows, and copies the panels' inputs into a shared DelayTimeSettings object when
 * saveSettings is called. The constructor registers each panel in a CardLayout under a page name
 * taken from the settings and fills the list with the same names, so valueChanged can show the
 * card whose name is selected. refreshPage rebuilds that list, adding the sixth page only for a
 * type-0 time volume, and raises suppressEvents so the model swap does not reach valueChanged.
 * updateVisibility reloads the polygon region and hides the three polygon combos when it is
 * undefined. A static int array is shared with the nested combo class and RefractionContext.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPage extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener {

	/**
	 * Source of the page names used both as list entries and as card keys, and the target that
	 * saveSettings writes every field into.
	 */
	protected DelayTimeSettings settings;
	/**
	 * Holds the page names; its selected string is the CardLayout key shown in cardPanel and
	 * stored as settings.selectedPage.
	 */
	protected JList<String> modeList;
	protected JPanel cardPanel;
	protected CardLayout cardLayout;

	protected LinearLayoutWidget firstPage, secondPage, thirdPage, modePage, listPage, fourthPage;
	protected JTextField firstField, secondStartField, secondEndField, thirdField, fourthStartField, fourthEndField;
	protected JComboBox<String> firstCombo, secondCombo, thirdCombo;
	protected ComboStringListWrapper firstList, thirdList;
	protected JButton refreshButton, thirdButton;
	protected JComboBox<String> modeCombo;

	/**
	 * True only while refreshPage replaces the list model, so the selection events fired by
	 * setModel and setSelectedIndex are ignored and refreshPage shows the card itself.
	 */
	protected boolean suppressEvents;

	// decodes the label strings: each source is split into segments, the first segment
	// being 22 characters long and every following one prefixed by its length
	static {
		DelayTimeWizardPage.setSharedArray(new int[2]);

		String[] decoded = new String[22]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] sources = new String[] {"", ""};
		int[] keys = new int[] {98, 72};

		for (int part = 0; part < sources.length; part++) {
			String source = sources[part];
			int length = source.length();
			int key = keys[part];
			int segmentLength = 22;
			int index = -1;
			while (source.length() > 0) {
				index++;
				char[] characters = source.substring(index, index + segmentLength).toCharArray();

				// Each character is XORed with a value picked by its position modulo 7, combined
				// with the key of its source.
				for (int i = 0; i < characters.length; i++) {
					int r;
					switch (i % 7) {
					case 0:
						r = 53;
						break;
					case 1:
						r = 1;
						break;
					case 2:
						r = 19;
						break;
					case 3:
						r = 52;
						break;
					case 4:
						r = 63;
						break;
					case 5:
						r = 45;
						break;
					default:
						r = 125;
						break;
					}
					characters[i] ^= r ^ key;
				}

				decoded[count++] = new String(characters).intern();
				// Worked trace: index starts at -1 and becomes 0, so the first segment spans
				// characters 0 to 21; index then moves to 22, the character there gives the next
				// length, and the next pass increments index to 23, so that length character is
				// never part of a segment.
				index += segmentLength;
				if (index >= length)
					break;
				segmentLength = source.charAt(index);
			}
		}
		labels = decoded;
	}
	/**
	 * Starts as a 2-element array set by the static initializer; refreshPage replaces it with a
	 * 4-element array when RefractionContext has an active object, and PolygonUsageCombo and
	 * refreshPage only test it for null.
	 */
	private static int[] sharedArray;
	private static final String[] labels;

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	/**
	 * Builds every panel, wires the buttons to actionPerformed and the list to valueChanged, then
	 * selects the first page; any exception is sent to ExceptionMonitor, leaving the page possibly
	 * half built.
	 */
	public DelayTimeWizardPage(DelayTimeSettings settings) {
		super(LinearLayoutWidget.Direction.Horizontal, 3, null);
		modeList = new JList<String>();
		cardPanel = new JPanel();
		cardLayout = new CardLayout();

		firstField = new JTextField(labels[11]);
		firstCombo = new JComboBox<String>();
		secondStartField = new JTextField(labels[14]);
		secondEndField = new JTextField(labels[14]);
		secondCombo = new JComboBox<String>();
		fourthStartField = new JTextField(labels[14]);
		fourthEndField = new JTextField(labels[18]);
		thirdField = new JTextField(labels[14]);
		thirdCombo = new JComboBox<String>();
		thirdList = new ComboStringListWrapper();
		firstList = new ComboStringListWrapper();
		modeCombo = new JComboBox<String>();
		suppressEvents = false;

		try {
			this.settings = settings;
			firstPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			secondPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			thirdPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			modePage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			listPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			fourthPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// The name list panel: a label, the name list and a refresh button that reloads the
			// list through actionPerformed.
			listPage.addComponent(new JLabel(labels[1]), 0);
			listPage.addComponent(firstList, 0);
			refreshButton = listPage.createButton(labels[5], this, 0);
			listPage.addStretch(100);
			firstList.setStringArray(DatabaseNameChecker.getNames());

			// Two modes; saveSettings records index 0 as firstModeSelected.
			modeCombo.addItem(labels[6]);
			modeCombo.addItem(labels[16]);
			modeCombo.setSelectedIndex(0);

			modePage.addComponent(new JLabel(labels[3]), 0);
			modePage.addComponent(modeCombo, 0);
			modePage.addStretch(100);

			thirdPage.addComponent(new JLabel(labels[19]), 0);
			thirdPage.addComponent(thirdField, 0);
			thirdPage.createGapLabel(10);
			thirdPage.addComponent(thirdCombo, 0);
			thirdPage.createGapLabel(10);
			thirdPage.addComponent(new JLabel(labels[2]), 0);
			thirdPage.addComponent(thirdList, 0);
			thirdButton = thirdPage.createButton(labels[9], this, 0);
			thirdPage.addStretch(100);

			// A leading entry is put at index 0 ahead of the names, which is why saveSettings
			// treats only index 1 and above as a chosen list entry.
			ArrayList<String> files = DatabaseNameChecker.getNames();
			files.add(0, labels[7]);
			thirdList.setStringArray(files);

			// Item order here must match toPolygonUsage: index 0 NotUsed, 1 Inside, 2 Outside.
			populateCombo(thirdCombo);

			fourthPage.addComponent(new JLabel(labels[21]), 0);
			fourthPage.addComponent(fourthStartField, 0);
			fourthPage.addComponent(new JLabel(labels[13]), 0);
			fourthPage.addComponent(fourthEndField, 0);
			fourthPage.addStretch(100);

			secondPage.addComponent(new JLabel(labels[20]), 0);
			secondPage.addComponent(secondStartField, 0);
			secondPage.addComponent(new JLabel(labels[0]), 0);
			secondPage.addComponent(secondEndField, 0);
			secondPage.createGapLabel(10);
			secondPage.addComponent(secondCombo, 0);
			secondPage.addStretch(100);
			populateCombo(secondCombo);

			firstPage.addComponent(new JLabel(labels[10]), 0);
			firstPage.addComponent(firstField, 0);
			firstPage.createGapLabel(10);
			firstPage.addComponent(firstCombo, 0);
			firstPage.addStretch(100);
			populateCombo(firstCombo);

			cardPanel.setLayout(cardLayout);

			// List entries and card keys use the same strings in the same order, so list index i
			// shows card i; duplicate page names in the settings would make two entries map to one
			// card.
			DefaultListModel<String> listModel = new DefaultListModel<String>();
			listModel.addElement(this.settings.firstPageName);
			listModel.addElement(this.settings.secondPageName);
			listModel.addElement(this.settings.thirdPageName);
			listModel.addElement(this.settings.modePageName);
			listModel.addElement(this.settings.listPageName);
			listModel.addElement(this.settings.fourthPageName);
			cardPanel.add(firstPage, this.settings.firstPageName);
			cardPanel.add(secondPage, this.settings.secondPageName);
			cardPanel.add(thirdPage, this.settings.thirdPageName);
			cardPanel.add(modePage, this.settings.modePageName);
			cardPanel.add(listPage, this.settings.listPageName);
			cardPanel.add(fourthPage, this.settings.fourthPageName);

			// Mode 0 is ListSelectionModel.SINGLE_SELECTION, so exactly one page name can be
			// selected.
			modeList.getSelectionModel().setSelectionMode(0);
			modeList.getSelectionModel().addListSelectionListener(this);
			modeList.setModel(listModel);

			LinearLayoutWidget p = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
			p.addComponent(new JLabel(labels[17]), 0);
			p.addComponent(new JScrollPane(modeList), 10);

			createGapLabel(30);
			addComponent(this.cardPanel, 10);

			// Fires valueChanged, which shows the first card and records it in
			// settings.selectedPage.
			modeList.setSelectedIndex(0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static void setSharedArray(int[] sharedArray) {
		DelayTimeWizardPage.sharedArray = sharedArray;
	}

	public static int[] getSharedArray() {
		return sharedArray;
	}

	@Override
	public boolean isPageValid() {
		return true;
	}

	@Override
	public void refreshPage() {
		int[] array = getSharedArray();
		try {
			boolean atLeastOneTimeVolume = false;
			if (settings.hasTimeVolume && settings.timeVolumeType == 0)
				atLeastOneTimeVolume = true;

			suppressEvents = true;

			int oldIndex = modeList.getSelectedIndex();
			DefaultListModel<String> listModel = new DefaultListModel<String>();
			listModel.addElement(settings.firstPageName);
			listModel.addElement(settings.secondPageName);
			listModel.addElement(settings.thirdPageName);
			listModel.addElement(settings.modePageName);
			listModel.addElement(settings.listPageName);
			if (atLeastOneTimeVolume) {
				listModel.addElement(settings.fourthPageName);
				if (array == null)
					oldIndex = Math.min(oldIndex, 4);
			} else {
				oldIndex = Math.min(oldIndex, 4);
			}
			modeList.setModel(listModel);
			modeList.setSelectedIndex(oldIndex);
			settings.selectedPage = modeList.getSelectedValue();
			// Shown explicitly because suppressEvents kept valueChanged from doing it during the
			// model swap.
			cardLayout.show(cardPanel, settings.selectedPage);

			suppressEvents = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// Cleared again after the catch so an exception inside the block cannot leave list events
		// permanently ignored.
		suppressEvents = false;
		if (RefractionContext.getActiveObject() != null)
			setSharedArray(new int[4]);
	}

	@Override
	public void saveSettings() {
		try {
			settings.selectedName = firstList.getSelectedString();
			settings.firstModeSelected = modeCombo.getSelectedIndex() == 0;

			settings.thirdValue = Tools_Widget.extractDouble(thirdField, 1000.0, 1.0, 10000000.0);
			settings.thirdPolygonUsage = toPolygonUsage(thirdCombo);
			// Index 0 is the leading entry added before the names, and -1 means nothing is
			// selected, so both count as not used.
			settings.thirdListUsed = (thirdList.getSelectedIndex() >= 1);
			settings.thirdListName = thirdList.getSelectedString();

			settings.secondStart = Tools_Widget.extractDouble(secondStartField, 0.0, -1E20, 1E20);
			settings.secondEnd = Tools_Widget.extractDouble(secondEndField, 0.0, -1E20, 1E20);
			settings.secondPolygonUsage = toPolygonUsage(secondCombo);

			settings.firstValue = Tools_Widget.extractDouble(firstField, 0.0, -1E20, 1E20);
			settings.firstPolygonUsage = toPolygonUsage(firstCombo);

			settings.fourthStart = Tools_Widget.extractDouble(fourthStartField, 1000.0, 100.0, 20000.0);
			settings.fourthEnd = Tools_Widget.extractDouble(fourthEndField, 1000.0, 100.0, 20000.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds the three usage items in the order toPolygonUsage expects and hides the combo when no
	 * polygon region is defined; settings.polygonSource must already be set, which is why the
	 * constructor assigns settings first.
	 */
	protected void populateCombo(JComboBox<String> combo) {
		try {
			combo.addItem(labels[15]);
			combo.addItem(labels[8]);
			combo.addItem(labels[12]);
			combo.setSelectedIndex(0);
			combo.setVisible(settings.polygonSource.isDefined());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * A combo whose selectedUsage maps the selected index straight to the PolygonUsage constant of
	 * that ordinal, so the item order must follow the enum's declaration order; with no selection
	 * the index -1 makes the array lookup throw.
	 */
	protected class PolygonUsageCombo extends JComboBox<String> {
		private static final String[] comboLabels;

		// decodes the item strings: the first segment is 14 characters long,
		// every following one is prefixed by its length
		static {
			String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String source = "";
			int length = source.length();
			int key = 88;
			int segmentLength = 14;
			int index = -1;

			while (source.length() > 0) {
				index++;
				char[] characters = source.substring(index, index + segmentLength).toCharArray();

				for (int i = 0; i < characters.length; i++) {
					int r;
					switch (i % 7) {
					case 0:
						r = 70;
						break;
					case 1:
						r = 34;
						break;
					case 2:
						r = 16;
						break;
					case 3:
						r = 89;
						break;
					case 4:
						r = 126;
						break;
					case 5:
						r = 55;
						break;
					default:
						r = 81;
						break;
					}
					characters[i] ^= r ^ key;
				}

				decoded[count++] = new String(characters).intern();
				index += segmentLength;
				if (index >= length)
					break;
				segmentLength = source.charAt(index);
			}
			comboLabels = decoded;
		}

		public PolygonUsageCombo() {
			super();
			int[] strings = DelayTimeWizardPage.getSharedArray();
			addItem(comboLabels[2]);
			addItem(comboLabels[0]);
			addItem(comboLabels[1]);
			// When the page's shared array has not been set, RefractionContext receives a new
			// 3-element array instead.
			if (strings == null) {
				RefractionContext.setSharedArray(new int[3]);
			}
		}

		public PolygonUsage selectedUsage() {
			return PolygonUsage.values()[getSelectedIndex()];
		}
	}

	/**
	 * Index 1 maps to Inside and 2 to Outside; 0, -1 or any other index gives NotUsed, as does an
	 * exception.
	 */
	protected PolygonUsage toPolygonUsage(JComboBox<String> combo) {
		try {
			PolygonUsage u = PolygonUsage.NotUsed;
			if (combo.getSelectedIndex() == 1) {
				u = PolygonUsage.Inside;
			} else if (combo.getSelectedIndex() == 2) {
				u = PolygonUsage.Outside;
			}
			return u;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return PolygonUsage.NotUsed;
	}

	@Override
	public void updateVisibility() {
		try {
			settings.polygonSource = RefractionContext.getInstance().getRegion();
			firstCombo.setVisible(settings.polygonSource.isDefined());
			thirdCombo.setVisible(settings.polygonSource.isDefined());
			secondCombo.setVisible(settings.polygonSource.isDefined());
			if (!settings.polygonSource.isDefined()) {
				firstCombo.setSelectedIndex(0);
				thirdCombo.setSelectedIndex(0);
				secondCombo.setSelectedIndex(0);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			if (!suppressEvents) {
				settings.selectedPage = modeList.getSelectedValue();
				cardLayout.show(cardPanel, settings.selectedPage);
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			RefractionContext.getInstance();

			if (e.getSource() == thirdButton) {
				ArrayList<String> files = DatabaseNameChecker.getNames();
				files.add(0, labels[4]);
				thirdList.setStringArray(files);
			} else if (e.getSource() == refreshButton) {
				firstList.setStringArray(DatabaseNameChecker.getNames());
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
}
