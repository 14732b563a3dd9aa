<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<html><head><title>Place an order</title></head>
<body>
<h1>Place an order for <EMP:data name="member" dataName="memberName"/>${member}</h1>
<EMP:form name="order" method="POST">
	Member: <EMP:input name="memberId" dataName="memberId" required="true"/> <EMP:fieldErrorMessage dataName="memberId" CSSClass="error"/><br/>
	Amount: <EMP:input name="amount" dataName="amount" dataType="Amount"/> <EMP:fieldErrorMessage dataName="amount" CSSClass="error"/><br/>
	Level: <EMP:combobox name="level" dataName="level" optionSrc="1" itemStr="gold=Gold;silver=Silver"/><br/>
	Remark: <EMP:textArea name="remark" dataName="remark" cols="40" rows="3"/><br/>
	<input type="submit" value="Place"/>
</EMP:form>
</body></html>
