package com.obmerex.emp.dbmodel.service;

import com.obmerex.emp.dbmodel.TableModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 表模型加载器: the table models a TableModelDAO works on, by id. The component factory builds it
 * with its models from the XML that configures the DAO.
 */
public class TableModelLoader {

	private Map tableModels = new HashMap();

	/**
	 * @return the model, or null when none has that id
	 */
	public TableModel getTableModel(String modelId) {
		return (TableModel) tableModels.get(modelId);
	}

	public void addTableModel(TableModel model) {
		tableModels.put(model.getId(), model);
	}
}
