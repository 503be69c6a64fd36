package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.ASCII;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.SharedApplicationData;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The header-entry editor shows the entries of the geometry's file, saves the edited rows to it and loads it back. */
class SensorTablePanelTest
{
	@Test
	void savesAndLoadsTheHeaderEntries(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		// the panel's tables are named by hidden strings: both are the geometry's entries under ""
		ASCII file = new GeometryIndex("geo1").getTable("");
		ASCII.Entry entry = new ASCII.Entry();
		entry.name = "Elevation";
		entry.number = 41;
		entry.type = DataType.Int;
		entry.enabled = true;
		file.getEntries().add(entry);
		file.save();

		GeometryIndex geometry = new GeometryIndex("geo1");
		AtomicReference<SensorTablePanel> made = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> made.set(new SensorTablePanel(geometry)));
		SensorTablePanel panel = made.get();
		assertTrue(panel.firstRows.get(0).valueField.isVisible());
		assertFalse(panel.firstRows.get(1).valueField.isVisible());
		assertEquals("Elevation", panel.firstRows.get(0).indexLabel.getText());
		// both tables show the same entries, and the second table's rows are written back last: edit those
		SensorTablePanel.TableRow row = panel.secondRows.get(0);
		assertEquals("41", row.valueField.getText());

		SwingUtilities.invokeAndWait(() -> {
			row.valueField.setText("115");
			panel.saveButton.doClick();
		});
		ASCII saved = new GeometryIndex("geo1").getTable("");
		assertEquals(115, saved.getEntries().get(0).number);
		assertEquals(DataType.Int, saved.getEntries().get(0).type, "the type items are hidden strings, so the first one is always chosen");

		// an edit that is not saved is replaced by the file's entry on load
		SwingUtilities.invokeAndWait(() -> {
			row.valueField.setText("77");
			panel.loadButton.doClick();
		});
		assertEquals("115", row.valueField.getText());
		assertEquals("115", panel.firstRows.get(0).valueField.getText());

		// an edit is undone by reset
		SwingUtilities.invokeAndWait(() -> {
			row.valueField.setText("99");
			panel.resetButton.doClick();
		});
		assertEquals("115", row.valueField.getText());

		// a four-byte entry that would reach past the 240-byte trace header is disabled
		SwingUtilities.invokeAndWait(() -> {
			row.valueField.setText("238");
			panel.saveButton.doClick();
		});
		assertFalse(row.enabledBox.isSelected());
		assertFalse(new GeometryIndex("geo1").getTable("").getEntries().get(0).enabled);
	}
}
