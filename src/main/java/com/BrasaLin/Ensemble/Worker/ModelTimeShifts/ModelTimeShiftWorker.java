package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.Eikonal2D.Eikonal2DModel;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This worker time shifts traces according to a refraction model
 */
public class ModelTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener{

    //input ensemble, the one that is actually worked on
    protected Ensemble ensemble = null;

    protected float[] samples = null;

    //GUI elements
    protected LinearLayoutWidget editorLayout;
    protected ComboStringListWrapper directoryCombo;
    protected JButton button;

    //2D model
    protected Eikonal2DModel model;

    protected boolean updating = true;

    //ensemble type the model's travel times were last computed for
    protected int shotIndex = -9999;

    private static final String[] STRINGS;

    //strings are stored encoded and decoded once when the class is loaded
    static {
        String[] strings = new String[27]; java.util.Arrays.fill(strings, "");
        int count = 0;

        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        if (packed.length() > 0) do {
            position++;
            strings[count++] = decode(packed.substring(position, position + chunkLength), 87);
            position += chunkLength;
            if( position < packedLength )
                chunkLength = packed.charAt(position);
        } while( position < packedLength );

        packed = "";
        packedLength = "".length();
        chunkLength = '\u0019';
        position = -1;
        if (packed.length() > 0) do {
            position++;
            strings[count++] = decode(packed.substring(position, position + chunkLength), 9);
            position += chunkLength;
            if( position < packedLength )
                chunkLength = packed.charAt(position);
        } while( position < packedLength );

        STRINGS = strings;
    }

    private static String decode(String chunk, int base) {
        char[] chars = chunk.toCharArray();
        for( int i = 0; i < chars.length; i++ ){
            int key;
            switch( i % 7 ){
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 49;
                    break;
                case 4:
                    key = 65;
                    break;
                case 5:
                    key = 48;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (base ^ key));
        }
        return new String(chars).intern();
    }

    public ModelTimeShiftWorker(){
        try {
            enabled = true;
            workerName = STRINGS[10];
            category = STRINGS[5];
            description = STRINGS[9];
            enabled = true;
            autoApply = true;
        }catch( Exception e ){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[17];
    }
    public boolean hasEditorWidget() {
        return true;
    }
    protected void refreshDirectories(){

        try {

            updating = true;

            //find context to check for existence of 2D data
            RefractionContext context = RefractionContext.getInstance();

            String modelDirectory = context.projectPath() + STRINGS[11];

            ArrayList<String> dirList = Tools_FileSystem.subdirectories(modelDirectory,false);

            this.directoryCombo.setStringArray(dirList);

            String preferred = parameters.string_get(STRINGS[19], "");

            if (preferred.length() > 1)
                directoryCombo.setPreferredSelected(preferred);

            if( directoryCombo.getItemCount() >= 1 && model == null){
                String key = directoryCombo.getSelectedString();


                parameters.string_put(STRINGS[19], key);

                loadModel();

                broadcast(this, STRINGS[12]);
            }

            updating = false;

        }catch( Exception e ){
            ExceptionMonitor.add(e);
        }

    }

    //load up the 2D model named by the stored model parameter
    protected void loadModel(){

        try {

            model = null;

            shotIndex = -9999;

            //get model path
            String path = parameters.string_get(STRINGS[19], "");

            if (path.length() < 1)
                return;

            //attempt to create and load model
            model = new Eikonal2DModel(path);

            if( !model.load() )
                model  = null;

        }catch( Exception e ){
            ExceptionMonitor.add(e);
        }

    }
    @Override
    /**
     * Called when the user clicks the editor's button
     */
    public void actionPerformed(ActionEvent e) {

        try {
            refreshDirectories();
        }catch( Exception ex ){
            ExceptionMonitor.add(ex);
        }

    }

    public void handleParameterWidgetChanged(Object object) {



    }
    @Override
    public void getParametersFromWidget() {
        try {
            if( editorLayout == null )
                return;

            if( directoryCombo.getItemCount() < 1 )
                return;

            String key = directoryCombo.getSelectedString();

            parameters.string_put(STRINGS[22], key);
        }catch( Exception e ){
            ExceptionMonitor.add(e);
        }

    }
    @Override
    public JComponent editorWidget() throws Exception {

        try {

            if( editorLayout == null ){

                //create top level layout
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                directoryCombo = new ComboStringListWrapper();
                directoryCombo.listener().addListener(this);

                JLabel jl1 = new JLabel(STRINGS[24]);
                editorLayout.addComponent(jl1, 0);

                editorLayout.createGapLabel(15);

                editorLayout.addComponent(directoryCombo, 0);

                button = editorLayout.createButton(STRINGS[6], this, 0);

                editorLayout.addStretch(10);

                refreshDirectories();

                loadModel();

                Messenger.singleton().addListener(this);


            }

            return editorLayout;

        }catch( Exception e ){
            ExceptionMonitor.add(e);
            throw e;
        }

    }

    @Override
    public void handleMessenger(Messenger.Message message, Object broadcaster, Object transferObject) {

    }
    /**
     * updates when a new directory is selected by the user
     */
    public void handleGenericObjectListener(Object object, Object transferObject) {

        try {



            if( object != directoryCombo )
                return;

            if( updating )
                return;

            String key = directoryCombo.getSelectedString();

            parameters.string_put(STRINGS[19], key);

            this.loadModel();

            broadcast(this, STRINGS[13]);
        }catch( Exception e ){
            ExceptionMonitor.add(e);
        }
    }

    public void reloadEditorWidgetFromParams() {



    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {

        if( index != 0 )
            return false;

        return ensemble != null;

    }

    public String outputName(int index) throws Exception {

        if( index == 0 )
            return STRINGS[8];

        return STRINGS[0];

    }

    @Override
    public Ensemble output(int index) throws Exception {

        if( index == 0 )
            return ensemble;

        return null;

    }

    protected void work(Ensemble in)
            throws Exception {

        boolean reset = ModelListener.isActive();

        try {

            ensemble = in;

            if( ensemble.traceCount() < 1 )
                return;

            //make sure we can access 2D software
            if( !RefractionContext.getInstance().isAvailable(uniqueID()) )
                return;

            //if we don't have a model, try to create one
            if( model == null )
                loadModel();

            if( model == null ){
                errorMessage = STRINGS[25];
                success = false;
                return;
            }

            int egType = Tools_Ensemble.isShotEnsemble( ensemble );

            if( egType < 0 ){


                errorMessage = STRINGS[18];

                success = false;

                return;

            }


            EnsembleHeaderDictionary dict = ensemble.dictionary();

            int firstTraceEntrySource = dict.getEntryIndex(STRINGS[14], STRINGS[1]);

            int firstTraceEntryReceiver = dict.getEntryIndex(STRINGS[3], STRINGS[7]);

            int firstTraceEntryReceiverElev = dict.getEntryIndex(STRINGS[3], STRINGS[2]);

            int firstTraceEntryReceiverYcoord = -9999;


            if( dict.containsEntry(STRINGS[3], STRINGS[21])){
                firstTraceEntryReceiverYcoord =  dict.getEntryIndex(STRINGS[3], STRINGS[23]);
            }

            int entryX = dict.getEntryIndex(STRINGS[20], STRINGS[4]);

            int entryY = dict.getEntryIndex(STRINGS[26], STRINGS[15]);

            int entryZ = dict.getEntryIndex(STRINGS[26], STRINGS[16]);

            double sourceX = ensemble.trace(0).header().getDouble( firstTraceEntrySource );

            double sourceY = ensemble.trace(0).header().getDouble( firstTraceEntryReceiver );

            double sourceZ = ensemble.trace(0).header().getDouble( firstTraceEntryReceiverElev );

            double sourceYCoord = 0.0;
            if( firstTraceEntryReceiverYcoord >= 0 )
                sourceYCoord = ensemble.trace(0).header().getDouble( firstTraceEntryReceiverYcoord );

            //maximum offset in the ensemble
            double maxXCoord = Tools_Ensemble.maximumOffset(ensemble);

            //now calculate travel times for this shot
            model.setSource( -9999, sourceX, sourceY, sourceZ, sourceYCoord, maxXCoord );

            if( egType != shotIndex )
                shotIndex = egType;

            //for each trace
            for( int i = 0; i < ensemble.traceCount(); i++ ){

                //get the trace
                EnsembleTrace trc = ensemble.trace(i);

                double recX = trc.header().getDouble( entryX );

                double recY = trc.header().getDouble( entryY );

                double recZ = trc.header().getDouble( entryZ );

                //get travel time using 2D model
                float travelTime = model.travelTime( -9999, recX, recY, recZ );

                if( !reset )
                    return;

                if( travelTime < 20000 )
                    trc.data().addShiftToFirstSampleCoord(-travelTime);

            }

        }catch (Exception e) {

            ExceptionMonitor.add(e);

            success = false;

            errorMessage = e.getMessage();

        }


    }



}
