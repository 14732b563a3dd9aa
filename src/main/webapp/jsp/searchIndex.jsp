<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Build the search index</title></head>
<body>
<form action="searchIndex.do" method="POST">Folder: <input name="srcPath" value="/"/> <input type="submit" value="Index"/></form>
</body></html>
