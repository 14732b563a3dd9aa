<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Error</title></head>
<body><p>The request failed: ${EMP_EXCEPTION.message}</p></body></html>
