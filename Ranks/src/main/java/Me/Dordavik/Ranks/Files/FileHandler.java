/*
 * Keeps four data files in the plugin's data folder (ranks, locale, blocks, exp), copying bundled
 * defaults on first run and loading each into a YAML configuration held in a static field.
 * Constructing the handler runs that setup, so the getters and setters work only after a
 * FileHandler exists. Setters change memory only; saveYamls writes back the ranks and exp data but
 * not locale or blocks. topTen saves first, then ranks every "list" entry by the sum of its first
 * two comma fields and returns up to ten names.
 */
package Me.Dordavik.Ranks.Files;

import Me.Dordavik.Ranks.Ranks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class FileHandler {
	/**
	 * Static, so every instance shares these, and each new FileHandler reassigns them.
	 */
	static File Ranks;
	static FileConfiguration prop;
	
	static File Text;
	static FileConfiguration textprop;
	
	static File Blocks;
	static FileConfiguration blockprop;
	
	static File Exp;
	static FileConfiguration expprop;
	
	public static PluginDescriptionFile pdfFile = null;
	
	static int ticker = 0;
	
	private Ranks plugin;
	
	public FileHandler(Ranks plugin){
		this.plugin = plugin;
		firstRun();
	}
	/**
	 * Copies a default only when the target file is missing, so edited files survive restarts.
	 */
	private void firstRun(){
		Ranks = new File(plugin.getDataFolder(), "ranks.dat");
		Text = new File(plugin.getDataFolder(), "locale.yml");
		Blocks = new File(plugin.getDataFolder(), "blocks.yml");
		Exp = new File(plugin.getDataFolder(), "exp.dat");
		
		if (!Ranks.exists()){
			Ranks.getParentFile().mkdirs();
			copy(plugin.getResource("ranks.dat"), Ranks);
		}
		if (!Text.exists()){
			Text.getParentFile().mkdirs();
			copy(plugin.getResource("locale.yml"), Text);
		}
		if (!Blocks.exists()){
			Blocks.getParentFile().mkdirs();
			copy(plugin.getResource("blocks.yml"), Blocks);
		}
		if (!Exp.exists()){
			Exp.getParentFile().mkdirs();
			copy(plugin.getResource("exp.dat"), Exp);
		}
		prop = new YamlConfiguration();
		textprop = new YamlConfiguration();
		blockprop = new YamlConfiguration();
		expprop =  new YamlConfiguration();
		loadYamls();
	}
	public void saveYamls() {
			try {
				prop.save(Ranks);
				expprop.save(Exp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
	public void loadYamls(){
		try{
		    prop.load(Ranks);
		    textprop.load(Text);
		    blockprop.load(Blocks);
		    expprop.load(Exp);
		}catch (Exception e){
		    e.printStackTrace();
		    // Stops here, so no empty config is saved over a file that did not load.
		    throw new RuntimeException(e);
	    }
	}
	/**
	 * Copies in 1024-byte chunks until read returns no more bytes; errors are printed, not
	 * rethrown.
	 */
	private void copy(InputStream in, File file) {	
		try {
			OutputStream out;
			out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while((len=in.read(buf))>0){
				out.write(buf,0,len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getPropKey(String _key){
		String key = "list." +_key;
		// Tries the lowercased key first, then the key as given, then "0,0"; e.g. "Steve" checks
		// "list.steve", then "list.Steve".
		return prop.getString(key.toLowerCase(), prop.getString(key, "0,0"));
	}
	public String getPropKey(String _key, int index){
		String key = "list." +_key;
		// Index picks a comma field, e.g. "5,3" with index 1 gives "3"; an index past the last
		// field throws ArrayIndexOutOfBoundsException.
		String[] cut = prop.getString(key.toLowerCase(), prop.getString(key, "0,0")).split(",");
		return cut[index];
	}
	public String getTextPropKey(String key){
		return textprop.getString(key, "+RError, no text spezified!");
	}
	
	public int getExpPropKey(String key){
		return expprop.getInt(key, 0);
	}
	public String getBlockPropKey(String key){
		// A missing key yields the default "1,0,0", whose first field is "1".
		String[] cut = blockprop.getString(key, "1,0,0").split(",");
		return cut[0];
	}
	public String getBlockPropKey(String key, int index){
		String[] cut = blockprop.getString(key, "1,0,0").split(",");
		return cut[index];
	}
	
	public void setPropKey(String _key, String value){
		String key = "list." +_key;
		// Stored lowercased, which is the key getPropKey tries first.
		prop.set(key.toLowerCase(), value);
	}
	public void setTextPropKey(String key, String value){
		textprop.set(key, value);
	}
	public void setExpPropKey(String key, int value){
		expprop.set(key, value);
	}
	public void setBlockPropKey(String key, String value){
		blockprop.set(key, value);
	}
	public void saveAll(){
		saveYamls();
	}
	public void saveTick(){
		ticker++;
		saveAll();
		ticker = 0;
	}
	public String[] topTen(){
		System.out.println("topten preprocess...");
		saveAll();
		// getKeys(true) also returns keys of nested sections under "list".
		Set<String> keys = prop.getConfigurationSection("list").getKeys(true);
		int lenght = keys.size();
		int[] ranks = new int[lenght];
		String[] names = new String[lenght];
		String[] topten = new String[10];
		String[] skeys = new String[lenght];
		int[] sranks = new int[lenght];
		
		System.out.println("start reading!");
		int i = 0;
		System.out.println(keys.size());
		for (String s : keys){
			System.out.println("Reading key " +i);
			names[i] = s;
			String record = prop.getString("list." + s);
			// Rank is the sum of the first two fields, e.g. "12,30" gives 42.
			ranks[i] = Integer.parseInt(record.split(",")[0]) + Integer.parseInt(record.split(",")[1]);
			i++;
		}
		System.out.println("done reading");
		i = 0;
		System.out.println("start sorting");
		System.out.println(lenght);
		// selection by repeatedly picking the highest remaining rank
		for (i = 0; i < lenght; i++){
			int c = 0;
			String cname = "";
			int crank = 0;
			for (int ii = 0; ii < lenght; ii++){
				// Strict comparison from 0 means the first of tied ranks wins, and a slot where no
				// rank is above 0 gets name "" and rank 0.
				if (ranks[ii] > crank){
					crank = ranks[ii];
					cname = names[ii];
					c = ii;
				}
			}
			skeys[i] = cname;
			sranks[i] = crank;
			// Zeroing the chosen rank stops it from being picked again.
			ranks[c] = 0;
		}
		i = 0;
		System.out.println(skeys.length);
		// With fewer than ten entries, the remaining slots stay null.
		for (i = 0; i< 10; ){
			if (i >= skeys.length){
				break;
			}
			System.out.println(i);
			topten[i] = skeys[i];
			System.out.println(topten[i]);
			i++;
		}
		return topten;
	}
}
