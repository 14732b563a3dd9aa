<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<html><head><title>Orders</title></head>
<body>
<EMP:data dataName="memberId"/><EMP:data dataName="amount"/><p>Orders of ${memberId}: amount ${amount}</p>
<EMP:table name="orderTable" iCollName="orders" needTableTitle="true" border="1">
	<EMP:tableColumn label="shop" dataName="shop" width="100"/>
	<EMP:tableColumn label="note" dataName="noteZip" width="200"/>
</EMP:table>
<EMP:pageNav iCollName="orders" maxLine="1" recordSizeDataName="recordSize" targetPageDataName="targetPage"/>
<EMP:data name="pageShop" icollName="orders" line="${_begin}" dataName="shop"/>
<p>Rows ${_begin} to ${_end}: ${pageShop}</p>
<EMP:pageIndex action="orderList.do" maxLine="1" recordSizeDataName="recordSize" targetPageDataName="targetPage"/>
<EMP:data dataName="recordSize"/>
<EMP:serNoForm name="more" action="orderList.do" method="POST">
	<EMP:input name="orders[${recordSize}].shop" type="text"/><EMP:input name="orders[${recordSize}].note" type="text"/><EMP:input name="amount" dataName="amount" dataType="Amount"/><input type="submit" value="Add"/>
</EMP:serNoForm>
</body></html>
