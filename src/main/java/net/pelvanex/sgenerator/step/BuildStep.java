/*
 * Turns the loaded articles, categories and config, held as FreeMarker globals, into the output
 * site: it empties the output directory, renders index pages, one page per article, one page per
 * category and each template under _render, then copies post resources and theme static files, and
 * finally applies the build copy and delete rules from the config. Each render method sets page
 * variables just before calling FreeMarker.render, so the template sees only the current article,
 * page slice or category. Every method that reads globals expects Process.init to have registered
 * them first.
 */
package net.pelvanex.sgenerator.step;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.pelvanex.sgenerator.base.FreeMarker;
import net.pelvanex.sgenerator.model.Article;
import net.pelvanex.sgenerator.model.Category;
import net.pelvanex.sgenerator.model.Config;

import org.apache.commons.io.FileUtils;

public class BuildStep {

	// 清空目录
	public static void cleanOut(File outDir, File themeDir, File postDir)
			throws Exception {
		// A trailing separator makes the prefix tests below match whole path segments: with the
		// theme at /site/out/theme, the child /site/out/theme gives /site/out/theme/ and is kept,
		// while a child /site/out/th does not match and is deleted.
		String themeDirPath = themeDir.getAbsolutePath() + File.separator;
		String postDirPath = postDir.getAbsolutePath() + File.separator;
		// 如果输出目录不存在
		if (!outDir.exists()) {
			// Creating a missing output directory gives listFiles below a directory to list; an
			// existing plain file at that path stops the build instead.
			FileUtils.forceMkdir(outDir);
		}
		// 如果已存在，但是是一个文件
		if (outDir.isFile()) {
			throw new Exception("输出目录已存在且是一个文件");
		}
		// 清理掉目录下的文件
		for (File file : outDir.listFiles()) {
			// 跳过主题目录
			if (themeDirPath.startsWith(file.getAbsolutePath() + File.separator)) {
				// A child is kept when it is the theme or post directory or one of their
				// ancestors, so sources placed inside the output directory survive the cleanup.
				continue;
			}
			// 跳过文章目录
			if (postDirPath.startsWith(file.getAbsolutePath() + File.separator)) {
				continue;
			}
			// 跳过特殊目录
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isFile()) {
				file.delete();
			} else {
				FileUtils.deleteDirectory(file);
			}
		}
	}

	/**
	 * Runs after all rendering in Process.run, so post resources land in out/posts beside the
	 * rendered article pages; a missing resource directory stops the build.
	 */
	public static void copyOther(File postFileDir, File themeDir, File outDir)
			throws Exception {
		// 先从文章目录复制
		// 目录不存在
		if (!postFileDir.exists() || !postFileDir.isDirectory()) {
			throw new Exception("目录" + postFileDir.getAbsolutePath() + "不存在");
		}

		// 完整拷贝到out/posts
		FileUtils.copyDirectory(postFileDir, new File(outDir, "posts"));

		// 再从主题目录复制非特殊目录
		for (File file : themeDir.listFiles()) {
			String fileName = file.getName();
			// Underscore-prefixed entries such as _data and _render, the three page templates and
			// config.json are build inputs and are skipped; every other theme entry is copied to
			// the output root under the same name.
			if (fileName.startsWith("_")) {
				continue;
			}
			if (fileName.equals("index.html")
					|| fileName.equals("post.html")
					|| fileName.equals("category.html")) {
				continue;
			}
			if (fileName.equals("config.json")) {
				continue;
			}
			if (file.isFile()) {
				FileUtils.copyFile(file, new File(outDir, fileName));
			} else {
				FileUtils.copyDirectory(file, new File(outDir, fileName));
			}
		}

	}

	/**
	 * Renders post.html once per article in list order; preArticle is the article before it in the
	 * list and nextArticle the one after, both null at the ends, so with articles A, B, C the page
	 * for B gets A and C.
	 */
	public static void renderPost(File templetFile, File outDir)
			throws Exception {

		// 获取文章集合
		@SuppressWarnings("unchecked")
		List<Article> articles = FreeMarker.getGlobalVariables(
				"articles", List.class);

		int size = articles.size();
		for (int i = 0; i < size; i++) {
			FreeMarker.addPageVariables("article",
					articles.get(i));

			if (i == 0) {
				FreeMarker.addPageVariables("preArticle", null);
			} else {
				FreeMarker.addPageVariables("preArticle",
						articles.get(i - 1));
			}

			if (i == (size - 1)) {
				FreeMarker.addPageVariables("nextArticle", null);
			} else {
				FreeMarker.addPageVariables("nextArticle",
						articles.get(i + 1));
			}

			// 渲染
			Article article = articles.get(i);
			String result = FreeMarker.render(templetFile, null);
			// 写入文件
			File outFile = new File(outDir, "posts" + article.get("url"));
			// The url is appended directly to "posts", so a url of /a.html writes
			// out/posts/a.html; the url must carry its own leading slash.
			FileUtils.write(outFile, result, "utf-8");
		}
	}

	/**
	 * Splits the article list into pages and renders index.html once per page to index/<n>.html,
	 * numbered from 1.
	 */
	public static void renderIndex(File templetFile, File outDir)
			throws Exception {
		// 获取文章集合
		@SuppressWarnings("unchecked")
		List<Article> articles = FreeMarker.getGlobalVariables(
				"articles", List.class);
		// Without a pageSize entry, or with pageSize 0, every article goes on one page.
		int pageSize = Integer.MAX_VALUE;
		Config config = new Config(FreeMarker.getGlobalVariables(
				"config", Object.class));

		if (config.getValue("pageSize") != null) {
			String pageSizeStr = config
					.getStringValue("pageSize");
			// Parsed through Double, so both "10" and "10.0" give 10, and a fractional size is
			// truncated.
			pageSize = new Double(pageSizeStr).intValue();
			if (pageSize == 0) {
				pageSize = Integer.MAX_VALUE;
			}
			
		}
		// 注入分页数据
		int page = new Double(Math.ceil(articles.size() * 1.0 / pageSize))
				.intValue();
		// page is ceil(count / pageSize): 23 articles with pageSize 10 give 3 pages holding
		// articles 0-9, 10-19 and 20-22, the last end clamped by Math.min; with no articles no
		// index file is written.
		for (int i = 0; i < page; i++) {

			List<Article> list = articles.subList(i * pageSize,
					Math.min(i * pageSize + pageSize, articles.size()));
			// The page variable articles holds only this page's slice, index is the 1-based page
			// number and total the page count.
			FreeMarker.addPageVariables("articles", list);
			FreeMarker.addPageVariables("index", i + 1);
			FreeMarker.addPageVariables("size", pageSize);
			FreeMarker.addPageVariables("total", page);

			// 写各个分页内容
			String result = FreeMarker.render(templetFile, null);
			// 写入文件
			File outFile = new File(outDir, "index" + "/" + (i + 1) + ".html");
			FileUtils.write(outFile, result, "utf-8");
		}
	}

	/**
	 * Each file under _render is itself a template and is written under the same directory name,
	 * so _render/feed.xml becomes out/_render/feed.xml, where beautyDir rules can move it; a
	 * subdirectory stops the build.
	 */
	public static void renderRender(File renderDir, File outDir)
			throws Exception {

		for (File file : renderDir.listFiles()) {
			if (!file.isFile()) {
				throw new Exception(
						"处理_render目录失败，不应该存在目录" + file.getName());
			}
			File outFile = new File(outDir, renderDir.getName() + "/" + file.getName());
			String result = FreeMarker.render(file, null);
			FileUtils.write(outFile, result, "utf-8");
		}
	}

	/**
	 * Writes one page per category to categories/<name>.html, using the category name as-is in the
	 * file name.
	 */
	public static void renderCategory(File templetFile, File outDir)
			throws Exception {
		// 获取分类集合
		@SuppressWarnings("unchecked")
		List<Category> categories = FreeMarker.getGlobalVariables(
				"categories", List.class);
		for (Category category : categories) {
			File outFile = new File(outDir, "categories/" + category.getName()
					+ ".html");
			FreeMarker.addPageVariables("category", category);
			String result = FreeMarker.render(templetFile, null);
			FileUtils.write(outFile, result, "utf-8");
		}
	}

	/**
	 * Post-processing driven by build.copy, a list of maps with from and to paths, and
	 * build.delete, a list of paths, all relative to the output directory. All copies run before
	 * any delete, so a file can be moved by copying it and deleting the source. A listed source
	 * that does not exist stops the build with an exception.
	 */
	@SuppressWarnings("unchecked")
	public static void beautyDir(File themeDir, File outDir) throws Exception {
		Config config = new Config(FreeMarker.getGlobalVariables(
				"config", Object.class));

		Object copyConfig = config.next("build").getValue("copy");
		Object deleteConfig = config.next("build").getValue("delete");
		if (copyConfig != null) {
			for (Object obj : (List<Object>) copyConfig) {
				Map<Object, Object> map = (Map<Object, Object>) obj;
				File from = new File(outDir, map.get("from").toString());
				if (!from.exists()) {
					throw new Exception("整理输出目录-拷贝文件失败："
							+ from.getAbsolutePath());
				}
				File to = new File(outDir, map.get("to").toString());
				if (from.isFile()) {
					FileUtils.copyFile(from, to);
				} else {
					FileUtils.copyDirectory(from, to);
				}
			}
		}
		if (deleteConfig != null) {
			for (Object obj : (List<Object>) deleteConfig) {
				File src = new File(outDir, obj.toString());
				if (!src.exists()) {
					throw new Exception("整理输出目录-删除文件失败："
							+ src.getAbsolutePath());
				}
				if (src.isFile()) {
					src.delete();
				} else {
					FileUtils.deleteDirectory(src);
				}
			}
		}
	}
}
