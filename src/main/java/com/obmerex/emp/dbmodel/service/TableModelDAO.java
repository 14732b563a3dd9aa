/*
 * Maps EMP data collections onto relational tables described by TableModel metadata, running
 * INSERT, UPDATE, DELETE and SELECT over JDBC on a Connection the caller supplies. Writes flatten
 * the DataFields of a KeyedCollection into id-to-value maps, copy link values between a main
 * record and its one-to-one or one-to-many sub-records, fill missing keys through the
 * PkGeneratorSet, then pass each map to insertSingleRecord, updateByField or deleteByField. Reads
 * go through queryByCondition for one table or queryByCondition2 for a join with one-to-one
 * referenced tables, cloning a prototype record for each row. The modelLoader must be injected
 * before any public call; encryptService is optional and, when set, encrypts marked fields on
 * write and decrypts them on read.
 */
package com.obmerex.emp.dbmodel.service;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.InvalidArgumentException;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.dbmodel.One2MultiRef;
import com.obmerex.emp.dbmodel.One2OneRef;
import com.obmerex.emp.dbmodel.PageInfo;
import com.obmerex.emp.dbmodel.TableModel;
import com.obmerex.emp.dbmodel.TableModelField;
import com.obmerex.emp.dbmodel.service.pkgenerator.AbstractPkGenerator;
import com.obmerex.emp.dbmodel.service.pkgenerator.PkGeneratorSet;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>模型数据操作通用DAO服务组件</p>
 *
 */
public class TableModelDAO extends EMPService {

	//添加加密服务组件
	protected EncryptService encryptService = null;

    /**
     * Resolves a model id to its TableModel. Every public entry point looks its model up here
     * first and throws EMPJDBCException when the id is unknown, so this must be set before any of
     * them is called.
     */
    protected TableModelLoader modelLoader = null;

    /**
     * Consulted only by generatePkValue, and only when a primary key field arrives null or as an
     * empty string; inserts that supply every key never touch it.
     */
    protected PkGeneratorSet pkGeneratorSet = null;

    public void setTableModelLoader(TableModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    public void setPkGeneratorSet(PkGeneratorSet pkGeneratorSet) {
        this.pkGeneratorSet = pkGeneratorSet;
    }
    
    /**
     * Leaving this null turns off both directions: fields flagged as encrypted are then written
     * and read as plain values by insertSingleRecord, updateByField and both query builders.
     */
    public void setEncryptService(EncryptService encryptService) {
		this.encryptService = encryptService;
	}

    /**
     * insert model's data into DB
     * 
     * @param modelKcoll
     * @param con
     * @return
     * @throws EMPJDBCException
     */
    public int insert(KeyedCollection modelKcoll, Connection con) throws EMPJDBCException {
        // The collection's own name is the model id. Plain DataFields feed the main row. Each
        // nested KeyedCollection is matched by its name to a one-to-one reference, and each nested
        // IndexedCollection to a one-to-many reference; nested data with no matching reference is
        // only logged and skipped. The returned count is that of the main-row INSERT alone, and
        // sub-record counts are discarded.
        String modelId = modelKcoll.getName();
        TableModel model = modelLoader.getTableModel(modelId);
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // main table field value Map
        Map pFieldMap = new HashMap();
        //get main table's recored data fields before generate pk-value
        DataElement element;
        Iterator it = modelKcoll.values().iterator();
        while (it.hasNext()) {
            element = (DataElement) it.next();
            if (element instanceof DataField) {
                DataField aField = (DataField) element;
                pFieldMap.put(aField.getName(), aField.getValue());
            }
        }
        // generate primary key value for all pk(s) of the main-model
        pFieldMap = generatePkValue(model, pFieldMap, modelKcoll);
        // Map<refModel, fieldMap or list of fieldMap>
        Map refModelData = new HashMap();
        // Sub-records that must wait for the main row are parked in refModelData: a single Map for
        // a one-to-one reference, a List of Maps for a one-to-many reference. Because it is a
        // HashMap keyed by TableModel, the order in which different referenced models are inserted
        // later is not fixed.
        it = modelKcoll.values().iterator();
        while (it.hasNext()) {
            element = (DataElement) it.next();
            if (element instanceof KeyedCollection) {
                KeyedCollection kcoll = (KeyedCollection) element;
                String refId = kcoll.getName();
                One2OneRef oneRef = model.getOne2OneRef(refId);
                if (oneRef == null) {
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.WARNING, 0, "Insert操作中发现数据冗余:KColl[" + refId + "].");
                    continue;
                }
                TableModel refModel = modelLoader.getTableModel(oneRef.getRefModelId());
                if (refModel == null) {
                    throw new EMPJDBCException("One2OneRef引用关系定义有误，TableModel[" + oneRef.getRefModelId() + "]未定义！");
                }
                Map sFieldMap = new HashMap();
                Iterator it1 = kcoll.values().iterator();
                while (it1.hasNext()) {
                    element = (DataElement) it1.next();
                    if (element instanceof DataField) {
                        DataField aField = (DataField) element;
                        sFieldMap.put(aField.getName(), aField.getValue());
                    }
                }
                // 从表关联字段的主键生成,且关联值与主表一致
                Object fromValue = null;// 主表字段 value
                try {
                    // A from-field absent from the main record yields null here, which the checks
                    // below treat as "no main value".
                    fromValue = pFieldMap.get(oneRef.getFromField());
                }
                catch (Exception ex) {
                }
                // The sub-record's to-field must be empty or already equal to the main from-field
                // value, and it is then set to that value. Example: with main custId "C01", a
                // sub-record with no custNo or with custNo "C01" ends with custNo "C01"; custNo
                // "C02" falls to the else branch.
                if ((sFieldMap.get(oneRef.getToField()) == null) || sFieldMap.get(oneRef.getToField()).equals(fromValue)) {
                    sFieldMap.remove(oneRef.getToField()); // 移除原输入记录，重新设置该关联字段的值
                    sFieldMap.put(oneRef.getToField(), fromValue);
                }
                else {
                    // A differing sub value is tolerated only when the reference is an FK
                    // reference and the main record has no value yet; the sub keeps its own value,
                    // which is copied into the main record further down. Any other mismatch aborts
                    // before the main row is written, although FK sub-records handled earlier in
                    // the loop may already have been inserted.
                    if (oneRef.isFKRef(model) && (fromValue == null)) {
                        // do nothing;
                    }
                    else {
                        throw new EMPJDBCException("Insert操作中发现从表[" + refModel.getId() + "]的关联字段数据冲突！");
                    }
                }
                // generate pk-values
                sFieldMap = this.generatePkValue(refModel, sFieldMap, kcoll);
                // For an FK reference the sub row goes in at once, ahead of the main row, so its
                // key can feed the main record. Other one-to-one sub-records wait in refModelData
                // until the main row exists.
                if (oneRef.isFKRef(model)) {
                    //执行插入
                    this.insertSingleRecord(refModel, sFieldMap, con);
                }
                else {
                    refModelData.put(refModel, sFieldMap);
                }
                //如果外键为本表（即过滤字段），且主表对应字段值缺省，则修改该缺省字段值
                if (oneRef.isFKRef(model) && (pFieldMap.get(oneRef.getFromField()) == null)) {
                    pFieldMap.remove(oneRef.getFromField());
                    pFieldMap.put(oneRef.getFromField(), sFieldMap.get(oneRef.getToField()));
                }
            }
            else if (element instanceof IndexedCollection) {
                // 必须为被引用表
                IndexedCollection icoll = (IndexedCollection) element;
                String refId = icoll.getName();
                One2MultiRef multiRef = model.getOne2MultiRef(refId);
                if (multiRef == null) {
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.WARNING, 0, "Insert操作中发现数据冗余:IColl[" + refId + "].");
                    continue;
                }
                TableModel refModel = modelLoader.getTableModel(multiRef.getRefModelId());
                if (refModel == null) {
                    throw new EMPJDBCException("One2MultiRef引用关系定义有误，TableModel[" + multiRef.getRefModelId() + "]未定义！");
                }
                // list of fields map
                List refDataList = new ArrayList();
                for (int i = 0; i < icoll.size(); i++) {
                    // Each element of the list must be a KeyedCollection, and each one becomes a
                    // separate row of the referenced model.
                    KeyedCollection kcoll = (KeyedCollection) icoll.get(i);
                    Map sFieldMap = new HashMap();
                    Iterator it1 = kcoll.values().iterator();
                    while (it1.hasNext()) {
                        DataElement element1 = (DataElement) it1.next();
                        if (element1 instanceof DataField) {
                            DataField aField = (DataField) element1;
                            sFieldMap.put(aField.getName(), aField.getValue());
                        }
                    }
                    // 从表关联字段的主键生成,且关联值与主表一致
                    Object refValue = null;// 主表字段 value
                    try {
                        refValue = pFieldMap.get(multiRef.getFromField());
                    }
                    catch (Exception ex) {
                    }
                    // Unlike the one-to-one case there is no back-fill, so no one-to-many child
                    // can be inserted without a non-null main from-field value. The first such
                    // child aborts the call before the main row or any deferred row is written.
                    if (refValue == null) {
                        throw new EMPJDBCException("Insert操作中发现子表[" + refModel.getId() + "]的关联字段数据值为NULL！");
                    }
                    else if ((sFieldMap.get(multiRef.getToField()) == null) || sFieldMap.get(multiRef.getToField()).equals(refValue)) {
                        sFieldMap.remove(multiRef.getToField()); // 移除原输入记录，重新设置该关联字段的值
                        sFieldMap.put(multiRef.getToField(), refValue);
                    }
                    else {
                        throw new EMPJDBCException("Insert操作中发现子表[" + refModel.getId() + "]的关联字段数据值冲突！");
                    }
                    // generate pk-values
                    sFieldMap = this.generatePkValue(refModel, sFieldMap, kcoll);
                    refDataList.add(sFieldMap);
                }
                refModelData.put(refModel, refDataList);
            }
        }
        // INSERT main-model's data
        int result = this.insertSingleRecord(model, pFieldMap, con);
        // insert refer-model's data
        it = refModelData.keySet().iterator();
        while (it.hasNext()) {
            TableModel refModel = (TableModel) it.next();
            Object valueObj = refModelData.get(refModel);
            // A one-to-one reference parked a single Map, giving one insert; a one-to-many
            // reference parked a List, giving one insert per element.
            if (valueObj instanceof Map) {
                this.insertSingleRecord(refModel, (Map) valueObj, con);
            }
            else if (valueObj instanceof List) {
                List valueList = (List) valueObj;
                for (int i = 0; i < valueList.size(); i++) {
                    this.insertSingleRecord(refModel, (Map) valueList.get(i), con);
                }
            }
        }
        return result;
    }

    /**
     * generate pk-value(s) for pk(s) field in the given model, push them into the insertValues Map
     * 
     * @param model
     * @param insertValues
     * @param modelKcoll
     * @return
     * @throws EMPJDBCException
     */
    private Map generatePkValue(TableModel model, Map insertValues, KeyedCollection modelKcoll) throws EMPJDBCException {
        // Walks every model field, not the input map, so a primary key field that the caller left
        // out entirely is generated as well. The same Map instance it was given is updated in
        // place and returned.
        Iterator it = model.getModelFields().values().iterator();
        while (it.hasNext()) {
            TableModelField field = (TableModelField) it.next();
            if (field.isPK()) {
                Object insertObj = insertValues.get(field.getId());
                // Both null and "" count as missing. Example: id "" with a generator configured is
                // replaced by the generator's value; id "" with no generator configured aborts
                // with an exception.
                if (insertObj == null || "".equals(insertObj)) {// pk-value is MISSED
                    if (field.getPkGenerator() == null) {
                        throw new EMPJDBCException("模型字段[" + field.getId() + "]未配置Pk生成器，无法自动生成主键值！");
                    }
                    AbstractPkGenerator pkGenerator = pkGeneratorSet.getGenerator(field.getPkGenerator());
                    if (pkGenerator == null) {
                        throw new EMPJDBCException("PkGenerator[" + field.getPkGenerator() + "]未定义！");
                    }
                    // modify the value or add to the Map
                    String pk_value = pkGenerator.generatePkValue(null);
                    insertValues.remove(field.getId());
                    insertValues.put(field.getId(), pk_value);
                    // set value to the KeyedCollection
                    try {
                        // setDataValue fails when the collection has no such field, so the value
                        // is added as a new field instead. If that fails too, the error is
                        // dropped; the map still carries the value and the row is inserted with
                        // it.
                        modelKcoll.setDataValue(field.getId(), pk_value);
                    }
                    catch (Exception ex) {
                        try {
                            modelKcoll.addDataField(field.getId(), pk_value);
                        }
                        catch (Exception ex2) {
                        }
                    }
                }
                else {
                    // A supplied key wins over a configured generator; the warning only records
                    // that the generator was skipped.
                    if (field.getPkGenerator() != null) {
                        EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.WARNING, 0, "模型字段[" + field.getId() + "]传入值["
                                + insertObj.toString() + "]被接受，Pk生成器未调用.");
                    }
                }
            }
        }
        return insertValues;
    }

    /**
     * INSERT single-layer data into one DB table, and do NOT generate pk-value for pk-filed(s) of the table.
     * 
     * @param model
     * @param insertValues
     * @param con
     * @return int 受影响行数
     * @throws EMPJDBCException
     */
    protected int insertSingleRecord(TableModel model, Map insertValues, Connection con) throws EMPJDBCException {
        // Builds one parameterized INSERT from the map keys that name fields of the model; other
        // keys are logged and dropped. The column list and the placeholders follow the same list
        // order, so parameter i+1 is field i. Example: {id, name, note} where note is not a model
        // field gives "INSERT INTO T( ID,NAME) VALUES(?,?)".
        PreparedStatement state = null;
        try {
            // generate DB insert sql string
            List insertFieldList = new ArrayList();
            Iterator iterator = insertValues.keySet().iterator();
            StringBuffer strSQLBuf = new StringBuffer("INSERT INTO " + model.getDbTableName() + "( ");
            String fieldId;
            while (iterator.hasNext()) {
                fieldId = (String) iterator.next();
                TableModelField modelField = model.getModelField(fieldId);
                if (modelField == null) {
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.WARNING, 0, "Insert操作中发现数据冗余:Field[" + fieldId + "].");
                    continue;
                }
                insertFieldList.add(modelField);
            }
            // With no known field the SQL would have an empty column list, so the call fails
            // before a statement is prepared.
            if (insertFieldList.isEmpty()) {
                throw new EMPJDBCException("Insert操作中发现TableModel[" + model.getId() + "]未提供待插入字段.");
            }
            // 组装sql,带上字段名称
            iterator = insertFieldList.iterator();
            while (iterator.hasNext()) {
                TableModelField field = (TableModelField) iterator.next();
                if (iterator.hasNext()) {
                    strSQLBuf.append(field.getColumnName() + ",");
                }
                else {
                    strSQLBuf.append(field.getColumnName() + ")");
                }
            }
            strSQLBuf.append(" VALUES(");

            for (int j = 0; j < insertFieldList.size(); j++) {
                if (j < (insertFieldList.size() - 1)) {
                    strSQLBuf.append("?,");
                }
                else {
                    strSQLBuf.append("?)");
                }
            }

            String strSQL = strSQLBuf.toString();
            // set insert field values into PreparedStatement, and execute SQL
            state = con.prepareStatement(strSQL);
            for (int i = 0; i < insertFieldList.size(); i++) {
                TableModelField field = (TableModelField) insertFieldList.get(i);
                Object fieldValue = insertValues.get(field.getId());
                if (fieldValue != null) {
                    // 针对非字符型数据，设值null
                    if (!field.isCharType() && (fieldValue.toString().trim().length() == 0)) {
                        EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["
                                + field.getColumnName() + "]'s value with null");
                        state.setNull(i + 1, field.getColumnType());
                    }
                    else {
                    	//添加加密字段的处理
                    	if(encryptService != null && field.isEncrypted()){
                    		// Encryption happens after the blank check, so blank non-character
                    		// values never reach encryptService. The debug line below logs the
                    		// value after encryption.
                    		fieldValue = encryptService.encrypt(fieldValue,field.getColumnType());
                    	}
                        EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["
                                + field.getColumnName() + "]'s value = " + fieldValue); // $NON-NLS-1$
                        state.setObject(i + 1, fieldValue);
                    }
                }
                else {
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["
                            + field.getColumnName() + "]'s value with null");
                    state.setNull(i + 1, field.getColumnType());
                }
            }
            int result = state.executeUpdate();
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, result
                    + " records in tableModel [" + model.getId() + "] has been INSERT."); // $NON-NLS-1$
            state.close();
            return result;
        }
        catch (SQLException se) {
            // The SQLException is logged and rethrown wrapped with its cause. No rollback is
            // issued here; handling the connection's transaction is left to the caller.
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to INSERT record in tableModel [" + model.getId()
                    + "] due to SQLException !", se); // $NON-NLS-1$
            throw new EMPJDBCException("Failed to INSERT record in tableModel [" + model.getId()
                    + "] due to SQLException !", se);
        }
        finally {
            if (state != null) {
                try {
                    state.close();
                }
                catch (SQLException ee) {
                }
            }
        }
    }

    /**
     * <p>
     * 根据一个字段值的唯一主键，删除单表记录。
     * </p>
     * <p>
     * 假定该表有且仅有一个字段值为primary key
     * </p>
     * 
     * @param modelId
     *            模型ID
     * @param pk_value
     *            唯一主键值
     * @param con
     *            数据库连接
     * @return 影响记录数
     */
    public int deleteByPk(String modelId, String pk_value, Connection con) throws EMPJDBCException {
        // retrieve TableModel info
        TableModel model = modelLoader.getTableModel(modelId);
        // The single String key is paired with the model's only primary key field, and the work is
        // handed to deleteByPks.
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // try to get primary key(s) field(s)' value(s)
        Map pk_values = new HashMap();
        // Map: TableModelField.id ----> field.value
        Iterator it = model.getModelFields().values().iterator();// values: instance
                                                                    // of TableModelField
        while (it.hasNext()) {
            TableModelField field = (TableModelField) it.next();
            if (field.isPK()) {
                // A second key field aborts, so this overload serves only single-key models. A
                // model with no key field leaves the map empty; deleteByPks then collects no
                // condition, and deleteByField refuses to run.
                if (!pk_values.isEmpty()) {
                    throw new EMPJDBCException("TableModel[" + modelId + "]存在联合主键，该方法不支持!");
                }
                pk_values.put(field.getId(), pk_value);
            }
        }
        return deleteByPks(modelId, pk_values, con);
    }

    /**
     * <p>
     * 根据字段值的主键来删除单表记录。
     * </p>
     * <p>
     * 假定pk字段都为单键
     * </p>
     * 
     * @param modelId
     *            模型ID
     * @param pk_values
     *            字段(字段Id)值的唯一主键，Map值为KV.V
     * @param con
     *            数据库连接
     * @return int 影响记录数
     * @throws EMPJDBCException
     *             所有异常直接抛出
     */
    public int deleteByPks(String modelId, Map pk_values, Connection con) throws EMPJDBCException {
        // retrieve TableModel info
        TableModel model = modelLoader.getTableModel(modelId);
        // Deletes from this table alone and leaves sub-records in place, unlike deleteAllByPks.
        // The caller commits.
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // transfer to model Map [TableModelField ---> value]
        Map pkFieldMap = new HashMap();
        // Map: TableModelField.id ----> field.value
        Iterator iterator = model.getModelFields().values().iterator();// values: instance
                                                                        // of TableModelField
        while (iterator.hasNext()) {
            // Only the primary key entries of pk_values are used and extra entries are ignored;
            // every key field must have a non-null value.
            TableModelField field = (TableModelField) iterator.next();
            if (field.isPK()) {
                Object objValue = pk_values.get(field.getId());
                if (objValue != null) {
                    pkFieldMap.put(field.getId(), objValue);
                }
                else {
                    throw new EMPJDBCException("TableModel[" + modelId + "]的主键[" + field.getId() + "]值为NULL!");
                }
            }
        }
        // execute DELETE
        int result = this.deleteByField(model, pkFieldMap, con);
        // commit(commit by OUT)
        return result;
    }

    /**
     * Same single-key pairing as deleteByPk, but it delegates to the cascading deleteAllByPks.
     */
    public int deleteAllByPk(String modelId, String pk_value, Connection con) throws EMPJDBCException {
        // retrieve TableModel info
        TableModel model = modelLoader.getTableModel(modelId);
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // try to get primary key(s) field(s)' value(s)
        Map pk_values = new HashMap();
        // Map: TableModelField.id ----> field.value
        Iterator it = model.getModelFields().values().iterator();// values: instance
                                                                    // of TableModelField
        while (it.hasNext()) {
            TableModelField field = (TableModelField) it.next();
            if (field.isPK()) {
                if (!pk_values.isEmpty()) {
                    throw new EMPJDBCException("TableModel[" + modelId + "]存在联合主键，该方法不支持!");
                }
                pk_values.put(field.getId(), pk_value);
            }
        }
        return deleteAllByPks(modelId, pk_values, con);
    }

    /**
     * Cascading delete for a complex model. Sub-records reached through non-FK one-to-one
     * references and through every one-to-many reference are deleted before the main row; those
     * reached through FK one-to-one references are deleted after it. Link values come from the
     * stored main row when FK references exist, otherwise from the supplied key values. The return
     * value counts main-table rows only.
     */
    public int deleteAllByPks(String modelId, Map pk_values, Connection con) throws EMPJDBCException {
        // retrieve TableModel info
        TableModel model = modelLoader.getTableModel(modelId);
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // transfer to model Map [TableModelField ---> value]
        Map pkFieldMap = new HashMap();
        // Map: TableModelField.id ----> field.value
        Iterator iterator = model.getModelFields().values().iterator();// values: instance
                                                                        // of TableModelField
        while (iterator.hasNext()) {
            TableModelField field = (TableModelField) iterator.next();
            if (field.isPK()) {
                Object objValue = pk_values.get(field.getId());
                if (objValue != null) {
                    pkFieldMap.put(field.getId(), objValue);
                }
                else {
                    throw new EMPJDBCException("TableModel[" + modelId + "]的主键[" + field.getId()
                            + "]值为NULL!");
                }
            }
        }

        // Holds the deletes for FK one-to-one references, keyed by referenced model, so they run
        // after the main row is gone.
        Map fkRefModels = new HashMap();
        // 复杂模型，删除从表
        if (model.isComplex()) {
            // Collects each distinct from-field used by an FK reference. These hold values stored
            // in the main row that the caller does not pass in, so they have to be read from the
            // database.
            Map fkFieldMap = new HashMap();
            Iterator it = model.getOne2OneModels().values().iterator();
            One2OneRef oneRef;
            while (it.hasNext()) {
                oneRef = (One2OneRef) it.next();
                if (oneRef.isFKRef(model)) {
                    TableModelField field = model.getModelField(oneRef.getFromField());
                    if (!fkFieldMap.containsKey(field.getId())) {
                        fkFieldMap.put(field.getId(), field);
                    }
                }
            }
            it = model.getOne2MultiModels().values().iterator();
            One2MultiRef multiRef;
            while (it.hasNext()) {
                multiRef = (One2MultiRef) it.next();
                if (multiRef.isFKRef(model)) {
                    TableModelField field = model.getModelField(multiRef.getFromField());
                    if (!fkFieldMap.containsKey(field.getId())) {
                        fkFieldMap.put(field.getId(), field);
                    }
                }
            }
            // query for the fk-values
            if (!fkFieldMap.isEmpty()) {
                // Example: FK from-field addrId and key id "7" read ADDR_ID and ID of the row with
                // that key, giving {addrId:"A9", id:"7"} as strings. When no row matches, the
                // prototype record is used instead, so every link value is null.
                List refFieldList = new ArrayList();
                refFieldList.addAll(fkFieldMap.keySet());
                refFieldList.addAll(pkFieldMap.keySet());
                String pkCondition = this.makeConditionByFields(model, pkFieldMap);
                IndexedCollection icoll = this.queryByCondition(model, refFieldList, pkCondition, con);
                if (icoll.isEmpty()) {
                    fkFieldMap = toValueMap((KeyedCollection) icoll.getDataElement());
                }
                else {
                    fkFieldMap = toValueMap((KeyedCollection) icoll.get(0));
                }
            }
            else {
                // Without FK references the key values double as link values, so any reference
                // whose from-field is not a key field gets a null link value here.
                fkFieldMap = pkFieldMap;
            }
            it = model.getOne2OneModels().values().iterator();
            while (it.hasNext()) {
                oneRef = (One2OneRef) it.next();
                TableModel refModel = modelLoader.getTableModel(oneRef.getRefModelId());
                if (refModel == null) {
                    throw new EMPJDBCException("One2OneRef引用关系定义有误，TableModel[" + oneRef.getRefModelId()
                            + "]未定义！");
                }
                // prepare values map for the fields
                Map refFields = new HashMap();
                // The sub-table condition is its to-field equal to the main from-field value;
                // deleteByField binds a null value as SQL NULL.
                refFields.put(oneRef.getToField(), fkFieldMap.get(oneRef.getFromField()));
                if (oneRef.isFKRef(model)) {
                    // 保持从表后处理
                    fkRefModels.put(refModel, refFields);
                }
                else {

                    this.deleteByField(refModel, refFields, con);
                }
            }
            it = model.getOne2MultiModels().values().iterator();
            while (it.hasNext()) {
                multiRef = (One2MultiRef) it.next();
                TableModel refModel = modelLoader.getTableModel(multiRef.getRefModelId());
                if (refModel == null) {
                    throw new EMPJDBCException("One2MultiRef引用关系定义有误，TableModel[" + multiRef.getRefModelId()
                            + "]未定义！");
                }
                // prepare values map for the fields
                Map refFields = new HashMap();
                refFields.put(multiRef.getToField(), fkFieldMap.get(multiRef.getFromField()));
                // Each one-to-many child set is deleted in full before the main row.
                this.deleteByField(refModel, refFields, con);
            }
        }
        // 删除本表
        int result = this.deleteByField(model, pkFieldMap, con);
        
        // Deferred FK deletes run only after the main row, using link values read before it was
        // removed.
        iterator = fkRefModels.keySet().iterator();
        TableModel refModel;
        while (iterator.hasNext()) {
            refModel = (TableModel) iterator.next();
            Map refFields = (Map) fkRefModels.get(refModel);
            this.deleteByField(refModel, refFields, con);
        }
        
        return result;
    }

    /**
     * 根据键值对生成查询、更新或删除DB语句的条件部分。
     * 
     * @param model
     *            模型类
     * @param fieldValues
     *            Map:ID---->KV.Value
     * @return 条件部分字符串，以空格开头，以空格结束
     */
    protected String makeConditionByFields(TableModel model, Map fieldValues) {
        // Writes values as SQL literals rather than placeholders, because queryByCondition runs
        // the text through a plain Statement. Keys that are not model fields are skipped, a null
        // value becomes "= NULL", character values are quoted with single quotes doubled, and
        // other values go through toNonCharLiteral. Example: {name:"O'Neil"} on a character field
        // gives " WHERE NAME = 'O''Neil' ". An empty map returns null, which queryByCondition
        // treats as no condition.
        if (!fieldValues.isEmpty()) {
            StringBuffer buffer = new StringBuffer(" WHERE ");
            Iterator it = fieldValues.keySet().iterator();
            while (it.hasNext()) {
                String fieldId = (String) it.next();
                TableModelField field = model.getModelField(fieldId);
                if (field != null) {
                    if (fieldValues.get(fieldId) == null) {
                        buffer.append(field.getColumnName() + " = NULL ");
                    }
                    else if (field.isCharType()) {
                        // 转义单引号，防止拼接注入
                        buffer.append(field.getColumnName() + " = '"
                                + String.valueOf(fieldValues.get(fieldId)).replace("'", "''") + "' ");
                    }
                    else {
                        buffer.append(field.getColumnName() + " = " + toNonCharLiteral(fieldValues.get(fieldId)) + " ");
                    }
                    if (it.hasNext()) {
                        buffer.append(" AND ");
                    }
                }
            }
            return buffer.toString();
        }
        else {
            return null;
        }
    }

    /**
     * 非字符型字段值：数值原样输出，其它值按字符串常量输出并转义单引号。
     */
    private String toNonCharLiteral(Object value) {
        // Text that BigDecimal can parse is written bare, trimmed; anything else becomes a quoted
        // string with single quotes doubled. Example: " 42 " gives 42, "1E3" gives 1E3, and
        // "12-AB" gives '12-AB'.
        String str = String.valueOf(value);
        try {
            new java.math.BigDecimal(str.trim());
            return str.trim();
        }
        catch (NumberFormatException ex) {
            return "'" + str.replace("'", "''") + "'";
        }
    }

    /**
     * 将记录KeyedCollection中的字段转换为 Map:ID---->Value。
     */
    private Map toValueMap(KeyedCollection kcoll) {
        // Only direct DataField children are copied; nested collections are dropped.
        Map valueMap = new HashMap();
        Iterator it = kcoll.values().iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof DataField) {
                DataField aField = (DataField) obj;
                valueMap.put(aField.getName(), aField.getValue());
            }
        }
        return valueMap;
    }

    /**
     * 按条件字段删除表记录。
     * 
     * @param model
     * @param conditionFields
     *            Map:ID---->KV.Value
     * @param con
     * @return
     * @throws EMPJDBCException
     */
    protected int deleteByField(TableModel model, Map conditionFields, Connection con) throws EMPJDBCException {
        // Builds "DELETE FROM table WHERE col = ? AND ..." from the condition keys that name model
        // fields, and binds values in the same order. Example: {custId:"C01"} gives "DELETE FROM T
        // WHERE CUST_ID = ? " with "C01" as parameter 1. Values are bound as given, with no
        // blank-to-NULL rule and no encryption, unlike the insert and update paths.
        PreparedStatement state = null;
        try {
            // generate DB delete sql string
            List deleteFieldList = new ArrayList();
            Iterator iterator = null;
            StringBuffer strSQLBuf = new StringBuffer("DELETE FROM " + model.getDbTableName() + " WHERE ");
            String fieldId;
            // prepare condition fields
            iterator = conditionFields.keySet().iterator();
            while (iterator.hasNext()) {
                fieldId = (String) iterator.next();
                TableModelField modelField = model.getModelField(fieldId);
                if (modelField != null) {
                    deleteFieldList.add(modelField);
                    if (iterator.hasNext()) {
                        strSQLBuf.append(modelField.getColumnName() + " = ? AND ");
                    }
                    else {
                        strSQLBuf.append(modelField.getColumnName() + " = ? ");
                    }
                }
            }
            // Refuses to run when no condition column is known, so an empty or unmatched map never
            // becomes a DELETE of the whole table.
            if (deleteFieldList.isEmpty()) {
                throw new EMPJDBCException("Delete操作中发现TableModel[" + model.getId()
                        + "]未提供条件字段，操作未执行！");
            }
            String strSQL = strSQLBuf.toString();
            // set condition field values into PreparedStatement, and execute SQL
            state = con.prepareStatement(strSQL);
            for (int i = 0; i < deleteFieldList.size(); i++) {
                TableModelField field = (TableModelField) deleteFieldList.get(i);
                Object fieldValue = conditionFields.get(field.getId());
                // A null condition value is bound with setNull using the field's column type.
                if (fieldValue != null) {
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set condition's field ["
                            + field.getColumnName() + "]'s value = " + fieldValue); // $NON-NLS-1$
                    state.setObject(i + 1, fieldValue);
                }
                else {
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set condition's field ["
                            + field.getColumnName() + "]'s value with null");
                    state.setNull(i + 1, field.getColumnType());
                }
            }
            int result = state.executeUpdate();
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, result
                    + " records in tableModel [" + model.getId() + "] has been DELETE."); // $NON-NLS-1$
            state.close();
            return result;
        }
        catch (SQLException se) {
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to DELETE record in tableModel ["
                    + model.getId() + "] due to SQLException !", se); // $NON-NLS-1$
            throw new EMPJDBCException("Failed to DELETE record in tableModel [" + model.getId()
                    + "] due to SQLException !", se);
        }
        finally {
            if (state != null) {
                try {
                    state.close();
                }
                catch (SQLException ee) {
                }
            }
        }
    }

    /** 根据条件查询表，返回IndexedCollection结构数据 */
    protected IndexedCollection queryByCondition(TableModel model, List selectFields, String condition, Connection con)
            throws EMPJDBCException {
        // Selects the listed field ids, or every model field when the list is null or empty, from
        // one table. The condition text is appended verbatim, so it must begin with WHERE or
        // another clause. The prototype record holds one null DataField per selected known field;
        // each row clones it and fills it with values read by column name, decrypting marked
        // fields. An empty result still carries the prototype, which callers return as an empty
        // record.
        Statement state = null;
        ResultSet rs = null;
        try {
            KeyedCollection kColl = new KeyedCollection(model.getId());
            StringBuffer strSQLBuf = new StringBuffer("SELECT ");
            String fieldId;
            Iterator iterator;
            // 先将需要查询出的字段加到字符串中
            if ((selectFields == null) || selectFields.isEmpty()) {
                iterator = model.getModelFields().keySet().iterator();
            }
            else {
                iterator = selectFields.iterator();
            }

            while (iterator.hasNext()) {
                fieldId = (String) iterator.next();
                TableModelField field = model.getModelField(fieldId);
                if (field != null) {
                    if (iterator.hasNext()) {
                        strSQLBuf.append(field.getColumnName() + ",");
                    }
                    else {
                        strSQLBuf.append(field.getColumnName() + " ");
                    }
                    // Only ids that resolve to model fields enter the prototype, so each key read
                    // back from a row clone resolves to a model field.
                    kColl.addDataField(fieldId, null);
                }
            }
            // 再将查询选择的表加上
            strSQLBuf.append(" FROM " + model.getDbTableName());
            if ((condition == null) || (condition.trim().length() == 0)) {
                // do nothing
            }
            else {
                strSQLBuf.append(" " + condition + " ");
            }
            String strSQL = strSQLBuf.toString();
            // create result IndexedCollection
            IndexedCollection iColl = new IndexedCollection(model.getId());
            // create the prototype record KeyedCollection
            iColl.setDataElement(kColl);
            // 创建Statement并进行查询
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "SELECT SQL: " + strSQL); // $NON-NLS-1$
            
            // Checked before execution because the statement is plain text built partly from
            // caller-supplied condition strings.
            checkSql(strSQL);
            
            state = con.createStatement();
            rs = state.executeQuery(strSQL);
            // 将结果放入IndexedCollection
            KeyedCollection akColl;
            int idx = 0;
            while (rs.next()) {
                // Cloning the prototype gives every row the same set of fields.
                akColl = (KeyedCollection) kColl.clone();
                iColl.addDataElement(akColl);
                idx++;
                iterator = akColl.keySet().iterator();
                while (iterator.hasNext()) {
                    TableModelField field = model.getModelField((String) iterator.next());
                    // Every value is fetched with getString, so columns of any type arrive in
                    // their string form.
                    String value = rs.getString(field.getColumnName());
                    //添加解密的处理
                    if(encryptService != null && field.isEncrypted()){
                    	value = encryptService.decrypt(value,field.getColumnType());
                    }
                    // 加密字段不输出明文
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "iColl ["
                            + iColl.getName() + "] record [" + idx + "] Set dataField [" + field.getId()
                            + "]'s value = " + (field.isEncrypted() ? "******" : value)); // $NON-NLS-1$
                    akColl.setDataValue(field.getId(), value);
                }
            }
            rs.close();
            state.close();
            return iColl;
        }
        catch (SQLException se) {
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT records in tableModel ["
                    + model.getId() + "] due to SQLException !", se); // $NON-NLS-1$
            throw new EMPJDBCException("Failed to SELECT records in tableModel [" + model.getId()
                    + "] due to SQLException !", se);
        }
        catch (EMPException ee) {
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT records in tableModel ["
                    + model.getId() + "] !", ee); // $NON-NLS-1$
            throw new EMPJDBCException("Failed to SELECT records in tableModel [" + model.getId() + "] !", ee);
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException ee) {
                }
            }
            if (state != null) {
                try {
                    state.close();
                }
                catch (SQLException ee) {
                }
            }
        }
    }

    /** 根据SELECT结果创建IndexedCollection结构数据，用于带出从属表的记录列表，不支持动态查询 */
    protected IndexedCollection queryByCondition2(TableModel model, List selectFieldObjs, String condition,
            Connection con) throws EMPJDBCException {
        // Joins the main table with one-to-one referenced tables. Each selected field object may
        // belong to another model and is written with its full column name; main-model fields
        // become top-level DataFields and the rest go under a nested KeyedCollection named after
        // their model's id. Each non-main table gets an equality predicate from the main model's
        // one-to-one reference, looked up under that table's model id, and the caller's condition
        // follows those predicates.
        Statement state = null;
        ResultSet rs = null;
        try {
            Map tableNames = new HashMap();// map:tablename --> TableModel
            KeyedCollection kColl = new KeyedCollection(model.getId());
            StringBuffer strSQLBuf = new StringBuffer("SELECT ");
            // 先将需要查询出的字段加到字符串中
            if ((selectFieldObjs == null) || selectFieldObjs.isEmpty()) {
                // An empty list is filled in place with every main-model field, so the caller's
                // list object is changed.
                selectFieldObjs.addAll(model.getModelFields().values());
            }
            for (int i = 0; i < selectFieldObjs.size(); i++) {
                TableModelField field = (TableModelField) selectFieldObjs.get(i);
                strSQLBuf.append(field.getColumnFullName());
                if (i < (selectFieldObjs.size() - 1)) {
                    strSQLBuf.append(",");
                }
                else {
                    strSQLBuf.append(" ");
                }
                TableModel pModel = field.getParentModel();
                if (pModel == model) {
                    kColl.addDataField(field.getId(), null);
                }
                else {
                    // fetch stuff KeyedCollection
                    KeyedCollection aKcoll = null;
                    try {
                        aKcoll = (KeyedCollection) kColl.getDataElement(pModel.getId());
                    }
                    catch (Exception ex) {
                    }
                    if (aKcoll == null) {
                        aKcoll = new KeyedCollection(pModel.getId());
                        kColl.addKeyedCollection(aKcoll);
                    }
                    aKcoll.addDataField(field.getId(), null);
                }
                // tableNames is keyed by physical table name, so several fields of one table add
                // that table to FROM only once; FROM order follows HashMap iteration.
                if (!tableNames.containsKey(pModel.getDbTableName())) {
                    tableNames.put(pModel.getDbTableName(), pModel);
                }
            }

            // 再将查询选择的表加上
            strSQLBuf.append(" FROM ");
            Iterator iterator = tableNames.keySet().iterator();
            while (iterator.hasNext()) {
                strSQLBuf.append((String) iterator.next());
                if (iterator.hasNext()) {
                    strSQLBuf.append(",");
                }
                else {
                    strSQLBuf.append(" ");
                }
            }
            // 主表本身无需关联条件
            tableNames.remove(model.getDbTableName());
            // The main table was removed just before this check, so only referenced tables remain
            // here, each needing a join predicate.
            if (!tableNames.isEmpty()) {
                // have the where blackout part
                // append the blackout condition string, like
                // terminal_type = 'BANK_HOST' AND txn_name = 'SCR01D1'
                boolean hasWhere = false;
                if ((condition == null) || (condition.trim().length() == 0)) {
                    // do nothing
                }
                else {
                    // The first WHERE is found case-insensitively and replaced in the original
                    // text by a space, so the condition can be ANDed after the join predicates.
                    // Example: " where STATUS = '1' " becomes "  STATUS = '1' " and is appended as
                    // "... = ...  AND   STATUS = '1' ". A condition without WHERE, such as "ORDER
                    // BY NAME", is appended with no AND.
                    String condition2 = condition.toUpperCase();
                    if (condition2.indexOf("WHERE") > -1) {
                        hasWhere = true;
                        String flag = condition.substring(condition2.indexOf("WHERE"), condition2
                                .indexOf("WHERE") + 5);
                        condition = condition.replaceFirst(flag, " ");// 过滤where
                    }
                }
                // add blackout segment
                iterator = tableNames.values().iterator();
                if (iterator.hasNext()) {
                    strSQLBuf.append(" WHERE ");
                }
                while (iterator.hasNext()) {
                    TableModel aModel = (TableModel) iterator.next();
                    One2OneRef oneRef = model.getOne2OneRef(aModel.getId());
                    String leftField = model.getModelField(oneRef.getFromField()).getColumnFullName();
                    String rightField = aModel.getModelField(oneRef.getToField()).getColumnFullName();
                    strSQLBuf.append(" " + leftField + " = " + rightField + " ");
                    if (iterator.hasNext()) {
                        strSQLBuf.append(" AND ");
                    }
                }
                // tail extra condition
                if ((condition == null) || (condition.trim().length() == 0)) {
                    // do nothing
                }
                else {
                    if (hasWhere) {
                        strSQLBuf.append(" AND ");
                    }
                    strSQLBuf.append(" " + condition + " ");
                }
            }
            else {
                // tail extra condition on headmost table
                if ((condition == null) || (condition.trim().length() == 0)) {
                    // do nothing
                }
                else {
                    // With no joined table the condition is appended as it is, so it must carry
                    // its own WHERE.
                    strSQLBuf.append(" " + condition + " ");
                }
            }
            String strSQL = strSQLBuf.toString();
            // create result IndexedCollection
            IndexedCollection iColl = new IndexedCollection(model.getId());
            // create the prototype record KeyedCollection
            iColl.setDataElement(kColl);
            // 创建Statement并进行查询
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "SELECT SQL: " + strSQL); // $NON-NLS-1$
            
            checkSql(strSQL);
            state = con.createStatement();
            rs = state.executeQuery(strSQL);
            // 将结果放入IndexedCollection
            KeyedCollection akColl;
            int idx = 0;
            while (rs.next()) {
                akColl = (KeyedCollection) kColl.clone();
                iColl.addDataElement(akColl);
                idx++;
                for (int i = 0; i < selectFieldObjs.size(); i++) {
                    TableModelField field = (TableModelField) selectFieldObjs.get(i);
                    // Values are read by position rather than by name, because joined tables may
                    // share a bare column name. Position i+1 matches field i because the select
                    // list was written in list order.
                    String value = rs.getString(i + 1);
                    //添加解密的处理
                    if(encryptService != null && field.isEncrypted()){
                    	value = encryptService.decrypt(value,field.getColumnType());
                    }
                    String fieldFullName = field.getId();
                    if (field.getParentModel() != model) {
                        // Fields of joined models are set through "modelId.fieldId", matching the
                        // nested KeyedCollection created under that model id in the prototype.
                        fieldFullName = field.getParentModel().getId() + "." + fieldFullName;
                    }
                    // 加密字段不输出明文
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "iColl ["
                            + iColl.getName() + "] record [" + idx + "] Set dataField [" + fieldFullName
                            + "]'s value = " + (field.isEncrypted() ? "******" : value)); // $NON-NLS-1$
                    akColl.setDataValue(fieldFullName, value);
                }
            }
            rs.close();
            state.close();
            return iColl;
        }
        catch (SQLException se) {
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT records in tableModel ["
                    + model.getId() + "] due to SQLException !", se); // $NON-NLS-1$
            throw new EMPJDBCException("Failed to SELECT records in tableModel [" + model.getId()
                    + "] due to SQLException !", se);
        }
        catch (EMPException ee) {
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT records in tableModel ["
                    + model.getId() + "] !", ee); // $NON-NLS-1$
            throw new EMPJDBCException("Failed to SELECT records in tableModel [" + model.getId() + "] !", ee);
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException ee) {
                }
            }
            if (state != null) {
                try {
                    state.close();
                }
                catch (SQLException ee) {
                }
            }
        }
    }

    /**
     * 数据模型更新服务，并支持主从一体修改。
     * <p>
     * Map key -----------KV.name(主表)，TableModel Id；<br>
     * Map: value----------为KV，name：更新字段ID；value：字段值<br>
     * Map：subModel-------KColl（记录），主表的KV，name：ModelID，V：从表记录KV<br>
     * Map: subModelI------ICOll，主表的KV，name：ModelID, V: 从表KColl<br>
     * 
     * @param modelKcoll
     * @param con
     * @return int 执行修改影响记录数
     */
    public int update(KeyedCollection modelKcoll, Connection con) throws EMPJDBCException {
        // The main row is updated by its primary key with every supplied field that names a model
        // field, keys included. A nested KeyedCollection is then applied to its one-to-one
        // sub-table by updating on the link value, with an insert when no row changed. A nested
        // IndexedCollection replaces its one-to-many children: all of them are deleted and each
        // given row is inserted. The return value counts main-table rows only.
        String modelId = modelKcoll.getName();
        TableModel model = modelLoader.getTableModel(modelId);
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // transfer to model Map [TableModelField ---> value]
        Map fieldMap = new HashMap();
        // Map: TableModelField.id ----> field.value
        DataElement element;
        Iterator iterator = modelKcoll.values().iterator();// values: instance
                                                            // of DataElement
        while (iterator.hasNext()) {
            element = (DataElement) iterator.next();
            if (element instanceof DataField) {
                DataField aField = (DataField) element;
                fieldMap.put(aField.getName(), aField.getValue());
            }
        }
        // Every primary key field must have a non-null value in the input; together these values
        // form the WHERE of the main update.
        Map pkFieldMap = new HashMap();
        iterator = model.getModelFields().values().iterator();// values: instance
                                                                // of TableModelField
        while (iterator.hasNext()) {
            TableModelField field = (TableModelField) iterator.next();
            if (field.isPK()) {
                Object objValue = fieldMap.get(field.getId());
                if (objValue != null) {
                    pkFieldMap.put(field.getId(), objValue);
                }
                else {
                    throw new EMPJDBCException("TableModel[" + modelId + "]的主键[" + field.getId()
                            + "]值为NULL!");
                }
            }
        }
        // For a model that is not complex, fkFieldMap stays empty, so the link values read from it
        // below are null.
        Map fkFieldMap = new HashMap();
        if (model.isComplex()) { //一次性修改主从数据
            // get fk-field(s) for the TableModel
            Map keyFields = new HashMap();// map:id-->fieldObj
            Iterator it = model.getOne2OneModels().values().iterator();
            One2OneRef oneRef;
            int isKcoll;
            while (it.hasNext()) {
                oneRef = (One2OneRef) it.next();
                try {
                    // Presence of sub data is checked under the referenced model's id. An absent
                    // element, whether returned as null or signalled by InvalidArgumentException,
                    // skips the reference.
                    element = modelKcoll.getDataElement(oneRef.getRefModelId());
                    if (element == null) {
                        continue;
                    }
                    else {
                        // A one-to-one reference counts only when its data is a KeyedCollection,
                        // and a one-to-many reference below counts only when its data is an
                        // IndexedCollection.
                        isKcoll = ((element instanceof KeyedCollection) ? 1 : 0);
                    }
                }
                catch (InvalidArgumentException ex) {
                    continue;
                }
                if (isKcoll == 1) {
                    // 判断该关联信息是否为外键
                    if (oneRef.isFKRef(model)) {
                        TableModelField field = model.getModelField(oneRef.getFromField());
                        if (!keyFields.containsKey(field.getId())) {
                            keyFields.put(field.getId(), field);
                        }
                    }
                }
                else {//ignore IColl
                }
            }
            it = model.getOne2MultiModels().values().iterator();
            One2MultiRef multiRef;
            while (it.hasNext()) {
                multiRef = (One2MultiRef) it.next();
                try {
                    element = modelKcoll.getDataElement(multiRef.getRefModelId());
                    if (element == null) {
                        continue;
                    }
                    else {
                        isKcoll = ((element instanceof IndexedCollection) ? 1 : 0);
                    }
                }
                catch (InvalidArgumentException ex) {
                    continue;
                }
                if (isKcoll == 1) {
                    // 判断该关联信息是否为外键
                    if (multiRef.isFKRef(model)) {
                        TableModelField field = model.getModelField(multiRef.getFromField());
                        if (!keyFields.containsKey(field.getId())) {
                            keyFields.put(field.getId(), field);
                        }
                    }
                }
                else {//ignore KColl
                }
            }
            //query for the fk-values
            if(!keyFields.isEmpty()){
                // Reads the stored values of the FK from-fields and of the keys, so sub-records
                // are linked with values from the database rather than with whatever the caller
                // sent.
                List refFieldList = new ArrayList();
                refFieldList.addAll(keyFields.keySet());
                refFieldList.addAll(pkFieldMap.keySet());
                String pkCondition = this.makeConditionByFields(model, pkFieldMap);
                IndexedCollection icoll = this.queryByCondition(model, refFieldList, pkCondition, con);
                KeyedCollection kcoll;
                if (icoll.isEmpty()) {
                    kcoll = (KeyedCollection) icoll.getDataElement();
                }
                else {
                    kcoll = (KeyedCollection) icoll.get(0);
                }
                //validate
                for (int i = 0; i < kcoll.size(); i++) {
                    DataField aField = null;
                    try {
                        aField = (DataField) kcoll.getDataElement(i);
                    }
                    catch (Exception e) {
                    }
                    if (aField == null) {
                        continue;
                    }
                    if (fieldMap.get(aField.getName()) == null) {
                    }
                    else if (!fieldMap.get(aField.getName()).equals(aField.getValue())) {
                        throw new EMPJDBCException(
                            "Update操作中发现提供的主从（子）关联字段值与物理表不符！");
                    }
                    else {
                    }
                }
                fkFieldMap = toValueMap(kcoll);
            }
            else {
                // When no FK reference carries sub data, the key values serve as link values, as
                // in deleteAllByPks.
                fkFieldMap = pkFieldMap;
            } 
        }
        // 执行主表更新
        int result = this.updateByField(model, fieldMap, pkFieldMap, con);
        // 依次处理从表关联更新，1对1关联更新失败（如修改不存在），需要执行新增，1对多为先删除，再新增
        iterator = modelKcoll.values().iterator();
        while (iterator.hasNext()) {
            element = (DataElement) iterator.next();
            if (element instanceof KeyedCollection) {
                KeyedCollection kcoll = (KeyedCollection) element;
                String refId = kcoll.getName();
                One2OneRef oneRef = model.getOne2OneRef(refId);
                if (oneRef == null) {
                    // ignore
                }
                else {
                    TableModel refModel = modelLoader.getTableModel(oneRef.getRefModelId());
                    if (refModel == null) {
                        throw new EMPJDBCException("One2OneRef引用关系定义有误，TableModel["
                                + oneRef.getRefModelId() + "]未定义！");
                    }
                    // new field map
                    Map fieldMap1 = new HashMap();
                    Iterator it1 = kcoll.values().iterator();
                    while (it1.hasNext()) {
                        element = (DataElement) it1.next();
                        if (element instanceof DataField) {
                            DataField aField = (DataField) element;
                            fieldMap1.put(aField.getName(), aField.getValue());
                        }
                    }
                    // The sub-record's to-field may be empty or equal to the main link value;
                    // anything else aborts. Example: link "A9" accepts a sub addrId of "A9" or
                    // none, and rejects "A8".
                    Object refValue = fkFieldMap.get(oneRef.getFromField());// 主表字段value
                    // 校验从表关联字段值与主表字段值相符合
                    if ((fieldMap1.get(oneRef.getToField()) == null)
                            || fieldMap1.get(oneRef.getToField()).equals(refValue)) {
                        // OK,继续
                    }
                    else {
                        // 数据不符
                        throw new EMPJDBCException("Update操作中发现从表" + "["
                                + oneRef.getRefModelId() + "]关联字段" + "[" + oneRef.getToField()
                                + "]的值与主表不匹配！");
                    }
                    // 增加关联字段到map中，作为Map判断条件
                    Map refFields = new HashMap();
                    refFields.put(oneRef.getToField(), refValue);
                    // UPDATE SQL
                    int updated = this.updateByField(refModel, fieldMap1, refFields, con);
                    // When no row matched, the same values are inserted with the link value forced
                    // in. No key is generated on this path, unlike the one-to-many inserts below.
                    if (updated == 0) {// INSERT SQL
                        fieldMap1.remove(oneRef.getToField()); // 移除原输入记录，重新设置该关联字段的值
                        fieldMap1.put(oneRef.getToField(), refValue);
                        this.insertSingleRecord(refModel, fieldMap1, con);
                    }
                    else {
                        // ok
                    }
                }
            }
            else if (element instanceof IndexedCollection) {
                // 必须为被引用表
                IndexedCollection icoll = (IndexedCollection) element;
                String refId = icoll.getName();
                One2MultiRef multiRef = model.getOne2MultiRef(refId);
                if (multiRef == null) {
                    // ignore
                }
                else {
                    TableModel refModel = modelLoader.getTableModel(multiRef.getRefModelId());
                    if (refModel == null) {
                        throw new EMPJDBCException("One2MultiRef引用关系定义有误，TableModel["
                                + multiRef.getRefModelId() + "]未定义！");
                    }
                    Object refValue = fkFieldMap.get(multiRef.getFromField());// 主表字段value
                    // 执行明细数据删除,增加关联字段到map中，作为Map判断条件
                    Map refFields = new HashMap();
                    refFields.put(multiRef.getToField(), refValue);
                    // Children are replaced wholesale: all rows with the link value are deleted
                    // first, so an empty IndexedCollection removes every child.
                    deleteByField(refModel, refFields, con);
                    // 将子表数据(IColl)依次插入
                    KeyedCollection kcoll;
                    for (int i = 0; i < icoll.size(); i++) {
                        kcoll = (KeyedCollection) icoll.getElementAt(i);
                        Map fieldMap1 = new HashMap();
                        Iterator it1 = kcoll.values().iterator();
                        while (it1.hasNext()) {
                            DataElement element1 = (DataElement) it1.next();
                            if (element1 instanceof DataField) {
                                DataField aField = (DataField) element1;
                                fieldMap1.put(aField.getName(), aField.getValue());
                            }
                        }
                        // 校验从表关联字段值与主表字段值相符合
                        if ((fieldMap1.get(multiRef.getToField()) == null)
                                || fieldMap1.get(multiRef.getToField()).equals(refValue)) {
                            // OK,继续
                        }
                        else {
                            // 数据不符
                            throw new EMPJDBCException("Update操作中发现从表" + "["
                                    + multiRef.getRefModelId() + "]关联字段" + "["
                                    + multiRef.getToField() + "]的值与主表不匹配！");
                        }
                        // INSERT SQL
                        fieldMap1.remove(multiRef.getToField()); // 移除原输入记录，重新设置该关联字段的值
                        fieldMap1.put(multiRef.getToField(), refValue);
                        // The link value is set before key generation. Each new child receives
                        // generated keys where they are missing, and those keys are also written
                        // back into the child collection.
                        fieldMap1 = this.generatePkValue(refModel, fieldMap1, kcoll);
                        this.insertSingleRecord(refModel, fieldMap1, con);
                    }
                }
            }
            else {
                // ignore
            }
        }
        return result;
    }

    /**
     * 按传入Map更新表。
     * 
     * @param model
     *            表模型
     * @param updateValues
     *            待更新值Map：Map:TableModelField.id----KV.Value
     * @param conditionFields
     *            Map: TableModelField.id ----KV.Value
     * @param con
     *            数据库连接
     * @return int 影响记录条数
     * @throws EMPJDBCException
     *             异常发生
     */
    protected int updateByField(TableModel model, Map updateValues, Map conditionFields, Connection con)
            throws EMPJDBCException {
        // Builds "UPDATE table SET a = ?, b = ?  WHERE k = ? AND ..." from the keys of both maps
        // that name model fields, skipping the rest. Example: update {name, age} with condition
        // {id} binds name as 1, age as 2 and id as 3. Blank non-character values become NULL in
        // both parts, but only SET values are encrypted.
        PreparedStatement state = null;
        try {
            // generate DB update sql string
            List updateFieldList = new ArrayList();
            List conditionFieldList = new ArrayList();
            Iterator iterator = null;
            StringBuffer strSQLBuf = new StringBuffer("UPDATE " + model.getDbTableName() + " SET ");
            String fieldId;
            // prepare update fields
            iterator = updateValues.keySet().iterator();
            while (iterator.hasNext()) {
                fieldId = (String) iterator.next();
                TableModelField modelField = model.getModelField(fieldId);
                if (modelField != null) {
                    updateFieldList.add(modelField);
                }
            }
            // Without any known update field there is nothing to SET, so the call fails before a
            // statement is prepared.
            if (updateFieldList.isEmpty()) {
                throw new EMPJDBCException("Update操作中发现TableModel[" + model.getId()
                        + "]未提供待更新字段，操作未执行！");
            }
            // prepare update sql
            Iterator iterator1 = updateFieldList.iterator();
            while (iterator1.hasNext()) {
                TableModelField field = (TableModelField) iterator1.next();
                if (iterator1.hasNext()) {
                    strSQLBuf.append(field.getColumnName() + " = ?, ");
                }
                else {
                    strSQLBuf.append(field.getColumnName() + " = ? ");
                }
            }
            strSQLBuf.append(" WHERE ");
            // prepare condition fields
            iterator1 = conditionFields.keySet().iterator();
            while (iterator1.hasNext()) {
                fieldId = (String) iterator1.next();
                TableModelField modelField = model.getModelField(fieldId);
                if (modelField != null) {
                    conditionFieldList.add(modelField);
                    if (iterator1.hasNext()) {
                        strSQLBuf.append(modelField.getColumnName() + " = ? AND ");
                    }
                    else {
                        strSQLBuf.append(modelField.getColumnName() + " = ? ");
                    }
                }
            }
            // Without a known condition field the statement would update every row, so it is
            // refused.
            if (conditionFieldList.isEmpty()) {
                throw new EMPJDBCException("Update操作中发现TableModel[" + model.getId()
                        + "]未提供条件字段，操作未执行！");
            }
            String strSQL = strSQLBuf.toString();
            // set update field values into PreparedStatement, and execute SQL
            state = con.prepareStatement(strSQL);
            // Condition parameters are numbered after all SET parameters, hence this offset.
            int idx = updateFieldList.size();
            for (int i = 0; i < updateFieldList.size(); i++) {
                TableModelField field = (TableModelField) updateFieldList.get(i);
                Object fieldValue = updateValues.get(field.getId());
                if (fieldValue != null) {
                    // 针对非字符型数据，设值null
                    if (!field.isCharType() && (fieldValue.toString().trim().length() == 0)) {
                        EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["
                                + field.getColumnName() + "]'s value with null");
                        state.setNull(i + 1, field.getColumnType());
                    }
                    else {
                    	//添加对更新加密字段的处理
                    	if(encryptService != null && field.isEncrypted()){
                    		fieldValue = encryptService.encrypt(fieldValue,field.getColumnType());
                    	}
                        EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["
                                + field.getColumnName() + "]'s value = " + fieldValue); // $NON-NLS-1$
                        state.setObject(i + 1, fieldValue);
                    }
                }
                else {
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["
                            + field.getColumnName() + "]'s value with null");
                    state.setNull(i + 1, field.getColumnType());
                }
            }
            for (int i = 0; i < conditionFieldList.size(); i++) {
                TableModelField field = (TableModelField) conditionFieldList.get(i);
                Object fieldValue = conditionFields.get(field.getId());
                if (fieldValue != null) {
                    // 针对非字符型数据，设值null
                    if (!field.isCharType() && (fieldValue.toString().trim().length() == 0)) {
                        EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["
                                + field.getColumnName() + "]'s value with null");
                        state.setNull(i + idx + 1, field.getColumnType());
                    }
                    else {
                        EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["
                                + field.getColumnName() + "]'s value = " + fieldValue); // $NON-NLS-1$
                        state.setObject(i + idx + 1, fieldValue);
                    }
                }
                else {
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["
                            + field.getColumnName() + "]'s value with null");
                    state.setNull(i + idx + 1, field.getColumnType());
                }
            }
            int result = state.executeUpdate();
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, result
                    + " records in tableModel [" + model.getId() + "] has been UPDATE."); // $NON-NLS-1$
            state.close();
            return result;
        }
        catch (SQLException se) {
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to UPDATE record in tableModel ["
                    + model.getId() + "] due to SQLException !", se); // $NON-NLS-1$
            throw new EMPJDBCException("Failed to UPDATE record in tableModel [" + model.getId()
                    + "] due to SQLException !", se);
        }
        catch (EMPException ee) {
            EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to UPDATE record in tableModel ["
                    + model.getId() + "] !", ee); // $NON-NLS-1$
            throw new EMPJDBCException("Failed to UPDATE record in tableModel [" + model.getId() + "] !", ee);
        }
        finally {
            if (state != null) {
                try {
                    state.close();
                }
                catch (SQLException ee) {
                }
            }
        }
    }

    /**
     * 根据表名、主键值查记录，返回KeyedCollection样式数据，仅查询1笔
     * 
     * @param modelId
     *            表名
     * @param pk_value
     *            主键值
     * @return KeyedCollection 查询结果
     * @throws EMPJDBCException
     *             数据服务异常
     */
    public KeyedCollection queryDetail(String modelId, String pk_value, Connection con) throws EMPJDBCException {
        // retrieve TableModel info
        TableModel model = modelLoader.getTableModel(modelId);
        // Pairs the single key with the model's only primary key field and delegates; a second key
        // field aborts.
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // try to get primary key(s) field(s)' value(s)
        Map pk_values = new HashMap();
        // Map: TableModelField.id ----> field.value
        Iterator it = model.getModelFields().values().iterator();// values: instance
                                                                    // of TableModelField
        while (it.hasNext()) {
            TableModelField field = (TableModelField) it.next();
            if (field.isPK()) {
                if (!pk_values.isEmpty()) {
                    throw new EMPJDBCException("TableModel[" + modelId + "]存在联合主键，该方法不支持!");
                }
                pk_values.put(field.getId(), pk_value);
            }
        }
        return queryDetail(modelId, pk_values, con);
    }

    /**
     * 根据表名、主键值查记录，返回KeyedCollection样式数据，仅查询1笔
     * 
     * @param modelId
     *            表名
     * @param pk_values
     *            主键值
     * @return KeyedCollection 查询结果
     * @throws EMPJDBCException
     *             数据服务异常
     */
    public KeyedCollection queryDetail(String modelId, Map pk_values, Connection con) throws EMPJDBCException {
        // retrieve TableModel info
        TableModel model = modelLoader.getTableModel(modelId);
        // Every primary key field needs a non-null value, and extra entries are ignored. The
        // condition is written as literals, and only the main table is read.
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // transfer to model Map [TableModelField ---> value]
        Map pkFieldMap = new HashMap();
        // Map: TableModelField.id ----> field.value
        Iterator iterator = model.getModelFields().values().iterator();// values: instance
                                                                        // of TableModelField
        while (iterator.hasNext()) {
            TableModelField field = (TableModelField) iterator.next();
            if (field.isPK()) {
                Object objValue = pk_values.get(field.getId());
                if (objValue != null) {
                    pkFieldMap.put(field.getId(), objValue);
                }
                else {
                    throw new EMPJDBCException("TableModel[" + modelId + "]的主键[" + field.getId()
                            + "]值为NULL!");
                }
            }
        }
        // query DB table
        String condition = makeConditionByFields(model, pkFieldMap);
        IndexedCollection icoll = this.queryByCondition(model, null, condition, con);
        KeyedCollection retKcoll;
        // With no matching row, the prototype record, holding a null DataField per model field, is
        // returned instead of a row.
        if (icoll.isEmpty()) {
            retKcoll = (KeyedCollection) icoll.getDataElement();
        }
        else {
            retKcoll = (KeyedCollection) icoll.get(0);
        }
        return retKcoll;
    }

    /**
     * 查询主表记录及其关联从表记录，返回KeyedCollection样式数据
     * 
     * @param modelId
     *            表名
     * @param pk_value
     *            主键值
     * @return KeyedCollection 查询结果
     * @throws EMPJDBCException
     *             数据服务异常
     */
    public KeyedCollection queryAllDetail(String modelId, String pk_value, Connection con) throws EMPJDBCException {
        // retrieve TableModel info
        TableModel model = modelLoader.getTableModel(modelId);
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // try to get primary key(s) field(s)' value(s)
        Map pk_values = new HashMap();
        // Map: TableModelField.id ----> field.value
        Iterator it = model.getModelFields().values().iterator();// values: instance
                                                                    // of TableModelField
        while (it.hasNext()) {
            TableModelField field = (TableModelField) it.next();
            if (field.isPK()) {
                if (!pk_values.isEmpty()) {
                    throw new EMPJDBCException("TableModel[" + modelId + "]存在联合主键，该方法不支持!");
                }
                pk_values.put(field.getId(), pk_value);
            }
        }
        return queryAllDetail(modelId, pk_values, con);
    }

    /**
     * 查询主表记录及其关联从表记录，返回KeyedCollection样式数据
     * 
     * @param modelId
     *            表名
     * @param pk_values
     *            主键值
     * @return KeyedCollection 查询结果
     * @throws EMPJDBCException
     *             数据服务异常
     */
    public KeyedCollection queryAllDetail(String modelId, Map pk_values, Connection con) throws EMPJDBCException {
        // A null model list means every one-to-one and one-to-many reference of the model is read.
        return queryAllDetail(modelId, pk_values, (List)null, con);
    }
    
    /**
     * 查询主表记录及其关联从表记录，返回KeyedCollection样式数据
     * 
     * @param modelId 表名
     * @param pk_value 主键值
     * @param selectModels 查询表相互依赖关系（内联接）
     * @return KeyedCollection 查询结果
     * @throws EMPJDBCException 数据服务异常
     */
    public KeyedCollection queryAllDetail(String modelId, String pk_value, List selectModels, Connection con) throws EMPJDBCException{
        // retrieve TableModel info
        TableModel model = modelLoader.getTableModel(modelId);
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // try to get primary key(s) field(s)' value(s)
        Map pk_values = new HashMap();
        // Map: TableModelField.id ----> field.value
        Iterator it = model.getModelFields().values().iterator();// values: instance
                                                                    // of TableModelField
        while (it.hasNext()) {
            TableModelField field = (TableModelField) it.next();
            if (field.isPK()) {
                if (!pk_values.isEmpty()) {
                    throw new EMPJDBCException("TableModel[" + modelId + "]存在联合主键，该方法不支持!");
                }
                pk_values.put(field.getId(), pk_value);
            }
        }
        return queryAllDetail(modelId, pk_values, selectModels, con);
    }
    
    /**
     * 查询主表记录及其关联从表记录，返回KeyedCollection样式数据
     * 
     * @param modelId 表名
     * @param pk_values 主键值
     * @param selectModels 查询表相互依赖关系（内联接）
     * @return KeyedCollection 查询结果
     * @throws EMPJDBCException 数据服务异常
     */
    public KeyedCollection queryAllDetail(String modelId, Map pk_values, List selectModels, Connection con) throws EMPJDBCException {
        // retrieve TableModel info
        TableModel model = modelLoader.getTableModel(modelId);
        // Reads the main row, then queries each referenced sub-table on its to-field equal to the
        // main row's from-field value. Reference ids come from selectModels, or from all of the
        // model's one-to-one and one-to-many references. A one-to-one result is attached as its
        // first row or its empty prototype, a one-to-many result as the whole IndexedCollection,
        // and failures to attach are ignored. Without a main row, the empty prototype is returned
        // with no sub collections.
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        // transfer to model Map [TableModelField ---> value]
        Map pkFieldMap = new HashMap();
        // Map: TableModelField.id ----> field.value
        Iterator iterator = model.getModelFields().values().iterator();// values: instance
                                                                        // of TableModelField
        while (iterator.hasNext()) {
            TableModelField field = (TableModelField) iterator.next();
            if (field.isPK()) {
                Object objValue = pk_values.get(field.getId());
                if (objValue != null) {
                    pkFieldMap.put(field.getId(), objValue);
                }
                else {
                    throw new EMPJDBCException("TableModel[" + modelId + "]的主键[" + field.getId()
                            + "]值为NULL!");
                }
            }
        }
        
        // query header and record(s)
        String condition = makeConditionByFields(model, pkFieldMap);
        IndexedCollection icoll = this.queryByCondition(model, null, condition, con);
        KeyedCollection retKcoll;
        if (!icoll.isEmpty()) {
            retKcoll = (KeyedCollection) icoll.get(0);

            // query sub-model(s)
            if ((selectModels == null)||selectModels.isEmpty()) {
                List refModels = new ArrayList();
                refModels.addAll(model.getOne2OneModels().keySet());
                refModels.addAll(model.getOne2MultiModels().keySet());
                iterator = refModels.iterator();
            }
            else {
                iterator = selectModels.iterator();
            }
            while (iterator.hasNext()) {
                // for those models, need to fetch stuff record(s)
                String refId = (String) iterator.next();
                String condition1;
                
                // One-to-one references are checked first, so an id defined as both kinds is
                // treated as one-to-one.
                if (model.getOne2OneRef(refId) != null) {
                    One2OneRef oneRef = model.getOne2OneRef(refId);
                    TableModel refModel = modelLoader.getTableModel(oneRef.getRefModelId());
                    if (refModel == null) {
                        throw new EMPJDBCException("One2OneRef引用关系定义有误，TableModel["
                                + oneRef.getRefModelId() + "]未定义！");
                    }
                    // fetch stuff
                    Map refFieldMap = new HashMap();
                    try {
                        // If the from-field cannot be read, the map stays empty,
                        // makeConditionByFields returns null, and the sub query runs with no
                        // condition over the whole referenced table. A null from-field value
                        // instead yields "= NULL".
                        refFieldMap.put(oneRef.getToField(), retKcoll.getDataValue(oneRef.getFromField()));
                    }
                    catch (Exception ex) {
                    }
                    condition1 = this.makeConditionByFields(refModel, refFieldMap);
                    icoll = this.queryByCondition(refModel, null, condition1, con);
                    KeyedCollection aKcoll;
                    if (icoll.isEmpty()) {
                        aKcoll = (KeyedCollection) icoll.getDataElement();
                    }
                    else {
                        aKcoll = (KeyedCollection) icoll.get(0);
                    }
                    // append stuff KeyedCollection
                    try {
                        retKcoll.addKeyedCollection(aKcoll);
                    }
                    catch (Exception e) {
                    }
                }
                else if (model.getOne2MultiRef(refId) != null) {
                    One2MultiRef multiRef = model.getOne2MultiRef(refId);
                    TableModel refModel = modelLoader.getTableModel(multiRef.getRefModelId());
                    if (refModel == null) {
                        throw new EMPJDBCException("One2MultiRef引用关系定义有误，TableModel["
                                + multiRef.getRefModelId() + "]未定义！");
                    }
                    // fetch stuff
                    Map refFieldMap = new HashMap();
                    try {
                        refFieldMap.put(multiRef.getToField(), retKcoll.getDataValue(multiRef
                                .getFromField()));
                    }
                    catch (Exception ex) {
                    }
                    condition1 = this.makeConditionByFields(refModel, refFieldMap);
                    // IndexedCollection
                    icoll = this.queryByCondition(refModel, null, condition1, con);
                    // try to append this collection
                    try {
                        retKcoll.addIndexedCollection(icoll);
                    }
                    catch (Exception e) {
                    }
                }
                else {
                    // Unknown ids in selectModels are logged and skipped; they do not fail the
                    // query.
                    EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.WARNING, 0, "QueryDetail操作中发现选定的TableModel["
                            + refId + "]不存在！");
                }
            }
        }
        else {
            retKcoll = (KeyedCollection) icoll.getDataElement();
        }
        return retKcoll;
    }
    
    /**
     * 查询某表下所有记录，返回IndexedCollection样式数据
     * 
     * @param modelId
     *            表名
     * @return IndexedCollection
     * @throws EMPJDBCException
     */
    public IndexedCollection queryList(String modelId, Connection con) throws EMPJDBCException {
        // Each shorter overload passes null for the parts it omits to the four-argument queryList.
        return queryList(modelId, null, null, con);
    }

    /**
     * 根据表名、返回字段查询数据模型，返回IndexedCollection样式数据
     * 
     * @param modelId
     *            模型id
     * @param selectFields
     *            List：待查询字段集合，FieldId或RefModelId.FieldId，字符串形式
     * @return IndexedCollection
     * @throws EMPJDBCException
     */

    public IndexedCollection queryList(String modelId, List selectFields, Connection con) throws EMPJDBCException {
        return queryList(modelId, selectFields, null, con);
    }

    /**
     * 根据表名、查询条件查询数据模型，返回IndexedCollection样式数据
     * 
     * @param modelId
     *            模型id
     * @param condition
     *            条件SQL字符串
     * @return IndexedCollection
     * @throws EMPJDBCException
     */
    public IndexedCollection queryList(String modelId, String condition, Connection con) throws EMPJDBCException {
        return queryList(modelId, null, condition, con);
    }

    /**
     * 根据表名、条件、返回字段查询列表，返回IndexedCollection样式数据
     * 
     * @param modelId
     *            模型id
     * @param selectFields
     *            待返回字段集合，FieldId或RefModelId.FieldId
     * @param condition
     *            条件SQL字符串
     * @return IndexedCollection
     * @throws EMPJDBCException
     */
    public IndexedCollection queryList(String modelId, List selectFields, String condition, Connection con) throws EMPJDBCException {
        // Without select fields the single-table path runs. Otherwise each entry is resolved to a
        // TableModelField, a plain id against the main model and "refId.fieldId" through the
        // one-to-one reference refId, and the join path runs. Example: ["name", "addr.city"]
        // selects the main model's name and the city field of the model referenced by addr. Any
        // entry that cannot be resolved aborts the query.
        TableModel model = modelLoader.getTableModel(modelId);
        if (model == null) {
            throw new EMPJDBCException("TableModel[" + modelId + "]未定义！");
        }
        if ((selectFields == null)||(selectFields.isEmpty())) {
            return this.queryByCondition(model, null, condition, con);
        }
        else {
            //has select sub-models (field names/ids), prepare the TableModelFields
            List fieldList = new ArrayList();
            for (int i = 0; i < selectFields.size(); i++) {
                String sFieldId = (String)selectFields.get(i);
                // Only the first dot splits the entry, so references of the referenced model are
                // not followed; "a.b.c" looks for a field "b.c" in the model referenced by a.
                int idx = sFieldId.indexOf('.');
                TableModelField field;
                if(idx>-1){
                    String refModelId = sFieldId.substring(0,idx);
                    One2OneRef oneRef = model.getOne2OneRef(refModelId);
                    if(oneRef==null){
                        throw new EMPJDBCException("QueryList操作中发现过滤字段中包含冗余的TableModel["+refModelId+"]引用!");
                    }
                    TableModel refModel = modelLoader.getTableModel(oneRef.getRefModelId());
                    if (refModel == null) {
                        throw new EMPJDBCException("One2OneRef引用关系定义有误，TableModel["+oneRef.getRefModelId()+"]未定义！");
                    }
                    sFieldId = sFieldId.substring(idx+1);
                    field = refModel.getModelField(sFieldId);
                }
                else{
                    field = model.getModelField(sFieldId);
                }
                if(field==null){
                    throw new EMPJDBCException("QueryList操作中发现过滤字段中包含冗余的字段["+selectFields.get(i)+"]引用!");
                }
                fieldList.add(field);
            }
            return this.queryByCondition2(model, fieldList, condition, con);
        }
    }

    /**
     * 根据表名、条件、返回字段等信息分页查询列表，当前组件不支持
     * 
     * @param modelId
     *            模型id
     * @param selectFields
     *            待返回字段集合
     * @param condition
     *            条件SQL字符串
     * @param pageInfo
     *            分页信息
     * @return IndexedCollection
     * @throws EMPJDBCException
     */
    public IndexedCollection queryList(String modelId, List selectFields, String condition, PageInfo pageInfo, Connection con) throws EMPJDBCException {
        // Paging is not supported here: the call throws whatever its arguments.
        throw new EMPJDBCException("当前使用的组件不支持该功能，请更换其它组件！");
    }

    /** 根据查询条件查询到第一条记录，无记录返回空记录模板 */
    public KeyedCollection queryFirst(String modelId, List selectFields, String condition, Connection con) throws EMPJDBCException {
        // Returns the first row of queryList, or the empty prototype when nothing matched; on the
        // join path that prototype also carries nested collections for the joined models.
        IndexedCollection icoll = this.queryList(modelId, selectFields, condition, con);
        KeyedCollection retKcoll;
        if (icoll.isEmpty()) {
            retKcoll = (KeyedCollection) icoll.getDataElement();
        }
        else {
            retKcoll = (KeyedCollection) icoll.get(0);
        }
        return retKcoll;
    }
    
    protected void checkSql(String sql) throws EMPJDBCException{
    	int idx = sql.indexOf("--");
    	
    	if(idx!=-1){
	    	String tmpSql = sql.substring(0,idx);
	    	if(tmpSql!=null){
	    		tmpSql = tmpSql.trim();
	    		if(tmpSql.endsWith("'")||tmpSql.endsWith("\"")){
	    			throw new EMPJDBCException("Invalid SQL with mark \"--\" !");
	    		}
	    	}
	    	
    	}
    	
    	idx = sql.indexOf("/*");
    	if(idx!=-1){
    		String rest = sql.substring(idx+2);
    		if(rest!=null&&rest.indexOf("*/")>-1){
    			throw new EMPJDBCException("Invalid SQL with mark \"/*\" !");
    		}
    	}
    }
    
    /**
     * Strips trailing characters whose code is at most that of the space character, but only when
     * the field's column type code is 1; other types and a null field return the value unchanged.
     * Example: "AB  " gives "AB", while a value made only of such characters comes back unchanged
     * because idx reaches -1. If anything throws, both ends are trimmed instead.
     */
    protected String trimOnRight(TableModelField field, String value) {
    	
    	if(value==null)
    		value=null;
    	else{
    		try{
		        if( field != null && field.getColumnType() == 1 ) {
		        	//字符型，只处理右端的空格字符
		            StringBuffer buf = new StringBuffer(value);
		            int idx = buf.length() - 1;
		            while( (idx >= 0) && (buf.charAt(idx) <= ' ')){
		            	idx--;
		            }
		            if( idx >= 0){
		                value = buf.substring(0, idx + 1);
		            }else {
		                value = buf.toString();
		            }
		        }
    		}catch(Exception e){
    			value = value.trim();
    		}
    	}
    		
    	return value;
    }

}
