package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ModelListener extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {

    //----------------------------------------------------------------------------------------------------------------
    //attributes
    //----------------------------------------------------------------------------------------------------------------
    protected Ensemble m_ensemble = null;                         //output ensemble

    //GUI
    protected LinearLayoutWidget m_editorWidget;
    protected JTextField m_wellBox;
    protected JTextField m_fieldBox;
    protected JTextField m_minBox;
    protected JTextField m_maxBox;

    //when set, work() stops before touching further traces
    private static String s_stopToken;

    //decoded string table
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[22]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        setStopToken(null);
        char chunkLength = '\u0005';
        int offset = -1;
        outer: while (true) {
            int key = 38;
            offset++;
            String chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int xorKey = key;
                int index = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = xorKey;
                    charCount = remaining;
                    if (remaining <= index) {
                        String value = new String(buffer).intern();
                        int lengthCopy = charCount;
                        switch (currentPass) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0007';
                                offset = -1;
                                break;
                        }
                        key = 36;
                        offset++;
                        chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
                        pass = 0;
                        break;
                    }
                    char[] target = buffer;
                    int mixKey = xorKey;
                    int position = index;
                    char original = target[position];
                    int salt;
                    switch (index % 7) {
                        case 0:
                            salt = 11;
                            break;
                        case 1:
                            salt = 29;
                            break;
                        case 2:
                            salt = 18;
                            break;
                        case 3:
                            salt = 66;
                            break;
                        case 4:
                            salt = 100;
                            break;
                        case 5:
                            salt = 84;
                            break;
                        default:
                            salt = 53;
                            break;
                    }
                    target[position] = (char) (original ^ (mixKey ^ salt));
                    index++;
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    //construction
    //----------------------------------------------------------------------------------------------------------------
    public ModelListener() {
        try {
     	    this.workerName = STRINGS[0];
			this.category = STRINGS[12];
			this.category = STRINGS[3];
            this.enabled = false;
        }catch (Exception ex)
        {
           ExceptionMonitor.add(ex);
        }
    }

	@Override
	public String uniqueID(){
    	return STRINGS[14];
	}
    //----------------------------------------------------------------------------------------------------------------
    //operations
    //----------------------------------------------------------------------------------------------------------------
    //GUI value changed
    public void handleParameterWidgetChanged(Object caller) {
        try {
            storeParameters(true);
        }catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //copy GUI parameters to base class, broadcast an update if desired
    protected void storeParameters(boolean alsoStoreToEnsemble){
        try {
            double min = Tools_Widget.extractDouble(m_minBox, 0.0, -1E20, 1E20);
            double max = Tools_Widget.extractDouble(m_maxBox, 0.0, -1E20, 1E20);

            try {
                parameters.string_put(STRINGS[8], m_fieldBox.getText());
                parameters.string_put(STRINGS[2], m_wellBox.getText());
                parameters.double_put(STRINGS[15], min);
                parameters.double_put(STRINGS[10], max);

                if (alsoStoreToEnsemble){
                    broadcast(this, STRINGS[7]);
                }
            } catch (Exception ex){
                throw wrapException(ex);
            }

        }catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    //GUI value activated
    public void handleGenericObjectListener(Object caller, Object info) {
    }


    //checkbox click
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            storeParameters(true);
        }catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    //enter pressed
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            storeParameters(true);
        }catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    //GUI state changed, update base class
    @Override
    public void getParametersFromWidget(){
        try {
            if (m_editorWidget == null) {
                return;
            }
            storeParameters(false);
        }catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    //boss virtuals
    //----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean hasEditorWidget(){
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (m_editorWidget == null) {
                m_editorWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                String fieldName = "";
                String wellName = "";
                double minantn_val = 0;
                double maxantn_val = 1000;

                //extract values
                try {
                    fieldName = parameters.string_get(STRINGS[8], "");
                    wellName = parameters.string_get(STRINGS[2], "");
                    minantn_val = parameters.double_get(STRINGS[15], 0);
                    maxantn_val = parameters.double_get(STRINGS[10], 1000);
                    parameters.bool_get(STRINGS[5], true);

                }catch (Exception ex){
                    throw wrapException(ex);
                }

                m_fieldBox = new JTextField(fieldName);
                m_wellBox = new JTextField(wellName);
                m_fieldBox.addActionListener(this);
                m_wellBox.addActionListener(this);

                m_minBox = new JTextField(Double.toString(minantn_val));
                m_maxBox = new JTextField(Double.toString(maxantn_val));
                m_minBox.addActionListener(this);
                m_maxBox.addActionListener(this);

                GridLayoutWidget paramsLayout = m_editorWidget.createGridLayoutWidget(3, 0);
                paramsLayout.addSimple(0, new JLabel(STRINGS[13]), m_fieldBox);
                paramsLayout.addSimple(1, new JLabel(STRINGS[4]), m_wellBox);
                paramsLayout.addSimple(2, new JLabel(STRINGS[16]), m_minBox);
                paramsLayout.addSimple(3, new JLabel(STRINGS[18]), m_maxBox);

                m_editorWidget.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(m_editorWidget, -2, null, true);
            }

        }catch (Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
        return m_editorWidget;
    }

    public void reloadEditorWidgetFromParams(){}

    protected void work(Ensemble ensemble) throws Exception{
        String stopToken = getStopToken();
        try {

            this.m_ensemble = ensemble;

            String field = parameters.string_get(STRINGS[9], "");
            String well = parameters.string_get(STRINGS[11], "");
            double minAntennaOffset = parameters.double_get(STRINGS[19], 0);
            double maxAntennaOffset = parameters.double_get(STRINGS[17], 1000);
            parameters.bool_get(STRINGS[21], true);

            if (!this.m_ensemble.dictionary().containsEntry(field, well)){
                success = false;
                errorMessage = STRINGS[6];
                return;
            }
            int antennaIndex = this.m_ensemble.dictionary().getEntryIndex(field, well);

            //remove traces whose header value lies outside [min, max]
            for (int traceIndex=this.m_ensemble.traceCount()-1; traceIndex>=0; --traceIndex){
                double antennaValue = this.m_ensemble.trace(traceIndex).header().getDouble(antennaIndex);
                if (stopToken != null){
                    return;
                }
                if (antennaValue < minAntennaOffset || antennaValue > maxAntennaOffset){
                    this.m_ensemble.removeTrace(traceIndex);
                }
            }
        }catch (Exception ex){
            ExceptionMonitor.add(ex);
            this.success = false;
            this.errorMessage = ex.getMessage();
        }
    }

    public int outputCount(){
        return 1;
    }

    public boolean outputValid(int index) throws Exception{
        try {
            if (index != 0) {
                return false;
            } else {
                return this.m_ensemble != null;
            }
        }catch (Exception ex){
            throw wrapException(ex);
        }
    }

    public String outputName(int index) throws Exception{
        try{
            if (index == 0){
                return STRINGS[20];
            }
        }catch (Exception ex){
            throw wrapException(ex);
        }
        return STRINGS[1];
    }

    @Override
    public Ensemble output(int index) throws Exception{
        try {
            if (index == 0) {
                return m_ensemble;
            } else {
                return null;
            }
        }catch (Exception ex){
            throw wrapException(ex);
        }
    }

    public static void setStopToken(String token) {
        s_stopToken = token;
    }

    public static String getStopToken() {
        return s_stopToken;
    }

    private static Exception wrapException(Exception ex) {
        return ex;
    }
}
