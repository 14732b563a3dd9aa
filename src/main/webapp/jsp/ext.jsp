<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<jsp:useBean id="EMP_PAGE_OBJECTS" class="com.obmerex.emp.ext.tag.page.EMPExtPageObjects" scope="request"/>
<html><head><title>Member</title></head>
<body>
<EMP:extTabGroup id="memberTabs" mainTab="member">
<EMP:extTab id="member" label="orders" url="ext.do?memberId=$memberId$">
<EMP:extDataGroup id="memberGroup">
	<EMP:extGridLayout maxColumn="2">
		<EMP:extCheckBox id="level" label="level" dictname="levels" checkType="radio"/>
		<EMP:extDate id="placed" label="placed" required="true"/>
	</EMP:extGridLayout>
	<EMP:extDateSpace id="period" label="period"/>
	<EMP:extPop id="shop" label="shop" url="orderList.do" returnMethod="setShop"/>
</EMP:extDataGroup>
<EMP:extDataTable icollName="memberOrders" url="ext.do?memberId=$memberId$">
	<EMP:extLink id="shop" label="shop" href="orderList.do?shop=$shop$"/>
	<EMP:extMultiLink id="note" label="note"><EMP:extLink id="note" operation="edit" opName="Edit"/><EMP:extLink id="note" operation="drop" opName="Drop"/></EMP:extMultiLink>
</EMP:extDataTable>
</EMP:extTab>
</EMP:extTabGroup>
<a href="<EMP:extUrl url="orderList.do?memberId=$memberId$"/>">Orders of this member</a>
<EMP:extReturnButton id="back" label="back"/>
<p>Page objects: ${EMP_PAGE_OBJECTS.dataFields} ${EMP_PAGE_OBJECTS.dataTables} ${EMP_PAGE_OBJECTS.relatedTabs} ${EMP_PAGE_OBJECTS.dataDics.keySet()}</p>
</body></html>
