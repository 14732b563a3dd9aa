/*
 * Runs paged queries against Oracle for a table model described by metadata, and can join tables
 * of models it references one-to-one. queryList turns each requested field id, either plain or
 * "ref.field", into a field object. When the page info's recordSize is negative, it first fills in
 * the total through countRecordsSize, then calls queryByCondition2, which builds a rownum-wrapped
 * SELECT and maps each row into a copy of a keyed template. Both SQL builders share the same FROM
 * and join logic, and pageInfo is changed in place.
 */
package com.obmerex.emp.dbmodel.service;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.dbmodel.One2OneRef;
import com.obmerex.emp.dbmodel.PageInfo;
import com.obmerex.emp.dbmodel.TableModel;
import com.obmerex.emp.dbmodel.TableModelField;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.log.EMPLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Comments:   针对Oracle数据库的条件查询(使用数据库的分页查询特性)<br>
 */

public class TableModelDAO4Oracle extends TableModelDAO {
	
	/* (non-Javadoc)
	 * @see com.obmerex.emp.dbmodel.service.TableModelDAO#queryList(java.lang.String, java.util.List, java.lang.String, com.obmerex.emp.dbmodel.PageInfo, java.sql.Connection)
	 */
	public IndexedCollection queryList(String modelId,List selectFields,String condition,PageInfo pageInfo,Connection con)throws EMPJDBCException{				
		// modelLoader comes from the parent DAO, and an unknown model id stops the query before
		// any SQL is built.
		TableModel model = modelLoader.getTableModel(modelId);
		if(model == null){
			throw new EMPJDBCException("TableModel["+modelId+"]未定义！");
		}
		
		List fieldList = new ArrayList();
		Iterator iterator = null;
		// With no explicit field list, every field of the model is selected, in the key order of
		// the model's field map.
		if(selectFields!=null&&!selectFields.isEmpty()){
			iterator = selectFields.iterator();
		}else{
			iterator = model.getModelFields().keySet().iterator();
		}
		while(iterator.hasNext()){
			String sFieldId = (String)iterator.next();
			
			// A dot splits the id. For "cust.name", "cust" is looked up as a One2OneRef of the
			// main model, and "name" is looked up in the model that reference points to.
			int idx = sFieldId.indexOf('.');
			TableModelField field = null;
			if(idx>-1){
				String refModelId = sFieldId.substring(0,idx);
				One2OneRef oneRef = model.getOne2OneRef(refModelId);
				if(oneRef==null){
					throw new EMPJDBCException("QueryList操作中发现过滤字段中包含冗余的TableModel["+refModelId+"]引用!");
				}
				
				TableModel refModel = modelLoader.getTableModel(oneRef.getRefModelId());
				if(refModel==null){
					throw new EMPJDBCException("One2OneRef引用关系定义有误，TableModel["+oneRef.getRefModelId()+"]未定义！");
				}				
				
				// Only the text after the first dot is kept, so the field is resolved against the
				// referenced model and not the main one.
				sFieldId = sFieldId.substring(idx+1);
				field = refModel.getModelField(sFieldId);							
			}else{
                field = model.getModelField(sFieldId);
            }
			// A name that resolves to no field in the chosen model aborts the whole query.
			if(field==null){
				throw new EMPJDBCException("QueryList操作中发现过滤字段中包含冗余的字段["+selectFields+"]引用!");
			}
			fieldList.add(field);
		}
		
		//查询记录总数量
		if(pageInfo.recordSize<0){
			pageInfo.recordSize = this.countRecordsSize(model, fieldList, condition, con);
		}
		
		return queryByCondition2(model,fieldList,condition,pageInfo,con);
	}
	
	/**
	 * 根据条件返回记录的总数量
	 */
	protected int countRecordsSize(TableModel model,List selectFieldObjs,String condition,Connection con)throws EMPJDBCException{		
		// Builds the same FROM and WHERE clauses as queryByCondition2 but selects only COUNT(*),
		// so the total covers the same rows the paged query draws from.
		Statement state = null;
		ResultSet rs = null;
		
		try {			
			StringBuffer strSQLBuf = new StringBuffer("SELECT COUNT(*) ");
			// Tables are keyed by database table name, so each table appears once in FROM even
			// when several fields come from it. The value is its model, which is used for the
			// join.
			Map tableNames = new HashMap();
			
			if(selectFieldObjs!=null&&!selectFieldObjs.isEmpty()){
				for (int i = 0;i<selectFieldObjs.size();i++) {
					TableModel pModel = ((TableModelField)selectFieldObjs.get(i)).getParentModel();
					if(!tableNames.containsKey(pModel.getDbTableName())){
						tableNames.put(pModel.getDbTableName(),pModel);
					}
				}
			}else{
				tableNames.put(model.getDbTableName(),model);
			}			
			strSQLBuf.append(" FROM ");						
			Iterator iterator = tableNames.keySet().iterator();
			while(iterator.hasNext()){
				strSQLBuf.append((String)iterator.next());
				if(iterator.hasNext()){
					strSQLBuf.append(",");
				}else{
					strSQLBuf.append(" ");
				}
			}			
			// Once FROM is written, the main table is dropped from the map, and whatever remains
			// needs a join predicate to the main table.
			tableNames.remove(model.getDbTableName());
			
			if(!tableNames.isEmpty()){
				boolean hasWhere = false;
				// With joins present, the first WHERE in the caller's condition, found ignoring
				// case, is cut out and the rest is appended after the joins with AND. For example,
				// "where a=1" ends up as joins + " AND   a=1".
				if(condition!=null&&condition.trim().length()!=0){
					String condition2 = condition.toUpperCase();
					if(condition2.indexOf("WHERE")>-1){
						hasWhere = true;
						// The substring keeps the caller's own casing of the keyword, so
						// replaceFirst finds it in the unchanged condition text.
						String flag =condition.substring(condition2.indexOf("WHERE"), condition2.indexOf("WHERE")+5); 
						condition = condition.replaceFirst(flag, " ");
					}
				}
				iterator = tableNames.values().iterator();
				if(iterator.hasNext()){
					strSQLBuf.append(" WHERE ");
				}
				while(iterator.hasNext()){
					TableModel aModel = (TableModel)iterator.next();
					// Each joined table is matched to the main model's One2OneRef by the
					// referenced model's id. The predicate compares the main model's from-field
					// column with the referenced model's to-field column.
					One2OneRef oneRef = model.getOne2OneRef(aModel.getId());					
					String s1 = model.getModelField(oneRef.getFromField()).getColumnFullName();
					String s2 = aModel.getModelField(oneRef.getToField()).getColumnFullName();
					strSQLBuf.append(" "+s1+" = "+s2+" ");
					if(iterator.hasNext()){
						strSQLBuf.append(" AND ");
					}				
				}
				// If the condition had no WHERE, hasWhere stays false and the condition follows
				// the join predicates without AND, exactly as written.
				if(condition!=null&&condition.trim().length()!=0){
					if(hasWhere){
						strSQLBuf.append(" AND ");
					}
					strSQLBuf.append(" "+condition+" ");
				}
			}else{
				// Without joins, the condition is appended as is, so it must carry its own WHERE
				// keyword.
				if(condition!=null&&condition.trim().length()!=0){
					strSQLBuf.append(" "+condition+" ");
				}
			}
					
			String strSQL = strSQLBuf.toString();
			// checkSql, inherited from the parent DAO, is applied to the finished statement before
			// it runs.
			checkSql(strSQL);
			
			state = con.createStatement();
			
			rs = state.executeQuery(strSQL);
			int recordSize = 0;
			// COUNT(*) returns one row, and the zero default stays only if no row comes back.
			if (rs.next()) {
				recordSize = rs.getInt(1);				
			}						
			rs.close();								
			return recordSize;
		} catch (SQLException se) {               
            throw new EMPJDBCException(se);
        } catch (EMPException ee) {
            throw new EMPJDBCException("Failed to count records in tableModel ["
                    + model.getId() + "] !", ee);
        } finally {
            // Closing happens again in finally, and close errors are ignored, so a failed close
            // does not replace the result or the original exception.
            if (rs != null)
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            if (state != null)
                try {
                    state.close();
                } catch (SQLException e) {
                }
        }
	}
	
	/**
	 * Builds a three-level query. The inner SELECT lists aliased fields and the joins, the middle
	 * one numbers rows with rownum as row_num, and the outer one keeps only the page's row_num
	 * range.
	 */
	private IndexedCollection queryByCondition2(TableModel model,List selectFieldObjs,
			String condition,PageInfo pageInfo,Connection con)
			throws EMPJDBCException {
		Statement state = null;
		ResultSet rs = null;

		try {	
			Map tableNames = new HashMap();
			// kColl is a template record. Main-model fields become direct data fields, and
			// referenced-model fields sit in a nested keyed collection named by that model's id.
			KeyedCollection kColl = new KeyedCollection(model.getId());
			StringBuffer strSQLBuf = new StringBuffer("SELECT * ");
			strSQLBuf.append(" FROM ( SELECT rownum row_num, t.*  FROM ( SELECT ");
			if(selectFieldObjs==null||selectFieldObjs.isEmpty()){
				selectFieldObjs.addAll(model.getModelFields().values());
			}
			
			for (int i = 0;i<selectFieldObjs.size();i++) {
				TableModelField field = (TableModelField)selectFieldObjs.get(i);
				
				// Each column is aliased as its column name plus its position, such as NAME0 and
				// NAME1, so same-named columns from two tables stay distinct in t.*.
				strSQLBuf.append(field.getColumnFullName()+" "+field.getColumnName()+i);				
				if(i < selectFieldObjs.size()-1){
					strSQLBuf.append(",");
				}else{
					strSQLBuf.append(" ");
				}
				TableModel pModel = field.getParentModel();
				if(pModel==model){
					kColl.addDataField(field.getId(), null);
				}else{
					KeyedCollection aKcoll = null;
					try{
						// An exception from getDataElement is treated as "not yet present", so the
						// nested collection is created and added the first time that model
						// appears.
						aKcoll = (KeyedCollection)kColl.getDataElement(pModel.getId());
					}catch(Exception e){}
					if(aKcoll==null){
						aKcoll = new KeyedCollection(pModel.getId());
						kColl.addKeyedCollection(aKcoll);
					}
					aKcoll.addDataField(field.getId(), null);
				}
				if(!tableNames.containsKey(pModel.getDbTableName())){
					tableNames.put(pModel.getDbTableName(),pModel);
				}
			}
			strSQLBuf.append(" FROM ");

			Iterator iterator = tableNames.keySet().iterator();
			while(iterator.hasNext()){
				strSQLBuf.append((String)iterator.next());
				if(iterator.hasNext()){
					strSQLBuf.append(",");
				}else{
					strSQLBuf.append(" ");
				}
			}
			tableNames.remove(model.getDbTableName());
			if(!tableNames.isEmpty()){
				boolean hasWhere = false;
				if(condition!=null&&condition.trim().length()!=0){
					String condition2 = condition.toUpperCase();
					if(condition2.indexOf("WHERE")>-1){
						hasWhere = true;
						String flag =condition.substring(condition2.indexOf("WHERE"), condition2.indexOf("WHERE")+5); 
						condition = condition.replaceFirst(flag, " ");
					}
				}
				iterator = tableNames.values().iterator();
				if(iterator.hasNext()){
					strSQLBuf.append(" WHERE ");
				}
				while(iterator.hasNext()){
					TableModel aModel = (TableModel)iterator.next();
					One2OneRef oneRef = model.getOne2OneRef(aModel.getId());					
					String s1 = model.getModelField(oneRef.getFromField()).getColumnFullName();
					String s2 = aModel.getModelField(oneRef.getToField()).getColumnFullName();
					strSQLBuf.append(" "+s1+" = "+s2+" ");
					if(iterator.hasNext()){
						strSQLBuf.append(" AND ");
					}				
				}
				if(condition!=null&&condition.trim().length()!=0){
					if(hasWhere){
						strSQLBuf.append(" AND ");
					}
					strSQLBuf.append(" "+condition+" ");
				}
			}else{
				if(condition!=null&&condition.trim().length()!=0){
					strSQLBuf.append(" "+condition+" ");
				}
			}
						
			strSQLBuf.append(" ) t ) ");
			
			//设置分页过滤条件			
			pageInfo.beginIdx = (pageInfo.pageIdx-1)*pageInfo.pageSize+1;
			pageInfo.endIdx = pageInfo.beginIdx+pageInfo.pageSize-1;			
			strSQLBuf.append(" WHERE row_num BETWEEN "+pageInfo.beginIdx+" AND "+pageInfo.endIdx );
			
			String strSQL = strSQLBuf.toString();
			IndexedCollection iColl = new IndexedCollection(model.getId());
			// The template is registered as the collection's element type before any rows are
			// added.
			iColl.setDataElement(kColl);				
			EMPLog.log(EMPConstance.EMP_JDBC,EMPLog.DEBUG,0,"SELECT SQL: " +strSQL);
			
			checkSql(strSQL);
			
			state = con.createStatement();
			
			rs = state.executeQuery(strSQL);							
			int idx = 0;
			while (rs.next()) {
				// Each row is filled into its own clone of the template kColl.
				KeyedCollection akColl = (KeyedCollection)kColl.clone();
				iColl.addDataElement(akColl);
				idx++;
				for (int i = 0;i<selectFieldObjs.size();i++) {					
					TableModelField field = (TableModelField)selectFieldObjs.get(i);
					// Column 1 of the outer result is row_num, so field i is read from column i+2,
					// which relies on t.* keeping the inner select order.
					String value = rs.getString(i+2);
					// Encrypted fields are decrypted only when an encryptService is set; otherwise
					// the stored value is kept.
					if(encryptService!=null && field.isEncrypted()){
				    	value = encryptService.decrypt(value,field.getColumnType());
				    }
					// Referenced-model fields are set through the dotted path "modelId.fieldId",
					// which addresses the nested collection built in the template.
					String fieldFullName = field.getId();
					if(field.getParentModel()!=model){
						fieldFullName = field.getParentModel().getId()+"."+fieldFullName;
					}
					// Values of encrypted fields are masked in the debug log.
					EMPLog.log(EMPConstance.EMP_JDBC,EMPLog.DEBUG,0,"iColl ["+iColl.getName()+"] record ["+idx+"] Set dataField ["+fieldFullName+"]'s value = "+(field.isEncrypted() ? "******" : value));
					akColl.setDataValue(fieldFullName, value);					
				}					
			}						
			rs.close();
			state.close();					
			return iColl;
		} catch (SQLException se) {  
			EMPLog.log(EMPConstance.EMP_JDBC,EMPLog.ERROR,0,
					"Failed to SELECT records in tableModel [" + model.getId()
							+ "] due to SQLException !", se);
            throw new EMPJDBCException(
                    "Failed to SELECT records in tableModel [" + model.getId()
                            + "] due to SQLException !", se);
        } catch (EMPException ee) {
        	EMPLog.log(EMPConstance.EMP_JDBC,EMPLog.ERROR,0,
                    "Failed to SELECT records in tableModel [" + model.getId()
                            + "] !", ee);
            throw new EMPJDBCException("Failed to SELECT records in tableModel ["
                    + model.getId() + "] !", ee);
        } finally {
            if (rs != null)
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            if (state != null)
                try {
                    state.close();
                } catch (SQLException e) {
                }
        }
	}
	
}
