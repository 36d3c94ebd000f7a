/*
 * Checks that Article.newInstance reads a dated Markdown file's front matter and derives its URL
 * and HTML. It also checks that posts with a malformed name, no title or no categories are
 * rejected, each with its own message.
 */
package net.pelvanex.sgenerator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArticleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File post(String name, String text) throws Exception {
		File file = tmp.newFile(name);
		FileUtils.write(file, text, "utf-8");
		return file;
	}

	@Test
	public void frontMatterIsParsed() throws Exception {
		// The input covers several cases: spaces before the colon, a colon inside the value, an
		// empty list item, and a JSON object value.
		Article article = Article.newInstance(post("2018-03-05-hello.md",
				"---\ntitle : Spring: intro\ncategories: [java, , web]\nmeta: {\"n\": 1}\n---\n*hi*"));
		assertEquals("Spring: intro", article.get("title"));
		assertEquals(Arrays.asList("java", "web"), article.get("categories"));
		// The JSON number 1 comes back as the Double 1.0.
		assertEquals(1.0, ((Map<?, ?>) article.get("meta")).get("n"));
		// The name prefix 2018-03-05 becomes the path /2018/03/05/, and .md becomes .html.
		assertEquals("/2018/03/05/hello.html", article.get("url"));
		assertEquals("<p><em>hi</em></p>\n", article.get("html"));
	}

	@Test
	public void badPostsAreRejected() throws Exception {
		assertFails("不规范的文件命名", post("hello.md", "---\ntitle: a\ncategories: [x]\n---\n"));
		assertFails("标题为空", post("2018-03-05-a.md", "---\ncategories: [x]\n---\n"));
		assertFails("分类为空", post("2018-03-05-b.md", "---\ntitle: b\n---\n"));
	}

	/**
	 * fail throws an AssertionError, which is an Error, not an Exception. It therefore escapes the
	 * catch, so the test passes only when newInstance throws with exactly this message.
	 */
	private static void assertFails(String message, File file) {
		try {
			Article.newInstance(file);
			fail(message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}
