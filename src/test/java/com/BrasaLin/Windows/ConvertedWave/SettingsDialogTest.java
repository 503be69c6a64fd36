/*
 * Clicks two StaticsMenu items in a statics project and checks that each builds its dialog, logs
 * an error from the dialog's constructor and never shows it. made finds the built dialog among all
 * windows, since Window.getWindows also lists windows that never showed. The converted-wave
 * dialog's name check still works after the failure: each name is typed and validateName sets
 * whether the confirm button is enabled.
 */
package com.BrasaLin.Windows.ConvertedWave;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.StaticsProject;
import com.BrasaLin.Windows.Refraction.RefractionStaticsDialog;
import com.BrasaLin.Windows.Refraction.Tomography.StaticsMenu;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The converted-wave settings and the statics from uphole velocities, from StaticsMenu: both read their settings from
 * the project folder plus a hidden file name, the folder itself, and stop before they show.
 */
class SettingsDialogTest
{
	StaticsProject project;

	@AfterEach
	void close() throws Exception
	{
		project.close();
	}

	static <T> T made(Class<T> type)
	{
		for (Window open : Window.getWindows())
			if (type.isInstance(open))
				return type.cast(open);
		// fail is generic in its return type, so it serves as this method's return value while
		// failing the test.
		return fail("no " + type.getSimpleName());
	}

	@Test
	void nameRulesOfTheConvertedWaveSettings(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		// StaticsMenu item index 7 opens the converted-wave settings.
		project.click(StaticsMenu.class, 7, false);
		// SettingsDialog.java:62 reads the folder: the dialog stops before it shows, its name rules still in place
		assertTrue(project.errors.toString().contains("SettingsDialog.<init>"), project.errors.toString());
		SettingsDialog dialog = made(SettingsDialog.class);
		assertFalse(dialog.isShowing());
		// "ab" has two characters, "1abc" starts with a digit, "a-bc" has a hyphen, and only "abc"
		// passes, so three letters is the shortest name accepted.
		String[] names = { "ab", "1abc", "a-bc", "abc" };
		boolean[] accepted = new boolean[names.length];
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < names.length; i++)
			{
				dialog.nameField.setText(names[i]);
				// Called after each setText, so the button state read next is for that name.
				dialog.validateName();
				accepted[i] = dialog.confirmButton.isEnabled();
			}
		});
		assertArrayEquals(new boolean[] { false, false, false, true }, accepted, "too short, starting with a digit, not alphanumeric, good");
		assertEquals("abc", dialog.getQualifiedName(), "the hidden prefix is empty");
		// Nothing pressed confirm, so the dialog stays unconfirmed.
		assertFalse(dialog.confirmed);

		// RefractionStaticsDialog.java:79 reads its parameters likewise and stops before it shows
		project.click(StaticsMenu.class, 6, false);
		assertTrue(project.errors.toString().contains("RefractionStaticsDialog.<init>"), project.errors.toString());
		assertFalse(made(RefractionStaticsDialog.class).isShowing());
	}
}
