<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<html><head><title>Signed in</title></head>
<body><EMP:data dataName="remarkZip"/><p>Signed in, key ${remarkZip}</p></body></html>
