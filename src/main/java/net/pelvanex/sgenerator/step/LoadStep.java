/*
 * Reads the site inputs into memory: article files from the post directory, extra values from the
 * theme's _data directory, and categories derived from the loaded articles. Process.init registers
 * each result as a FreeMarker global, and loadCategories reads the articles global, so it works
 * only after the loadArticles result is registered.
 */
package net.pelvanex.sgenerator.step;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.pelvanex.sgenerator.base.FreeMarker;
import net.pelvanex.sgenerator.base.Markdown;
import net.pelvanex.sgenerator.model.Article;
import net.pelvanex.sgenerator.model.Category;

import org.apache.commons.io.FileUtils;

public class LoadStep {
	/**
	 * 按文件列表倒序加载所有文章
	 */
	public static List<Article> loadArticles(File dir) throws Exception {
		if (!dir.exists() || dir.isFile()) {
			throw new Exception("目录" + dir.getAbsolutePath() + "不存在");
		}
		List<Article> articles = new ArrayList<Article>();
		File[] files = dir.listFiles();
		// listFiles()没有固定顺序，先按文件名排序
		Arrays.sort(files);
		// Holds the file being read so the rethrown exception can name it.
		File file = null;
		try {
			// Walking the sorted array backwards gives descending name order: files a.md and b.md
			// load as [b, a]. Entries that are not files are skipped.
			for (int i = files.length - 1; i >= 0; i--) {
				file = files[i];
				if (file.isFile()) {
					articles.add(Article.newInstance(file));
				}
			}
		} catch (Exception e) {
			throw new Exception(e.toString() + ":" + file.getAbsolutePath());
		}
		return articles;
	}

	/**
	 * Each data file is stored under its full name, extension included: news.md becomes the key
	 * news.md holding rendered HTML. Names ending in txt or html are kept as text, md is rendered
	 * to HTML and json is parsed by Gson into maps, lists and numbers; any other file, or a
	 * subdirectory, stops the build.
	 */
	public static Map<String, Object> loadData(File dir) throws Exception {

		Map<String, Object> map = new HashMap<String, Object>();
		// 没有_data目录
		if (!dir.exists() || !dir.isDirectory()) {
			// A theme without _data gets an empty map.
			return map;
		}

		for (File file : dir.listFiles()) {
			String fileName = file.getName();
			if (!file.isFile()) {
				throw new Exception("加载_data,但是" + fileName + "是一个目录");
			}
			String text = FileUtils.readFileToString(file, "utf-8");
			if (fileName.endsWith("txt") || fileName.endsWith("html")) {
				map.put(fileName, text);
			} else if (fileName.endsWith("md")) {
				String html = Markdown.render(text);
				map.put(fileName, html);
			} else if (fileName.endsWith("json")) {
				try {
					Gson gson = new Gson();
					map.put(fileName, gson.fromJson(text, Object.class));
				} catch (Exception e) {
					throw new Exception(
							"加载_data,但是" + fileName + "不是符合json规范");
				}
			} else {
				throw new Exception("加载_data,但是" + fileName + "不是md/html/txt/json文件");
			}
		}
		return map;
	}

	/**
	 * Category names go into a TreeSet, so they come out deduplicated and sorted; each category
	 * then receives every article whose categories list contains that name, in article-list order.
	 */
	public static List<Category> loadCategories() throws Exception {
		List<Category> result = new ArrayList<Category>();
		// 获取所有分类
		Set<String> cats = new TreeSet<String>();
		@SuppressWarnings("unchecked")
		List<Article> articles = FreeMarker.getGlobalVariables(
				"articles", List.class);
		for (Article article : articles) {
			for (Object cat : article.get("categories", List.class)) {
				cats.add(cat.toString());
			}
		}
		// 生成分类文章
		for (String name : cats) {
			Category cat = new Category();
			cat.setName(name);
			for (Article article : articles) {
				if (article.get("categories", List.class)
						.contains(name)) {
					cat.addArticle(article);
				}
			}
			result.add(cat);
		}
		return result;
	}
}
