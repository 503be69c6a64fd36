/*
 * Appends escaped pieces to one HTML body; consecutive entries share a single two-column table,
 * which addLine or build closes first.
 */
package com.BrasaLin.Windows.Shared;

/**
 * Builds the HTML text of a multi-line label: plain lines, and entries of a
 * name in bold beside its text, in the order they are added.
 */
public class LabelTextBuilder
{
	protected StringBuilder body = new StringBuilder();
	protected boolean tableOpen = false;

	public LabelTextBuilder()
	{
	}

	public void addLine(String line)
	{
		closeTable();
		body.append(escape(line)).append("<br>");
	}

	public void addEntry(String name, String text)
	{
		if (!tableOpen)
		{
			body.append("<table cellpadding=\"1\" cellspacing=\"0\">");
			tableOpen = true;
		}
		body.append("<tr><td valign=\"top\"><b>").append(escape(name)).append("</b>&nbsp;&nbsp;</td><td>").append(escape(text)).append("</td></tr>");
	}

	public String build()
	{
		closeTable();
		// build leaves the body in place, so it can be called again or added to afterwards.
		return "<html>" + body + "</html>";
	}

	protected void closeTable()
	{
		if (!tableOpen)
			return;
		body.append("</table>");
		tableOpen = false;
	}

	protected static String escape(String text)
	{
		// Ampersands are replaced first so the entities made next are not escaped again: "a<b&c"
		// gives "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
