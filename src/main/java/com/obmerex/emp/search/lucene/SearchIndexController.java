/*
 * Builds or extends a Lucene index from the files under the directory named by a POST's "srcPath"
 * parameter. doCreateIndex resolves paths against the web root, refuses a source outside it, opens
 * an IndexWriter and walks the tree with indexDocs. The writer is then optimized and closed and
 * the output view returned; GET requests and a missing srcPath get the input view.
 */
package com.obmerex.emp.search.lucene;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionException;
import com.obmerex.emp.web.servlet.ModelAndView;
import com.obmerex.emp.web.servlet.mvc.EMPRequestController;
import com.obmerex.emp.web.servlet.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cn.ChineseAnalyzer;
import org.apache.lucene.index.IndexWriter;

/**
 * 索引生成控制器类，用来创建lucene搜索引擎的索引
 * 接受由html form上传过来的需要创建索引的路径，生成按照定制设置的结果（例如xml交易调用描述文档结果集），
 */


public class SearchIndexController
	extends EMPRequestController
	{
		
		/**
		 * Both are filled by setView from each view's type; outputView is shown after indexing.
		 */
		private View inputView;
		private View outputView;
		
		/**
		*创建后要存放的索引位置，相对于应用上下文应该是/webapp/WEB-INF/searchIndex
		*/
		private String indexDir="WEB-INF/searchIndex";
		
		public ModelAndView doRequest(HttpServletRequest request,
				HttpServletResponse response) throws Exception
			{
				String method = request.getMethod();
				String requestURI = request.getRequestURI();
				ModelAndView inputModelAndView;
				if (!"POST".equalsIgnoreCase(method))
				{
					//不是POST请求，不处理，返回页面到原始状态
					inputModelAndView = super.getInputModelAndView(request, response);
				}
				else
				{
					inputModelAndView = doCreateIndex(request,response);
				}
				return inputModelAndView;
			}

		/** Index all files under the given source path. */
		public ModelAndView doCreateIndex(HttpServletRequest request,
				HttpServletResponse response) throws Exception
			{
				//0绝对路径索引存放路径
				String idxPath=request.getRealPath(indexDir);
				//1实际应用的绝对路径
				String rootPath = request.getRealPath("/");
				File INDEX_DIR = new File(idxPath);
						
			    Session session = sessionManager.getSession(request, response, false);
			    if (session == null && isCheckSession())	{
			    	throw new SessionException("Session not established or timeout!");
			    }
			    String indexSrcPath = request.getParameter("srcPath");
			    if(indexSrcPath==null){
			    	//没有提供需要创建索引的源文件参数
			    	return super.getInputModelAndView(request, response);
			    }
			    
			    try{
			    	//2通过相对路径得到绝对路径
					File docDir = new File(request.getRealPath(indexSrcPath));
					// Canonical paths are compared, so a srcPath using ".." to leave the
					// application root falls back to the input view; the check is skipped when
					// getRealPath gives no root.
					if (rootPath != null && !isUnder(new File(rootPath), docDir)) {
						return super.getInputModelAndView(request, response);
					}
					//3构造一个基于中文的分词器
					Analyzer analyzer = new ChineseAnalyzer();
					//4先尝试追加到已有索引(create=false)，失败则新建索引(create=true)
					IndexWriter writer;
					// create=false appends to an existing index; any failure, such as no index
					// yet, falls back to create=true, which starts a new, empty index in that
					// directory.
					try{
						writer = new IndexWriter(INDEX_DIR, analyzer, false);
					}catch(Exception ex){
						writer = new IndexWriter(INDEX_DIR, analyzer, true);
					}
					
					EMPLog.log(EMPConstance.EMP_SEARCH, EMPLog.INFO, 0,
					"Indexing to directory '"+INDEX_DIR+"'...");
					indexDocs(writer, docDir,rootPath);
					writer.optimize();
					writer.close();
				}catch (IOException e){
					EMPLog.log(EMPConstance.EMP_SEARCH, EMPLog.INFO, 0,
					" caught a " + e.getClass()
					+ "\n with message: " + e.getMessage(),e);
					throw e;
				}
				// Success returns the output view with a null model; an IOException from opening,
				// writing, optimizing or closing is logged and rethrown instead.
				return new ModelAndView(null, outputView);
			}

		private static boolean isUnder(File base, File file) throws IOException {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator keeps a sibling such as /app2/x from matching base /app, while /app/x
			// and /app itself match.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		}

		/* 负责历遍指定文件夹里每一个文件，并依照定制的索引格式加入到生成结果之中*/
		private void indexDocs(IndexWriter writer, File file,String rootPath)
				throws IOException {
			// Unreadable entries are skipped silently, as is a directory whose listing comes back
			// null.
			if (file.canRead()) {
				if (file.isDirectory()) {
					String[] files = file.list();
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							indexDocs(writer, new File(file, files[i]),rootPath);
						}
					}
				} else {
					EMPLog.log(EMPConstance.EMP_SEARCH, EMPLog.INFO, 0,
							"adding " + file);
					try {
						// Chosen only by suffix: a.xml goes to EMPTrxIndexDocument, while a.html
						// or any other name goes to HTMLDocument with rootPath.
						if(file.getName().endsWith(".xml")){
							writer.addDocument(EMPTrxIndexDocument.Document(file));
						}else{
							writer.addDocument(HTMLDocument.Document(file, rootPath));
						}
					} catch (FileNotFoundException fnfe) {
						// A missing file is skipped without logging; other failures are logged at
						// INFO and the walk goes on.
						;
					} catch (Exception e) {
						//something else went wrong
						EMPLog.log(EMPConstance.EMP_SEARCH, EMPLog.INFO, 0,
						     " caught a " + e.getClass()
							+ "\n with message: " + e.getMessage(),e);
					}
				}
			}
		}
		
		/**
		 * Only an "input" view is also handed to the superclass; any other type becomes
		 * outputView, so the last one set wins.
		 */
		public void setView(View view) {
			String viewType = view.getType();
			if ("input".equals(viewType)) {
				inputView = view;
				//super need to keep the input view
				super.setView(view);
			}
			else {
				outputView = view;
			}
		}
	}
