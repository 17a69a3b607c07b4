/*
 * Integration tests that start the proxy with the built plug-in jar and three servers, type /fm
 * lines as a player on lobby, and compare what that player is sent. One temporary directory and
 * one proxy, set up once in start, are shared by all tests.
 */
package com.zenletec.filemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.md_5.bungee.BungeeCord;

class PluginCommandTest {

	/**
	 * Each file is written with its own name as content, so a copy on another server can be
	 * checked by reading it back.
	 */
	static final String[] FILES = { "config.yml", "messages.yml" };
	@TempDir
	static Path root;
	static BungeeCord proxy;

	// <root>/proxy/plugins/<jar>, and the servers' folders beside proxy/.
	@BeforeAll
	static void start() throws Exception {
		for (String dir : new String[] { "proxy/plugins", "lobby/plugins/SomePlugin", "survival/plugins", "creative/plugins" })
			Files.createDirectories(root.resolve(dir));
		// The jar system property must name the built plug-in; if it is unset, Paths.get is handed
		// null and throws.
		Files.copy(Paths.get(System.getProperty("jar")), root.resolve("proxy/plugins/fm.jar"));
		for (String file : FILES)
			Files.write(root.resolve("lobby/plugins/SomePlugin/" + file), file.getBytes());
		// The LinkedHashMap in BungeeCord keeps the servers in this order, the same order the
		// expected answers list them in.
		proxy = new BungeeCord(root.resolve("proxy/plugins").toFile(), "lobby", "survival", "creative");
	}

	static void assertAnswer(String expected, String line) {
		// run returns every line sent to the player, so exactly one reply is required.
		assertEquals(Collections.singletonList(expected), proxy.run("lobby", line));
	}

	@Test
	void helpForNoOrOtherWord() {
		assertAnswer("Usage: /fm refresh <plugin>", "fm");
		assertAnswer("Usage: /fm refresh <plugin>", "filemanager what");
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
	void refreshCopiesConfigToOtherServers() throws Exception {
		// survival and creative have only an empty plugins folder, so the SomePlugin folder must
		// be created by the copy.
		assertAnswer("config.yml copied to survival, creative.", "fm refresh SomePlugin");
		for (String server : new String[] { "survival", "creative" })
			for (String file : FILES)
				assertEquals(file, new String(Files.readAllBytes(root.resolve(server + "/plugins/SomePlugin/" + file))));
	}
}
