/*
 * Converts Markdown to HTML with flexmark and converts HTML back to plain text with jsoup. The
 * parser and the renderer are built once from the same options: plain Markdown emulation plus the
 * tables and strikethrough extensions.
 */
package net.pelvanex.sgenerator.base;

import com.vladsch.flexmark.Extension;
import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughExtension;
import com.vladsch.flexmark.ext.tables.TablesExtension;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.parser.ParserEmulationProfile;
import com.vladsch.flexmark.util.options.MutableDataSet;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Markdown {
	
	private static MutableDataSet options = null;
	
	private static Parser parser = null;
	
	private static HtmlRenderer renderer = null;
	
	static{
		options = new MutableDataSet();
		options.setFrom(ParserEmulationProfile.MARKDOWN);
		List<Extension> exts = new ArrayList<Extension>();
		exts.add(TablesExtension.create());
		exts.add(StrikethroughExtension.create());
		// The extensions are set before the builders run, since parser and renderer are built from
		// these options.
		options.set(Parser.EXTENSIONS, exts);
				
		parser = Parser.builder(options).build();	
		renderer = HtmlRenderer.builder(options).build();
	}
	
	public static String render(String mdText){
		Node document = parser.parse(mdText);
		return renderer.render(document);
	}
	
	public static String renderText(String html) {
		Document doc = Jsoup.parse(html);
		// jsoup's text() drops the tags and normalises whitespace, leaving only the readable text.
		return doc.text();
	}
	
	
	
	
	
}
