/*
 * Serves a folder over HTTP through NanoHTTPD, answering only URIs under a context prefix. serve
 * removes the prefix and maps the rest of the URI onto webRoot. A directory is answered with its
 * index.html. A URI outside the context, or one that reaches no file, gets a 404 text reply.
 */
package net.pelvanex.sgenerator.server;

import java.io.File;
import java.io.FileInputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * 预览服务器，在上下文路径下提供生成的目录
 */
public class MyHttpServer extends NanoHTTPD {

	private File webRoot = null;
	
	private String context = null;
	
	/**
	 * @param port 端口
	 * @param webRoot 需要显示的目录
	 * @param context 上下文路径，""或"/"表示根路径
	 */
	public MyHttpServer(int port, File webRoot, String context) {
		super(port);
		this.webRoot = webRoot;
		// 去掉末尾的/，"/blog/"与"/blog"相同
		this.context = context.endsWith("/") ? context.substring(0, context.length() - 1) : context;
	}
	
	@Override
	public Response serve(IHTTPSession session) {
		// Adding "/" to both sides means context "/blog" accepts "/blog" and "/blog/a" but rejects
		// "/blogx". An empty context accepts every URI.
		String uri = session.getUri();
		// 上下文之外的路径
		if (!(uri + "/").startsWith(context + "/")) {
			return notFound(uri);
		}
		// For uri "/blog/a/" and context "/blog", this is webRoot/a/.
		File file = new File(webRoot, uri.substring(context.length()));
		// 目录返回其中的index.html
		if (file.isDirectory()) {
			file = new File(file, "index.html");
		}
		if (!file.isFile()) {
			return notFound(uri);
		}
		try {
			return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName())
					, new FileInputStream(file), file.length());
		} catch (Exception e) {
			// Any exception while opening the file becomes a 500 reply whose body is the exception
			// text.
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}
	
	private static Response notFound(String uri) {
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "404 未找到:" + uri);
	}
}
