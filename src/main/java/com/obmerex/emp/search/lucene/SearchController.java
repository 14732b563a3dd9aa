/*
 * Answers search requests: a non-POST request gets the input view, while a POST checks the
 * session, opens one IndexSearcher on first use and parses the "query" parameter against the
 * "contents" field. The resulting Hits go into the model under EMPConstance.ATTR_QUERY_HITS for
 * the configured view, and a missing query raises an exception.
 */
package com.obmerex.emp.search.lucene;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionException;
import com.obmerex.emp.web.servlet.ModelAndView;
import com.obmerex.emp.web.servlet.mvc.EMPRequestController;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cn.ChineseAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public class SearchController extends EMPRequestController {

	/**
	 *检索索引的位置，相对于应用根路径，
	 *例如“/WEB-INF/searchIndex”
	*/
	private String indexPath="/WEB-INF/searchIndex";
	
	/**
	 * Created on the first POST from the application root plus indexPath, then shared by all later
	 * requests.
	 */
	IndexSearcher searcher=null;
	
	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String method = request.getMethod();
		String requestURI = request.getRequestURI();
		ModelAndView inputModelAndView;
		
		if (!"POST".equalsIgnoreCase(method)) {
			// 不是POST请求，不处理，返回页面到原始状态
			inputModelAndView = super.getInputModelAndView(request, response);
		}
		
		else {
			Session session = sessionManager.getSession(request, response, false);
			if (session == null && isCheckSession()) {
				throw new SessionException("Session not established or timeout!");
				}
			
			// Locks the controller so concurrent first requests build only one searcher.
			synchronized (this) {
			if (searcher == null) {
				//0根据索引名称构建查询引擎全路径的名字
				String path= super.getRootPath()+indexPath;
				//1根据索引位置构建IndexSearcher，也就是检索引擎
				searcher = new IndexSearcher(path);
				}
			}
					
			//2获取传递过来的参数：检索条件参数
			String queryString=request.getParameter("query");
			String startVal=request.getParameter("startat");
			String count=request.getParameter("maxresults");
			int startat=0;
			int maxresults=10;
			// maxresults is parsed first, so a bad or absent "maxresults" keeps both defaults of
			// 10 and 0, while "20" with a bad "startat" gives 20 and 0.
			try{
				maxresults=Integer.parseInt(count);
				startat=Integer.parseInt(startVal);
			}catch (Exception ex){
				//nothing to do here
			}
			
			if (queryString==null){
				// 没有检索条件，则抛出异常
				String msg = "no query specified";
				throw new Exception(msg);
				}
			
			else{
				//3把提供的查询条件转换成Lucene使用的查询表达
				 Hits hits = null;
				 Analyzer analyzer = new ChineseAnalyzer();
				 try {
					 // Uses the same ChineseAnalyzer class that SearchIndexController indexes
					 // with, so query text is split the way indexed text was.
					 QueryParser qp = new QueryParser("contents", analyzer);
					 Query query = qp.parse(queryString);
					 //4利用准备好的查询引擎进行查询得到结果
					 hits = searcher.search(query);							
				 } catch (Exception ex) {
					throw ex;
				 }
				 //5把结果放进map方便使用并作为结果返回
				 Map model = new HashMap();
				 model.put(EMPConstance.ATTR_QUERY_HITS, hits);
				 inputModelAndView = new ModelAndView(model, getView());
			}
		}
			return inputModelAndView;
		}

	

}
