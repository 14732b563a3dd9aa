package com.obmerex.emp.search.lucene;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * Static factory only. The private constructor keeps it from being instantiated.
 */
public class EMPTrxIndexDocument {
	private EMPTrxIndexDocument(){
		super();
		}
	
	/**
	 * Builds a Lucene document for a transaction XML file. path and modified are indexed whole,
	 * title and contents are tokenized and searchable, and url, type and summary are only stored.
	 * The modified value is a yyyyMMddHHmm string, so it sorts and compares as text.
	 */
	public static Document Document(File f)
			throws FileNotFoundException, Exception{
			// make a new, empty document
			Document doc = new Document();
			// All text fields come from EMPTrxIndexContent, which reads the file by its path.
			EMPTrxIndexContent content = new EMPTrxIndexContent(f.getPath());	
			
			// Add the path of the file as a field named "path".  It is stored
			// and indexed without tokenizing.
			doc.add(new Field("path", f.getPath(), Field.Store.YES, Field.Index.UN_TOKENIZED));
			
			// Add the last modified date of the file a field named "modified".  It is
			// stored and indexed without tokenizing.
			doc.add(new Field("modified",
			                    DateTools.timeToString(f.lastModified(), DateTools.Resolution.MINUTE), 
			                    Field.Store.YES, Field.Index.UN_TOKENIZED));
			
			// Add the url as a field named "url".  Use an UnIndexed field, so
			// that the url is just stored with the document, but is not searchable.
			doc.add(new Field("url", content.getUrl(), Field.Store.YES, Field.Index.NO));
			//Add the type as a field named "type".
			doc.add(new Field("type", "trx", Field.Store.YES, Field.Index.NO));
			
			// Add the summary as a field named "summary".  It is only stored
			// with the document, not searchable.
			doc.add(new Field("summary", content.getSummary(), Field.Store.YES, Field.Index.NO));
			
			// Add the title as a field named "title".  It is stored, tokenized
			// and searchable.
			doc.add(new Field("title", content.getTitle(), Field.Store.YES, Field.Index.TOKENIZED));
			
			// Add the contents as a Reader-valued Text field so it will
			// get tokenized and indexed.
			doc.add(new Field("contents", new StringReader(content.getContent())));
			
			// return the document
			return doc;
		}	
}
