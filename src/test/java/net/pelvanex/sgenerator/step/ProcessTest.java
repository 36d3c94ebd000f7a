/*
 * Builds the site from example/theme once, before any test, with Process.run. Each test then
 * parses the generated files under example/site with Jsoup and checks pagination, neighbour links,
 * Markdown tables and strikethrough, category pages, and the output cleanup. The last test calls
 * BuildStep.cleanOut directly on a temporary folder.
 */
package net.pelvanex.sgenerator.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 用example/生成站点，检查各个页面
 */
public class ProcessTest {

	static final File SITE = new File("example/site");

	@BeforeClass
	public static void build() throws Exception {
		// The theme is passed as a canonical absolute path.
		Process.run(new File("example/theme").getCanonicalFile(), 8899, false);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Document page(String path) throws Exception {
		return Jsoup.parse(new File(SITE, path), "utf-8");
	}

	/**
	 * Returns the text of each element matching css, in document order.
	 */
	static List<String> titles(Document doc, String css) {
		return doc.select(css).eachText();
	}

	@Test
	public void indexPagesAreNewestFirstAndTidied() throws Exception {
		// The archive lists three posts, and the first index page holds two of them, so the oldest
		// post moves to index/2.html.
		assertEquals(Arrays.asList("Java 笔记", "Markdown: 表格与删除线"), titles(page("index.html"), "ul a"));
		assertEquals(Arrays.asList("你好，世界"), titles(page("index/2.html"), "ul a"));
		// build.copy与build.delete
		assertFalse(new File(SITE, "index/1.html").exists());
		assertEquals(3, titles(page("_render/archives.html"), "ul a").size());
		assertTrue(new File(SITE, "style.css").isFile());
		assertTrue(new File(SITE, "posts/2018/06/10/diagram.svg").isFile());
	}

	@Test
	public void postsHaveNeighboursAndMarkdownExtensions() throws Exception {
		Document doc = page("posts/2018/06/10/table.html");
		assertEquals("Markdown: 表格与删除线", doc.title());
		assertEquals("删除线", doc.select("td del").text());
		// The table post sits between two others: a.pre links the newer notes post and a.next
		// links the older hello post.
		assertEquals("Java 笔记", doc.select("a.pre").text());
		assertEquals("你好，世界", doc.select("a.next").text());
		// The newest post has no newer neighbour, so it has no a.pre link.
		assertTrue(page("posts/2019/01/20/notes.html").select("a.pre").isEmpty());
	}

	@Test
	public void categoryPagesListTheirPostsNewestFirst() throws Exception {
		assertEquals(Arrays.asList("Java 笔记", "Markdown: 表格与删除线"), titles(page("categories/java.html"), "ul a"));
		assertEquals(Arrays.asList("Markdown: 表格与删除线", "你好，世界"), titles(page("categories/web.html"), "ul a"));
		// Exactly two category pages exist, one for java and one for web.
		assertEquals(2, new File(SITE, "categories").list().length);
	}

	@Test
	public void cleanOutKeepsSourceFoldersButNotTheirNamePrefixes() throws Exception {
		File out = tmp.getRoot();
		File theme = tmp.newFolder("theme");
		File postSrc = tmp.newFolder("postsrc");
		tmp.newFolder("posts", "stale");
		// The output folder contains the theme and post source folders. cleanOut must remove the
		// stale posts folder while keeping both source folders, even though "postsrc" starts with
		// "posts".
		BuildStep.cleanOut(out, theme, postSrc);
		assertFalse(new File(out, "posts").exists());
		assertTrue(theme.isDirectory() && postSrc.isDirectory());
	}
}
