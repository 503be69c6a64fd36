/*
 * Points a temporary home at the statics project folder, makes one project there, and drives a
 * CallTrace selector built for the Statics lookup by typing names and reading back whether each is
 * accepted. The helper valid sets the name on the event thread before asking hasValidSelection,
 * and a listener collects the source of each change it is told about.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The project selector takes a new name, checked against the folders of its lookup, and tells each change. */
class CallTraceTest
{
	boolean valid(CallTrace selector, String name) throws Exception
	{
		// invokeAndWait finishes the text change, and whatever it sets off on the event thread,
		// before the check is read here.
		SwingUtilities.invokeAndWait(() -> selector.nameField.setText(name));
		return selector.hasValidSelection();
	}

	@Test
	void acceptsOnlyFreeWellFormedNames(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "line1").mkdirs());
		CallTrace selector = new CallTrace(3, CallTrace.Lookup.Statics);
		List<Object> told = new ArrayList<>();
		selector.getListeners().addListener((source, data) -> told.add(source));

		assertFalse(valid(selector, "ab"));
		assertFalse(valid(selector, "line 2"));
		assertFalse(valid(selector, "2line"));
		assertFalse(valid(selector, "line1"), "taken by a statics project");
		assertEquals("This name is taken", selector.errorLabel.getText());
		assertTrue(valid(selector, "line_2"));
		assertEquals("line_2", selector.getSelectedProject());
		assertFalse(told.isEmpty());
		assertSame(selector, told.get(0));
	}
}
