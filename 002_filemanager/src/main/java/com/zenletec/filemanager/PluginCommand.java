/*
 * Implements a proxy command that copies a plugin's listed files from the folder of the server the
 * player is on into the same plugin folder of every other registered server, and reloads the
 * plugin config. Tab completion offers the two subcommands and then the plugin names keyed under
 * the "Plugins" config section. Folder paths come from walking three levels up from the plugin jar
 * to a root that holds one folder per server name.
 */
package com.zenletec.filemanager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class PluginCommand extends Command implements TabExecutor {

	public PluginCommand() {
		// Registers the command name, the permission needed to run it, and the alias "fm".
		super("filemanager", "filemanager.filemanager", "fm");
	}

	public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
		List<String> list = new ArrayList<>();
		List<String> local = new ArrayList<>();
		local.add("reload");
		local.add("refresh");
		// The last argument, lowercased, is the prefix to match; subcommands are offered only
		// while the first argument is typed.
		String prefix = (args.length == 0) ? " " : args[args.length - 1].toLowerCase();
		for (String localS : local) {
			if ((localS.isEmpty() || localS.equalsIgnoreCase(" ") || localS.startsWith(prefix)) && args.length < 2)
				list.add(localS);
		}
		// Example: "fm refresh es" gives two args, so no subcommand matches and the plugin keys
		// starting with "es" are returned.
		if (list.isEmpty() && args[0].equalsIgnoreCase("refresh"))
			list.addAll(getListStartBy(Main.getConfig().getSection("Plugins").getKeys(), prefix));
		return list;
	}

	private List<String> getListStartBy(Collection<String> list, String prefix) {
		List<String> re = new ArrayList<>();
		for (String s : list) {
			// The caller has already lowercased the prefix, so only the key is lowercased here.
			if (prefix.isEmpty() || prefix.equalsIgnoreCase(" ") || s.toLowerCase().startsWith(prefix))
				re.add(s);
		}
		return re;
	}

	public void execute(CommandSender sender, String[] args) {
		// Console senders are ignored because the source folder depends on the player's current
		// server.
		if (!(sender instanceof ProxiedPlayer))
			return;
		ProxiedPlayer player = (ProxiedPlayer) sender;
		if (args.length == 0) {
			Main.sendMessage(player, "help");
		} else if (args[0].equalsIgnoreCase("refresh")) {
			if (args.length == 1) {
				Main.sendMessage(player, "forget_name");
			} else if (args.length >= 2) {
				// The plugin name must map to a non-empty list of file names relative to that
				// plugin's folder.
				if (!Main.getConfig().getStringList("Plugins." + args[1]).isEmpty()) {
					String servers = "";
					List<String> configs = Main.getConfig().getStringList("Plugins." + args[1]);
					// The jar location is URL-encoded, so encoded spaces are turned back into real
					// spaces.
					String originDirFiles = getOriginDirToCopy(player, args[1]).replaceAll("%20", " ");
					for (String name : BungeeCord.getInstance().getServers().keySet()) {
						// The player's own server is the copy source, so it is skipped.
						if (name.equals(player.getServer().getInfo().getName()))
							continue;
						if (!servers.equalsIgnoreCase(""))
							servers = servers + ", " + name;
						else
							servers = name;
						// Each server is copied to as it is added to the list, for example giving
						// "lobby, game".
						copyFiles(name, originDirFiles, configs, args[1]);
					}
					Main.sendMessage(player, "well_copy", "< file>", getMessageFromList(configs), "<server>", servers);
				} else {
					Main.sendMessage(player, "invalid_name");
				}
			}
		} else if (args[0].equalsIgnoreCase("reload")) {
			Main.loadConfig();
			Main.sendMessage(player, "well_reloaded");
		} else {
			Main.sendMessage(player, "help");
		}
	}

	private void copyFiles(String serverName, String originDirToCopy, List<String> configs, String pluginName) {
		try {
			String dir = getBungeeDir().replaceAll("%20", " ");
			for (String conf : configs) {
				// Only the plugin folder is created, so an entry naming a subfolder needs that
				// subfolder to exist already.
				String localDir = dir + File.separator + serverName + File.separator + "plugins" + File.separator
						+ pluginName;
				File localFile = new File(localDir);
				if (!localFile.exists()) {
					localFile.mkdirs();
					Main.getInstance().getLogger().info("Folder " + localDir + " created.");
				}
				Path path = Paths.get(localDir, conf);
				Files.copy(Paths.get(originDirToCopy, conf), path, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			// A failed copy stops the remaining files for this server only, and the other servers
			// are still processed.
			e.printStackTrace();
		}
	}

	/**
	 * Joins the entries with ", "; an empty list gives "".
	 */
	private String getMessageFromList(List<String> list) {
		String msg = "";
		for (String s : list) {
			if (msg.equalsIgnoreCase("")) {
				msg = s;
			} else {
				msg = msg + ", " + s;
			}
		}
		return msg;
	}

	// Walks up from the plugin jar to the directory holding all server folders.
	public String getOriginDirToCopy(ProxiedPlayer player, String plName) {
		// For example, /srv/proxy/plugins/fm.jar resolves to the root /srv, giving
		// /srv/lobby/plugins/plName.
		File jarFile = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getFile());
		File pluginsDir = new File(jarFile.getParentFile().toURI());
		File proxyDir = new File(pluginsDir.getParentFile().toURI());
		File rootDir = new File(proxyDir.getParentFile().toURI());
		return rootDir + File.separator + player.getServer().getInfo().getName() + File.separator + "plugins"
				+ File.separator + plName;
	}

	/**
	 * Walks up the same way as getOriginDirToCopy but returns only the absolute root.
	 */
	private String getBungeeDir() {
		File jarFile = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getFile());
		File pluginsDir = new File(jarFile.getParentFile().toURI());
		File proxyDir = new File(pluginsDir.getParentFile().toURI());
		File rootDir = new File(proxyDir.getParentFile().toURI());
		return rootDir.getAbsolutePath();
	}
}
