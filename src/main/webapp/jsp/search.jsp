<%@ page contentType="text/html; charset=UTF-8" import="org.apache.lucene.search.Hits" %>
<html><head><title>Search</title></head>
<body>
<form action="search.do" method="POST"><input name="query"/> <input type="submit" value="Search"/></form>
<% Hits hits = (Hits) request.getAttribute("EMP_QUERY_HITS");
for (int i = 0; hits != null && i < hits.length(); i++) { %>
<p><%= hits.doc(i).get("type") %>: <%= hits.doc(i).get("title") %> (<%= hits.doc(i).get("url") %>)</p>
<% } %>
</body></html>
