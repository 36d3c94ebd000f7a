/*
 * Drives one full site build from a theme directory. init resolves the post, resource and output
 * paths from the theme's config.json, rejects an output directory inside any source directory, and
 * registers config, _data, articles and categories as FreeMarker globals. run then calls the
 * BuildStep methods in order and optionally starts a local server. The static fields carry the
 * resolved paths and config from init to run, which is why run calls init first.
 */
package net.pelvanex.sgenerator.step;

import java.io.File;

import net.pelvanex.sgenerator.base.FreeMarker;
import net.pelvanex.sgenerator.model.Config;
import net.pelvanex.sgenerator.server.MyServerRunner;

public class Process {

	// 文章目录
	private static File postDir = null;
	// 文章资源目录
	private static File postFileDir = null;
	// 生成的目录
	private static File outDir = null;
	// 配置
	private static Config config = null;

	/**
	 * Any exception is printed and ends the run, so a failed build never reaches the server start.
	 */
	public static void run(File themeDir, int port, boolean startServer) {
		// 开始时间
		long startTime = System.currentTimeMillis();
		// 要渲染的文件
		File templetFile = null;
		try {
			init(themeDir);
			// 清理输出目录
			System.out.println("清空输出目录.....");
			// Cleaning comes first so pages from earlier builds are removed before new ones are
			// written.
			BuildStep.cleanOut(outDir, themeDir, postDir);
			// 渲染index.html
			templetFile = new File(themeDir, "index.html");
			// Each template is optional; a theme without it produces no such pages.
			if (templetFile.exists()) {
				System.out.println("渲染index.html.....");
				BuildStep.renderIndex(templetFile, outDir);
			}

			// 渲染post.html
			templetFile = new File(themeDir, "post.html");
			if (templetFile.exists()) {
				System.out.println("渲染post.html.....");
				BuildStep.renderPost(templetFile, outDir);
			}

			// 渲染category.html
			templetFile = new File(themeDir, "category.html");
			if (templetFile.exists()) {
				System.out.println("渲染category.html.....");
				BuildStep.renderCategory(templetFile, outDir);
			}

			templetFile = new File(themeDir, "_render");
			if (templetFile.exists()) {
				System.out.println("渲染_render目录.....");
				BuildStep.renderRender(templetFile, outDir);
			}
			// 复制其余目录
			System.out.println("拷贝静态文件.....");
			BuildStep.copyOther(postFileDir, themeDir, outDir);

			System.out.println("整理输出目录.....");
			// Runs last because its copy and delete rules refer to files produced by the steps
			// above.
			BuildStep.beautyDir(themeDir, outDir);
			// 结束时间
			long endTime = System.currentTimeMillis();
			// The article count comes from reading the post directory again, not from the
			// registered globals.
			System.out.printf("共渲染了%d篇文章,耗时%dms\n",
					LoadStep.loadArticles(postDir).size(), (endTime - startTime));
			// 回收内存
			System.gc();
			if (startServer) {
				// The server is given the output directory, the config's context value and the
				// requested port.
				MyServerRunner.run(outDir, config.getStringValue("context"), port);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化环境，数据
	public static void init(File themeDir) throws Exception {

		if (!themeDir.exists() || themeDir.isFile()) {
			throw new Exception(
					"主题目录不存在:" + themeDir.getAbsolutePath());
		}
		// 读取主题配置
		config = Config
				.load(new File(themeDir.getAbsolutePath(), "config.json"));

		// 文章目录
		if (config.next("build").getStringValue("postPath")
				.startsWith(".")) {
			// A configured path starting with a dot is resolved against the theme directory and
			// canonicalized, so ../posts under theme /site/theme gives /site/posts; any other path
			// is used as given.
			postDir = new File(themeDir.getAbsolutePath(),
					config.next("build").getStringValue("postPath"))
							.getCanonicalFile();
		} else {
			postDir = new File(
					config.next("build").getStringValue("postPath"));
		}

		// 文章资源目录
		if (config.next("build").getStringValue("postFilePath")
				.startsWith(".")) {
			postFileDir = new File(themeDir.getAbsolutePath(), config.next("build")
					.getStringValue("postFilePath")).getCanonicalFile();
		} else {
			postFileDir = new File(config.next("build")
					.getStringValue("postFilePath"));
		}

		// 输出目录
		if (config.next("build").getStringValue("outPath")
				.startsWith(".")) {
			outDir = new File(themeDir.getAbsolutePath(),
					config.next("build").getStringValue("outPath"))
							.getCanonicalFile();
		} else {
			outDir = new File(
					config.next("build").getStringValue("outPath"));
		}

		String themeDirPath = themeDir.getAbsolutePath();
		String outDirPath = outDir.getAbsolutePath();
		String postDirPath = postDir.getAbsolutePath();
		String postFileDirPath = postFileDir.getAbsolutePath();
		// The output directory is emptied and refilled by the build, so it must not lie under the
		// theme, post or resource directory; the reverse is allowed because cleanOut skips those
		// directories. The test is a plain prefix match on absolute path strings.
		if (outDirPath.startsWith(themeDirPath)) {
			throw new Exception("输出目录不能为主题目录的子目录");
		}
		if (outDirPath.startsWith(postDirPath)) {
			throw new Exception("输出目录不能为文章目录的子目录");
		}
		if (outDirPath.startsWith(postFileDirPath)) {
			throw new Exception("输出目录不能为文章资源目录的子目录");
		}
		System.out.println("文章目录：" + postDirPath);
		System.out.println("主题目录：" + themeDirPath);
		System.out.println("输出目录：" + outDirPath);
		System.out.println("文章资源目录：" + postFileDirPath);
		System.out.println("-------------------------");
		// 初始化读取器
		FreeMarker.initConfiguration(themeDir);

		// Globals are registered in this order because loadCategories reads the articles global,
		// which must already be set.
		System.out.println("加载数据中.....");
		// 初始化直接数据
		FreeMarker.addGlobalVariables("config", config.getSelf());
		// 初始化_data目录数据
		FreeMarker.addGlobalVariables("data",
				LoadStep.loadData(new File(themeDir, "_data")));
		// 初始化文章放入内存
		FreeMarker.addGlobalVariables("articles",
				LoadStep.loadArticles(postDir));
		// 初始化分类
		FreeMarker.addGlobalVariables("categories",
				LoadStep.loadCategories());
	}
}
