<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<html><head><title>Order placed</title></head>
<body>
<EMP:data dataName="memberId"/><EMP:data dataName="amount"/><EMP:data dataName="level"/><EMP:data dataName="remarkZip"/><EMP:data dataName="memberName"/>
<p>Order of ${memberId} (${memberName}): amount ${amount}, level ${level}</p>
<p>Zipped remark: ${remarkZip}</p>
</body></html>
