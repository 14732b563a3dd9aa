<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<html><head><title>Orders</title></head>
<body>
<EMP:table name="orderTable" iCollName="orders" needTableTitle="true" border="1">
	<EMP:tableColumn label="shop" dataName="shop"/>
	<EMP:tableColumn label="note" dataName="note"/>
	<EMP:tableColumn label="" dataName="noteZip"/>
</EMP:table>
<EMP:pageNav iCollName="orders" maxLine="1" recordSizeDataName="recordSize" targetPageDataName="targetPage"/>
<EMP:data name="pageShop" icollName="orders" line="${_begin}" dataName="shop"/>
<p>Rows ${_begin} to ${_end} of ${recordSize}: ${pageShop}</p>
<EMP:pageIndex action="orderList.do" maxLine="1" recordSizeDataName="recordSize" targetPageDataName="targetPage"/>
<EMP:serNoForm name="more" action="orderList.do" method="POST">
	<EMP:input name="orders[0].shop" type="text"/><input type="submit" value="List"/>
</EMP:serNoForm>
</body></html>
