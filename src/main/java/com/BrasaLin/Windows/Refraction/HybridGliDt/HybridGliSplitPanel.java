package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.HybridGLI.HybridGLI;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionShapes;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Shared.MultiFieldDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class HybridGliSplitPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
    protected ComboStringListWrapper projectList;
    protected JButton saveButton;
    protected JButton runButton;
    protected JButton refreshButton;
    protected MapView mapPanel;
    protected ComboStringListWrapper layerList;
    protected JButton layerRefreshButton;
    protected JCheckBox boundaryCheckBox = new JCheckBox(labels[7]);
    protected JCheckBox gridCheckBox = new JCheckBox(labels[13]);
    protected JButton applyButton;
    protected SecondaryPanel secondaryPanel = new SecondaryPanel();

    protected MultiFieldDialog nameDialog;

    // construct the window
    public HybridGliSplitPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try
        {
            setLeftComponent(createTabs());
            setRightComponent(createMapPanel());

            refreshProjectList();
            RefractionContext refractionContext = RefractionContext.getInstance();
            projectList.setPreferredSelected(refractionContext.getHybridGli().getProjectName());
            refreshLayerList();

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createTabs()
    {
        try
        {
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(labels[19], createControlPanel());
            tabs.addTab(labels[10], secondaryPanel);
            return tabs;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }

    }

    protected JComponent createControlPanel()
    {
        try
        {
            LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(3, null);
            LinearLayoutWidget layout = mainLayout.createVertical(0, labels[21], 0);

            projectList = new ComboStringListWrapper();
            layout.addComponent(projectList, 0);
            projectList.listener().addListener(this);

            runButton = layout.createButton(labels[1], this, 0);
            refreshButton = layout.createButton(labels[12], this, 0);
            saveButton = layout.createButton(labels[16], this, 0);

            layout = mainLayout.createVertical(0, labels[9], 0);
            layerList = new ComboStringListWrapper();
            layout.addHorzPair(new JLabel(labels[18]), 0, layerList, 10);
            layerList.listener().addListener(this);
            layerRefreshButton = layout.createButton(labels[24], this, 0);

            layout.addHorzPair(boundaryCheckBox, 10, gridCheckBox, 10);
            boundaryCheckBox.addActionListener(this);
            gridCheckBox.addActionListener(this);
            applyButton = layout.createButton(labels[17], this, 0);

            boundaryCheckBox.setSelected(true);
            gridCheckBox.setSelected(true);

            mainLayout.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(mainLayout, -2, null, true);
            return mainLayout;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createMapPanel()
    {
        try
        {
            mapPanel = new MapView(true);
            return mapPanel;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object obj)
    {
        try
        {
            String message = (obj instanceof String) ? (String) obj : null;
            HybridGLI hybridGli = RefractionContext.getInstance().getHybridGli();

            if (sender == projectList)
            {
                // select a project
                hybridGli.selectProject(projectList.getSelectedString(), -9999.0);
                refreshLayerList();
                return;
            }

            if (sender == layerList)
            {
                showSelectedLayer();
                return;
            }

            if (sender == hybridGli && message != null && message.equalsIgnoreCase(labels[3]))
            {
                refreshLayerList();
                return;
            }

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            SharedApplicationData.singleton().getComponentManager();

            if (e.getSource() == boundaryCheckBox || e.getSource() == gridCheckBox || e.getSource() == applyButton)
            {
                showSelectedLayer();
                return;
            }

            if (e.getSource() == layerRefreshButton)
            {
                refreshLayerList();
                return;
            }

            if (e.getSource() == refreshButton)
            {
                refreshProjectList();
                refreshLayerList();
                return;
            }

            if (e.getSource() == runButton)
            {
                launchAction();
                return;
            }

            if (e.getSource() == saveButton)
            {
                createNewItem();
                return;
            }

        } catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }

    protected void updateOverlays()
    {
        try
        {
            if (boundaryCheckBox.isSelected())
                mapPanel.getCanvas().addPaintable(RefractionShapes.loadOverlay(labels[6], 3, Color.LIGHT_GRAY), -9999);

            if (gridCheckBox.isSelected())
                mapPanel.getCanvas().addPaintable(RefractionShapes.loadOverlay(labels[8], 3, Color.LIGHT_GRAY), -9999);

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void reloadBasemap()
    {
        try
        {
            mapPanel.getCanvas().clearPaintables();

            SurveyGrid grid = RefractionShapes.createGrid(50.0, 50.0, labels[14],true);
            if (grid != null)
            {
                mapPanel.getCanvas().addPaintable(grid, 0);
            }

            updateOverlays();
            mapPanel.setTitle(layerList.getSelectedString());

            // switch the map to the basemap mode
            mapPanel.getCanvas().getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
            mapPanel.getCanvas().refresh();
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void showSelectedLayer()
    {
        try
        {
            mapPanel.getCanvas().clearPaintables();
            HybridGLI hybridGli = RefractionContext.getInstance().getHybridGli();
            SurveyGrid grid = hybridGli.getGrid(layerList.getSelectedString());
            if (grid != null)
            {
                mapPanel.getCanvas().addPaintable(grid, 0);
            }

            updateOverlays();
            mapPanel.setTitle(layerList.getSelectedString());

            // switch the map to the basemap mode
            mapPanel.getCanvas().getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
            mapPanel.getCanvas().refresh();
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshLayerList()
    {
        try
        {
            HybridGLI hybridGli = RefractionContext.getInstance().getHybridGli();
            layerList.setStringArray(hybridGli.getLayerNames());
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshProjectList()
    {
        try
        {
            RefractionContext rc = RefractionContext.getInstance();
            String output = rc.getOutputFolder();
            ArrayList<String> projects = Tools_FileSystem.subdirectories(output, false);
            projectList.setStringArray(projects);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void launchAction()
    {
        try
        {
            HybridGliDtAction action = new HybridGliDtAction();
            action.parameters.bool_put(labels[22], false);
            action.parameters.bool_put(labels[0], false);
            RefractionContext rc = RefractionContext.getInstance();
            rc.runAction(action);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void createNewItem()
    {
        try
        {
            // lazy construction of the dialog
            if (nameDialog == null)
                nameDialog = new MultiFieldDialog(null, labels[2], labels[20], labels[23]);

            nameDialog.reopen();
            String name = nameDialog.getValue(0);
            double fm = nameDialog.getBoundedDouble(1, 3000.0, 500.0, 20000.0);
            if (name == null) return;
            if (name.length() < 1) return;

            // remove spaces from the name
            name = Tools_Strings.removeSpace(name);
            if (name.length() < 2) return;

            RefractionContext rc = RefractionContext.getInstance();
            String folder = rc.getOutputFolder();
            String output = folder + "" + name;
            if (Tools_FileSystem.exists_path(output))
            {
                // name already exists
                JOptionPane.showMessageDialog(null, labels[11], labels[15], JOptionPane.ERROR_MESSAGE);
                return;
            }

            RefractionContext.getInstance().getHybridGli().selectProject(name, fm);

            // run the action for the new project
            HybridGliDtAction action = new HybridGliDtAction();
            action.parameters.bool_put(labels[5], false);
            action.parameters.bool_put(labels[4], false);
            RefractionContext.getInstance().runAction(action);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] labels;

    // decodes the label strings
    static {
        String[] parts = new String[25]; java.util.Arrays.fill(parts, "");
        int count = 0;
        String packed = "";
        int packedLen = "".length();
        char segmentLen = '\u000b';
        int idx = -1;
        outer:
        while (packed.length() > 0)
        {
            int key = 8;
            idx++;
            String segment = packed.substring(idx, idx + segmentLen);
            int mode = -1;
            for (; ; )
            {
                char[] chars = segment.toCharArray();
                for (int pos = 0; pos < chars.length; pos++)
                {
                    int mask;
                    switch (pos % 7)
                    {
                        case 0:
                            mask = 4;
                            break;
                        case 1:
                            mask = 43;
                            break;
                        case 2:
                            mask = 24;
                            break;
                        case 3:
                            mask = 89;
                            break;
                        case 4:
                            mask = 22;
                            break;
                        case 5:
                            mask = 17;
                            break;
                        default:
                            mask = 52;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                }
                String instance = new String(chars).intern();
                if (mode == 0)
                {
                    parts[count++] = instance;
                    if ((idx += segmentLen) < packedLen)
                    {
                        segmentLen = packed.charAt(idx);
                    } else
                    {
                        break outer;
                    }
                } else
                {
                    parts[count++] = instance;
                    if ((idx += segmentLen) < packedLen)
                    {
                        segmentLen = packed.charAt(idx);
                        continue outer;
                    }
                    packed = "";
                    packedLen = "".length();
                    segmentLen = '\u0013';
                    idx = -1;
                }
                key = 110;
                idx++;
                segment = packed.substring(idx, idx + segmentLen);
                mode = 0;
            }
        }
        labels = parts;
    }
}
