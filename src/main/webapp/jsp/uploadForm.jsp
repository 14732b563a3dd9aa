<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<html><head><title>Upload a file</title></head>
<body>
<EMP:form name="uploadForm" action="upload.do" method="POST" enctype="multipart/form-data">
	<input type="file" name="uploadFile"/> <input type="submit" value="Upload"/>
</EMP:form>
</body></html>
