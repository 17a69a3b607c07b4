/*
 * Sets up the plug-in when the proxy enables it: on first start it copies the bundled config.yml
 * into the data folder, then loads that file as YAML and registers PluginCommand. A static
 * instance gives other classes the plug-in and its loaded configuration.
 */
package com.zenletec.filemanager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {
	
	private static Main instance;
	private Configuration configu;

	@Override
	public void onEnable() {
		instance = this;
		File file = new File(getDataFolder(), "config.yml");
		try {
			if(!file.exists()) {
				getDataFolder().mkdirs();
				Files.copy(getResourceAsStream("config.yml"), file.toPath());
			}
			configu = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			// An I/O failure only prints the trace, so configu stays null while the command is
			// still registered.
			e.printStackTrace();
		}
		getProxy().getPluginManager().registerCommand(this, new PluginCommand());
	}
	
	public static Main getInstance() {
		return instance;
	}
	
	public Configuration getConfigu() {
		return configu;
	}

}
