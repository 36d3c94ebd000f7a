/*
 * Turns one post file into a map of its fields. The file name must look like yyyy-MM-dd-name.md;
 * it supplies "date" and "url". The first line must start with "---". Lines after it, up to the
 * next line starting with "---", are "key: value" headers. The rest is the Markdown body, stored
 * as "html" and as plain "text". A title and a non-empty list of categories are required, or an
 * exception is thrown.
 */
package net.pelvanex.sgenerator.model;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pelvanex.sgenerator.base.Markdown;

import org.apache.commons.io.FileUtils;

/**
 * 文章模型
 */
public class Article extends HashMap<String, Object>  {

	private static final long serialVersionUID = 6546887908184811946L;
	/**
	 * The key ends at the first colon. "title: a:b" gives the key "title" and the value "a:b".
	 * "title : x" gives the key "title".
	 */
	private static final Pattern itemPattern = Pattern.compile("^([^:]+?)\\s*:\\s*(.+)\\s*$");
	/**
	 * "2020-03-05-hello.md" gives the groups 2020, 03, 05 and hello.
	 */
	private static final Pattern fileNamePattern = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})-(.+)\\.md$");
	
	private static final Gson gson = new Gson();
	
	/**
	 * A null value passes through; a value of another type throws ClassCastException.
	 */
	public <T> T get(String key, Class<T> type){
		return type.cast(get(key));
	}
	
	public static Article newInstance(File file) throws Exception{
		Article article = new Article();
		Matcher dataLineMatcher = null;
		
		String fileName = file.getName();
		Matcher fileNameMatcher = fileNamePattern.matcher(fileName);
		// groupCount is fixed at 4 by the pattern, so only the match decides this branch.
		if(fileNameMatcher.find() && fileNameMatcher.groupCount() == 4){//将文件名中日期转成日期
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, Integer.valueOf(fileNameMatcher.group(1)));
			// Calendar months start at 0, so "03" becomes 2, which is March. The time of day is
			// kept from the current time.
			calendar.set(Calendar.MONTH, Integer.valueOf(fileNameMatcher.group(2))-1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(fileNameMatcher.group(3)));
			article.put("date", calendar.getTime());
			
			//将url也加进去
			article.put("url", "/" + fileNameMatcher.group(1) + "/" + fileNameMatcher.group(2) + "/" + fileNameMatcher.group(3) + "/" + fileNameMatcher.group(4) + ".html");
		}else{
			throw new Exception("不规范的文件命名");
		}
		
		// An empty file has no first line, so the get(0) check below throws
		// IndexOutOfBoundsException.
		List<String> lines = FileUtils.readLines(file, "utf-8");
		StringBuilder sb = new StringBuilder();
		boolean dataLineAreaEnd = false;
		
		
		if(!lines.get(0).startsWith("---"))
			throw new Exception("不规范的文件内容");
		
		// Body lines are joined with '\n' and get no trailing newline. Header lines that do not
		// match the pattern are skipped, and a repeated key overwrites the earlier one. Without a
		// closing "---", every line is a header and the body is empty.
		for(int i=1;i<lines.size();i++){
			if(dataLineAreaEnd){
				sb.append(lines.get(i));
				if(i != lines.size()-1)
					sb.append('\n');
				continue;
			}
			if(lines.get(i).startsWith("---")){
				dataLineAreaEnd = true;
				continue;
			}
			dataLineMatcher = itemPattern.matcher(lines.get(i));
			if(dataLineMatcher.find()){
				// The characters ? / : * | < > " are replaced with '_' before the list is parsed,
				// so "[a/b, c]" gives ["a_b", "c"]. Commas are kept, so splitting still works.
				if(dataLineMatcher.group(1).equals("categories")){
					//分类约定不能有:/*<>"?|
					article.put(dataLineMatcher.group(1)
							, fmtDataLineValue(dataLineMatcher.group(2).replaceAll("[\\?/:*|<>\"]", "_")));
				}else{
					article.put(dataLineMatcher.group(1)
							, fmtDataLineValue(dataLineMatcher.group(2)));
				}
			}
		}
		if(article.get("title") == null)
			throw new Exception("标题为空");
		// Categories must parse as a list; a plain value such as "x" makes the cast throw
		// ClassCastException.
		if(article.get("categories") == null|| article.get("categories",List.class).size() == 0)
			throw new Exception("分类为空");
		
		//html
		article.put("html", Markdown.render(sb.toString()));
		//text
		article.put("text", Markdown.renderText(article.get("html",String.class)));
		return article;
	}
	
	/**
	 * 修正数据行
	 * @param str
	 * @return
	 */
	private static Object fmtDataLineValue(String str){		
		// "[a, b]" gives ["a", "b"]. Items are trimmed, and blank items such as the one in
		// "[a,,b]" are dropped.
		if(str.startsWith("[") && str.endsWith("]")){
			List<String> list = new ArrayList<String>();
			for(String s : str.substring(1, str.length()-1).split(",")){
				if(!s.trim().equals("")){
					list.add(s.trim());
				}
			}
			return list;
		}
		
		// Gson reads a JSON object into a map, with numbers as Double.
		if(str.startsWith("{") && str.endsWith("}")){
			return gson.fromJson(str, Object.class);
		}
		return str;
	}
	
	/**
	 * Gson writes all entries of the map, including the rendered html and text.
	 */
	@Override
	public String toString() {
		return gson.toJson(this);
	}

	
}
