/*
 * Handles the proxy command filemanager, alias fm, which lets a player push a configured plugin's
 * files from the backend server they are on to every other server the proxy knows. Both helpers
 * find server folders by climbing three levels up from this plugin's jar, so each server must be a
 * sibling directory named after it. The execute method resolves the source folder, then calls
 * copyFile once per other server, collecting names in the shared servers field for the reply.
 */
package com.zenletec.filemanager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;

public class PluginCommand extends Command {
	
	public BungeeCord bc = BungeeCord.getInstance();
	public String plname;
	public String servers = "";
	public Configuration c = Main.getInstance().getConfigu();

	public PluginCommand() {
		super("filemanager", null, "fm");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void execute(CommandSender sender, String[] arg) {
		if(!(sender instanceof ProxiedPlayer))
			return;
		ProxiedPlayer p = (ProxiedPlayer) sender;
		if(arg.length == 0)
			p.sendMessage(c.getString("Messages.help"));
		else if(arg[0].equalsIgnoreCase("refresh")) {
			if(arg.length == 1)
				p.sendMessage(c.getString("Messages.forget_name"));
			else if(arg.length >= 2) {
				// A plugin name counts as valid only when its Plugins list in the config is
				// non-empty; that list names the files to copy.
				if(!c.getStringList("Plugins." + arg[1]).isEmpty()) {
					plname = arg[1];
					// The path points at config.yml in the sender's own server folder; copyFile
					// uses only its folder, through resolveSibling.
					Path file = getURLFileToCopy(p, plname);
					for(String name : bc.getServers().keySet()) {
						if(!name.equals(p.getServer().getInfo().getName())) {
							// Builds a comma-separated list, e.g. lobby then game gives "lobby,
							// game"; the field outlives this call, so it is reset after the reply.
							if(!servers.equalsIgnoreCase("")) servers += ", " + name; else servers = name;
							copyFile(name, file);
						}
					}
					p.sendMessage(c.getString("Messages.well_copy").replaceAll("< file>", file.getFileName().toString()).replaceAll("<server>", servers));
 					servers = ""; // clear the list of servers
					return;
				}
				p.sendMessage(c.getString("Messages.invalid_name"));
			}
		} else
			p.sendMessage(c.getString("Messages.help"));
	}
	
	public void copyFile(String name, Path file) {
		String nameFile = getClass().getProtectionDomain().getCodeSource().getLocation().getFile();
		try {
			File jar = new File(URLDecoder.decode(nameFile, "UTF-8"));
			File pluginsDir = new File(jar.getParentFile().getAbsolutePath());
			File proxyDir = new File(pluginsDir.getParentFile().getAbsolutePath());
			// Climbs from the jar to its folder, the proxy folder, then the shared root, e.g.
			// root/proxy/plugins/fm.jar yields root.
			File rootDir = new File(proxyDir.getParentFile().getAbsolutePath());
			for(String s : c.getStringList("Plugins." + plname)) {
				// The target is root/<server>/plugins/<plname>, created with any missing parents
				// when absent.
				Path p = Paths.get(String.valueOf(rootDir), name, "plugins", plname);
				File pFile = new File(p + "");
				if(!pFile.exists()) {
					pFile.mkdirs();
					Main.getInstance().getLogger().info("Dossier " + p + " cr\u00e9\u00e9.");
				}
				Path p2 = Paths.get(String.valueOf(pFile), s);
				// Each listed file is read beside the source config.yml and overwrites any file of
				// the same name at the target.
				Files.copy(file.resolveSibling(s), p2, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Path getURLFileToCopy(ProxiedPlayer p, String plname) {
		File jar = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getFile());
		File pluginsDir = new File(jar.getParentFile().toURI());
		File proxyDir = new File(pluginsDir.getParentFile().toURI());
		File rootDir = new File(proxyDir.getParentFile().toURI());
		Path path = null;
		try {
			// Decoding runs on the whole built path, since the jar location comes from a URL and
			// may hold escapes such as %20.
			path = Paths.get(URLDecoder.decode(rootDir + File.separator + p.getServer().getInfo().getName() + File.separator + "plugins" + File.separator + plname + File.separator + "config.yml", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return path;
	}

}
