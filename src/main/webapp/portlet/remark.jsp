<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<EMP:form name="remark" action="remark.do" method="POST">
	Remark: <EMP:textArea name="remark" dataName="remark" cols="40" rows="3"/> Amount: <EMP:input name="amount" dataName="amount"/>
	<EMP:fieldErrorMessage dataName="amount" CSSClass="error"/> <input type="submit" value="OK"/>
</EMP:form>
