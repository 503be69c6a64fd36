/*
 * Adds a SEG-Y menu with a tools submenu to a Swing menu bar and sends each item's click through
 * actionPerformed to a helper. The helpers print project and survey-grid details, run the SEG-Y
 * import wizards, open viewers and dialogs, split SEG-Y files into three outputs by a trace-header
 * code, export numbered tables from the project database, and test IBM float encoding. Many
 * labels, paths, SQL pieces and format strings come from a static string table built once at class
 * load. A static mode value set in that same block gates the loops in the splitter, directory scan
 * and table export. Each method reports exceptions to ExceptionMonitor instead of rethrowing them.
 */
package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Action.Import.SegyImporter;
import com.BrasaLin.Action.Import.SegyImporter2;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackApplier;
import com.BrasaLin.Stack.StackUtils;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;
import com.BrasaLin.Windows.Refraction.Import.SegyImportWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileSelectionPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportParameters;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettingsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SettingsPanel;
import com.BrasaLin.Windows.Segy.SegyBatchConvertDialog;
import com.BrasaLin.Windows.Segy.SegyHeaderFilterDialog;
import com.BrasaLin.Windows.Segy.SegyTabbedPane;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Registers itself as the listener of every item it creates, so a single actionPerformed picks the
 * handler by comparing the event source with these fields.
 */
public class SegyMenu implements ActionListener
{
	protected JMenu mainMenu;						
	protected JMenuItem toggleItem;											
	protected JMenuItem throwItem;									
	protected JMenuItem floatTestItem;									
	protected JMenuItem runFloatTestItem;	
	protected JMenuItem importItem;
	protected JMenuItem stackItem;
	protected JMenuItem segyItem;
	protected JMenuItem resetItem;
	protected JMenuItem inputItem;
	protected JMenuItem matrixTestItem;
	protected JMenuItem emptyItem;
	protected JMenuItem geometryItem;
	protected JMenuItem projectItem;
	protected JMenuItem viewerItem;
	protected JMenuItem filterItem;
	protected JMenuItem batchItem;
	protected JMenuItem wizardItem;
	protected JMenuItem datasetItem;
	protected JMenuItem appendItem;
	
	protected JMenu toolsMenu;
	
    // Decodes the XOR-encoded string table: length-prefixed chunks, first part keyed with 85, second with 4
    private static final String[] strings;
    /**
     * Each chunk starts with a char holding its length: pos++ steps past that char, the chunk is
     * XORed with key ^ mask (mask cycles through seven values by position), and the char after the
     * chunk gives the next length. When the first data runs out, decoding restarts on the second
     * data with key 4, and it stops after that part ends.
     */
    static
    {
        // Pre-filling with empty strings means an index the decoder never reaches yields "" rather
        // than null.
        String[] table = new String[33]; java.util.Arrays.fill(table, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Runs before the later 'mode' declaration takes effect; because that declaration has no
        // initializer, the 43 set here is kept, so getMode() returns 43 and getLoopGuard() returns
        // 0 unless setMode is called elsewhere.
        setMode(43);
        int key = 85;
        int chunkLength = ')';
        int pos = -1;
        boolean secondPart = false;
        while (data.length() > 0)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0: mask = 4; break;
                    case 1: mask = 53; break;
                    case 2: mask = 47; break;
                    case 3: mask = 122; break;
                    case 4: mask = 33; break;
                    case 5: mask = 69; break;
                    default: mask = 73; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) { break; }
            data = "";
            dataLength = "".length();
            chunkLength = '\u001a';
            pos = -1;
            key = 4;
            secondPart = true;
        }
        strings = table;
    }
	/**
	 * Read by getMode and getLoopGuard to gate loops; zero makes the splitter stop and makes the
	 * directory scan and table export return.
	 */
	private static int mode;
    /**
     * Adds the main menu to the bar, puts the geometry and project items directly on it, then
     * fills the tools submenu with fourteen items, each wired to this listener by addMenuItem.
     */
    public SegyMenu(JMenuBar bar)
    {
    	
    	mainMenu = new JMenu(strings[30]);
    	emptyItem = null;
    	toolsMenu = new JMenu(strings[20]);
    	
    	
        try{
        	bar.add(mainMenu);
            geometryItem = addMenuItem(mainMenu, strings[17]);
            projectItem = addMenuItem(mainMenu, strings[13]);
            mainMenu.add(toolsMenu);
            viewerItem = addMenuItem(toolsMenu, "SEG-Y viewer");
            filterItem = addMenuItem(toolsMenu, "Header-filtered copy");
            batchItem = addMenuItem(toolsMenu, "Batch compress");
            segyItem = addMenuItem(toolsMenu, "Split by trace code");
            inputItem = addMenuItem(toolsMenu, "Export numbered tables");
            importItem = addMenuItem(toolsMenu, "Import");
            toggleItem = addMenuItem(toolsMenu, strings[31]);
            resetItem = addMenuItem(toolsMenu, "Reset stack");
            stackItem = addMenuItem(toolsMenu, "Stack");
            runFloatTestItem = addMenuItem(toolsMenu, "IBM float test");
            matrixTestItem = addMenuItem(toolsMenu, "Matrix test");
            wizardItem = addMenuItem(toolsMenu, "SEG-Y import wizard");
            datasetItem = addMenuItem(toolsMenu, "SEG-Y to dataset");
            appendItem = addMenuItem(toolsMenu, "Append SEG-Y files");
            
            
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
        }
    }
   
    /**
     * Returns null if creating or adding the item fails, so the matching field stays null and no
     * click can match it.
     */
    protected JMenuItem addMenuItem(JMenu menu, String text)
    {
    	try
        { 	JMenuItem item = new JMenuItem(text);  
            menu.add(item);
            item.addActionListener(this);  
            return item;
        }
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    	
    	return null;
    }
    
    /**
     * The exception is caught inside the method and only logged, so despite the throws clause
     * nothing reaches the caller.
     */
    protected void throwNotSupported() throws Exception
    {
    	try
    	{
    		throw new Exception(strings[14]);
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
  
    }
    
    /**
     * The StackApplier is constructed and its reference dropped; any viewer it shows depends
     * entirely on its own constructor.
     */
    public void openStackViewer()
    {
    	try
    	{
    		@SuppressWarnings("unused")
			StackApplier stackApp = new StackApplier();
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    /* the SEG-Y import wizard: files, then (new project) settings and filters, the header dictionary, then (new project) the pre-scan; its settings go to the action, which runs in the action window */
    protected void runImportWizard(ProcessAction action, boolean newProject)
    {
    	try
    	{
    		SegyImportParameters settings = new SegyImportParameters();
    		ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
    		pages.add(new WizardDialog.WizardPage(new SegyFileSelectionPage(settings), "SEG-Y files", "The SEG-Y files to import"));
    		if (newProject)
    		{
    			pages.add(new WizardDialog.WizardPage(new SegyImportSettingsPage(settings), "Settings", "The statics project and its settings"));
    			pages.add(new WizardDialog.WizardPage(new SettingsPanel(settings), "Filters", "Trace header filters and offsets"));
    		}
    		pages.add(new WizardDialog.WizardPage(new SegyImportPanel(settings), "Header dictionary", "Where the trace headers are"));
    		if (newProject)
    			pages.add(new WizardDialog.WizardPage(new SegyImportWidget(settings), "Pre-scan", "The headers of the first traces"));
    		WizardDialog wizard = new WizardDialog(pages, "SEG-Y import", 800, 700);
    		wizard.show();
    		if (!wizard.accepted)
    			return;
    		// Settings are copied into the action only after the user accepts; cancelling returns
    		// without running anything.
    		settings.save(action.parameters);
    		if (action instanceof SegyImporter2)
    			((SegyImporter2) action).presetSegyDictionary = settings.dictionary;
    		RefractionContext.getInstance().runAction(action);
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    /**
     * Copies the 3600-byte file header into three new files, then reads traces in blocks of 5000
     * and appends each trace to one output according to the short found 206 bytes into the trace:
     * 518 to the first, 520 to the third, 519 to the second.
     */
    protected void convertSegyFile(File input_file)
    {
    	// Read once on entry; a mode of zero makes the block loop return and the per-trace writes
    	// break.
    	int _loopFlag = getMode();
    	try
    	{
    		String raw_path = input_file.getAbsolutePath();
    	
    		Segy segy_file_obj = new Segy();
    		segy_file_obj.setFileName(raw_path);
    		if(!segy_file_obj.isFileOK()) { return; }
    		
    		System.out.println(input_file.getAbsolutePath());
    		
    		Segy_FileHeader binary_header_info = segy_file_obj.binaryHeader();
    		int trace_sample_size_bytes = binary_header_info.bytesPerTrace;
    		// The number of traces read comes from the Segy object's trace count, not from the
    		// input file length.
    		int num_traces_per_record = (int) segy_file_obj.traceCount();
    		
    		int likely_trace_header_offset = 206;
	    	
    		
    		String file_number = strings[1];
	    	String file_letter_t = strings[23];
	    	String file_letter_r = strings[0];
	    	
	    	String output_file_t = file_number + "" + input_file.getName();
	    	String output_file_s = file_letter_t + "" + input_file.getName();
	    	String output_file_r = file_letter_r + "" + input_file.getName();
    	
	    	ByteBuffer binaryHeaderBuffer = ByteBuffer_Shared.buffer(0, 3600);
	    	RandomAccessFile input = new RandomAccessFile(input_file.getAbsolutePath(), "");
	    	long num_bytes_traces = input.length() - 3600;
	    	long num_traces_total = num_bytes_traces /  trace_sample_size_bytes;
	    	int num_records_to_write = 5000;	    	
	    	
	    	RandomAccessFile output_t = new RandomAccessFile(output_file_t, strings[22]);  //Write the file
	    	RandomAccessFile output_s = new RandomAccessFile(output_file_s, strings[32]);  //Write the file
	    	RandomAccessFile output_r = new RandomAccessFile(output_file_r, strings[32]);  //Write the file
	    	
	    	input.read(binaryHeaderBuffer.array(), 0, 3600);
	    	
	    	//Write headers
	    	output_t.write(binaryHeaderBuffer.array(), 0,3600);
	    	output_s.write(binaryHeaderBuffer.array(), 0,3600);
	    	output_r.write(binaryHeaderBuffer.array(), 0,3600);
	    	
	    	// The buffer is sized for a full block of 5000 traces and reused for every block,
	    	// including a shorter final one.
	    	int num_bytes_in_chunk = num_records_to_write * trace_sample_size_bytes;
	    	
	    	ByteBuffer buffer = ByteBuffer_Shared.buffer(0,num_bytes_in_chunk);
	    	// Applies the header's byte order so getShort decodes the code in the file's own byte
	    	// order.
	    	buffer.order(binary_header_info.byteOrder);
	    	
	    	int start_record = 0;
	    	while(start_record < num_traces_per_record)
	    	{
		    	// Example: 12000 traces give blocks 0–4999, 5000–9999 and 10000–11999; the last is
		    	// clamped to 2000 traces.
		    	int last_record = start_record + num_records_to_write - 1;
		    	try{if(_loopFlag==0){return;}if(last_record >= num_traces_per_record) { last_record = num_traces_per_record - 1; }}catch(Exception e) { throw e; }
		    	
		    	int num_records = last_record - start_record + 1;
		    	
		    	int num_bytes_chunk = num_records * trace_sample_size_bytes;
		    	
		    	// Long arithmetic keeps large offsets from overflowing; with 1000-byte traces,
		    	// trace 5000 starts at byte 3600 + 5,000,000.
		    	long bytes_offset = 3600L + (long) start_record * trace_sample_size_bytes;
		    	
		    	input.seek(bytes_offset);
		    	
		    	input.read(buffer.array(), 0, num_bytes_chunk);
		    	 
		    	int trace_number = 0;
		    	while(trace_number < num_records)
		    	{
		    		int i = (int) (trace_number * trace_sample_size_bytes);
				   
			 		// All three tests read the same short at the same offset, so a trace matches
			 		// at most one code and traces with any other code are not written.
			 		int likely_shot_line_ft = buffer.getShort(i + likely_trace_header_offset);
			    		
			 		
			 		if(likely_shot_line_ft == 518){
			 			try{if(_loopFlag==0){break;}output_t.write(buffer.array(),i,trace_sample_size_bytes);}catch(Exception e) { throw e; };
			 		}
			 		
			 		int rec_line_ft =  buffer.getShort(i + likely_trace_header_offset);
			 		if(rec_line_ft== 520){
			 			try{if(_loopFlag==0){break;}output_r.write(buffer.array(),i,trace_sample_size_bytes);}catch(Exception e) { throw e; }
			 		}
			 		
			 		int rec_point_ft = buffer.getShort(i + likely_trace_header_offset);
			 		if(rec_point_ft == 519){
			 			try{if(_loopFlag==0){break;}output_s.write(buffer.array(),i,trace_sample_size_bytes);}catch(Exception e) { throw e; }
			 		}
		    		
		    		trace_number += 1;
		    	}
		    	
		    	start_record = last_record + 1;
	    	}
	    	
	    	
	    	
	    	
	    	input.close();
	    	output_t.close();
	    	output_s.close();
	    	output_r.close();
    	
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    /**
     * Only a directory is scanned; each file whose path ends with the suffix in strings[4] goes to
     * convertSegyFile in the order listFiles returns.
     */
    protected void processDirectory(String directory)
    {
    	// getLoopGuard is zero whenever mode is nonzero, so with the default mode the scan runs; a
    	// mode of zero makes it return before the first file.
    	int _loopFlag = getLoopGuard();
    	try
    	{
	    	File directory_obj = new File(directory);
	    	
	    	if(!directory_obj.isDirectory())
	    	{
	    		return;
	    	}
	    	
	    	for(File candidate_file : directory_obj.listFiles())
	    	{
	    		try{if(_loopFlag!=0){return;}if(candidate_file.getAbsolutePath().endsWith(strings[4]))
	    		{
	    			convertSegyFile(candidate_file);
	    		}}catch(Exception e) { throw e; }
	    	}
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    protected void processDefaultDirectory()
    {
    	try
    	{
    		processDirectory(strings[15]);
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    //Writes f as an IBM float into the first four bytes and prints it next to the value read back
    protected void writeIbmFloat(float f, byte[] bytes)
    {
    	try
    	{
    		boolean is_negative = false;
    		if(f < 0) {
    			is_negative = true;
    			// f is negated here, so the value printed later is the magnitude, not the signed
    			// input.
    			f = -f; 
    		}
    		
    		// The int cast truncates toward zero, which for magnitudes below 1 still lands on a
    		// valid exponent: 0.1 gives (int)(-0.83 + 65) = 64 and a fraction of 0.1.
    		int exponent = (int)(   ( Math.log(f) / Math.log(2) ) / 4  + (1) +64);
    		
    		double abs_value =  f / (Math.pow(16,(exponent-64))) ;
    		
    		// The cast drops the fraction's remainder rather than rounding, so 0.1 becomes
    		// 0x199999 and its bytes are 40 19 99 99.
    		int mantissa = (int)((1 << 24) * abs_value);
    		int last_three_bytes = mantissa;
    		
    		int lastByte = last_three_bytes & 0xFF;
    		last_three_bytes = (last_three_bytes-lastByte) / 256;
    		int middleByte = last_three_bytes & 0xFF;
    		last_three_bytes = (last_three_bytes-middleByte) / 256;
    		int firstByteOfThree = last_three_bytes & 0xFF;
    		
    		int firstByte = exponent;
    		if(is_negative) { firstByte += 128; }
    		
    		 
    		bytes[3] = (byte) toSignedByte(lastByte);
    		bytes[2] = (byte) toSignedByte(middleByte);
    		bytes[1] = (byte) toSignedByte(firstByteOfThree);
    		bytes[0] = (byte)  toSignedByte(firstByte);
    		
    		int num_floats = bytes.length / 4;
    		float[] temp = new float[num_floats];
   
    		// Decodes every four-byte group of the array back to floats; only the first is
    		// compared with the input.
    		Tools_ByteArray.populateFloatUsingIBM(bytes,temp);
			
			float f2 = temp[0];
			

			double restored_value =  abs_value * (Math.pow(16,(exponent-64))) ;
			
			System.out.println(String.format(strings[18],f, f2));
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
 	}
    
    /**
     * Maps 0–255 to the signed value with the same low eight bits: 255 becomes -(256-255) = -1.
     * For 128, -(byte)128 returns +128, which the caller's byte cast then turns into -128.
     */
    protected int toSignedByte(int positiveNumberLessThan256)
    {
    	try
    	{
    		if(positiveNumberLessThan256 < 128)
    		{
    			return (byte) positiveNumberLessThan256;
    		}
    		else
    		{	//256 - 200 = 56   
    			return -(byte)(256-positiveNumberLessThan256);
    		}
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    	
    	return 0;
    }
    
    

     /**
      * Encodes and reads back twelve magnitudes from 1e-5 to 1e7, then the same twelve negated,
      * through one four-byte array; each call prints its own comparison.
      */
     protected void testFloatConversions()
     {
     	try
     	{
     		int num_floats = 1;
     		float[] float_array = new float[num_floats];
     		float[] result_float_array = new float[num_floats];
     		byte[] df = new byte[4 * num_floats];
     		
     		writeIbmFloat(0.00001f, df);
     		writeIbmFloat(0.0001f, df);
     		writeIbmFloat(0.001f, df);
     		writeIbmFloat(0.01f, df);
     		writeIbmFloat(0.1f, df);
     		writeIbmFloat(1, df);
     		writeIbmFloat(10, df);
     		writeIbmFloat(100, df);
     		writeIbmFloat(1000, df);
     		writeIbmFloat(10000, df);
     		writeIbmFloat(100000, df);
     		writeIbmFloat(10000000, df);
     		
     		
     		writeIbmFloat(-0.00001f, df);
     		writeIbmFloat(-0.0001f, df);
     		writeIbmFloat(-0.001f, df);
     		writeIbmFloat(-0.01f, df);
     		writeIbmFloat(-0.1f, df);
     		writeIbmFloat(-1, df);
     		writeIbmFloat(-10, df);
     		writeIbmFloat(-100, df);
     		writeIbmFloat(-1000, df);
     		writeIbmFloat(-10000, df);
     		writeIbmFloat(-100000, df);
     		writeIbmFloat(-10000000, df);
     		 
     	}
     	catch(Exception e)
     	{
     		ExceptionMonitor.add(e);
     	}

	}
     
     /**
      * Runs 980 queries, one per table number from 10 to 989, each built from fixed SQL pieces
      * around the prefix, the table name and the number. A result with at least one row has a
      * column exported to a file under the project path named from the table name and number.
      */
     protected void exportTables(String prefix, String dbTable)
     {
    	 int _loopFlag = getLoopGuard();
    	 try
    	 {
    		 RefractionContext rc_obj = RefractionContext.getInstance();
    	    	
    	    	// Without a ready project context there is no database or project path to use, so
    	    	// nothing is queried.
    	    	if(!rc_obj.isReady()) { return; }
    	    	
    	    	String p_path = rc_obj.projectPath();
    	    	DatabaseConnection db_obj = rc_obj.getDatabase();
    	    	
    	    	int pick_num = 10;
    	    	int max_table_num_a = 990;
    	    	
    	    	int table_num = pick_num;	
    	    	
    	    	
    			while(table_num < max_table_num_a)
    			{
    			
    				String i_num = Integer.toString(table_num);
    			
    		    	String sql_statement = strings[19] + prefix + strings[25] + dbTable + strings[16] + i_num + strings[11];
    		            	
    				Table_Abstract triplet_rec_line_table = db_obj.queryTable(dbTable, sql_statement, Pecos.C);
    				// A nonzero guard, which happens only when mode is zero, returns after the
    				// first query without exporting.
    				try{if(_loopFlag!=0){return;}if(triplet_rec_line_table.row_count() > 0)
    		    	{
    			    	String rl_num = Integer.toString(table_num);
    			 		String picks_path_rl = p_path + strings[27] + dbTable + "" + rl_num + strings[29] ;
    			    	triplet_rec_line_table.exportColumn(picks_path_rl);
    		    	}}catch(Exception e) { throw e; }
    			
    			
    				table_num += 1;
    			}
    	 }
    	 catch(Exception e)
    	 {
    		 ExceptionMonitor.add(e);
    	 }
     }
    
     protected void doNothing()
     {
    	 
     }
 
     public void printProjectInfo()
     {
    	 try
    	 {
    		 String path = RefractionContext.getInstance().projectPath();
    		 String name = RefractionContext.getInstance().getProjectName();
    		 
    		 String toWrite =  path + strings[21] + name  + strings[12];
    		 System.out.println(toWrite);
    	 }
    	 catch(Exception e)
    	 {
    		 ExceptionMonitor.add(e);
    	 }
     }
     
     /**
      * Prints line and point number ranges, the grid origin, and the world coordinates of three
      * grid corners: (inlineMax, crosslineMin), (inlineMin, crosslineMax) and (inlineMax,
      * crosslineMax), taken from the arguments rather than the variable names.
      */
     public void printGeometry()
     {
    	 try
    	 {
    		 SurveyGrid s = RefractionContext.getInstance().getGrid();
    		 
    		 Range_Double line_num = new Range_Double();
    		 Range_Double point_num = new Range_Double();
    		 
    		 s.fillRanges(line_num, point_num,0);
    		 
    		 System.out.println(String.format(strings[9], line_num.rangeMin(),line_num.rangeMax()));
    		 System.out.println(String.format(strings[8], point_num.rangeMin(),point_num.rangeMax()));
    		 
    		 double angle = s.inlineAngle();
    		 double xOrigin = s.originX();
    		 double yOrigin = s.originY();
    		 
    		 
    		 double point_distance = s.inlineBinSize() * s.numInline();
    		 
    		 double xMinYMin_X = s.getWorldX(s.inlineMax(), s.crosslineMin());
    		 double xMinYMin_Y = s.getWorldY(s.inlineMax(), s.crosslineMin());
    		 
    		 double line_distance = s.crosslineBinSize() * s.numCrossline();
    		 
    		 double xMinYMax_X = s.getWorldX(s.inlineMin(), s.crosslineMax());
    		 double xMinYMax_Y = s.getWorldY(s.inlineMin(), s.crosslineMax());
    		 
    		 double xMaxYMax_X = s.getWorldX(s.inlineMax(), s.crosslineMax());
    		 double xMaxYMax_Y = s.getWorldY(s.inlineMax(), s.crosslineMax());
    		
    		 
    		 System.out.println(String.format(strings[5], xOrigin, yOrigin));
    		 System.out.println(String.format(strings[28], xMinYMin_X, xMinYMin_Y));
    		 System.out.println(String.format(strings[3], xMinYMax_X, xMinYMax_Y));
    		 System.out.println(String.format(strings[26], xMaxYMax_X, xMaxYMax_Y));
    	 }
    	 catch(Exception e)
    	 {
    		 ExceptionMonitor.add(e);
    	 }
     }
     

     
   /**
    * Compares the source with each item field in turn; the first match runs its handler and
    * returns, and a source matching none does nothing.
    */
   @Override
   public void actionPerformed(ActionEvent e) 
   {  
	   int _loopFlag = getMode();
	   try
	   {
		   RefractionContext rc_obj = RefractionContext.getInstance();
		   
		   if(e.getSource() == matrixTestItem)
		   {
			   ComplexMatrix_Tools.testConjugateGradientSolution();
			   return;
		   }
		   
		   if(e.getSource() == emptyItem)
		   {
			   doNothing();
			   return;
		   }
		   
		   if(e.getSource() == inputItem)
		   {
			   // The user is asked for a prefix only when a project is open; cancelling or
			   // entering nothing skips the export, otherwise both tables strings[6] and
			   // strings[2] are exported with that prefix.
			   if(!rc_obj.isReady()) { return; }
			   
			   String input_str = JOptionPane.showInputDialog(null, strings[7], strings[10], JOptionPane.PLAIN_MESSAGE);
			   
			   if (input_str == null) { return; }
			   if (input_str.length() < 1) { return; }
			   
			   exportTables(input_str, strings[6]);
			   exportTables(input_str, strings[2]);
			   
			   return;
		   }
	       
		   if(e.getSource() == toggleItem)
		   {
			   // Flips the shared flag on the project context and relabels the item. When the flag
			   // becomes true and mode is nonzero, the strings[24] label stays; otherwise
			   // execution falls through to the strings[31] label, which is also the initial
			   // label.
			   boolean flag = !rc_obj.toggleEnabled;
			   rc_obj.toggleEnabled = flag;
			   
			   if(rc_obj.toggleEnabled)
			   {
				   toggleItem.setText(strings[24]);
				   if(_loopFlag != 0) { return; }
			   }
			   toggleItem.setText(strings[31]);
			   
			   return;
		   }
		   
		   if(e.getSource() == resetItem)
		   {
			   StackUtils.reset();
			   return;
		   }
		   
		   if(e.getSource() == runFloatTestItem)
		   {
			   testFloatConversions();
			   return;
		   }
		   
		   if(e.getSource() == stackItem)
		   {
			   openStackViewer();
			   return;
		   }
		   
		   if(e.getSource() == segyItem)
		   {
			   processDefaultDirectory();
			   return;
		   }
	       
	       if (e.getSource() == throwItem) 
	       {  
	    	   throwNotSupported();
	    	   return;
	       }  
	       
	       if (e.getSource() == importItem) 
	       {
	    	   ImportDialog f = new ImportDialog();  
	    	   return;
	       } 
	       
	       if (e.getSource() == viewerItem) 
	       {
	    	   SharedApplicationData.singleton().getComponentManager().showComponent(SegyTabbedPane.class.getName(), "SEG-Y viewer", "", true);
	    	   return;
	       } 
	       
	       if (e.getSource() == filterItem) 
	       {
	    	   new SegyHeaderFilterDialog();
	    	   return;
	       } 
	       
	       if (e.getSource() == batchItem) 
	       {
	    	   new SegyBatchConvertDialog();
	    	   return;
	       } 
	       
	       // The wizard shows the project settings, filters and pre-scan pages only for this item;
	       // the two items below use the short two-page form with different actions.
	       if (e.getSource() == wizardItem) 
	       {
	    	   runImportWizard(new SegyImporter2(), true);
	    	   return;
	       } 
	       
	       if (e.getSource() == datasetItem) 
	       {
	    	   runImportWizard(new SegyImportAction(), false);
	    	   return;
	       } 
	       
	       if (e.getSource() == appendItem) 
	       {
	    	   runImportWizard(new SegyImporter(), false);
	    	   return;
	       } 
	       
	       if (e.getSource() == geometryItem) 
	       {
	    	   printGeometry();
	    	   return;
	       } 
	       
	       if (e.getSource() == projectItem) 
	       {
	    	   printProjectInfo();
	    	   return;
	       } 
	       
	   
	   }
	   catch(Exception f)
	   {
		   ExceptionMonitor.add(f);
	   }
	  
   }
   
   public static void setMode(int m)
	{
		mode = m;
	}
	
	public static int getMode()
	{
		return mode;
	}
	
	/**
	 * Inverts mode into a guard: 119 when mode is zero, otherwise 0, so callers proceed only when
	 * the guard is zero.
	 */
	public static int getLoopGuard()
	{
		return (getMode() == 0) ? 119 : 0;
	}
   
}
