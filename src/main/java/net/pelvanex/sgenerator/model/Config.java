/*
 * Wraps a JSON object that Gson read into a map and offers lookups by key. next descends into a
 * nested object by returning a new Config over that sub-map, so nested settings chain, as in
 * next("a").getStringValue("b").
 */
package net.pelvanex.sgenerator.model;

import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * 配置文件
 */
public class Config {

	
	private Map<?, ?> config = null;
	
	private static final Gson gson = new Gson();
	
	private Config(){}
	
	/**
	 * Only a Map is accepted; a top-level JSON array or primitive throws.
	 */
	public Config(Object config) throws Exception{
		if(config == null){
			throw new Exception("null值无法构造成Config");
		}
		if(!(config instanceof Map)){
			throw new Exception("非Map值无法构造成Config");
		}
		this.config = (Map) config;
	}
	
	
	/**
	 * 从文件加载conf
	 * @return
	 * @throws Exception
	 */
	public static Config load(File file) throws Exception{
		// Gson reads numbers as Double, so a value of 8080 comes back from getStringValue as
		// "8080.0".
		Object result = gson.fromJson(FileUtils.readFileToString(file, "utf-8"), Object.class);
		return new Config(result);
	}
	
	public Object getValue(String key){
		return config.get(key);
	}
	
	public Object getSelf(){
		return config;
	}
	
	/**
	 * A missing key throws with its name in the message instead of returning null.
	 */
	public String getStringValue(String key) throws Exception{
		if(config.get(key) == null){
			throw new Exception("config.getStringValue(\"" + key + "\")");
		}
		return config.get(key).toString();
	}
	
	/**
	 * The key must hold a nested JSON object; a missing key or a value of another type throws.
	 */
	public Config next(String key) throws Exception{
		if(config.get(key) == null || !(config.get(key) instanceof Map)){
			System.out.println(123);
			throw new Exception("config.next(\"" + key + "\")");
		}
		return new Config(config.get(key));
	}
	
	@Override
	public String toString() {
		return gson.toJson(config);
	}
}
