<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<html><head><title>Sign in</title></head>
<body>
<EMP:form name="signIn" action="signIn.do" method="POST">
	Verify pin: <EMP:input name="verifyPin" type="text"/> <EMP:fieldErrorMessage dataName="verifyPin" CSSClass="error"/><br/>
	Password: <EMP:dynPassword name="password" encodeKey="true"/><br/>
	<input type="submit" value="Sign in"/>
</EMP:form>
</body></html>
