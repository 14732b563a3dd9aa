<%@ page contentType="text/html; charset=UTF-8" import="com.obmerex.emp.web.taskInfo.TaskTreeNode,java.util.Iterator" %>
<html><head><title>Tasks</title></head>
<body><ul>
<% TaskTreeNode tree = (TaskTreeNode) request.getAttribute("TASK_TREE");
for (Iterator it = tree.getChildren().iterator(); it.hasNext();) {
	TaskTreeNode node = (TaskTreeNode) it.next(); %>
<li><a href="<%= node.getHref() %>"><%= node.getLabel() %></a></li>
<% } %>
</ul></body></html>
