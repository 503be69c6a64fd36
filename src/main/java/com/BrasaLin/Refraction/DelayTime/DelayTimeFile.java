/*
 * Reads and writes binary delay-time records through a RandomAccessFile, each record starting with
 * a magic number and a version code. DelayTimeRecord is an inner class, so its read and write
 * depend on the enclosing object's fileMagic and pointCount, and pointCount must be set before
 * read sizes its value array. Reads accept versions 1000, 1001 and 1002, while write always emits
 * 1002. Records can be collected into named DelayTimeGroup lists and two HashMap_Integers maps,
 * next to an Ensemble built by the constructor.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DelayTimeFile {
    /**
     * Every record begins with this value: write emits it first, and read rejects a record whose
     * first int differs.
     */
    protected int fileMagic = 2770071;
    
    /**
     * One record as stored on disk. For version 1002 the layout is magic, version, tag and index
     * as ints, scale and gain as doubles, then pointCount floats, so a 3-point record takes 32 +
     * 12 = 44 bytes.
     */
    protected class DelayTimeRecord {
        public int recordTag;
        public int index;
        public float[] values;
        public float noDataValue = -9999.0f;
        public double scale;
        /**
         * Version 1000 records carry no gain, so read leaves this field untouched and a new record
         * keeps 1.0.
         */
        public double gain = 1.0f;
        
        public DelayTimeRecord() {}
        
        /**
         * Reads one record at the file's current position and dispatches on the version int; any
         * exception, including a bad magic or an unknown version, is passed to ExceptionMonitor
         * and then rethrown to the caller.
         */
        public void read(RandomAccessFile file) throws Exception {
            // a non-zero flag stops reading after the first value
            int flag = FlowFlags.getMode();
            try {
                int magic = file.readInt();
                if(magic != fileMagic) {
                    throw new Exception(messages[1]);
                }
                int version = file.readInt();
                
                // Version 1000 has no gain field, and its values are read one float at a time.
                if(version == 1000) {
                    this.recordTag = file.readInt();
                    this.index = file.readInt();
                    this.scale = file.readDouble();
                    
                    // The length comes from the enclosing file's pointCount, not from the record
                    // itself, so reader and writer must agree on it.
                    this.values = new float[pointCount];
                    int pointIndex = 0;
                    while (pointIndex < pointCount) {
                        this.values[pointIndex] = file.readFloat();
                        pointIndex++;
                        if(flag != 0) {
                            return;
                        }
                    }
                    
                    if(flag == 0) {
                        return;
                    }
                }
                
                // Version 1001 adds gain after scale, and its values are still read singly.
                if(version == 1001) {
                    this.recordTag = file.readInt();
                    this.index = file.readInt();
                    this.scale = file.readDouble();
                    this.gain = file.readDouble();
                    
                    this.values = new float[pointCount];
                    int pointIndex = 0;
                    while (pointIndex < pointCount) {
                        this.values[pointIndex] = file.readFloat();
                        pointIndex ++ ;
                        if(flag != 0) {
                            return;
                        }
                    }
                    
                    if(flag == 0) {
                        return;
                    }
                }
                
                if(version == 1002) {
                    this.recordTag = file.readInt();
                    this.index = file.readInt();
                    this.scale = file.readDouble();
                    this.gain = file.readDouble();
                    
                    // Version 1002 fetches all values in one bulk read into a shared buffer of 4
                    // bytes per point; with pointCount 3 it fills bytes 0 to 11.
                    ByteBuffer values = ByteBuffer_Shared.buffer(0, 4 * pointCount);
                    file.read(values.array(), 0, 4 * pointCount);
                    
                    this.values = new float[pointCount];
                    int pointIndex = 0;
                    while (pointIndex < pointCount) {
                        // Absolute gets at 4 * pointIndex leave the buffer position unchanged, so
                        // point 2 comes from bytes 8 to 11.
                        this.values[pointIndex] = values.getFloat(4 * pointIndex);
                        pointIndex ++ ;
                        if(flag != 0) {
                            return;
                        }
                    }
                    
                    if(flag == 0) {
                        return;
                    }
                }
                // Reached when the version matches none of the three branches.
                throw new Exception(messages[0]);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                throw e;
            }
        }
        
        /**
         * Writes one record at the current position; errors are recorded in ExceptionMonitor and
         * swallowed, so the caller never sees an exception.
         */
        public void write(RandomAccessFile file) {
            // a zero flag stops writing after the first value
            int flag = FlowFlags.getFlag();
            
            try {
                file.writeInt(fileMagic);
                // The version is fixed here, so of the three branches below only the 1002 one
                // runs.
                int version = 1002;
                file.writeInt(version);
                
                if(version == 1000) {
                    file.writeInt(this.recordTag);
                    file.writeInt(this.index);
                    file.writeDouble(this.scale);
                    
                    int pointIndex = 0;
                    while(pointIndex < this.values.length) {
                        file.writeFloat(this.values[pointIndex]);
                        pointIndex ++ ;
                        if(flag == 0) {
                            break;
                        }
                    }
                }
                
                if(version == 1001) {
                    file.writeInt(this.recordTag);
                    file.writeInt(this.index);
                    file.writeDouble(this.scale);
                    file.writeDouble(this.gain);
                    
                    int pointIndex = 0;
                    while(pointIndex < this.values.length) {
                        file.writeFloat(this.values[pointIndex]);
                        pointIndex ++ ;
                        if(flag == 0) {
                            return;
                        }
                    }
                }
                
                if(version == 1002) {
                    file.writeInt(this.recordTag);
                    file.writeInt(this.index);
                    file.writeDouble(this.scale);
                    file.writeDouble(this.gain);
                    
                    // The buffer length follows values.length rather than pointCount, so a record
                    // whose array length differs from the reader's pointCount will not read back
                    // aligned.
                    ByteBuffer buffer = ByteBuffer_Shared.buffer(0, 4 * this.values.length);
                    int pointIndex = 0;
                    while(pointIndex < this.values.length) {
                        buffer.putFloat(4 * pointIndex, this.values[pointIndex]);
                        pointIndex ++ ;
                        if(flag == 0) {
                            return;
                        }
                    }
                    // The whole buffer goes out in a single write once every value has been
                    // placed.
                    file.write(buffer.array(), 0, 4 * this.values.length);
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
        
        /**
         * Filled once by the static block below; read uses slot 0 for an unknown version and slot
         * 1 for a bad magic.
         */
        private static final String[] messages;
    
        // decodes the message table
        static {
            String[] msgs = new String[2]; java.util.Arrays.fill(msgs, "");
            int messageIndex = 0;

            String msgtxt = "";
            int msgval = "".length();
            char crypt = '\u0014';
            int rotora = -1;
            while (true) {
                rotora ++ ;
                // Each segment is a run of crypt characters starting at rotora, clipped at the end
                // of the text.
                char[] keyCodes = msgtxt.substring(rotora, Math.min(rotora + crypt, msgtxt.length())).toCharArray();
                for (int position = 0; position < keyCodes.length; position ++ ) {
                    int stack;
                    switch (position % 7) {
                        case 0: stack = 2; break;
                        case 1: stack = 25; break;
                        case 2: stack = 110; break;
                        case 3: stack = 111; break;
                        case 4: stack = 50; break;
                        case 5: stack = 51; break;
                        default: stack = 25; break;
                    }
                    // Each character is XORed with a key taken from its position modulo 7 and
                    // combined with 84.
                    keyCodes[position] = (char) (keyCodes[position] ^ (84 ^ stack));
                }
                msgs[messageIndex++] = new String(keyCodes).intern();
                
                // The character after a segment gives the next segment's length; once the index
                // passes the text length, the table is published and the loop ends.
                rotora += crypt;
                if (rotora < msgval) {
                    crypt = msgtxt.charAt(rotora);
                } else {
                    messages = msgs;
                    break;
                }
            }
        }
    }
    
    protected double startTime;
    protected double endTime;
    protected double sampleInterval;
    
    protected int pointCount;
    protected int bufferSize;
    
    /**
     * A named list of records.
     */
    protected class DelayTimeGroup {
        public String name = "";
        public ArrayList<DelayTimeRecord> records = new ArrayList<>();
    }
    
    protected HashMap_Integers<DelayTimeRecord> primaryRecords = new HashMap_Integers<DelayTimeRecord>();
    protected HashMap_Integers<DelayTimeRecord> secondaryRecords = new HashMap_Integers<DelayTimeRecord>();
    /**
     * Starts with room for ten values.
     */
    protected float[] samples = new float[10];
    
    protected ArrayList<DelayTimeGroup> groups = new ArrayList<DelayTimeGroup>();
    
    protected Ensemble ensemble;
    
    /**
     * Only the Ensemble is created here; pointCount and the time fields stay zero until assigned,
     * so a record read before then gets an empty value array.
     */
    public DelayTimeFile() {
        this.ensemble = new Ensemble();
    }
}
