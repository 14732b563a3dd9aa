<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Search index built</title></head>
<body><p>The index is built. <a href="search.do">Search</a></p></body></html>
