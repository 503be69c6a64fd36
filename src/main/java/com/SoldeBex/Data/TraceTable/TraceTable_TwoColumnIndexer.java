package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_TwoColumnIndexer
{

    protected class Entry
    {
        public int keyFirst;
        public int keySecond;
        public int valueCount = 0;
        public int writtenCount = 0;
        public int offset = 0;

        public Entry(int _first, int _second)
        {
            keyFirst = _first;
            keySecond = _second;
        }

    }

    protected String bufferPath = "";
    protected String entryPath = "";

    protected String baseName;
    protected String firstColumn;
    protected String secondColumn;

    protected HashKey_Integers lookupKey = new HashKey_Integers(0, 0);
    protected HashMap<HashKey_Integers, Entry> entries = new HashMap<HashKey_Integers, Entry>();

    protected ByteBuffer buffer;
    protected int totalValues = 0;
    protected int firstCount = 0;
    protected int bufferSize = 0;

    protected boolean ready = false;

    private static final String[] strings;

    // Decodes the string table used for file modes, file name parts and error messages.
    static
    {
        String[] decoded = new String[13]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '\u000b';
        int position = -1;
        outer: while (true)
        {
            int seed = 9;
            position++;
            String part = source.substring(position, Math.min(position + partLength, source.length()));
            int stage = -1;
            while (true)
            {
                int currentStage = stage;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int currentSeed = seed;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String text = new String(chars).intern();
                        switch (currentStage)
                        {
                            case 0:
                                decoded[count++] = text;
                                if ((position += partLength) < sourceLength)
                                {
                                    partLength = source.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += partLength) < sourceLength)
                                {
                                    partLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                partLength = '\u0007';
                                position = -1;
                                break;
                        }
                        seed = 22;
                        position++;
                        part = source.substring(position, Math.min(position + partLength, source.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 99;
                            break;
                        case 1:
                            mask = 76;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 104;
                            break;
                        case 4:
                            mask = 90;
                            break;
                        case 5:
                            mask = 109;
                            break;
                        default:
                            mask = 9;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentSeed ^ mask));
                    index++;
                }
            }
        }
    }

    public boolean valid()
    {
        return ready;
    }

    public TraceTable_TwoColumnIndexer(String _baseName, String _firstColumn, String _secondColumn) throws Exception
    {
        try
        {
            this.firstColumn = _firstColumn;
            this.secondColumn = _secondColumn;
            this.baseName = _baseName;

            bufferPath = fileNameBuffer(_baseName, _firstColumn, _secondColumn);
            entryPath = fileNameEntry(_baseName, _firstColumn, _secondColumn);

            if (Tools_FileSystem.exists_file(bufferPath) && Tools_FileSystem.exists_file(entryPath))
            {
                readEntries();
                ready = true;
            } else
            {
                clear();
            }
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void clear() throws Exception
    {
        try
        {
            entries.clear();
            Tools_FileSystem.deleteFile(bufferPath);
            Tools_FileSystem.deleteFile(entryPath);
            ready = false;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected void readEntries() throws Exception
    {
        try
        {
            entries.clear();
            RandomAccessFile entryFile = new RandomAccessFile(entryPath, strings[3]);

            int magic = 434324;
            int version_v1000 = 1000;

            int fileMagic = entryFile.readInt();
            int fileVersion = entryFile.readInt();

            if (fileMagic != magic)
            {
                entryFile.close();
                throw new Exception(strings[6]);
            }

            if (fileVersion == version_v1000)
            {
                int _entriesSize = entryFile.readInt();
                for (int i = 0; i < _entriesSize; i++)
                {
                    Entry entry = new Entry(0, 0);
                    entry.keyFirst = entryFile.readInt();
                    entry.keySecond = entryFile.readInt();
                    entry.valueCount = entryFile.readInt();
                    entry.offset = entryFile.readInt();

                    entries.put(new HashKey_Integers(entry.keyFirst, entry.keySecond), entry);
                }
                entryFile.close();
            } else
            {
                entryFile.close();
                throw new Exception(strings[8]);
            }
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public static String fileNameBuffer(String _baseName, String _firstColumn, String _secondColumn)
    {
        return _baseName + strings[11] + _firstColumn + "" + _secondColumn + strings[12];
    }

    public static String fileNameEntry(String _baseName, String _firstColumn, String _secondColumn)
    {
        return _baseName + strings[1] + _firstColumn + "" + _secondColumn + strings[7];
    }

    public int get(int keyFirst, int keySecond, int dataOffset, Column_Abstract _dataColumn) throws Exception
    {
        try
        {
            lookupKey.setKey(keyFirst, keySecond);
            if (!entries.containsKey(lookupKey))// NO DATA
                return dataOffset;

            Entry entry = entries.get(lookupKey);
            int bufferSize = 8 + entry.valueCount * 4;

            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
            RandomAccessFile bufferFile = new RandomAccessFile(this.bufferPath, strings[3]);
            bufferFile.seek(entry.offset);
            bufferFile.read(buffer.array(), 0, bufferSize);
            bufferFile.close();

            int firstInt = buffer.getInt();
            int secondInt = buffer.getInt();

            if (firstInt != keyFirst)
                throw new Exception(strings[10]);
            if (secondInt != keySecond)
                throw new Exception(strings[0]);

            for (int i = 0; i < entry.valueCount; i++)
            {
                int d = buffer.getInt();
                _dataColumn.putInt(dataOffset++, d);
            }

            return dataOffset;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void prepare_FirstPass(int _totalRows) throws Exception
    {
        try
        {
            clear();
            totalValues = _totalRows;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void add_FirstPass(int _first, int _second) throws Exception
    {
        try
        {
            lookupKey.setKey(_first, _second);
            if (!entries.containsKey(lookupKey))
                entries.put(new HashKey_Integers(_first, _second), new Entry(_first, _second));

            Entry entry = entries.get(lookupKey);
            entry.valueCount++;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void prepare_SecondPass() throws Exception
    {
        try
        {
            bufferSize = 8 * entries.size() + 4 * totalValues;

            buffer = ByteBuffer.allocate(bufferSize);

	        // Allocate Space
            int ptrOffset = 0;
            for (Entry entry : entries.values())
            {
                entry.writtenCount = 0;
                entry.offset = ptrOffset;

                buffer.putInt(ptrOffset, entry.keyFirst);
                buffer.putInt(ptrOffset + 4, entry.keySecond);

                ptrOffset += 4 + 4 + 4 * entry.valueCount;// KeyFirst + KeySecond + SIZE * 4
            }
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void add_SecondPass(int _first, int _second, int _data) throws Exception
    {
        try
        {
            lookupKey.setKey(_first, _second);
            Entry entry = entries.get(lookupKey);
            int writeOffset = entry.offset + 8 + entry.writtenCount * 4;

            buffer.putInt(writeOffset, _data);
            entry.writtenCount++;

            if (entry.writtenCount > entry.valueCount)
                throw new Exception(strings[4]);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void finished_SecondPass() throws Exception
    {
        try
        {
            int allPassTotal = 0;
            for (Entry entry : entries.values())
            {
                if (entry.valueCount != entry.writtenCount)
                    throw new Exception(strings[9]);
                allPassTotal += entry.valueCount;
            }

            if (allPassTotal != totalValues)
                throw new Exception(strings[5]);

            RandomAccessFile bufferFile = new RandomAccessFile(bufferPath, strings[2]);
            bufferFile.write(buffer.array(), 0, bufferSize);
            bufferFile.close();
            buffer = null;

            RandomAccessFile entryFile = new RandomAccessFile(entryPath, strings[3]);
            int magic = 434324;
            int version_v1000 = 1000;
            int version = version_v1000;

            entryFile.writeInt(magic);
            entryFile.writeInt(version);

            if (version == version_v1000)
            {
                entryFile.writeInt(entries.size());
                for (Entry entry : entries.values())
                {
                    entryFile.writeInt(entry.keyFirst);
                    entryFile.writeInt(entry.keySecond);
                    entryFile.writeInt(entry.valueCount);
                    entryFile.writeInt(entry.offset);
                }
            }
            entryFile.close();

            System.gc();
            ready = true;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    } 

}
