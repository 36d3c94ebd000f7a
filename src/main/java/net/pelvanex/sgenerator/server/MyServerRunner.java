/*
 * Starts MyHttpServer on the given port, serving webRoot under the context path. It then blocks on
 * standard input and stops the server once input arrives. The static field holds the server
 * started most recently.
 */
package net.pelvanex.sgenerator.server;

import java.io.File;

public class MyServerRunner {
	
	private static MyHttpServer myHttpServer = null;
	
	/**
	 * 运行服务器，按下回车后停止
	 * @param webRoot 需要显示的目录
	 * @param context 上下文路径
	 * @param port 端口
	 */
	public static void run(final File webRoot
			, final String context
			, final int port) throws Exception {
		try{
			myHttpServer = new MyHttpServer(port, webRoot, context);
			// Any startup failure is rethrown with a message and the original cause, and nothing
			// is printed.
			myHttpServer.start(4000, false);
		}catch(Exception e){
			throw new Exception("无法启动服务器:",e);
		}

		System.out.println("-------------------------");
		System.out.println("启动服务：127.0.0.1:" + port);
		System.out.println("按下回车键/关闭窗口停止服务");
		// read returns after one byte, such as Enter, or at end of input, and either way the
		// server is stopped.
		System.in.read();
		if(myHttpServer != null)
			myHttpServer.stop();
		
		
	}
}
