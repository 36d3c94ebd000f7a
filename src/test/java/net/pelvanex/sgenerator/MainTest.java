/*
 * Runs Main with no arguments. It feeds the console answers through a replaced System.in and
 * captures System.err, to check how the typed theme path is resolved.
 */
package net.pelvanex.sgenerator;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * 无参数启动：从控制台读取主题路径与端口，生成后启动服务，输入结束即停止
 */
public class MainTest {

	/**
	 * Restores the real streams in finally even if main throws, then returns everything written to
	 * stderr.
	 */
	private static String interactive(String input) throws Exception {
		InputStream in = System.in;
		PrintStream err = System.err;
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes("utf-8")));
			System.setErr(new PrintStream(errBytes, true, "utf-8"));
			Main.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setErr(err);
		}
		return errBytes.toString("utf-8");
	}

	@Test
	public void relativeThemePathIsResolvedAgainstTheJarFolder() throws Exception {
		// Removes any earlier output first, so the assertion proves that this run generated the
		// page.
		FileUtils.deleteQuietly(new File("example/site/index.html"));
		// The first line is the theme path and the second is the port answer.
		interactive("../example/theme\nabc\n");
		assertTrue(new File("example/site/index.html").isFile());
	}

	@Test
	public void blankThemePathIsTheJarFolder() throws Exception {
		// target/classes的上级目录target/没有config.json
		String err = interactive("\n\n");
		// A blank path resolves to target/, so the error names target/config.json by its absolute
		// path.
		assertTrue(err, err.contains(new File("target", "config.json").getAbsolutePath()));
	}
}
