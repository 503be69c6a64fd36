package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Windows.ASCII.AsciiPanel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayEditDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModelTypePage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayPlotPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeDescriptor;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.Layer;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerDelayModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerList;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelContext;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelInfoDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NewModelDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.PlotItem;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.RenameDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SurfaceModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SummaryPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.PlotGridPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ActionCellEditor;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ButtonCellRenderer;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ElementTableModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerType;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSelectionPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelWizardPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.RowValueFormatter;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class DelayTimeEditor extends JSplitPane implements ApplicationFrame, ActionListener, Messenger.Listener, GenericObjectListener.Listener, ItemListener, ChangeListener, MouseListener, ModelListener

  {

    DelayModel 				wizard;
    WizardDialog			wizardDialog;

    protected MapView 		canvasPrimary;
    protected MapView 		canvasSecondary;
    protected JTree			tree;

    protected DelayPlotPanel bottomPanel 			= new DelayPlotPanel(true,false);
    protected DelayPlotPanel modelPanel  			= new DelayPlotPanel(false,true);

    protected PickHandler	eventHandler			= new PickHandler();
    protected PlotGridPanel	stageList				= new PlotGridPanel(3);
    LayerList currentModel;
    LayerTreeModel treeModel;

    protected JButton newButton;

    protected ComboStringListWrapper modelList = new ComboStringListWrapper();

    protected boolean updating = true;
    JScrollPane treeScroll;
    JButton plotButton;
    JButton wizardButton;
    JButton renameButton;
    JButton resetButton;
    protected JButton actionButton;

    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JRadioButton radioOne = new JRadioButton(S[5]);
    protected JRadioButton radioTwo = new JRadioButton(S[2]);
    protected JRadioButton radioThree = new JRadioButton(S[32]);
    protected JLabel statusLabel = new JLabel(" ");

    protected JTextField titleField = new JTextField(S[24]);
    protected JTextField valueFieldTwo = new JTextField(S[34]);
    protected JTextField valueFieldThree = new JTextField(S[28]);
    protected JTextField valueFieldOne = new JTextField(S[3]);

    protected JTextField minField = new JTextField(S[52]);
    protected JTextField maxField = new JTextField(S[30]);
    protected JCheckBox flagCheckBox = new JCheckBox(S[6]);

    protected JCheckBox enableCheckBox = new JCheckBox(S[53]);
    protected JTextField suffixField = new JTextField("");

    protected JCheckBox disableCheckBox = new JCheckBox(S[60]);
    protected JTextField suffixFieldTwo = new JTextField(S[26]);
    protected JRadioButton radioLinear = new JRadioButton(S[43]);
    protected JRadioButton radioLogarithmic = new JRadioButton(S[11]);
    protected ButtonGroup scaleGroup = new ButtonGroup();
    protected JTextField scaleField = new JTextField(S[62]);


    protected int 						stageCount = 4;
    protected int 						currentStage = 0;
    protected JComboBox<String> stageCombo = new JComboBox<>();
    protected JTable layerTable = new JTable();
    protected ModelSelectionPanel layerSelection = new ModelSelectionPanel();
    protected JLabel layerValueLabel = new JLabel(" ");
    protected JCheckBox	advanceCheck = new JCheckBox(S[48]);

    private static final String[] S;

    // Decodes the string table.
    static
      {
        String[] table = new String[63]; java.util.Arrays.fill(table, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        outer: while (true)
          {
            int key = 26;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int pass = -1;
            while (true)
              {
                int mode = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int chunkKey = key;
                int index = 0;
                while (true)
                  {
                    if (charCount <= index)
                      {
                        String decoded = new String(chars).intern();
                        switch (mode)
                          {
                            case 0:
                                table[count++] = decoded;
                                if ((pos += chunkLength) < dataLength)
                                  {
                                    chunkLength = data.charAt(pos);
                                    break;
                                  }
                                S = table;
                                break outer;
                            default:
                                table[count++] = decoded;
                                if ((pos += chunkLength) < dataLength)
                                  {
                                    chunkLength = data.charAt(pos);
                                    continue outer;
                                  }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\f';
                                pos = -1;
                                break;
                          }
                        key = 28;
                        pos++;
                        chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                        pass = 0;
                        break;
                      }
                    char current = chars[index];
                    int mask;
                    switch (index % 7)
                      {
                        case 0:
                            mask = 35;
                            break;
                        case 1:
                            mask = 76;
                            break;
                        case 2:
                            mask = 57;
                            break;
                        case 3:
                            mask = 13;
                            break;
                        case 4:
                            mask = 121;
                            break;
                        case 5:
                            mask = 41;
                            break;
                        default:
                            mask = 56;
                            break;
                      }
                    chars[index] = (char) (current ^ (chunkKey ^ mask));
                    index++;
                  }
              }
          }
      }

    @Override
    public String getTitle() 		{return S[1];}

    @Override
    public String getTooltip() 		{return S[17];}

    @Override
    public String getIconName() 		{return S[7];}

    @Override
    public boolean isClosable() {return false;}

    public DelayTimeEditor()
      {
    super(JSplitPane.HORIZONTAL_SPLIT);

    try
      {
        setRightComponent(createStageTabs());
        setLeftComponent(createTabbedPane());

        Messenger.singleton().addListener(this);
        refreshModelList();
        loadSelectedModel();
        stageList.setColumns(stageCombo.getSelectedIndex()+1);
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    protected void showPlotComponent() throws Exception
      {
        try
          {
              IComponentManager cm = SharedApplicationData.singleton().getComponentManager();
              cm.showComponent(AsciiPanel.class.getName(),S[0],S[46],false);
          }
        catch(Exception e){ExceptionMonitor.add(e);}
      }

    protected void loadSelectedModel()
      {
    try
      {
        String name = modelList.getSelectedString();
        if (name == null) return;
        if (name.length() < 1) return;
        LayerList list = new LayerList(name);
        setCurrentModel(list);
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    protected void recalculateAll()
      {
    try
      {
        int sz = stageList.items.size();

        double t = Tools_Widget.extractDouble(scaleField,100.0,1.0,10000.0);

        for (int i = 0 ; i < sz ; i++)
          {
        PlotItem item = stageList.items.get(i);

        item.apply(currentModel, item.layer, item.surface, item.index, item.offset, radioLogarithmic.isSelected(), t);
        stageList.panels.get(i).getCanvas().refresh();
          }

      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    protected void advanceStage()
      {
    try
      {
        if (currentStage < 0 || currentStage > stageCombo.getSelectedIndex()) currentStage = 0;

        PlotItem item = stageList.items.get(currentStage);

        double t = Tools_Widget.extractDouble(scaleField,100.0,1.0,10000.0);

        item.apply(currentModel, eventHandler.layer, eventHandler.surface, eventHandler.index, eventHandler.offset, radioLogarithmic.isSelected(), t);
        stageList.panels.get(currentStage).getCanvas().refresh();

        updateStageList();
        currentStage++;

        bottomPanel.plotGrid.getCanvas().repaint();
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    @Override
    public void handleGenericObjectListener(Object obj, Object extra)
      {
    try
      {
        if (obj == modelList)
          {
            if (updating) return;
            loadSelectedModel();
          }
        if (obj == eventHandler)
          {
            if (eventHandler.suspended) return;
            if (eventHandler.disabled) return;
            advanceStage();
          }
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    void loadFromSharedData()
      {
    try
      {
        ModelInfoDialog dlg = new ModelInfoDialog(null,S[15]);

        String v = SharedApplicationData.singleton().componentParameter;
        if (LayerList.exists(v))
          {
            LayerList list = new LayerList(v);
            setCurrentModel(list);
          }
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    protected void setCurrentModel(LayerList model)
      {
    try
      {
        if (model == currentModel) return;

        if (currentModel != null) currentModel.close();
        wizardDialog = null;
        wizard = null;
        currentModel = model;
        treeModel = new LayerTreeModel(currentModel);
        currentModel.setFlag(0,Boolean.valueOf(true));

        currentModel.addListener(this);

        tree.setModel(treeModel);
        bottomPanel.setModel(model);
        modelPanel.setModel(model);
        layerTable.setModel(new ElementTableModel(currentModel));
        layerValueLabel.setText(new RowValueFormatter(currentModel).toString());
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    protected void createNewModel()
      {
    try
      {
        NewModelDialog dlg = new NewModelDialog();
        dlg.show();
        if (dlg.isAccepted())
          {
            LayerList list = new LayerList(dlg.getSelectedName());
            refreshModelList();
            updating = true;
            modelList.setPreferredSelected(list.getName());
            updating = false;
            setCurrentModel(list);
          }
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    @Override
    public void stateChanged(ChangeEvent e)
      {

      }

    protected void updateStageList()
      {
    try
      {
        ArrayList<PlotItem> list = new ArrayList<PlotItem>();
        for (int i = 0 ; i <= stageCombo.getSelectedIndex() ; i++)
          {
        PlotItem item = stageList.items.get(i);
        list.add(item);
          }

        bottomPanel.setItems(list);
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    @Override
    public void itemStateChanged(ItemEvent e)
      {
    try
      {
        if (e.getSource() != stageCombo) return;

        currentStage = 0;

        stageList.setColumns(stageCombo.getSelectedIndex()+1);
        updateStageList();
      }
    catch(Exception e1){ExceptionMonitor.add(e1);}
      }


    protected DatabaseConnection getDataSource()
      {
    try
      {
            RefractionContext sa = RefractionContext.getInstance();
            return( sa.getDatabase() );
      }
      catch( Exception ex)
      {
          ExceptionMonitor.add(ex);
    return(null);
      }
      }

    @Override
    public void handleMessenger(Messenger.Message message, Object obj0, Object obj1)
      {
    try
      {
        if (message == Messenger.Message.ProjectPolygonModified)
          {
            bottomPanel.refresh();
            modelPanel.refresh();
          }
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    @Override
    public void actionPerformed(ActionEvent e)
      {
    try
      {
        if (newButton == e.getSource())
          {
            createNewModel();
            return;
          }

        if (e.getSource() == plotButton)
          {
            showPlotComponent();
          }

        if (e.getSource() == wizardButton)
          {
            runWizard();
          }

        if (e.getSource() == resetButton)
          {
            RefractionContext.getInstance().getRegion().clear();
            RefractionContext.getInstance().refresh();
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified,this,null);
          }

        if (e.getSource() == advanceCheck)
          {
            stageList.setSelectedState(advanceCheck.isSelected());
          }

        if (e.getSource() == renameButton)
          {
            RenameDialog dlg = new RenameDialog(currentModel);
            dlg.show();
            if ( dlg.isAccepted() )
              {
                String name = dlg.getName();
                String title = dlg.getTitle();
                currentModel.setModelName(name, title);
              }
          }
      }
    catch(Exception e1){ExceptionMonitor.add(e1);}
      }

    protected JComponent createTabbedPane()
      {
    try
      {
        JTabbedPane result = new JTabbedPane();
        result.addTab(S[38],createTreePanel());
        result.addTab(S[35],createStagePanel());
        result.addTab("Layers",createLayerTablePanel());
        return result;
      }
    catch(Exception e){ExceptionMonitor.add(e);}
    return null;
      }

    protected JComponent createLayerTablePanel()
      {
        JPanel result = new JPanel(new BorderLayout());
        layerTable.setDefaultRenderer(Layer.class, new ButtonCellRenderer());
        layerTable.setDefaultEditor(Layer.class, new ActionCellEditor(new JCheckBox()));
        layerTable.setDefaultEditor(LayerType.class, new javax.swing.DefaultCellEditor(new JComboBox<LayerType>(LayerType.values())));
        layerTable.getSelectionModel().addListSelectionListener(e -> { if (layerTable.getSelectedRow() >= 0) layerSelection.refreshFrom(currentModel.getLayerAt(layerTable.getSelectedRow())); });
        result.add(layerSelection, BorderLayout.NORTH);
        result.add(new JScrollPane(layerTable), BorderLayout.CENTER);
        result.add(layerValueLabel, BorderLayout.SOUTH);
        return result;
      }

    protected JComponent createStageTabs()
      {
    try
      {
        JTabbedPane result = new JTabbedPane();
        result.addTab(S[25],modelPanel);
        modelPanel.plotGrid.getCanvas().clearPaintables();

        stageList = new PlotGridPanel(4);
        result.addTab(S[12],stageList);

        return result;
      }
    catch(Exception e){ExceptionMonitor.add(e);}
    return null;
      }

    protected JComponent createSettingsPanel()
      {
    try
      {
        LinearLayoutWidget result = LinearLayoutWidget.vert(0,null);

        radioGroup.add(radioOne);
        radioGroup.add(radioTwo);
        radioGroup.add(radioThree);
        radioOne.setSelected(true);
        radioOne.addActionListener(this);
        radioTwo.addActionListener(this);
        radioThree.addActionListener(this);

        GridLayoutWidget grid = result.createGridLayoutWidget(3,S[40],0);
        int i = 0;
        grid.addSimple(i++,radioOne,valueFieldOne);
        grid.addSimple(i++,radioTwo,valueFieldTwo);
        grid.addSimple(i++,radioThree,valueFieldThree);
        valueFieldOne.setEnabled(radioOne.isSelected());
        valueFieldTwo.setEnabled(radioTwo.isSelected());
        valueFieldThree.setEnabled(radioThree.isSelected());

        grid = result.createGridLayoutWidget(0,S[56],0);
        i = 0;
        grid.addSimple(i++,new JLabel(S[8]),minField);
        grid.addSimple(i++,new JLabel(S[41]),maxField);

        String str = S[36];
        LinearLayoutWidget three = result.createVertical(0,S[9],0);
        three.addComponent(new JLabel(str,JLabel.CENTER),0);
        three.addComponent(enableCheckBox,0);
        enableCheckBox.setSelected(true);
        three.addHorzPair(new JLabel(S[54]),0,suffixField,10);

        str = S[14];
        LinearLayoutWidget four = result.createVertical(0,S[22],0);
        four.addComponent(new JLabel(str,JLabel.CENTER),0);
        four.addComponent(disableCheckBox,0);
        disableCheckBox.setSelected(false);
        four.addHorzPair(new JLabel(S[57]),0,suffixFieldTwo,10);

        result.addHorzPair(new JLabel(S[29]),0,titleField,10);

        result.addComponent(flagCheckBox,0);
        actionButton = result.createButton(S[44],this,0);
        result.addComponent(statusLabel,0);
        result.addStretch(10);
        return result;
      }
    catch(Exception e){ExceptionMonitor.add(e);}
    return null;
      }

    protected JComponent createStagePanel()
      {
    try
      {
        JPanel result = new JPanel();
        result.setLayout(new BorderLayout());
        LinearLayoutWidget main = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);

        for (int i = 1 ; i <= stageCount ; i++)
          {
        String item = Integer.toString(i) +  S[33];
        stageCombo.addItem(item);
          }
        stageCombo.setSelectedIndex(2);
        stageCombo.addItemListener(this);
        main.addComponent(stageCombo,0);
        main.addComponent(advanceCheck,0);

        advanceCheck.setSelected(true);
        advanceCheck.addActionListener(this);

        GridLayoutWidget grid = main.createGridLayoutWidget(3,S[59],0);
        int i = 0;
        grid.addSimple(i++,radioLinear,radioLogarithmic);
        grid.addSimple(i++,new JLabel(S[50]),scaleField);
        scaleGroup.add(radioLinear);
        scaleGroup.add(radioLogarithmic);
        radioLogarithmic.setSelected(true);
        Tools_FontChanger.changeSizeOfFont(main,-2,null,true);

        result.add(main,S[16]);
        return result;
      }
    catch(Exception e){ExceptionMonitor.add(e);}
    return null;
      }

    protected JComponent createTreePanel()
      {
    try
      {
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        LinearLayoutWidget result = LinearLayoutWidget.vert(0,null);
        LinearLayoutWidget one = result.createHorizontal(0,S[61],0);
        one.addComponent(modelList,10);
        modelList.listener().addListener(this);
        newButton = one.createButton(S[31],this,0);

        LinearLayoutWidget two = LinearLayoutWidget.horz(0,null);
        plotButton = two.createButton(S[58],this,1);
        wizardButton = two.createButton(S[10],this,1);
        renameButton = two.createButton(S[13],this,1);
        resetButton = two.createButton(S[42],this,0);
        result.addComponent(two,0);

        JLabel label = new JLabel(S[51],SwingConstants.LEFT);
        label.setForeground(Color.blue);
        label.setBorder(BorderFactory.createRaisedBevelBorder() );
        result.addComponent(label,0);

        label = new JLabel(S[18],SwingConstants.LEFT);
        label.setForeground(Color.blue);
        label.setBorder(BorderFactory.createRaisedBevelBorder() );
        result.addComponent(label,0);

        LayerList tempList = new LayerList();
        LayerTreeModel m = new LayerTreeModel(tempList);
        tree = new JTree();
        tree.setModel(m);
        tree.addMouseListener(this);
        treeScroll = new JScrollPane(tree);
        result.addComponent(treeScroll,10);

        split.setTopComponent(result);
        split.setBottomComponent(bottomPanel);
        split.setOneTouchExpandable(true);
        split.setDividerLocation(0.5);

        bottomPanel.plotGrid.getCanvas().clearPaintables();
        bottomPanel.plotGrid.getCanvas().addHandler(eventHandler);
        eventHandler.addListener(this);
        return split;
      }
    catch(Exception e){ExceptionMonitor.add(e);}
    return null;
      }

    protected void refreshModelList()
      {
    try
      {
        updating = true;

        ArrayList<String> list = LayerList.getNames();
        modelList.setStringArray(list);

        updating = false;
      }
    catch(Exception e)
      {
        ExceptionMonitor.add(e);
      }
      }

    protected void runWizard()
      {
    try
      {
        if (wizardDialog == null)
          {
            wizard = new DelayModel(currentModel);
            ArrayList<WizardDialog.WizardPage> list = new ArrayList<WizardDialog.WizardPage>();

            SurfaceModelPage page1 = new SurfaceModelPage(wizard);
            LayerDelayModelPage page2 = new LayerDelayModelPage(wizard);
            DelayModelTypePage page3 = new DelayModelTypePage(wizard);
            SummaryPage page4 = new SummaryPage(wizard);
            ModelWizardPanel page5 = new ModelWizardPanel(new DelayTimeSettings(), currentModel);

            list.add(new WizardDialog.WizardPage(page1,S[47],S[4]));
            list.add(new WizardDialog.WizardPage(page2,S[49],S[20]));
            list.add(new WizardDialog.WizardPage(page3,S[27],S[55]));
            list.add(new WizardDialog.WizardPage(page5,"Stations","Which stations the model takes"));
            list.add(new WizardDialog.WizardPage(page4,S[23],S[39]));
            wizardDialog = new WizardDialog(list,S[19],600,550);
          }
        else
          {
            wizard.prepare();
            wizard.run();
          }

        wizardDialog.show();
        if (!wizardDialog.accepted) return;

            wizard.apply();
          modelPanel.setModel(currentModel);
          bottomPanel.setModel(currentModel);

          currentModel.setModelName(wizard.modelName,wizard.modelName);

        RefractionContext.getInstance().getHistory().addWithTime(S[37]+wizard.modelName);
        RefractionContext.getInstance().getHistory().add(wizard.getSettingsText());
        RefractionContext.getInstance().getHistory().add(wizard.getSummary());
        RefractionContext.getInstance().getHistory().add(wizard.getDetails());

        if (wizard.shiftMode == DelayTimeSettings2.ShiftMode.ZeroMean)
            RefractionContext.getInstance().getHistory().add(S[21]);
        if (wizard.shiftMode == DelayTimeSettings2.ShiftMode.TieToAnother)
            RefractionContext.getInstance().getHistory().add(S[45]+wizard.tieTarget);

        RefractionContext.getInstance().getHistory().save();
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

    @Override
    public void mouseClicked(MouseEvent e)
      {
    try
      {
        Point pp = e.getLocationOnScreen();
        Point p2 = e.getPoint();

        DelayTimeModel m = null;
        TreePath path = tree.getClosestPathForLocation(p2.x,p2.y);
        Object node = path.getLastPathComponent();
        if (node == null) return;

        if (node instanceof DelayTimeModel)
          {
            m = (DelayTimeModel) node;
          }
        if (node instanceof DelayTimeDescriptor)
          {
            DelayTimeDescriptor ddd = (DelayTimeDescriptor) node;
            m = ddd.getModel();
          }

        if (m == null) return;
        if (	m.getContext() != ModelContext.Elevation &&
          m.getContext() != ModelContext.Velocity) return;

        DelayEditDialog dlg = new DelayEditDialog(m,currentModel);
        dlg.show();
        if (dlg.isAccepted())
          {
        double d = dlg.getValue();

        Layer l = m.getSettings();
        DelayTimeSettings dts = dlg.getSettings();
        currentModel.applyEdit(dts,l,m,d);

        modelPanel.plotGrid.repaint();
        bottomPanel.plotGrid.repaint();
        recalculateAll();
        currentModel.setItemSelected(currentModel.getName(),true);
          }

      }
    catch(Exception e1){ExceptionMonitor.add(e1);}
      }

    @Override
    public void mousePressed(MouseEvent e)
      {

      }

    @Override
    public void mouseReleased(MouseEvent e)
      {

      }

    @Override
    public void mouseEntered(MouseEvent e)
      {

      }

    @Override
    public void mouseExited(MouseEvent e)
      {

      }

    @Override
    public void onModelChanged(Object obj,String layerName)
      {
    try
      {
        tree.setModel(treeModel);
        layerValueLabel.setText(new RowValueFormatter(currentModel).toString());
        int sz = tree.getRowCount();
        for (int i = 0 ; i < sz ; i++) tree.expandRow(i);
      }
    catch(Exception e){ExceptionMonitor.add(e);}
      }

  }
