<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<html><head><title>YUI widgets</title>
<EMP:yuiInclude calendar="true" combobox="true" tabView="true" panel="true"/>
</head>
<body>
<div id="menuBar"></div><div id="content"></div>
<EMP:menu id="mainMenu" contentDiv="content" menuDataSrc="taskMenu.do"><EMP:menuBar id="bar" div="menuBar" type="dropdown"/></EMP:menu>
Birthday: <input id="year"/><input id="month"/><input id="day"/><EMP:calendar id="birth"/><br/>
Task: <select id="group"></select><select id="task"></select>
<EMP:comboBoxGroup id="tasks" comboDataSrc="taskXml.do"><EMP:comboBox comboBoxId="group"/><EMP:comboBox comboBoxId="task"/></EMP:comboBoxGroup>
<EMP:panel name="orderPanel" title="orders" dataSrc="orderList.do" closable="true"/>
<EMP:tabContainer name="tabs"><EMP:tabPanel name="ordersTab" label="orders" dataSrc="orderList.do" active="true"/><EMP:tabPanel name="helpTab" label="help">Welcome, <EMP:data dataName="memberName"/>${memberName}</EMP:tabPanel></EMP:tabContainer>
</body></html>
