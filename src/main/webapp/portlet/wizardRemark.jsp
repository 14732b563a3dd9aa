<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<EMP:form name="remark" action="wizard.do" method="POST">
	<input type="hidden" name="pageIndex" value="0"/>
	Remark: <EMP:textArea name="remark" dataName="remark" cols="40" rows="3"/> <button name="command" value="next">Next</button>
</EMP:form>
