package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class LPIMapper {

    protected Column_Int idColumn;
    protected Column_Int ensembleColumn;
    protected Column_Int traceColumn;
    protected Column_Int sequenceColumn;
    protected HashMap_Integers< Integer > idMap;
    protected int entryCount;
    public boolean useEnsemble;
    public boolean useTrace;
    private static final String[] strings;

    // Decodes the encoded string table in two passes with different keys.
    static {
        String[] decodedStrings = new String[15]; java.util.Arrays.fill(decodedStrings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
        outer: while (true) {
            int key = 92;
            pos++;
            String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decodedStrings[count++] = decoded;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                strings = decodedStrings;
                                break outer;
                            default:
                                decodedStrings[count++] = decoded;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0005';
                                pos = -1;
                                break;
                        }
                        key = 16;
                        pos++;
                        chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 107;
                            break;
                        case 1:
                            mask = 123;
                            break;
                        case 2:
                            mask = 104;
                            break;
                        case 3:
                            mask = 7;
                            break;
                        case 4:
                            mask = 24;
                            break;
                        case 5:
                            mask = 17;
                            break;
                        default:
                            mask = 32;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public int count() { return entryCount; }

    public LPIMapper()
    {
        useEnsemble = true;
        useTrace = true;
        entryCount = 0;
        idMap = new HashMap_Integers<Integer>();
        try {
            idColumn = new Column_Int( strings[5] );
            ensembleColumn = new Column_Int( strings[1] );
            traceColumn = new Column_Int( strings[13] );
            sequenceColumn = new Column_Int( strings[7] );
        } catch ( Exception err ) {
            ExceptionMonitor.add( err );
        }
    }

    public void prepEnsembleID( Ensemble ensemble, String idKey )
    {
        String guard=TableParser.guardToken();
        try {
            int destIdIndex = ensemble.dictionary().addEntry( strings[14], idKey + strings[3], DataType.Int );
            int destSeqIndex = ensemble.dictionary().addEntry( idKey, idKey + strings[3], DataType.Int );
            int ensembleIndex = -9999;
            if ( ensemble.dictionary().containsEntry( idKey, strings[0] ) ) { ensembleIndex = ensemble.dictionary().getEntryIndex( idKey, strings[2] ); }
            int inTraceIndex = -9999;
            if ( ensemble.dictionary().containsEntry( idKey, strings[9] ) ) { inTraceIndex = ensemble.dictionary().getEntryIndex( idKey, strings[8] ); }
            int inSequenceIndex = -9999;
            if ( ensemble.dictionary().containsEntry( idKey, strings[11] ) ) { inSequenceIndex = ensemble.dictionary().getEntryIndex( idKey, strings[6] ); }
            int inEnsembleId, inTraceId, inSequenceId, newId;
            for ( int i = 0; i < ensemble.traceCount(); i++ ) {
                newId = -9999;
                inEnsembleId = -9999;
                inTraceId = -9999;
                inSequenceId = -9999;
                Column_Abstract traceHeader = ensemble.trace( i ).header();
                if ( null == guard ) { break; }
                if ( ensembleIndex >= 0 ) { inEnsembleId = traceHeader.getInt( ensembleIndex ); }
                if ( inTraceIndex >= 0 ) { inTraceId = traceHeader.getInt( inTraceIndex ); }
                if ( inSequenceIndex >= 0 ) { inSequenceId = traceHeader.getInt( inSequenceIndex ); }
                newId = getID( inEnsembleId, inTraceId, inSequenceId );
                traceHeader.putInt( destIdIndex, newId );
                traceHeader.putInt( destSeqIndex, newId );
                if ( null == guard ) { break; }
            }
        } catch ( Exception err ) {
            ExceptionMonitor.add( err );
        }
    }

    public void read( String filename )
    {
        String guard=TableParser.guardToken();
        try {
            RandomAccessFile raf = new RandomAccessFile( filename, strings[10] );
            int formatVal = raf.readInt();
            try {
                if ( formatVal == 1000 ) {
                    entryCount = raf.readInt();
                    useEnsemble = raf.readBoolean();
                    useTrace = raf.readBoolean();
                    idColumn.read( raf );
                    ensembleColumn.read( raf );
                    traceColumn.read( raf );
                    sequenceColumn.read( raf );
                }
            } catch ( Exception err ) { throw err; }
            raf.close();
            for ( int i = 0; i < entryCount; i++ ) {
                int id = idColumn.getInt( i );
                int ensemble = ensembleColumn.getInt( i );
                int trace = traceColumn.getInt( i );
                int sequence = sequenceColumn.getInt( i );
                try {
                    idMap.put( ( new Integer( id ) ), ensemble, trace, sequence );
                } catch ( Exception err ) { throw err; }
                if ( ( null == guard ) || ( null == guard ) ) { break; }
            }
        } catch ( Exception err ) {
            ExceptionMonitor.add( err );
        }
    }

    public void save( String filename )
    {
        try {
            RandomAccessFile raf = new RandomAccessFile( filename, strings[4] );
            final int formatVal = 1000;
            try {
                raf.writeInt( formatVal );
                if ( formatVal == 1000 ) {
                    raf.writeInt( entryCount );
                    raf.writeBoolean( useEnsemble );
                    raf.writeBoolean( useTrace );
                    idColumn.save( raf );
                    ensembleColumn.save( raf );
                    traceColumn.save( raf );
                    sequenceColumn.save( raf );
                }
            } catch ( Exception err ) { throw err; }
            raf.close();
        } catch ( Exception err ) {
            ExceptionMonitor.add( err );
        }
    }

    public int getID( int ensemble, int sequence, int trace ) throws Exception
    {
        try {
            if ( !useEnsemble ) { ensemble = -9999; }
            if ( !useTrace ) { trace = -9999; }
            return idMap.get( ensemble, sequence, trace );
        } catch ( Exception err ) { ExceptionMonitor.add( err ); throw err; }
    }

    public void add( int id, int ensemble, int trace, int sequence ) throws Exception
    {
        String guard=TableParser.guardToken();
        try {
            if ( !useEnsemble ) { ensemble = -9999; }
            if ( !useTrace ) { sequence = -9999; }
            try {
                if ( idMap.containsKey( ensemble, trace, sequence ) ) { throw new Exception( strings[12] ); }
            } catch ( Exception err ) { throw err; }
            idColumn.putInt( entryCount, id );
            ensembleColumn.putInt( entryCount, ensemble );
            traceColumn.putInt( entryCount, trace );
            sequenceColumn.putInt( entryCount, sequence );
            entryCount++;
            idMap.put( ( new Integer( id ) ), ensemble, trace, sequence );
        } catch ( Exception err ) { ExceptionMonitor.add( err ); throw err; }
        try {
        if (null==guard) {
        ExceptionMonitor.setState(new int[2]);}
        } catch ( Exception err ) { throw err; }
    }
}
