<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" %><%@ taglib uri="/WEB-INF/emp.tld" prefix="EMP" %><?xml version="1.0" encoding="utf-8"?>
<wml><card><p>
<EMP:wmlRelativeTask/>
<EMP:wmlPreviousTask label="Back"/>
</p></card></wml>
