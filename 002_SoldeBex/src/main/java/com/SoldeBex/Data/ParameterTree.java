package com.SoldeBex.Data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tree of typed values (int, double, boolean, text) under names, with nested
 * trees, that reads and saves its own text file. Each line is
 * "type name = value"; a nested tree is "tree name {" ... "}".
 */
public class ParameterTree
{
	protected LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public ParameterTree()
	{
	}

	public void read(String path) throws Exception
	{
		values.clear();
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			read(reader);
		}
	}

	protected void read(BufferedReader reader) throws Exception
	{
		String line;
		while ((line = reader.readLine()) != null)
		{
			line = line.trim();
			if (line.length() == 0)
				continue;
			if (line.equals("}"))
				return;
			int space = line.indexOf(' ');
			String type = line.substring(0, space);
			if (type.equals("tree"))
			{
				ParameterTree child = new ParameterTree();
				child.read(reader);
				values.put(unescape(line.substring(space + 1, line.length() - 1).trim()), child);
				continue;
			}
			int equals = line.indexOf(" = ", space);
			String name = unescape(line.substring(space + 1, equals));
			String text = unescape(line.substring(equals + 3));
			switch (type)
			{
				case "int":
					values.put(name, Integer.valueOf(text));
					break;
				case "double":
					values.put(name, Double.valueOf(text));
					break;
				case "bool":
					values.put(name, Boolean.valueOf(text));
					break;
				default:
					values.put(name, text);
					break;
			}
		}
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
			if (value instanceof ParameterTree)
			{
				writer.write(indent + "tree " + name + " {");
				writer.newLine();
				((ParameterTree) value).save(writer, indent + "  ");
				writer.write(indent + "}");
			}
			else
			{
				String type = value instanceof Integer ? "int" : value instanceof Double ? "double" : value instanceof Boolean ? "bool" : "string";
				writer.write(indent + type + " " + name + " = " + escape(value.toString()));
			}
			writer.newLine();
		}
	}

	/* names and texts keep newlines, " = " and a leading brace out of the line structure */
	protected static String escape(String text)
	{
		return text.replace("\\", "\\\\").replace("\n", "\\n").replace("=", "\\e").replace("{", "\\o");
	}

	protected static String unescape(String text)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c != '\\' || i + 1 == text.length())
			{
				out.append(c);
				continue;
			}
			char next = text.charAt(++i);
			out.append(next == 'n' ? '\n' : next == 'e' ? '=' : next == 'o' ? '{' : next);
		}
		return out.toString();
	}
}
