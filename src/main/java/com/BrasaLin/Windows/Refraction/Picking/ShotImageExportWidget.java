package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.LocationWidget;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.XScaleRenderer;
import com.BrasaLin.Windows.Java2D.YScaleRenderer;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleColorWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleImageRenderer;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Paintables.TracePaintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Exports an image of each shot ensemble in the shot table.
 */
public class ShotImageExportWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
    protected JLabel statusLabel;
    protected JButton runButton;
    protected JTextField subDirField;
    protected JTextField widthField;
    protected JTextField heightField;
    protected JProgressBar progressBar;
    public LocationWidget xAxisScale;
    public LocationWidget yAxisScale;
    public EnsembleWorker_Sequence worker;
    public DisplayOptionsWidget optionsWidget;
    public EnsembleColorWidget plotCollection;
    public SymbolTablePane shotSelector;
    public PickingWidget2 headerOptions;
    public GroupingPickWidget pickSource;
    public ShotReceiverPickWidget spacingOptions;
    public LayerType pickPlaneSource;

    /**
     * Creates the ShotImageExportWidget
     */
    public ShotImageExportWidget() {
        super(Direction.Vertical, 0, null);
        statusLabel = new JLabel(" ");
        subDirField = new JTextField(labels[2]);
        widthField = new JTextField(labels[9]);
        heightField = new JTextField(labels[0]);
        progressBar = new JProgressBar();
        try {
            createGapLabel(12);
            addComponent(new JLabel(labels[10]), 0);
            createGapLabel(12);
            GridLayoutWidget grid = createGridLayoutWidget(0, 0);
            grid.addSimple(0, new JLabel(labels[7]), subDirField);
            grid.addSimple(1, new JLabel(labels[13]), widthField);
            grid.addSimple(2, new JLabel(labels[14]), heightField);
            createGapLabel(12);
            addComponent(statusLabel, 0);
            createGapLabel(12);
            runButton = createButton(labels[12], this, 0);
            addComponent(progressBar, 0);
            addStretch(10);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
        }
    }

    public void refreshState(){
        try {
            statusLabel.setText(" ");
            runButton.setEnabled(false);
            if (pickPlaneSource.getPickPlane() != PickPlaneEnum.Shot) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(labels[6]);
                return;
            } else if (!pickSource.isNoGroupingSelected()) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(labels[15]);
                return;
            }else{
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(labels[11]);
                runButton.setEnabled(true);
                return;
            }
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
        }
    }

    public void registerListeners(){
        try{
            pickSource.getBroadcaster().addListener(this);
            pickPlaneSource.getBroadcaster().addListener(this);
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object parameter) {
        try{
            refreshState();
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * This handles executing the program
     */
    public void exportShotImages() {
        RefractionContext[] context = PickingSupport.getContexts();
        try {
            String subDir = subDirField.getText();
            RefractionContext contextInstance = RefractionContext.getInstance();
            String imagesDir = Tools_FileSystem.confirmSubDirectoryExists(contextInstance.projectPath(), labels[5]);
            String path = Tools_FileSystem.confirmSubDirectoryExists(imagesDir,subDir);
            Tools_FileSystem.deletePathIfExists(path);
            path = Tools_FileSystem.confirmSubDirectoryExists(imagesDir,subDir);
            Table_Abstract table = contextInstance.shotTable();
            int indexShotPoint = table.column_indexOfColumn(labels[4]);
            int indexShotSelected = table.column_indexOfColumn(labels[1]);
            int n = table.row_count();
            progressBar.setMaximum(n);
            progressBar.setValue(0);
            progressBar.paintImmediately(0,0,400,24);
            int w1 = Tools_Widget.extractInteger(widthField,500,300,2000);
            int h1 = Tools_Widget.extractInteger(heightField,500,300,2000);
            int leftMargin = 60;
            int topMargin = 40;
            XScaleRenderer xRender = new XScaleRenderer();
            YScaleRenderer yRender = new YScaleRenderer();
            BufferedImage image = new BufferedImage(w1+leftMargin,h1+topMargin,BufferedImage.TYPE_INT_ARGB);
            EnsembleImageRenderer ensembleRenderer = new EnsembleImageRenderer(w1,h1);
            ensembleRenderer.axes.setXAxis(xAxisScale.getMinimum(), xAxisScale.getMaximum(), xAxisScale.getPosition());
            ensembleRenderer.axes.setYAxis(yAxisScale.getMinimum(), yAxisScale.getMaximum(), yAxisScale.getPosition());
            TracePaintable traceRenderer = new TracePaintable();
            if (!spacingOptions.isShotSelected()) {
                traceRenderer.setHeaderSpacing(spacingOptions.getBinHeader(), 1.0);
                traceRenderer.setSpacingMode(SpacingMode.TraceHeader);
            }else{
                traceRenderer.setSpacingMode(SpacingMode.UniformSpacing);
                if (context == null) {
                    traceRenderer.setHeaderSpacing(spacingOptions.getBinHeader(), 1.0);
                    traceRenderer.setSpacingMode(SpacingMode.TraceHeader);
                }
            }
            PaintableLayer layer = new PaintableLayer();
            layer.paintable = traceRenderer;
            layer.order = -9999;
            ensembleRenderer.canvas.getLayers().add(layer);
            plotCollection.applySettings(traceRenderer);
            Ensemble loaded = new Ensemble();
            Ensemble clone = new Ensemble();
            for (int i = 0; i < n; i++) {
                progressBar.setValue(i);
                progressBar.paintImmediately(0,0,400,24);
                loaded.clearTraces(false);
                int k = table.getInt(i,indexShotPoint);
                boolean flag = table.getBool(i, indexShotSelected);
                if(context == null){
                    return;
                }else if (flag) {
                    continue;
                }
                contextInstance.ensemble_Shot(loaded, k, true);
                loaded.resetAllKillFlags();
                loaded.copyToOtherEnsemble(clone);
                clone.pickPlotData().clearRequiredList();
                Ensemble processed = worker.work(clone);
                spacingOptions.setHeaderDictionary(processed.dictionary());
                headerOptions.applyDictionary(processed.dictionary());
                shotSelector.setEnsemble(processed);
                headerOptions.applySelection(processed);
                optionsWidget.applyToEnsemble(processed);
                if (spacingOptions.isShotSelected()) {
                    spacingOptions.sortEnsemble(processed);
                }
                traceRenderer.setEnsemble(processed);
                ensembleRenderer.render();
                BufferedImage imageSeis = ensembleRenderer.canvas.getImage();
                BufferedImage imgXScale = xRender.render(w1, topMargin, ensembleRenderer.axes.getXStart(), ensembleRenderer.axes.getXEnd());
                BufferedImage imgYScale = yRender.render(leftMargin, h1, ensembleRenderer.axes.getYStart(), ensembleRenderer.axes.getYEnd());
                Graphics2D g2 = image.createGraphics();
                g2.drawImage(imgXScale, leftMargin, 0, null);
                g2.drawImage(imgYScale, 0, topMargin, null);
                g2.drawImage(imageSeis, leftMargin, topMargin, null);
                g2 = null;
                String s = String.format(labels[3],path, k);
                File outputfile = new File(s);
                ImageIO.write(image, labels[8], outputfile);
            }
            progressBar.setValue(0);
            progressBar.paintImmediately(0,0,400,24);
            System.gc();
            return;
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            if (e.getSource() != runButton) {
                return;
            } else {
                exportShotImages();
                return;
            }
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
        }
    }


    private static final String[] labels;

    // decodes the string table: length-prefixed segments in two blocks, each with its own key
    static {
        String[] decoded = new String[16]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char segmentLength = '\u0003';
        int position = -1;
        int key = 92;
        boolean lastBlock = false;
        while (source.length() > 0) {
            position++;
            char[] chars = source.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < sourceLength) {
                segmentLength = source.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            source = "";
            sourceLength = "".length();
            segmentLength = '\f';
            position = -1;
            key = 77;
            lastBlock = true;
        }
        labels = decoded;
    }
}
