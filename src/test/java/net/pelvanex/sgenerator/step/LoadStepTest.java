/*
 * Writes five minimal posts and checks that LoadStep.loadArticles returns them sorted by the date
 * in their file names, newest first.
 */
package net.pelvanex.sgenerator.step;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelvanex.sgenerator.model.Article;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadStepTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void articlesAreLoadedNewestFirst() throws Exception {
		// The files are written out of date order, so the order of the result must come from
		// loadArticles.
		for (String name : new String[] { "2018-01-10-a", "2020-06-06-e", "2017-12-31-d", "2019-05-01-c", "2018-02-11-b" }) {
			FileUtils.write(tmp.newFile(name + ".md"), "---\ntitle: " + name + "\ncategories: [x]\n---\n", "utf-8");
		}
		List<String> titles = new ArrayList<String>();
		for (Article article : LoadStep.loadArticles(tmp.getRoot())) {
			titles.add(article.get("title", String.class));
		}
		// The expected order is by the yyyy-MM-dd prefix, descending, with 2020-06-06 first and
		// 2017-12-31 last.
		assertEquals(Arrays.asList("2020-06-06-e", "2019-05-01-c", "2018-02-11-b", "2018-01-10-a", "2017-12-31-d"), titles);
	}
}
