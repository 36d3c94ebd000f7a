/*
 * Runs the generator on one fixed local theme directory with port 8899 and no server.
 */
package net.pelvanex.sgenerator;

import java.io.File;

import net.pelvanex.sgenerator.step.Process;

public class Test {

	public static void main(String[] args) {
		File themeDir = new File("F:/MyEclipse_2017_CI/site-generator/build-demo/theme-typecho/");
		Process.run(themeDir, 8899, false);
	}

}
