package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleKeySelector;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class ShotReceiverPickWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
    protected ParameterBinder treeBinder;
    protected PickPlaneEnum pickPlane;
    protected EnsembleGroupManager groupManager;
    protected GenericObjectListener broadcaster;
    protected JRadioButton shotRadio;
    protected JRadioButton otherRadio;
    protected ButtonGroup radioGroup;
    protected EnsembleKeySelector shotPicker;
    protected EnsembleKeySelector receiverPicker;
    protected EnsembleKeySelector binPicker;

    public ShotReceiverPickWidget() {
        super(Direction.Vertical,4,null);
        treeBinder = new ParameterBinder();
        pickPlane = PickPlaneEnum.Shot;
        groupManager = new EnsembleGroupManager();
        broadcaster = new GenericObjectListener();
        radioGroup = new ButtonGroup();
        try {
            shotRadio = new JRadioButton(strings[16]);
            otherRadio = new JRadioButton(strings[6]);
            shotRadio.addActionListener(this);
            otherRadio.addActionListener(this);
            radioGroup.add(shotRadio);
            radioGroup.add(otherRadio);
            shotRadio.setSelected(true);
            binPicker = new EnsembleKeySelector(3,strings[2]);
            shotPicker = new EnsembleKeySelector(3,strings[15]);
            shotPicker.setKeys(PickPlaneEnum.Shot,strings[17],strings[7]);
            shotPicker.setKeys(PickPlaneEnum.Receiver,strings[12],strings[10]);
            receiverPicker = new EnsembleKeySelector(3,strings[11]);
            receiverPicker.setKeys(PickPlaneEnum.Shot,strings[19],strings[13]);
            receiverPicker.setKeys(PickPlaneEnum.Receiver,strings[0],strings[5]);
            shotPicker.getBroadcaster().addListener(this);
            receiverPicker.getBroadcaster().addListener(this);
            binPicker.getBroadcaster().addListener(this);
            addComponent(shotRadio,0);
            addComponent(shotPicker,0);
            addComponent(receiverPicker,0);
            createGapLabel(15);
            addComponent(otherRadio,0);
            addComponent(binPicker,0);
            createGapLabel(15);
            addStretch(12);
            Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
            treeBinder.bind(strings[3],0);
            treeBinder.bind(strings[20],shotRadio);
            treeBinder.bind(strings[20],otherRadio);
            treeBinder.bind(strings[8],binPicker,strings[1],strings[9]);
            treeBinder.bind(strings[21],shotPicker,strings[19],strings[10]);
            treeBinder.bind(strings[4],receiverPicker,strings[19],strings[5]);
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void setRange(String header, String suffix) {
        try {
            binPicker.setKey(header,suffix);
            otherRadio.setSelected(true);
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public String getBinHeader() { return binPicker.getName(); }

    public String getBinRange() { return binPicker.getSecondaryName(); }

    public boolean isShotSelected() { return shotRadio.isSelected(); }

    public void sortEnsemble(Ensemble ensemble) {
        boolean globalSort = PickingSupport.getContexts()!=null;
        try {
            if(ensemble==null) {
                return;
            }
            String key = shotPicker.getSecondaryName();
            boolean int_sort = key.equalsIgnoreCase(strings[10]) ||
                    key.equalsIgnoreCase(strings[5]) ||
                    key.equalsIgnoreCase(strings[18]);
            if(int_sort) {
                ensemble.sortInt(0,shotPicker.getName(),shotPicker.getSecondaryName(),
                        receiverPicker.getName(),receiverPicker.getSecondaryName());
                if(globalSort) {
                    return;
                }
            }
            ensemble.sortDouble(0,shotPicker.getName(),shotPicker.getSecondaryName());
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void setHeaderDictionary(EnsembleHeaderDictionary headerDictionary) {
        try {
            shotPicker.setHeaderDictionary(headerDictionary);
            receiverPicker.setHeaderDictionary(headerDictionary);
            binPicker.setHeaderDictionary(headerDictionary);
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
            shotPicker.setPickPlane(pickPlane);
            receiverPicker.setPickPlane(pickPlane);
            binPicker.setPickPlane(pickPlane);
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            broadcaster.broadcast(this,null);
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void handleGenericObjectListener(Object object, Object data) {
        try {
            broadcaster.broadcast(this,null);
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public GenericObjectListener getBroadcaster() { return broadcaster; }

    public EnsembleGroupManager getGroupManager() { return groupManager; }


    // Decodes the string table used by this widget.
    private static final String[] strings;
    static {
        String[] decoded = new String[22]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        outer: while (true) {
            int key = 72;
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
                                packedLength = "".length();
                                chunkLength = '\u0006';
                                position = -1;
                                break;
                        }
                        key = 36;
                        position++;
                        chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 43;
                            break;
                        case 1:
                            mask = 12;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 106;
                            break;
                        case 5:
                            mask = 88;
                            break;
                        default:
                            mask = 5;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
