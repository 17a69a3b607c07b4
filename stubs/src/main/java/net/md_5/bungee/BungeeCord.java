/*
 * Stand-in for the BungeeCord proxy, which no registry serves: it loads the plug-ins of its plugins
 * folder with the API's own PluginManager, and runs lines typed by players on its servers.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

	private final Logger logger = Logger.getLogger("BungeeCord");
	private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
	private final File pluginsFolder;
	private final PluginManager pluginManager;

	public BungeeCord(File pluginsFolder, String... serverNames) {
		setInstance(this);
		for (String name : serverNames)
			servers.put(name, stand(ServerInfo.class, (o, m, a) -> name));
		this.pluginsFolder = pluginsFolder;
		pluginManager = new PluginManager(this);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	// What the player was sent; for a line ending in a tab, the completions.
	public List<String> run(String server, String line) {
		List<String> sent = new ArrayList<>();
		Server connection = stand(Server.class, (o, m, a) -> servers.get(server));
		ProxiedPlayer player = stand(ProxiedPlayer.class, (o, m, a) -> {
			if (m.getName().equals("getServer"))
				return connection;
			if (m.getName().equals("sendMessage"))
				sent.add(a[0] instanceof BaseComponent ? ((BaseComponent) a[0]).toPlainText() : (String) a[0]);
			// Every permission check passes here, whereas a real player's permissions are checked.
			return m.getName().equals("hasPermission") ? true : null;
		});
		pluginManager.dispatchCommand(player, line.replace("\t", ""), line.endsWith("\t") ? sent : null);
		return sent;
	}

	@SuppressWarnings("unchecked")
	private static <T> T stand(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	public static void main(String[] args) throws IOException {
		BungeeCord proxy = new BungeeCord(new File("plugins"), args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.split(" ", 2);
			for (String s : proxy.run(words[0], words.length > 1 ? words[1] : ""))
				System.out.println(s);
		}
	}

	public Logger getLogger() { return logger; }
	public Map<String, ServerInfo> getServers() { return servers; }
	public PluginManager getPluginManager() { return pluginManager; }
	public File getPluginsFolder() { return pluginsFolder; }
	/**
	 * Always empty here, whereas BungeeCord returns the commands disabled in its config.
	 */
	public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
	public ProxyConfig getConfig() { return stand(ProxyConfig.class, (o, m, a) -> false); }

	public String getName() { return null; }
	public String getVersion() { return null; }
	public String getTranslation(String name, Object... args) { return null; }
	/**
	 * Returns null here, whereas BungeeCord returns the players online.
	 */
	public Collection<ProxiedPlayer> getPlayers() { return null; }
	public ProxiedPlayer getPlayer(String name) { return null; }
	public ProxiedPlayer getPlayer(UUID uuid) { return null; }
	/**
	 * Gives null for every name, whereas BungeeCord looks the name up among its configured
	 * servers.
	 */
	public ServerInfo getServerInfo(String name) { return null; }
	public ConfigurationAdapter getConfigurationAdapter() { return null; }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
	public ReconnectHandler getReconnectHandler() { return null; }
	public void setReconnectHandler(ReconnectHandler handler) { }
	/**
	 * Does nothing here, whereas BungeeCord shuts the proxy down.
	 */
	public void stop() { }
	public void stop(String reason) { }
	public void registerChannel(String channel) { }
	public void unregisterChannel(String channel) { }
	public Collection<String> getChannels() { return null; }
	public String getGameVersion() { return null; }
	public int getProtocolVersion() { return 0; }
	public ServerInfo constructServerInfo(String n, InetSocketAddress a, String m, boolean r) { return null; }
	public ServerInfo constructServerInfo(String n, SocketAddress a, String m, boolean r) { return null; }
	public CommandSender getConsole() { return null; }
	public TaskScheduler getScheduler() { return null; }
	public int getOnlineCount() { return 0; }
	public void broadcast(String message) { }
	public void broadcast(BaseComponent... message) { }
	public void broadcast(BaseComponent message) { }
	public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
	public Title createTitle() { return null; }
	public Unsafe unsafe() { return null; }
}
