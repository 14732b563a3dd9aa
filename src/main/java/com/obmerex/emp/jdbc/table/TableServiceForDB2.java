/*
 * Fetches one page of a filtered table query on DB2 into an indexed collection in the context.
 * retrieveRecords stores the total match count in enquiryInfo, gets paged SQL from
 * getSelectString, binds the condition values and copies each row into a clone of the collection's
 * element template. getSelectString also writes enquiryInfo.currentIdx, so both methods share
 * enquiryInfo and targetPage must be clamped before the SQL is built.
 */
package com.obmerex.emp.jdbc.table;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.jdbc.RecordNotFoundException;
import com.obmerex.emp.log.EMPLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 为ＤＢ２提供分页查询时，提供的其它服务，如分页查询条件的拼装
 *
 */
public class TableServiceForDB2 extends TableService {


    /**
     * Fills iCollName with at most maxLine rows of page targetPage and sets recordSize and
     * currentPage. Throws RecordNotFoundException on an empty page, and logs SQL and framework
     * failures before wrapping them in EMPJDBCException.
     */
    @Override
    public void retrieveRecords(Context context, List tableDatas, List requestDatas,
                                String condition, List conditionValues, String iCollName, TableEnquiryInfo enquiryInfo, Connection conn,
                                String tableSequenceColumn, int maxLine)
            throws RecordNotFoundException, EMPJDBCException {

        String tableName = getTableNames(tableDatas);
        PreparedStatement state = null;

        try {
            // 从数据库中检索出所有符合条件的table记录总数，以便取到需要的某一页中的某些数据
            enquiryInfo.recordSize = getRecordsCount(tableDatas, condition, conditionValues, conn);
            // This runs before getSelectString, which derives the first row number from
            // targetPage; page 0 with maxLine 10 would otherwise start at row -9.
            if (enquiryInfo.targetPage < 1) {
                enquiryInfo.targetPage = 1;
            }

            // 取得requestDatas中需要关注的列个数
            int len = getColumnLength(tableDatas, requestDatas);
            // 组织select SQL语句
            String strSQL = getSelectString(tableDatas, len, tableSequenceColumn, maxLine,
                                            requestDatas, enquiryInfo, condition);
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "SELECT SQL: " + strSQL);
            state = conn.prepareStatement(strSQL);
            // Binds conditionValues to the placeholders carried in the caller's condition text.
            setConditionValues(state, conditionValues, 0);
            ResultSet rs = state.executeQuery();

            IndexedCollection iColl = (IndexedCollection) context.getDataElement(iCollName);
            // Old entries are dropped first, so the collection holds only this page, or nothing if
            // the query finds no rows.
            iColl.clear();
            // One template copy is reused for every row; all len fields are overwritten each time,
            // so nothing carries over from the previous record.
            KeyedCollection kColl = (KeyedCollection) iColl.getDataElement().clone();
            int idx = 0;
            while (rs.next()) {
                for (int i = 0; i < len; i++) {
                    TableColumn aColumn = getColumnDefine(tableDatas, requestDatas, i);
                    // Result column 1 is the row_num added by the paging wrapper, so requested
                    // column i is read at index i + 2.
                    String value = rs.getString(i + 2);
                    if (value == null) {
                        value = null;
                    } else {
                        value = value.trim();
                    }
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "iColl [" + iCollName
                                                                       + "] record [" + idx + "] Set dataField ["
                                                                       + aColumn.dataName + "]'s value = " + value);
                    kColl.setDataValue(aColumn.dataName, value);
                }
                // A clone is stored so that rewriting kColl for later rows leaves records already
                // added unchanged.
                iColl.addDataElement((KeyedCollection) kColl.clone());
                idx++;
                if (idx == maxLine) {
                    break;
                }
            }

            rs.close();
            state.close();
            // This runs before the empty check, so currentPage moves to targetPage even when
            // RecordNotFoundException follows.
            enquiryInfo.currentPage = enquiryInfo.targetPage;

            if (idx == 0) {
                throw new RecordNotFoundException("No records found in table [" + tableName + "] by condition ["
                                                  + condition + "] !");
            }
        } catch (RecordNotFoundException re) {
            // The empty-page exception lands here and is rethrown unchanged at DEBUG level rather
            // than wrapped by the handlers below.
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "No records found in table [" + tableName
                                                               + "] by condition [" + condition + "] !", re);
            throw re;
        } catch (SQLException se) {
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT records in table ["
                                                               + tableName + "] due to SQLException !", se);
            throw new EMPJDBCException("Failed to SELECT records in table [" + tableName
                                       + "] due to SQLException !", se);
        } catch (EMPException ee) {
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT records in table ["
                                                               + tableName + "] !", ee);
            throw new EMPJDBCException("Failed to SELECT records in table [" + tableName + "] !", ee);
        } finally {
            // Closes the statement when an exception skipped the earlier close; a failure to close
            // here is swallowed.
            if (state != null) {
                try {
                    state.close();
                } catch (SQLException e) {

                }
            }
        }

    }


    /**
     * 组织分页select SQL语句，查询条件由condition传入，排序列由tableSequenceColumn指定
     */
    protected String getSelectString(List tableDatas, int len, String tableSequenceColumn, int maxLine,
                                     List requestDatas, TableEnquiryInfo enquiryInfo, String condition)
            throws EMPJDBCException {
        String tableName = getTableNames(tableDatas);
        // Three nested selects: the inner one picks the columns with condition and ordering, the
        // middle one prepends ROW_NUMBER() as row_num, and the outer one keeps one page.
        StringBuffer strSQLBuf = new StringBuffer("select * ");
        strSQLBuf.append(" from ( select ROW_NUMBER() over() as row_num, tbl.*  from ( select ");
        for (int i = 0; i < len; i++) {
            TableColumn aColumn = getColumnDefine(tableDatas, requestDatas, i);
            if (i < len - 1) {
                strSQLBuf.append(aColumn.getFullColumnName() + ",");
            } else {
                strSQLBuf.append(aColumn.getFullColumnName() + " ");
            }
        }
        strSQLBuf.append(" from " + tableName);
        if (condition != null) {
            strSQLBuf.append(" " + condition);
        }
        if (tableSequenceColumn != null) {
            String conditionStr = null;
            if (condition != null)
                conditionStr = condition.toUpperCase();
            // Upper-casing means an "order by" in any case, anywhere in condition, stops the
            // sequence column ordering from being added.
            if (conditionStr == null || conditionStr.indexOf("ORDER BY") == -1) {
                strSQLBuf.append(" order by " + tableSequenceColumn);
                if (enquiryInfo.pageMode == TableEnquiryInfo.PAGEUP) {
                    strSQLBuf.append(" desc ");
                }
            }
        }

        strSQLBuf.append(" ) as tbl ) as temp ");
        // Example: targetPage 3 and maxLine 10 give currentIdx 21 and lastIdx 30, so rows 21 to 30
        // are kept.
        enquiryInfo.currentIdx = (enquiryInfo.targetPage - 1) * maxLine + 1;
        int lastIdx = enquiryInfo.currentIdx + maxLine - 1;

        strSQLBuf.append(" where row_num between " + enquiryInfo.currentIdx + " and " + lastIdx);
        return strSQLBuf.toString();
    }
}
