/*
 * Manages the names of a project's stacked lines: the committed list read from LIST_FILE at
 * construction, and the names reserved since the last commit. nextLineName proposes a free name
 * from both lists, reserveLine claims a name, and commit moves the reservations into the list and
 * rewrites the file. The methods that touch the lists lock the store, so reserveLine checks and
 * claims a name in one step and two callers cannot both get it.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * The stacked lines of a project (RefractionContext.stackStore()): a folder with
 * one subfolder per line and a list of the line names (one a line) in the file
 * LIST_FILE. A line that is being built is first reserved under its name, so
 * that no second line takes that name; commit() writes the reserved names to
 * the list. Line numbers count up from 1; the name of a line is LINE_PREFIX and
 * its number.
 */
public class StackStore
{
    public static final String LIST_FILE = "Lines.list";
    public static final String LINE_PREFIX = "Line";

    protected String directory;
    /* the names of the committed lines, in the order they were made */
    protected ArrayList<String> lines = new ArrayList<String>();
    /* the names reserved since the last commit */
    protected ArrayList<String> reserved = new ArrayList<String>();

    /* the store in that folder (made when missing), with its list read */
    public StackStore(String directory) throws Exception
    {
        this.directory = Tools_FileSystem.confirmSubDirectoryExists(directory, "");
        String list = this.directory + LIST_FILE;
        if (Tools_FileSystem.exists_file(list))
        {
            // Lines are trimmed and blank ones skipped; names keep their file order, duplicates
            // included.
            for (String line : Files.readAllLines(Paths.get(list), StandardCharsets.UTF_8))
            {
                if (line.trim().length() > 0)
                    lines.add(line.trim());
            }
        }
    }

    /* the folder of the lines, ending in a separator */
    public String directory()
    {
        return directory;
    }

    /* the committed lines */
    public synchronized ArrayList<String> lines()
    {
        return new ArrayList<String>(lines);
    }

    /* the folder of the line of that name, ending in a separator */
    public String lineDirectory(String name)
    {
        return directory + name + File.separator;
    }

    /* one more than the highest number of the lines and reserved names that are LINE_PREFIX and a number (or plain numbers) */
    public synchronized int nextLineNumber()
    {
        int highest = 0;
        ArrayList<String> names = new ArrayList<String>(lines);
        names.addAll(reserved);
        for (String name : names)
        {
            // Names starting with LINE_PREFIX lose it, other names must be plain numbers; e.g.
            // lines Line3, Line10 and Test with reservation 7 give highest 10, so the next name is
            // Line11.
            String digits = name.startsWith(LINE_PREFIX) ? name.substring(LINE_PREFIX.length()) : name;
            try
            {
                // Names that do not parse, such as Test or LineA, are passed over, and a negative
                // number cannot raise highest above 0.
                highest = Math.max(highest, Integer.parseInt(digits));
            }
            catch (NumberFormatException e)
            {
                // a name without a number takes no number
            }
        }
        return highest + 1;
    }

    public synchronized String nextLineName()
    {
        return LINE_PREFIX + nextLineNumber();
    }

    /* reserves the name for a new line; false when a line or a reservation has it already */
    public synchronized boolean reserveLine(String name)
    {
        // Names are compared exactly, case included, so Line5 and line5 count as different.
        if (name == null || lines.contains(name) || reserved.contains(name))
            return false;
        reserved.add(name);
        return true;
    }

    /* adds the reserved names to the list and writes it */
    public synchronized void commit()
    {
        try
        {
            // The reserved names join the list in memory before the write, so if writing fails
            // they count as committed here but are missing from the file; the failure goes to
            // ExceptionMonitor.
            lines.addAll(reserved);
            reserved.clear();
            // Rewrites the whole list, one name per line, in the form the constructor reads back.
            Files.write(Paths.get(directory + LIST_FILE), lines, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
