/*
 * Builds the application's main frame and acts as the shared component manager for the panels
 * other code asks it to show. show creates a panel from its class name by reflection and records
 * it in shown, and also in locked when it is locked. Tab and internal-frame listeners drop it
 * again when it goes, and close walks a slice of shown, skipping locked panels. The close commands
 * turn the selected panel's index into that slice. Tab or desktop mode is chosen once, from the
 * preferred slot, when the window is built.
 */
package com.BrasaLin.Application;

import com.BrasaLin.Action.Geometry.GeometryExporter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.Echos.EchoComparison;
import com.BrasaLin.Windows.Echos.EchoReportWizard;
import com.BrasaLin.Windows.Echos.EchoSetupWizard;
import com.BrasaLin.Windows.Echos.ProjectEchoTables;
import com.BrasaLin.Windows.Geometry.GeometryDialog;
import com.BrasaLin.Windows.Geometry.GeometryTabs;
import com.BrasaLin.Windows.JavaSeis.JavaSeisPanel;
import com.BrasaLin.Windows.Menus.SegyMenu;
import com.BrasaLin.Windows.Refraction.Database.DatabaseMenu;
import com.BrasaLin.Windows.Refraction.Database.RefractionMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.Picking.RefractionPickingMenu;
import com.BrasaLin.Windows.Refraction.Tomography.StaticsMenu;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu;
import com.BrasaLin.Windows.Refraction.TraceTablePanel;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetSplitPane;
import com.BrasaLin.Windows.Stack.StackMenu;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;
import com.SoldeBex.Application.InfoCookie;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The main window. It hosts the program's panels, by class name, as tabs
 * (preferred slot -2) or as windows on a desktop (0, or -1 for compact
 * windows at their own size). Windows are tiled, stacked or centred as the
 * window layout says. A panel shown locked has no close button and the
 * close items leave it: it stays until code closes it. Its menu bar carries
 * the program's menus.
 */
public class MainWindow extends JFrame implements IComponentManager
{
	protected SharedApplicationData shared = SharedApplicationData.singleton();
	/**
	 * Read once when the window is built, so a later change to the preferred slot does not switch
	 * this window between tabs and desktop.
	 */
	protected boolean tabs = shared.preferredSlot == -2;
	protected JTabbedPane tabbedPane = new JTabbedPane();
	protected JDesktopPane desktop = new JDesktopPane();
	/* the shown panels, in tab order or in the order their windows opened */
	protected ArrayList<Component> shown = new ArrayList<Component>();
	/* the shown panels that only code may close */
	protected HashSet<Component> locked = new HashSet<Component>();

	/* opens the main window; call it only once the licence check has passed */
	public static MainWindow open()
	{
		MainWindow window = new MainWindow();
		window.setVisible(true);
		return window;
	}

	protected MainWindow()
	{
		super("Refraction statics " + ChangeLog_Flatirons.singleton().currentVersion());
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setSize(new Dimension(1200, 800));
		setLocationRelativeTo(null);
		// Only one of the two panes is ever used as content; the other stays empty for the
		// window's life.
		setContentPane(tabs ? tabbedPane : desktop);
		/* a tab gone, by the close items or by code, leaves the shown panels */
		tabbedPane.addContainerListener(new ContainerAdapter()
		{
			@Override
			public void componentRemoved(ContainerEvent e)
			{
				// After the close items the panel is already gone from shown and repeating the
				// removal does nothing; a tab removed by other code leaves shown only through this
				// listener.
				shown.remove(e.getChild());
				locked.remove(e.getChild());
			}
		});
		shared.setAppFrame(this);
		shared.setComponentManager(this);

		JMenuBar menuBar = new JMenuBar();
		JMenu toolsMenu = new JMenu("Tools");
		JMenuItem spreadsheetItem = new JMenuItem("Spreadsheet");
		// The spreadsheet and trace table are single-instance and only reselected when already
		// shown, while the dataset item allows several at once.
		spreadsheetItem.addActionListener(e -> showComponent(SpreadsheetSplitPane.class.getName(), "Spreadsheet", "", false));
		toolsMenu.add(spreadsheetItem);
		JMenuItem traceTableItem = new JMenuItem("Trace table");
		traceTableItem.addActionListener(e -> showComponent(TraceTablePanel.class.getName(), "Trace table", "", false));
		toolsMenu.add(traceTableItem);
		JMenuItem javaSeisItem = new JMenuItem("JavaSeis dataset");
		javaSeisItem.addActionListener(e -> showComponent(JavaSeisPanel.class.getName(), "JavaSeis dataset", "", true));
		toolsMenu.add(javaSeisItem);
		JMenuItem registrationItem = new JMenuItem("Registration");
		registrationItem.addActionListener(e -> new InfoCookie().showRegDlg());
		toolsMenu.add(registrationItem);
		menuBar.add(toolsMenu);
		new SegyMenu(menuBar);
		new RefractionMenu(menuBar);
		new DatabaseMenu(menuBar);
		new RefractionPickingMenu(menuBar);
		new DelayTimeMenu(menuBar);
		new StaticsMenu(menuBar);
		new TomographyMenu(menuBar);
		/* geometry: a new geometry element (GeometryDialog), then its tables (GeometryTabs); the geometry export of every project */
		JMenu geometryMenu = new JMenu("Geometry");
		JMenuItem geometryItem = new JMenuItem("New geometry element");
		geometryItem.addActionListener(e -> {
			GeometryDialog dialog = new GeometryDialog(this);
			dialog.showDialog();
			// Nothing more opens unless the dialog was accepted; the tables then open in a
			// non-modal dialog, not as a managed panel, so they are not in shown and the close
			// items leave them.
			if (!dialog.accepted)
				return;
			JDialog tabs = new JDialog(this, dialog.geometryName, false);
			tabs.setContentPane(new GeometryTabs(dialog.geometryName));
			tabs.setSize(1000, 700);
			tabs.setLocationRelativeTo(this);
			tabs.setVisible(true);
		});
		geometryMenu.add(geometryItem);
		JMenuItem geometryExportItem = new JMenuItem("Export the geometry of every project");
		geometryExportItem.addActionListener(e -> {
			String folder = Tools_Chooser.getDirectory("Folder of the geometry files");
			// A cancelled folder choice gives null and exports nothing.
			if (folder == null)
				return;
			GeometryExporter exporter = new GeometryExporter();
			exporter.outputPath = folder + File.separator;
			RefractionContext.getInstance().runAction(exporter);
		});
		geometryMenu.add(geometryExportItem);
		menuBar.add(geometryMenu);
		/* Echos: the echo wizards on the project's shot and receiver tables and its lines */
		JMenu echosMenu = new JMenu("Echos");
		// Each wizard gets its own new ProjectEchoTables at the moment its item is chosen.
		echosMenu.add("Echo setup").addActionListener(e -> new EchoSetupWizard("Echos", "", "", 0, new ProjectEchoTables()).runWizard());
		echosMenu.add("Echo report").addActionListener(e -> new EchoReportWizard("Echos", "", "", 0, new ProjectEchoTables()).runWizard());
		echosMenu.add("Echo comparison").addActionListener(e -> new EchoComparison("Echos", "", "", 0, new ProjectEchoTables()).runWizard());
		menuBar.add(echosMenu);
		new HybridGliMenu(menuBar);
		new StackMenu(menuBar);
		new SyntheticMenu(menuBar);
		new WindowMenu(menuBar);
		setJMenuBar(menuBar);
	}

	@Override
	public void showComponent(String className, String title, String tooltip, boolean allowMultiple)
	{
		// Always returns through show, which yields the panel or null when creating it failed.
		show(className, title, tooltip, allowMultiple, false);
	}

	@Override
	public Object showAndLockComponent(String className, String title, String tooltip)
	{
		// Locked panels always open a new instance, since allowMultiple is passed as true.
		return show(className, title, tooltip, true, true);
	}

	/* shows the panel, or selects the one shown when !allowMultiple; a locked one has no close button and the close items leave it */
	protected Component show(String className, String title, String tooltip, boolean allowMultiple, boolean lock)
	{
		try
		{
			// The class needs an accessible no-argument constructor and must be a Component;
			// otherwise reflection or the cast throws, the failure is reported and null is
			// returned.
			Class<?> type = Class.forName(className);
			if (!allowMultiple)
			{
				for (Component component : shown)
				{
					// The match is on the exact class, so a subclass of a shown panel's class does
					// not count as already shown; the first match in shown is selected.
					if (component.getClass() == type)
					{
						select(component);
						return component;
					}
				}
			}
			Component component = (Component) type.getDeclaredConstructor().newInstance();
			// Recorded before it is placed, so in desktop mode arrange below already counts the
			// new panel.
			shown.add(component);
			if (lock)
				locked.add(component);
			if (tabs)
			{
				// In tab mode the lock only keeps the close items from removing the panel; the tab
				// itself is added like any other.
				tabbedPane.addTab(title, null, component, tooltip);
				tabbedPane.setSelectedComponent(component);
				return component;
			}
			// A window gets a close button only when it is not locked and, if it is an
			// ApplicationFrame, when that frame reports itself closable.
			boolean closable = !lock && (!(component instanceof ApplicationFrame) || ((ApplicationFrame) component).isClosable());
			JInternalFrame frame = new JInternalFrame(title, true, closable, true, true);
			frame.setToolTipText(tooltip);
			frame.setContentPane(new JPanel(new BorderLayout()));
			frame.getContentPane().add(component);
			// Disposal fires the closed event, so the listener below drops the panel from shown
			// and locked whether it was closed by its button or by close.
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.addInternalFrameListener(new InternalFrameAdapter()
			{
				@Override
				public void internalFrameClosed(InternalFrameEvent e)
				{
					shown.remove(component);
					locked.remove(component);
				}
			});
			desktop.add(frame);
			// Slot -1 sizes the window to its panel's preferred size; any other slot gives half
			// the desktop each way, e.g. 600 by 400 on a desktop of 1200 by 800.
			if (shared.preferredSlot == -1)
				frame.pack();
			else
				frame.setSize(desktop.getWidth() / 2, desktop.getHeight() / 2);
			frame.setVisible(true);
			arrange(frame);
			select(component);
			return component;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/* tiles the windows (layout default), stacks them (layout right), or centres the new one */
	protected void arrange(JInternalFrame latest)
	{
		int layout = shared.windowLayout();
		JInternalFrame[] frames = frames();
		if (layout == SharedApplicationData.layoutDefault)
		{
			// Tiling uses a near-square grid: with 5 windows, columns = ceil(sqrt 5) = 3 and rows
			// = (5 + 2) / 3 = 2, so on a 1200 by 800 desktop each window is 400 by 400 and the
			// fifth sits at (400, 400). Every shown window is moved, not only the new one.
			int columns = (int) Math.ceil(Math.sqrt(frames.length));
			int rows = (frames.length + columns - 1) / columns;
			int width = desktop.getWidth() / columns, height = desktop.getHeight() / rows;
			for (int i = 0; i < frames.length; i++)
				frames[i].setBounds((i % columns) * width, (i / columns) * height, width, height);
		}
		else if (layout == SharedApplicationData.layoutRight)
		{
			for (int i = 0; i < frames.length; i++)
				frames[i].setLocation(24 * i, 24 * i);
		}
		else
		{
			// Any other layout moves only the new window, to the centre, and leaves the others
			// where they are.
			latest.setLocation((desktop.getWidth() - latest.getWidth()) / 2, (desktop.getHeight() - latest.getHeight()) / 2);
		}
	}

	protected JInternalFrame[] frames()
	{
		// Used in desktop mode only; for a panel in a tab frameOf finds no internal frame and
		// yields null.
		JInternalFrame[] frames = new JInternalFrame[shown.size()];
		for (int i = 0; i < frames.length; i++)
			frames[i] = frameOf(shown.get(i));
		return frames;
	}

	protected JInternalFrame frameOf(Component component)
	{
		return (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, component);
	}

	protected void select(Component component)
	{
		try
		{
			// In desktop mode setSelected can be vetoed; that exception is reported rather than
			// thrown.
			if (tabs)
				tabbedPane.setSelectedComponent(component);
			else
				frameOf(component).setSelected(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* index in shown of the selected panel, -1 when none is */
	protected int selectedIndex()
	{
		if (tabs)
			return shown.indexOf(tabbedPane.getSelectedComponent());
		// The selected window is matched back to its panel through frameOf.
		JInternalFrame frame = desktop.getSelectedFrame();
		for (int i = 0; i < shown.size(); i++)
		{
			if (frameOf(shown.get(i)) == frame)
				return i;
		}
		return -1;
	}

	protected void close(int first, int last)
	{
		// The bounds are clamped to the list, and the slice is copied because shown changes inside
		// the loop; e.g. with 3 panels close(3, 4) covers nothing.
		for (Component component : new ArrayList<Component>(shown.subList(Math.max(first, 0), Math.min(last, shown.size()))))
		{
			// Locked panels keep their place, so a range over them closes only the rest.
			if (locked.contains(component))
				continue;
			shown.remove(component);
			// Tab removal also fires the container listener and disposal the frame listener; each
			// removes the panel from shown again, which then changes nothing.
			if (tabs)
				tabbedPane.remove(component);
			else
				frameOf(component).dispose();
		}
	}

	@Override
	public void closeSelectedComponent()
	{
		int selected = selectedIndex();
		// Nothing happens when no panel is selected.
		if (selected >= 0)
			close(selected, selected + 1);
	}

	@Override
	public void closeAllComponents()
	{
		close(0, shown.size());
	}

	@Override
	public void closeLeftSelectedComponent()
	{
		int selected = selectedIndex();
		// Only the panel just before the selected one; at index 0 there is none.
		if (selected > 0)
			close(selected - 1, selected);
	}

	@Override
	public void closeRightSelectedComponent()
	{
		int selected = selectedIndex();
		// Only the panel just after the selected one; for the last panel the clamped range is
		// empty.
		if (selected >= 0)
			close(selected + 1, selected + 2);
	}

	@Override
	public void closeAllLeftComponents()
	{
		int selected = selectedIndex();
		// Panels from 0 up to, but not including, the selected one.
		if (selected > 0)
			close(0, selected);
	}

	@Override
	public void closeAllRightComponents()
	{
		int selected = selectedIndex();
		// From the panel after the selected one to the end.
		if (selected >= 0)
			close(selected + 1, shown.size());
	}
}
