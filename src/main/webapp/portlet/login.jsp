<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<EMP:form name="login" action="login.do" method="POST">Member: <EMP:input name="memberId" type="text"/> <input type="submit" value="Sign in"/></EMP:form>
