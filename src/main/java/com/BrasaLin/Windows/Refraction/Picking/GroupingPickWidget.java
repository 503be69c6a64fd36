package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleKeySelector;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GroupingPickWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	protected ParameterBinder treeBinder;
	protected PickPlaneEnum pickPlane;
	protected String headerName; 
	protected String secondaryName; 
    protected EnsembleHeaderDictionary headerDictionary;
    protected Ensemble ensemble;
    protected EnsembleGroupManager groupManager;
	protected boolean initialized;
	protected GenericObjectListener broadcaster;
	protected JRadioButton noGroupingRadio, headerRadio, countRadio;
	protected ButtonGroup radioGroup;
	protected EnsembleKeySelector headerPicker;
	protected JTextField countField;
    protected boolean updatingSelection;

    public GroupingPickWidget() {
        super(Direction.Vertical,4,null);
        treeBinder = new ParameterBinder();
        pickPlane = PickPlaneEnum.Shot;
        headerDictionary = new EnsembleHeaderDictionary();
        ensemble = null;
        groupManager = new EnsembleGroupManager();
        initialized = true;
        broadcaster = new GenericObjectListener();
	    noGroupingRadio = new JRadioButton(strings[7]);
	    headerRadio = new JRadioButton(strings[16]);
	    countRadio = new JRadioButton(strings[10]);
	    radioGroup = new ButtonGroup();
	    countField = new JTextField(strings[0]);
	    updatingSelection = false;
	    try {
	        noGroupingRadio.addActionListener(this);
	        headerRadio.addActionListener(this);
	        countRadio.addActionListener(this);
	        countField.addActionListener(this);
	        headerPicker = new EnsembleKeySelector(0,strings[3]);
	        headerPicker.getBroadcaster().addListener(this);
	        headerPicker.setKeys(PickPlaneEnum.Shot,strings[15],strings[1]);
	        headerPicker.setKeys(PickPlaneEnum.Receiver,strings[5],strings[11]);
	        headerPicker.setKeys(PickPlaneEnum.Bin,strings[4],strings[11]);
	        radioGroup.add(noGroupingRadio);
            radioGroup.add(headerRadio);
            radioGroup.add(countRadio);
            addComponent(noGroupingRadio,0);
		    createGapLabel(12);
		    addComponent(headerRadio,0);
		    addComponent(headerPicker,0);
		    createGapLabel(12);
		    addComponent(countRadio,0);
		    GridLayoutWidget gridWidget = createGridLayoutWidget(3,0);
		    gridWidget.addSimple(0,new JLabel(strings[6]),countField);
            createGapLabel(12);
            addStretch(10);
            headerRadio.setSelected(true);
            headerPicker.setEnabled(true);
            countField.setEnabled(false);
            Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
            treeBinder.bind(strings[8],countField,strings[13]);
            treeBinder.bind(strings[9],1);
            treeBinder.bind(strings[12],noGroupingRadio);
            treeBinder.bind(strings[12],headerRadio);
            treeBinder.bind(strings[12],countRadio);
            treeBinder.bind(strings[2],headerPicker,strings[4],strings[11]);
	    }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
	}

    public void selectNoGrouping() {
	    try {
	        noGroupingRadio.setSelected(true);
	    }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
	}

    public boolean isNoGroupingSelected() { return noGroupingRadio.isSelected(); }

    public void setEnsemble(Ensemble ensemble) {
	    try {
            if(ensemble==null) {
                return;
            }
            this.ensemble = ensemble;
            headerPicker.setHeaderDictionary(ensemble.dictionary());
            updateGroups();
	    }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void loadParameters(ParameterTree tree) {
        try {
            tree = tree.ParameterTree_get(strings[14]);
            treeBinder.load(tree);
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void reset() {
        try {
            treeBinder.clear();
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void setPickPlane(PickPlaneEnum pickPlane) {
        try {
            this.pickPlane = pickPlane;
            headerPicker.setPickPlane(pickPlane);
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void updateGroups() {
        try {
            groupManager.setParentEnsemble(ensemble);
            if(noGroupingRadio.isSelected()) {
                groupManager.prepareNoGrouping();
            }
            else if(countRadio.isSelected()) {
                int count = Tools_Widget.extractInteger(countField,100,10,1000);
                groupManager.prepareGroupsBasedOnCount(count);
            }
            else {
                String key = headerPicker.getName();
                String suffix = headerPicker.getSecondaryName();
                groupManager.prepareGroupsBasedOnInteger(key,suffix);
            }
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void selectNoGroupingSilently() {
        try {
            updatingSelection = true;
            noGroupingRadio.setSelected(true);
            updatingSelection = false;
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
        updatingSelection = false;
    }

    public void selectHeaderSilently() {
        try {
            updatingSelection = true;
            headerRadio.setSelected(true);
            updatingSelection = false;
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
        updatingSelection = false;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            headerPicker.setEnabled(headerRadio.isSelected());
            countField.setEnabled(countRadio.isSelected());
            updateGroups();
            broadcaster.broadcast(this,null);
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void handleGenericObjectListener(Object object, Object data) {
        try {
            if(object != headerPicker) {
                return;
            }
            updateGroups();
            broadcaster.broadcast(this,null);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public GenericObjectListener getBroadcaster() { return broadcaster; }

    public EnsembleGroupManager getGroupManager() { return groupManager; }


    // Decodes the string table used by this widget.
    private static final String[] strings;
    static {
        String[] decoded = new String[17]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0003';
        int position = -1;
        outer: while (true) {
            int key = 31;
            position++;
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        key = 55;
                        position++;
                        chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 126;
                            break;
                        case 1:
                            mask = 118;
                            break;
                        case 2:
                            mask = 13;
                            break;
                        case 3:
                            mask = 78;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 85;
                            break;
                        default:
                            mask = 84;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
