/*
 * Loads config.yml, copying the bundled default into the data folder the first time, keeps it in a
 * static field and registers PluginCommand. loadConfig can be called again later to re-read the
 * file. sendMessage takes its text from the Messages section of that configuration, fills in
 * placeholders and sends it to a player.
 */
package com.zenletec.filemanager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {

	private static Main instance;
	private static Configuration config;

	@Override
	public void onEnable() {
		// instance must be set before loadConfig, which reaches the data folder and the bundled
		// resource through it.
		instance = this;
		loadConfig();
		getProxy().getPluginManager().registerCommand(this, new PluginCommand());
	}

	public static Main getInstance() {
		return instance;
	}

	public static Configuration getConfig() {
		return config;
	}

	public static void loadConfig() {
		File file = new File(instance.getDataFolder(), "config.yml");
		try {
			if (!file.exists()) {
				instance.getDataFolder().mkdirs();
				Files.copy(instance.getResourceAsStream("config.yml"), file.toPath());
			}
			config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Messages.<key>, each placeholder replaced by the value after it.
	public static void sendMessage(ProxiedPlayer player, String key, String... replacements) {
		String message = config.getString("Messages." + key);
		// Replacements come in pairs of placeholder and value, and an unpaired last one is
		// ignored; for example "%f%", "a.yml" turns "%f% copied." into "a.yml copied.".
		for (int i = 0; i + 1 < replacements.length; i += 2)
			message = message.replace(replacements[i], replacements[i + 1]);
		player.sendMessage(new TextComponent(message));
	}
}
