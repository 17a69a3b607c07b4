/*
 * Integration tests that start the proxy with the built plug-in jar and servers lobby, survival
 * and creative, then type /fm lines as a player on lobby and check replies, copied files,
 * reloading of the config and tab completion. survival begins with an old config.yml for
 * SomePlugin, so the refresh test also checks that existing files are overwritten. The temporary
 * directory and proxy are shared by all tests, so a test that changes files affects the ones after
 * it.
 */
package com.zenletec.filemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.md_5.bungee.BungeeCord;

class PluginCommandTest {

	static final String[] FILES = { "config.yml", "messages.yml" };
	@TempDir
	static Path root;
	static BungeeCord proxy;

	// <root>/proxy/plugins/<jar>, and the servers' folders beside proxy/; survival has an old copy.
	@BeforeAll
	static void start() throws Exception {
		for (String dir : new String[] { "proxy/plugins", "lobby/plugins/SomePlugin", "survival/plugins/SomePlugin" })
			Files.createDirectories(root.resolve(dir));
		Files.copy(Paths.get(System.getProperty("jar")), root.resolve("proxy/plugins/fm.jar"));
		for (String file : FILES)
			Files.write(root.resolve("lobby/plugins/SomePlugin/" + file), file.getBytes());
		Files.write(root.resolve("survival/plugins/SomePlugin/config.yml"), "old".getBytes());
		proxy = new BungeeCord(root.resolve("proxy/plugins").toFile(), "lobby", "survival", "creative");
	}

	static void assertAnswer(String expected, String line) {
		assertEquals(Collections.singletonList(expected), proxy.run("lobby", line));
	}

	@Test
	void helpForNoOrOtherWord() {
		assertAnswer("Usage: /fm refresh <plugin> | reload", "fm");
		assertAnswer("Usage: /fm refresh <plugin> | reload", "filemanager what");
	}

	@Test
	void refreshWithoutName() {
		assertAnswer("Name a plugin.", "fm refresh");
	}

	@Test
	void refreshUnknownPlugin() {
		assertAnswer("Unknown plugin.", "fm refresh Unknown");
	}

	@Test
	void refreshCopiesListedFilesToOtherServers() throws Exception {
		// creative has no folder at all, so its whole path must be created, while survival's old
		// config.yml must be replaced.
		assertAnswer("config.yml, messages.yml copied to survival, creative.", "fm refresh SomePlugin");
		for (String server : new String[] { "survival", "creative" })
			for (String file : FILES)
				assertEquals(file, new String(Files.readAllBytes(root.resolve(server + "/plugins/SomePlugin/" + file))));
	}

	@Test
	void reloadReadsEditedConfig() throws Exception {
		// The plug-in's data folder is FileManager, and the file is there because loadConfig
		// copied the bundled default on enable.
		Path config = root.resolve("proxy/plugins/FileManager/config.yml");
		// Swapping the text shows that the reply comes from the re-read file and not from the
		// configuration loaded at startup.
		Files.write(config, new String(Files.readAllBytes(config)).replace("Reloaded.", "Read again.").getBytes());
		assertAnswer("Read again.", "fm reload");
	}

	@Test
	void tabCompletesSubcommandsThenPluginNames() {
		// A trailing tab asks for completions; with no partial word both subcommands come back,
		// reload first.
		assertEquals(Arrays.asList("reload", "refresh"), proxy.run("lobby", "fm \t"));
		assertEquals(Arrays.asList("reload"), proxy.run("lobby", "fm rel\t"));
		// The lower-case prefix so still matches SomePlugin.
		assertEquals(Arrays.asList("SomePlugin"), proxy.run("lobby", "fm refresh so\t"));
		// A prefix that matches no plugin gives an empty list.
		assertEquals(Arrays.asList(), proxy.run("lobby", "fm refresh x\t"));
	}
}
