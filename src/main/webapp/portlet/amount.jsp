<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<EMP:form name="amount" action="wizard.do" method="POST">
	<input type="hidden" name="pageIndex" value="1"/>
	Amount: <EMP:input name="amount" dataName="amount"/> <EMP:fieldErrorMessage dataName="amount" CSSClass="error"/>
	<button name="command" value="last">Back</button><button name="command" value="submit">Submit</button>
</EMP:form>
