/*
 * Sets the field's text first to a real temporary file and then to a path next to it that does not
 * exist. It checks that the background turns from white to pink, and that the listener was called
 * at least once along the way.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Windows.Shared.GridLayoutWidget;

/** The field is pink while its path is no existing file, and tells its listener of each change. */
class FilePathFieldTest
{
	@Test
	void marksMissingPaths() throws Exception
	{
		File existing = Files.createTempFile("path", ".txt").toFile();
		AtomicInteger heard = new AtomicInteger();
		FilePathField field = new FilePathField(new GridLayoutWidget(3), 0, "", (source, data) -> heard.incrementAndGet());
		Color pink = new Color(255, 200, 200);

		// The field reacts to setText directly, so no typing or focus change is needed before its
		// colour is read.
		field.pathField.setText(existing.getPath());
		assertEquals(Color.white, field.pathField.getBackground());
		field.pathField.setText(existing.getPath() + ".missing");
		assertEquals(pink, field.pathField.getBackground());
		assertTrue(heard.get() > 0);
	}
}
