package com.obmerex.emp.search.lucene;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * The search index document of a page of the web application (HTML or JSP, read as UTF-8): the
 * same fields as a transaction document, with the url relative to the application root, the
 * page's title and its text without the markup.
 */
public class HTMLDocument {

	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private HTMLDocument() {
	}

	public static Document Document(File f, String rootPath) throws Exception {
		String html = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		Matcher matcher = TITLE.matcher(html);
		String title = matcher.find() ? matcher.group(1).trim() : f.getName();
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>|<%.*?%>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		String url = f.getCanonicalPath().substring(new File(rootPath).getCanonicalPath().length()).replace('\\', '/');

		Document doc = new Document();
		doc.add(new Field("path", f.getPath(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		doc.add(new Field("modified", DateTools.timeToString(f.lastModified(), DateTools.Resolution.MINUTE), Field.Store.YES,
				Field.Index.UN_TOKENIZED));
		doc.add(new Field("url", url, Field.Store.YES, Field.Index.NO));
		doc.add(new Field("type", "html", Field.Store.YES, Field.Index.NO));
		doc.add(new Field("summary", text.length() > 200 ? text.substring(0, 200) : text, Field.Store.YES, Field.Index.NO));
		doc.add(new Field("title", title, Field.Store.YES, Field.Index.TOKENIZED));
		doc.add(new Field("contents", new StringReader(title + " " + text)));
		return doc;
	}
}
