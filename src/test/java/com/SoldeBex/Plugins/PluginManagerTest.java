package com.SoldeBex.Plugins;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin folder (the program's class folder or jar location: its plugin-folder suffix is a hidden string,
 * PluginManager.java:204) is listed, and a plugin jar named from the list goes to PluginClassLoader. The loader stops
 * at its hidden charset name (PluginClassLoader.java:55), so no plugin becomes current and the import path
 * (ProjectCreator.java:565) runs without one.
 */
class PluginManagerTest
{
	/* a jar with one class that implements IPlugin with empty methods */
	static void writePluginJar(File jar, File work) throws Exception
	{
		StringBuilder source = new StringBuilder("package tiny; public class TinyPlugin implements com.SoldeBex.Plugins.IPlugin {");
		for (Method method : IPlugin.class.getMethods())
		{
			Class<?> type = method.getReturnType();
			source.append("public ").append(type.getCanonicalName()).append(' ').append(method.getName()).append('(');
			for (int i = 0; i < method.getParameterCount(); i++)
				source.append(i > 0 ? "," : "").append(method.getParameterTypes()[i].getCanonicalName()).append(" a").append(i);
			source.append(") {").append(type == void.class ? "" : type == boolean.class ? "return false;" : type.isPrimitive() ? "return 0;" : "return null;").append('}');
		}
		File file = new File(work, "TinyPlugin.java");
		Files.writeString(file.toPath(), source.append('}'));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", work.getPath(), "-cp",
				System.getProperty("java.class.path"), file.getPath()));
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath())))
		{
			out.putNextEntry(new JarEntry("tiny/TinyPlugin.class"));
			out.write(Files.readAllBytes(new File(work, "tiny/TinyPlugin.class").toPath()));
		}
	}

	@Test
	void listsFolderAndHandsJarToLoader(@TempDir Path work) throws Exception
	{
		File folder = new File(PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = new File(folder, "tiny.jar");
		writePluginJar(jar, work.toFile());
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try
		{
			PluginManager.instance = null;
			PluginManager manager = PluginManager.singleton();
			manager.loadList();
			assertEquals(folder, new File(manager.getPluginsDir()));
			assertTrue(manager.getPluginList().contains("tiny.jar"), "listed with its whole name: the jar suffix is hidden");

			manager.setCurrentPlugin("tiny.jar");
			System.setErr(new PrintStream(log, true));
			manager.loadCurrentPlugin();
			assertTrue(log.toString().contains("UnsupportedEncodingException"), log.toString());
			assertNull(manager.currentPlugin());
			assertNull(manager.loadedPluginName, "no plugin came of it: a second load tries again");
		}
		finally
		{
			System.setErr(err);
			Files.deleteIfExists(jar.toPath());
			PluginManager.instance = null;
		}
	}
}
