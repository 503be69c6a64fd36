/*
 * Reads, holds and writes a tree of named, typed values. Both parsing and saving recurse through
 * nested trees, and every level shares one reader or writer. Names and texts pass through escape
 * when written and unescape when read, so an escaped line splits back into type, name and value at
 * the first " = ". The getters all go through plain, number or bool. These let a stored value be
 * read as another type, and they decide between a default and an exception.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

/**
 * A tree of typed values (int, long, double, boolean, text, lists of texts) under
 * names, with nested trees, that reads and saves its own text file. Each line is
 * "type name = value"; a nested tree is "tree name {" ... "}" and a list of texts
 * "list name {" with one "item = text" line per element, then "}".
 *
 * A value can be read as another type where it converts: any plain value as text,
 * a number or a text holding one as a number, "true"/"false" as a boolean. The
 * getters with a default give it back when the name is missing or its value does
 * not convert; the ones without throw then.
 */
public class ParameterTree
{
	/**
	 * Insertion order is kept, so a file saves its entries in the order they were read or put.
	 */
	protected LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public ParameterTree()
	{
	}

	public void read(String path) throws Exception
	{
		// Clearing happens before parsing, so the tree after a read holds only the file's entries.
		// The nested read(reader) does not clear, because the trees it reads into are new.
		values.clear();
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			read(reader);
		}
	}

	/**
	 * Consumes lines up to a line holding only "}" or to the end of input. A nested tree calls
	 * this on the same reader, which is how each brace closes exactly one level.
	 */
	protected void read(BufferedReader reader) throws Exception
	{
		String line;
		while ((line = reader.readLine()) != null)
		{
			/* only leading blanks go: a text value may end in blanks or be empty ("name = ") */
			line = line.stripLeading();
			if (line.isBlank())
				continue;
			// The closing brace ends this level and returns control to the caller that opened it.
			// At the top level, a stray brace ends the read early.
			if (line.trim().equals("}"))
				return;
			int space = line.indexOf(' ');
			String type = line.substring(0, space);
			if (type.equals("tree") || type.equals("list"))
			{
				// The name lies between "tree " or "list " and the final "{". Example: "tree My
				// Grid {" yields the name "My Grid". Because the line was already stripped of
				// leading blanks, space indexes the trimmed head just as it does the line.
				String head = line.trim();
				String name = unescape(head.substring(space + 1, head.length() - 1).trim());
				if (type.equals("tree"))
				{
					ParameterTree child = new ParameterTree();
					// The child reads from the shared reader up to its own "}", so the loop
					// resumes after the nested block.
					child.read(reader);
					values.put(name, child);
				}
				else
					values.put(name, readList(reader));
				continue;
			}
			// Example: "double depth = 12.5" gives the type "double", the name "depth" and the
			// text "12.5". An escaped name holds no "=", so the first " = " after the type is the
			// separator.
			int equals = line.indexOf(" = ", space);
			String name = unescape(line.substring(space + 1, equals));
			String text = unescape(line.substring(equals + 3));
			switch (type)
			{
				case "int":
					// Integer.valueOf throws NumberFormatException on a malformed number, and that
					// aborts the whole read.
					values.put(name, Integer.valueOf(text));
					break;
				case "long":
					values.put(name, Long.valueOf(text));
					break;
				case "double":
					values.put(name, Double.valueOf(text));
					break;
				case "bool":
					values.put(name, Boolean.valueOf(text));
					break;
				// The "string" type that save writes, and any word not listed above, are kept as
				// text.
				default:
					values.put(name, text);
					break;
			}
		}
	}

	/* the "item = text" lines up to the closing brace */
	protected static ArrayList<String> readList(BufferedReader reader) throws Exception
	{
		ArrayList<String> list = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null)
		{
			line = line.stripLeading();
			if (line.trim().equals("}"))
				break;
			if (!line.isBlank())
				list.add(unescape(line.substring(line.indexOf(" = ") + 3)));
		}
		return list;
	}

	public void save(String path) throws Exception
	{
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path)))
		{
			save(writer, "");
		}
	}

	protected void save(BufferedWriter writer, String indent) throws Exception
	{
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
			Object value = entry.getValue();
			String name = escape(entry.getKey());
			// Only trees, lists and plain values are told apart here. A list's elements are
			// written with toString.
			if (value instanceof ParameterTree)
			{
				writer.write(indent + "tree " + name + " {");
				writer.newLine();
				((ParameterTree) value).save(writer, indent + "  ");
				writer.write(indent + "}");
			}
			else if (value instanceof ArrayList)
			{
				writer.write(indent + "list " + name + " {");
				writer.newLine();
				for (Object item : (ArrayList<?>) value)
				{
					writer.write(indent + "  item = " + escape(item.toString()));
					writer.newLine();
				}
				writer.write(indent + "}");
			}
			else
			{
				// These type words are the ones read recognises, so a saved tree reads back with
				// the same value types. Values of any other class are saved as text.
				String type = value instanceof Integer ? "int" : value instanceof Long ? "long" : value instanceof Double ? "double" : value instanceof Boolean ? "bool" : "string";
				writer.write(indent + type + " " + name + " = " + escape(value.toString()));
			}
			// One newline ends the value line or the closing brace of a tree or list.
			writer.newLine();
		}
	}

	/* writes the tree to the console as it saves it, indented by that many spaces */
	public void print(int indent)
	{
		try
		{
			// The writer is flushed but not closed, so System.out stays open after printing.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(System.out));
			save(writer, " ".repeat(indent));
			writer.flush();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* names and texts keep newlines, " = " and a leading brace out of the line structure */
	protected static String escape(String text)
	{
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again. Example: a=b{ becomes a\eb\o, and unescape turns it back into a=b{.
		return text.replace("\\", "\\\\").replace("\n", "\\n").replace("=", "\\e").replace("{", "\\o");
	}

	protected static String unescape(String text)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// A lone backslash at the end of the text is kept as it is.
			if (c != '\\' || i + 1 == text.length())
			{
				out.append(c);
				continue;
			}
			char next = text.charAt(++i);
			// Any other escaped character, including a second backslash, stands for itself. That
			// is how the doubled backslash from escape reads back as one.
			out.append(next == 'n' ? '\n' : next == 'e' ? '=' : next == 'o' ? '{' : next);
		}
		return out.toString();
	}

	// --------------------------------------------------------------------------------------------
	// Conversions

	/* the value under the name when it is a plain one (no tree, no list), else null */
	protected Object plain(String key)
	{
		Object value = values.get(key);
		// Trees and lists are excluded, so the typed getters never turn a nested structure into
		// text or a number.
		return value instanceof ParameterTree || value instanceof ArrayList ? null : value;
	}

	/* the value as a number, or null when it is missing or holds none */
	protected Number number(String key)
	{
		Object value = plain(key);
		if (value instanceof Number)
			return (Number) value;
		if (!(value instanceof String))
			return null;
		try
		{
			// Text is parsed as a BigDecimal after trimming. Example: " 2.7 " gives 2.7, which
			// int_get then truncates to 2.
			return new BigDecimal(((String) value).trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/* the value as a boolean, or null when it is missing or holds none */
	protected Boolean bool(String key)
	{
		Object value = plain(key);
		if (value instanceof Boolean)
			return (Boolean) value;
		// Only "true" or "false", in any case and with surrounding blanks, count as a boolean. Any
		// other text yields null, so the getters fall back to their default or throw.
		if (value instanceof String && (((String) value).trim().equalsIgnoreCase("true") || ((String) value).trim().equalsIgnoreCase("false")))
			return Boolean.valueOf(((String) value).trim());
		return null;
	}

	protected static Exception missing(String key)
	{
		return new Exception("No parameter " + key + " of this type");
	}

	// --------------------------------------------------------------------------------------------
	// Text

	public String string_get(String key) throws Exception
	{
		Object value = plain(key);
		if (value == null)
			throw missing(key);
		// Any plain value reads as text through its toString; a stored double 3 gives "3.0".
		return value.toString();
	}

	public String string_get(String key, String defaultValue)
	{
		Object value = plain(key);
		return value == null ? defaultValue : value.toString();
	}

	public void string_put(String key, String value)
	{
		values.put(key, value);
	}

	public boolean string_exists(String key)
	{
		return plain(key) != null;
	}

	/* the names of the plain values, which all read as text */
	public ArrayList<String> string_keyList()
	{
		// Lists and nested trees are left out, since string_get could not return them.
		ArrayList<String> keys = new ArrayList<String>();
		for (String key : values.keySet())
		{
			if (plain(key) != null)
				keys.add(key);
		}
		return keys;
	}

	// --------------------------------------------------------------------------------------------
	// Numbers

	public int int_get(String key) throws Exception
	{
		Number value = number(key);
		if (value == null)
			throw missing(key);
		// intValue narrows a stored long or BigDecimal, so a long beyond the int range comes back
		// truncated.
		return value.intValue();
	}

	public int int_get(String key, int defaultValue)
	{
		Number value = number(key);
		return value == null ? defaultValue : value.intValue();
	}

	/* shows the value, or the default, in the field */
	public void int_get(JTextField field, String key, int defaultValue)
	{
		field.setText(Integer.toString(int_get(key, defaultValue)));
	}

	public void int_put(String key, int value)
	{
		values.put(key, value);
	}

	public long long_get(String key) throws Exception
	{
		Number value = number(key);
		if (value == null)
			throw missing(key);
		return value.longValue();
	}

	public void long_put(String key, long value)
	{
		values.put(key, value);
	}

	public double double_get(String key) throws Exception
	{
		Number value = number(key);
		if (value == null)
			throw missing(key);
		return value.doubleValue();
	}

	public double double_get(String key, double defaultValue)
	{
		Number value = number(key);
		return value == null ? defaultValue : value.doubleValue();
	}

	/* shows the value, or the default, in the field */
	public void double_get(JTextField field, String key, double defaultValue)
	{
		field.setText(Double.toString(double_get(key, defaultValue)));
	}

	/* the value, or the default, kept within [min, max] */
	public double double_get_range(String key, double defaultValue, double min, double max)
	{
		// The value or default is clamped into the range. Example: with min 0 and max 1, a stored
		// 1.7 gives 1 and a missing key with default -2 gives 0.
		return Math.max(min, Math.min(max, double_get(key, defaultValue)));
	}

	public void double_put(String key, double value)
	{
		values.put(key, value);
	}

	public boolean double_exists(String key)
	{
		return number(key) != null;
	}

	// --------------------------------------------------------------------------------------------
	// Booleans and colours

	public boolean bool_get(String key) throws Exception
	{
		Boolean value = bool(key);
		if (value == null)
			throw missing(key);
		return value;
	}

	public boolean bool_get(String key, boolean defaultValue)
	{
		Boolean value = bool(key);
		return value == null ? defaultValue : value;
	}

	public void bool_put(String key, boolean value)
	{
		values.put(key, value);
	}

	/* a colour is kept as its ARGB int */
	public Color color_get(String key, Color defaultValue)
	{
		Number value = number(key);
		// The int is read as ARGB with its alpha kept, matching color_put, which stores getRGB.
		return value == null ? defaultValue : new Color(value.intValue(), true);
	}

	public void color_put(String key, Color value)
	{
		int_put(key, value.getRGB());
	}

	// --------------------------------------------------------------------------------------------
	// Lists of texts and nested trees

	/* the list kept under the name, to be changed in place; an empty one is added when there is none */
	@SuppressWarnings("unchecked")
	public ArrayList<String> stringList_get(String key)
	{
		// Any value under the name that is not a list, plain or tree, is replaced by the new empty
		// list.
		Object value = values.get(key);
		if (value instanceof ArrayList)
			return (ArrayList<String>) value;
		ArrayList<String> list = new ArrayList<String>();
		values.put(key, list);
		return list;
	}

	/* keeps a copy of the list */
	public void stringList_put(String key, List<String> list)
	{
		// The tree keeps its own copy, so later changes to the caller's list do not reach it.
		// stringList_get, however, returns the stored list itself.
		values.put(key, new ArrayList<String>(list));
	}

	public boolean stringList_exists(String key)
	{
		return values.get(key) instanceof ArrayList;
	}

	/* the tree kept under the name, to be changed in place; an empty one is added when there is none */
	public ParameterTree ParameterTree_get(String key)
	{
		// Any value under the name that is not a tree is replaced by the new empty child.
		Object value = values.get(key);
		if (value instanceof ParameterTree)
			return (ParameterTree) value;
		ParameterTree child = new ParameterTree();
		values.put(key, child);
		return child;
	}
}
