<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %>
<EMP:data dataName="memberId"/><EMP:data dataName="remarkZip"/><p>Remark of ${memberId}, zipped: ${remarkZip}</p>
