/*
 * Holds one process-wide FreeMarker configuration rooted at a theme directory and renders the
 * theme's templates to strings. Two maps are registered as shared variables named "global" and
 * "page", and callers fill them through the add methods. initConfiguration must run before render,
 * because render reads both the configuration and the stored root.
 */
package net.pelvanex.sgenerator.base;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * FreeMarker处理
 */
public class FreeMarker {
	
	
	private static Configuration cfg = null;
	
	private static Map<String,Object> globalMap = null;
	private static Map<String,Object> pageMap = null;
	
	private static File themeDir = null;
	
	static{
		globalMap = new HashMap<String,Object>();
		pageMap = new HashMap<String,Object>();
	}
	
	/**
	 * 初始化配置
	 * @param basePath 主题文件夹
	 * @throws Exception
	 */
	public static void initConfiguration(File basePath) throws Exception{
		// Only the first call takes effect; a later call with another directory keeps the first
		// root.
		if(cfg == null){
			
			cfg = new Configuration(Configuration.VERSION_2_3_22);
			cfg.setDirectoryForTemplateLoading(basePath);
	        cfg.setDefaultEncoding("UTF-8");
	        cfg.setSharedVariable("global", globalMap);
	        cfg.setSharedVariable("page", pageMap);
	        themeDir = new File(basePath.getAbsolutePath());
		}		
	}
	
	/**
	 * 渲染
	 * @param templetFile 模板文件
	 * @param dataModel 数据模型
	 * @return
	 * @throws Exception
	 */
	public static String render(File templetFile, Map<String,Object> dataModel) throws Exception{
		StringWriter writer = new StringWriter();
		String result = "";
		try{
			// Template names are taken relative to the root. For root /t and file
			// /t/post/index.ftl the name is "/post/index.ftl", with backslashes turned into
			// slashes. The file must lie inside the root.
			String relativePath = templetFile.getAbsolutePath().substring(themeDir.getAbsolutePath().length()).replace('\\', '/');
            Template template = cfg.getTemplate(relativePath);
            template.process(dataModel, writer);	
            result = writer.toString();
		}finally{
			writer.close();
		}
		return result;
	}
	
	
	public static Configuration getConfiguration(){
		return cfg;
	}
	
	
	/**
	 * An absent key gives null; a value of another type makes the cast throw ClassCastException.
	 */
	public static <T> T getGlobalVariables(String key, Class<T> type){
		if(globalMap.get(key) == null){
			return null;
		}
		return type.cast(globalMap.get(key));
	}
	
	public static void addGlobalVariables(String key, Object value) throws TemplateModelException{
		globalMap.put(key, value);
	}
	
	public static void addPageVariables(String key, Object value){
		pageMap.put(key, value);
	}
	
	
}
