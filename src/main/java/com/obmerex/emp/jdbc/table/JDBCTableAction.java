/*
 * Runs one configured table operation inside a flow. execute first resolves a DataSource and a
 * JDBCTableService from the Context by name, then takes a connection. It parses the column list,
 * the column-to-data mapping and the condition template, and dispatches on op to the matching
 * service call. It returns "0" on success and "2" when RecordNotFoundException is raised, and it
 * always releases the connection in finally. The setters store configuration strings that execute
 * parses on every call, and the resolved DataSource and service stay in fields between calls.
 */
package com.obmerex.emp.jdbc.table;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.jdbc.ConnectionManager;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.jdbc.RecordNotFoundException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.transaction.EMPTransactionDef;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

/**
 * <p>
 * Title: JDBCTableAction
 * </p>
 * <p>
 * Description: 访问数据库表的Action封装对应的TableService完成对表的操作
 * 根据配置可以完成数据集合的查询纪录的检索，修改，插入，删除的服务类
 * </p>
 */
public class JDBCTableAction extends EMPAction
{
    /**
     * Operation codes: setOp maps the configuration words update, enquiry, pageEnquiry, retrieve,
     * delete and insert to 0..5, and execute switches on them.
     */
    public final static int TABLE_UPDATE = 0;

    public final static int TABLE_ENQUIRY = 1;

    public final static int TABLE_PAGE_ENQUIRY = 2;

    public final static int TABLE_RETRIEVE = 3;

    public final static int TABLE_DELETE = 4;

    public final static int TABLE_INSERT = 5;

    /**
     * data source reference
     */
    private DataSource dataSource;

    /**
     * JDBCTableService的引用
     */
    private JDBCTableService tableService;

    /**
     * 访问表的模式
     */
    protected int op = TABLE_UPDATE;

    /**
     * 集合
     */
    protected String iCollName;

    /**
     * 需要的字段
     */
    protected String columnsStr;

    /**
     * 条件
     */
    protected String conditionStr;

    /**
     * 数据映射
     */
    protected String dataMapStr;

    /**
     * 数据源
     */
    private String dataSourceName = null;

    /**
     * TableService 的名称
     */
    private String tableServiceName = null;

    /**
     * 定义transaction type
     */
    protected int trxType = 0;

    /*
     *  (non-Javadoc)
     * @see com.obmerex.emp.flow.EMPAction#execute(com.obmerex.emp.core.Context)
     */
    public String execute(Context context) throws EMPException
    {

        // Stays null until a connection is obtained, so the finally block releases only a
        // connection that was actually taken.
        Connection conn = null;
        long beginTime = System.currentTimeMillis();
        //从context中获取DataSource
        if (dataSourceName != null && dataSourceName.length() != 0)
        {
            // The result is stored in the field, so a later call with a blank name reuses the last
            // resolved DataSource. The cast sits outside the try, so a service of another type
            // escapes as ClassCastException rather than EMPException.
            dataSource = (DataSource) context.getService(this.dataSourceName);
        }

        // Checked before any connection is taken; when no name was configured, the message shows
        // null.
        if (dataSource == null)
        {
            throw new EMPException("dataSource named \"" + dataSourceName + "\"is not found in JDBCTableAction:" + this.toString());
        }

        //从context中获取TableService
        if (tableServiceName != null && tableServiceName.length() != 0)
        {
            // Same caching as the DataSource: the field keeps the last resolved service for later
            // calls.
            tableService = (JDBCTableService) context.getService(this.tableServiceName);
        }

        if (tableService == null)
        {
            throw new EMPException("JDBCTableService not referenced by contexts for JDBCTableAction:" + this.toString());
        }

        try
        {
            conn = ConnectionManager.getConnection(dataSource);

            // All three strings are parsed on every call, whatever op is; delete, for example,
            // only uses the condition, but a malformed mapping string still fails it.
            HashMap dataMap = parseDataMapping(dataMapStr);
            List columnNames = parseColumsStr(columnsStr);
            List conditionValues = new ArrayList();
            // conditionValues receives one value per "?" written into condition, in the same
            // left-to-right order.
            String condition = parseConditionStr(context, conditionStr, conditionValues);

            // An op outside 0..5 matches no case, so no table call is made and the method still
            // returns "0".
            switch (op)
            {
            case TABLE_UPDATE:
                // 更新表记录
                tableService.updateRecord(context, dataMap, columnNames, condition, conditionValues, conn);
                break;
            case TABLE_ENQUIRY:
                //查询表纪录
                tableService.retrieveRecords(context, columnNames, condition, conditionValues, iCollName, conn);
                break;
            case TABLE_PAGE_ENQUIRY:
                //分页检索
                TableEnquiryInfo enquiryInfo = new TableEnquiryInfo();

                // Each paging field is read from the context; a missing field is added to the
                // context with its default. The defaults are null keys, pageMode PAGEDOWN,
                // recordSize -1, currentPage 0 and targetPage 1.
                String tmpStr = null;
                enquiryInfo.firstKey = getTableEnquiryInfo(context, "firstKey", null);
                enquiryInfo.lastKey = getTableEnquiryInfo(context, "lastKey", null);

                tmpStr = getTableEnquiryInfo(context, "pageMode", Integer.toString(TableEnquiryInfo.PAGEDOWN));
                // A non-numeric value throws NumberFormatException, which the generic catch below
                // wraps in EMPException.
                enquiryInfo.pageMode = Integer.parseInt(tmpStr);

                tmpStr = getTableEnquiryInfo(context, "recordSize", Integer.toString(-1));
                enquiryInfo.recordSize = Integer.parseInt(tmpStr);

                tmpStr = getTableEnquiryInfo(context, "currentPage", Integer.toString(0));
                enquiryInfo.currentPage = Integer.parseInt(tmpStr);

                tmpStr = getTableEnquiryInfo(context, "targetPage", Integer.toString(1));
                enquiryInfo.targetPage = Integer.parseInt(tmpStr);

                // The service receives enquiryInfo, and whatever values it holds afterwards are
                // copied back into the context for the next page request.
                tableService.retrieveRecords(context, columnNames, condition, conditionValues, iCollName, enquiryInfo, conn);

                context.setDataValue("firstKey", enquiryInfo.firstKey);
                context.setDataValue("lastKey", enquiryInfo.lastKey);
                context.setDataValue("recordSize", String.valueOf(enquiryInfo.recordSize));
                context.setDataValue("currentPage", String.valueOf(enquiryInfo.currentPage));
                context.setDataValue("targetPage", String.valueOf(enquiryInfo.targetPage));

                break;
            case TABLE_RETRIEVE:
                //检索一条记录
                tableService.retrieveRecord(context, columnNames, condition, conditionValues, conn);
                break;
            case TABLE_DELETE:
                //删除表记录
                tableService.deleteRecord(context, condition, conditionValues, conn);
                break;
            case TABLE_INSERT:
                //插入表记录
                tableService.addRecord(context, dataMap, columnNames, conn);
                break;
            }
            // The elapsed time is logged only on the success path; exits through "2" or an
            // exception are not timed.
            long timeCost = System.currentTimeMillis() - beginTime;
            EMPLog.log(EMPConstance.EMP_TIME_CONSUMING, EMPLog.INFO, 0, "The TableService:" + tableServiceName + ",times=" + timeCost, null);
            return "0";
        }
        catch (RecordNotFoundException ex)
        {
            // 没检索到记录的出口
            return "2";
        }
        catch (EMPJDBCException je)
        {
            // Rethrown unchanged so the generic catch below does not wrap it a second time.
            throw je;
        }
        catch (Exception e)
        {
            // Wraps everything else, including parse and paging errors, in an EMPException.
            throw new EMPException(e);
        }
        finally
        {
            if (conn != null)
            {
                // 关闭数据库连接
                ConnectionManager.releaseConnection(dataSource, conn);
            }
        }
    }

    /**
     * 获得表服务的Op值
     * @return Op值
     */
    public int getOp()
    {
        return op;
    }

    /**
     * 设置Op值
     * @param value Op值
     */
    public void setOp(String value)
    {
        // A null or unrecognised value matches no branch and leaves the previous op, initially
        // TABLE_UPDATE, in place.
        if ("update".equals(value))
        {
            this.op = TABLE_UPDATE;
        }
        else if ("enquiry".equals(value))
        {
            this.op = TABLE_ENQUIRY;
        }
        else if ("pageEnquiry".equals(value))
        {
            this.op = TABLE_PAGE_ENQUIRY;
        }
        else if ("retrieve".equals(value))
        {
            this.op = TABLE_RETRIEVE;
        }
        else if ("delete".equals(value))
        {
            this.op = TABLE_DELETE;
        }
        else if ("insert".equals(value))
        {
            this.op = TABLE_INSERT;
        }
    }

    /**
     * 设置字段
     * @param columns字段值
     */
    public void setColumns(String columns)
    {
        this.columnsStr = columns;
    }

    /**
     * 设置条件
     * @param condition条件值
     */
    public void setCondition(String condition)
    {
        this.conditionStr = condition;
    }

    /**
     * 设置Collection
     * @param collName Collection值
     */
    public void setICollName(String collName)
    {
        this.iCollName = collName;
    }

    /**
     * 设置映射数据
     * @param mapStr 映射数据值
     */
    public void setDataMapping(String mapStr)
    {
        this.dataMapStr = mapStr;
    }

    /**
     * 设置数据源
     * @param dataSourceName 数据源的名称
     */
    public void setDataSource(String dataSourceName)
    {
        // Only the name is stored; it is looked up in the Context each time execute runs.
        this.dataSourceName = dataSourceName;
    }

    /**
     * 设置表的服务
     * @param tableServiceName 表服务的名称
     */
    public void setTableService(String tableServiceName)
    {
        this.tableServiceName = tableServiceName;
    }

    /**
     * 设置事务类型
     * @param value 事务类型 (TRX_REQUIRED 或 TRX_REQUIRE_NEW)
     */
    public void setTransactionType(String value)
    {
        // Any other value, including null, leaves trxType unchanged; the default is 0.
        if ("TRX_REQUIRED".equals(value))
        {
            trxType = 0;
        }
        else if ("TRX_REQUIRE_NEW".equals(value))
        {
            trxType = 1;
        }
    }

    /**
     * get the transaction definition from the database operation information
     * @return transaction definition
     */
    public EMPTransactionDef getTransactionDef()
    {
        // A new definition is built on each call from the current trxType.
        return new EMPTransactionDef(trxType);
    }

    /**
     * get the table enquiry information such as the first key of the table
     * column coming from the context; if the data field is missing it is
     * added with the default value
     * @param context 
     * @param dataName ,the data field's column
     * @param defaultValue
     * @return the non-blank value from the context, otherwise the default value
     */
    protected String getTableEnquiryInfo(Context context, String dataName, String defaultValue) throws EMPException
    {
        try
        {
            // A null or blank value keeps the default: with recordSize set to "  " the method
            // returns "-1". A non-String value fails the cast with ClassCastException, which this
            // catch does not handle.
            String dataValue = (String) context.getDataValue(dataName);
            if (dataValue != null && dataValue.trim().length() != 0) defaultValue = dataValue;
        }
        catch (EMPException e)
        {
            // Reached when getDataValue throws EMPException; the field is created holding the
            // default, which may be null for firstKey and lastKey.
            context.addDataField(dataName, defaultValue);
        }

        return defaultValue;
    }

    /**
     * 把条件表达式中的通配符($)号换成参数(?)，其真实的数值依次放入values
     * @param context
     * @param src
     * @param values
     * @return 替换后的条件表达式
     * @throws EMPJDBCException
     */
    protected String parseConditionStr(Context context, String src, List values) throws EMPJDBCException
    {
        // A null template gives a null condition, and a template with no "$" is returned unchanged
        // with values left empty.
        if (src == null) return null;
        StringBuffer strBuf = new StringBuffer();
        // Example: "ID=$id; AND NAME='$name' AND T=$t" becomes "ID=? AND NAME=? AND T=?" with the
        // values of id, name and t appended to values in that order.
        int begIdx = src.indexOf("$");
        if (begIdx != -1)
        {
            try
            {
                strBuf.append(src.substring(0, begIdx));
                int endIdx = -1;
                while (true)
                {
                    // 格式为 "$DATA_NAME;" 或  "$DATA_NAME'" 或 "$DATA_NAME " || "$DATA_NAME"
                    endIdx = src.indexOf(";", begIdx);
                    int quoteIdx = src.indexOf("'", begIdx);
                    int spaceIdx = src.indexOf(" ", begIdx);
                    // A name ends at ";" only when that semicolon comes before any later quote or
                    // space; the semicolon is consumed and not copied, because endIdx moves past
                    // it.
                    if (endIdx != -1 && (quoteIdx == -1 || endIdx < quoteIdx) && (spaceIdx == -1 || endIdx < spaceIdx))
                    {
                        endIdx = endIdx + 1;
                        String dataName = src.substring(begIdx + 1, endIdx - 1);
                        Object valueObj = context.getDataValue(dataName);
                        if (valueObj == null)
                            throw new EMPException("The data " + dataName + "'s value is null,but the Condition Data can't be null!");
                        strBuf.append("?");
                        values.add(valueObj);
                    }
                    else
                    {
                        endIdx = quoteIdx;
                        // The quote must come before any space. For '$name' the opening quote
                        // already in strBuf is removed and endIdx steps past the closing quote, so
                        // both quotes disappear around the "?".
                        if (endIdx != -1 && (spaceIdx == -1 || endIdx < spaceIdx))
                        {
                            String dataName = src.substring(begIdx + 1, endIdx);
                            Object valueObj = context.getDataValue(dataName);
                            if (valueObj == null)
                                throw new EMPException("The data " + dataName + "'s value is null,but the Condition Data can't be null!");
                            // the quotes of '$DATA_NAME' go with the value into the parameter
                            if (strBuf.length() > 0 && strBuf.charAt(strBuf.length() - 1) == '\'')
                            {
                                strBuf.setLength(strBuf.length() - 1);
                                endIdx++;
                            }
                            strBuf.append("?");
                            values.add(valueObj);
                        }
                        else
                        {
                            // Otherwise the name ends at the next space, or runs to the end of the
                            // string.
                            endIdx = src.indexOf(" ", begIdx);
                            if (endIdx == -1)
                            {
                                String dataName = src.substring(begIdx + 1);
                                Object valueObj = context.getDataValue(dataName);
                                if (valueObj == null)
                                    throw new EMPException("The data " + dataName + "'s value is null,but the Condition Data can't be null!");
                                strBuf.append("?");
                                values.add(valueObj);
                                // The name ran to the end of the string, so no tail remains to
                                // append; the loop ends here.
                                break;
                            }
                            else
                            {
                                String dataName = src.substring(begIdx + 1, endIdx);
                                Object valueObj = context.getDataValue(dataName);
                                if (valueObj == null)
                                    throw new EMPException("The data " + dataName + "'s value is null,but the Condition Data can't be null!");
                                strBuf.append("?");
                                values.add(valueObj);
                            }
                        }
                    }
                    // The text between the consumed name and the next "$", or the rest of the
                    // string, is copied unchanged.
                    begIdx = src.indexOf("$", endIdx);
                    if (begIdx == -1)
                    {
                        strBuf.append(src.substring(endIdx));
                        break;
                    }
                    else
                    {
                        // 中间的部分字符串
                        strBuf.append(src.substring(endIdx, begIdx));
                    }
                }
                src = strBuf.toString();
            }
            catch (EMPException ee)
            {
                // Any EMPException raised while resolving names, including a null value, is
                // rethrown with the "Condition parsed Error!" message.
                throw new EMPJDBCException("Condition parsed Error!", ee);
            }
        }
        return src;
    }

    /**
     * 根据格式columName1;columnName2;...
     * 分解字符串 
     * @param src columName1;columnName2;...
     * @return List of Strings of columName
     */
    protected List parseColumsStr(String src)
    {
        List columns = new ArrayList();

        // Null input yields an empty list, never null.
        if (src == null) return columns;

        int beg = 0, begIdx = 0;
        String columnName;
        while (true)
        {
            // Each semicolon closes one trimmed name, and empty pieces are kept: "a; b;;c" yields
            // ["a", "b", "", "c"].
            begIdx = src.indexOf(";", begIdx);
            if (begIdx == -1) break;
            columnName = src.substring(beg, begIdx).trim();
            columns.add(columnName);
            beg = begIdx + 1;
            begIdx = begIdx + 1;
        }

        // The part after the last semicolon is added only when it is not blank, so "a;b;" yields
        // ["a", "b"].
        if (beg < src.length() && src.substring(beg).trim().length() > 0) columns.add(src.substring(beg).trim());

        return columns;
    }

    /**
     * 格式为 col1:dataName1;col2:dataName2;...;
     * 返回Map of column name <-> DataName
     * @param src 映射字符串
     * @return column name 到 DataName 的映射
     */
    protected HashMap parseDataMapping(String src)
    {
        HashMap mapping = new HashMap();

        // Null input yields an empty map.
        if (src == null) return mapping;
        // "col1:dataName1;col2:dataName2;...;"
        int beg = 0, begIdx = 0;
        while (true)
        {
            begIdx = src.indexOf(";", begIdx);
            if (begIdx == -1) break;
            // Each segment, including an empty one between consecutive semicolons, must contain
            // ":". Otherwise substring(0, -1) throws, and execute wraps that exception in
            // EMPException.
            String aMapStr = src.substring(beg, begIdx); // "col1:dataName1"
            int endIdx = aMapStr.indexOf(":");
            String columName = aMapStr.substring(0, endIdx);
            String dataName = aMapStr.substring(endIdx + 1);
            // Both sides are trimmed, and a repeated column keeps its last mapping: "ID:a; ID:b"
            // maps ID to b.
            mapping.put(columName.trim(), dataName.trim());
            beg = begIdx + 1;
            begIdx = begIdx + 1;
        }
        // A trailing segment without a closing semicolon is handled the same way:
        // "ID:custId;NAME:custName" maps both columns.
        String lastMapStr = src.substring(beg);
        if (lastMapStr.trim().length() > 0)
        {
            int endIdx = lastMapStr.indexOf(":");
            mapping.put(lastMapStr.substring(0, endIdx).trim(), lastMapStr.substring(endIdx + 1).trim());
        }

        return mapping;
    }

}
