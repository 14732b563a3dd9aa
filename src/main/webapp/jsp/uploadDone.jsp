<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<html><head><title>File zipped</title></head>
<body><EMP:data dataName="uploadFile"/><p>Zipped to ${uploadFile}</p></body></html>
