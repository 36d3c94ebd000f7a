/*
 * Builds a site from a theme directory. It finds the folder that holds the running jar or classes
 * directory, resolves the theme directory from the first argument or from console input, and
 * passes it to Process.run along with a port and a flag that decides whether to serve the result.
 * With arguments, the port is always the default, and serving is on only when the second argument
 * is exactly "true". With no arguments, the port is asked for and serving is always on.
 */
package net.pelvanex.sgenerator;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Scanner;

import net.pelvanex.sgenerator.step.Process;

public class Main {

	private static final int DEFAULT_PORT = 8899;
	
	private static Scanner in;

	private static File themeDir;
	private static int port;
	
	
	public static void main(String[] args) throws Exception {
		
		in = new Scanner(System.in);
		URL url = Main.class.getProtectionDomain().getCodeSource()
				.getLocation();
		// The code-source URL path is percent-encoded, so it is decoded before use; otherwise a
		// path with spaces or non-ASCII characters would not map to an existing file.
		String filePath = URLDecoder.decode(url.getPath(), "utf-8");
		File file = new File(filePath).getParentFile(); // 当前路径
		
		if (args.length > 0) {// 从命令行参数获取主题路径
			boolean startServer = false;
			// Only values starting with "." are resolved against the code's own folder, so
			// "./theme" becomes its canonical child; any other string is used as given.
			if (args[0].startsWith(".")) { // 配置相对路径
				themeDir = new File(file.getAbsolutePath(), args[0]
						.trim()).getCanonicalFile();
			} else {
				themeDir = new File(args[0]);
			}
			if (args.length > 1 && args[1].equals("true")){
				startServer = true;
			}
			Process.run(themeDir, DEFAULT_PORT, startServer);
		} else { // 从控制台获取主题路径
			System.out.println("当前路径为:" + file.getAbsolutePath());
			System.out.print("请输入主题路径(默认当前路径)：");
			String path = in.nextLine();
			// A blank answer resolves to the code's own folder itself.
			if (path.startsWith(".") || path.trim().isEmpty()) { // 配置相对路径，空白为当前路径
				themeDir = new File(file.getAbsolutePath(), path.trim()).getCanonicalFile();
			} else {
				themeDir = new File(path);
			}
	
			System.out.print("请输入运行端口(默认" + DEFAULT_PORT + ")：");
			path = in.nextLine();
			// Any input that does not parse, such as "abc" or an empty line, falls back to 8899.
			try {
				port = Integer.valueOf(path);
			} catch (Exception e) {
				port = DEFAULT_PORT;
			}
			System.out.println("-------------------------");
			Process.run(themeDir, port, true);
		}
	
	}

}
