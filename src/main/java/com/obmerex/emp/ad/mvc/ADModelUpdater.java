/*
 * Copies HTTP request parameters into the context's data model in one of two modes. When no keyed
 * collection is set, updateModel reads each parameter name as a dotted path in which a segment
 * written name[n] selects row n of an IndexedCollection. On the way down through
 * updateKeyedCollectionModel it creates any missing KeyedCollection and IndexedCollection
 * elements. Each indexed collection keeps a row template of the field names seen, built by
 * adjustIndexedCollectionTemplate; after all parameters are applied, rows of newly created
 * collections get clones of the template fields they lack. When a keyed collection is set,
 * updateContextWithKeyedCollection walks that definition instead, converting values by data type
 * and recording error messages.
 */
package com.obmerex.emp.ad.mvc;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.data.ObjectNotFoundException;
import com.obmerex.emp.datatype.DataType;
import com.obmerex.emp.datatype.InvalidDataException;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.web.multipart.MultipartHttpServletRequest;
import com.obmerex.emp.web.servlet.mvc.EMPModelUpdater;
import com.obmerex.emp.web.servlet.mvc.InvalidInputException;
import com.obmerex.emp.web.servlet.mvc.ViewField;

import java.util.Enumeration;
import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

public class ADModelUpdater extends EMPModelUpdater {

	public void updateModel(HttpServletRequest request, Context context, EMPFlow flow, String opId, Map dataTypeDefs, boolean append)
			throws EMPException {

		if (this.getKeyedCollection() == null) {
			Map files = null;
			if (request instanceof MultipartHttpServletRequest) {
				files = ((MultipartHttpServletRequest) request).getFiles();
			}
			Stack adjustStack = new Stack();
			Enumeration paramNames = request.getParameterNames();
			while (paramNames.hasMoreElements()) {
				Object paramName = paramNames.nextElement();
				String[] values = request.getParameterValues(paramName.toString());
				String value = null;
				// Only the first value of a repeated parameter is used; an uploaded file under the
				// same name replaces it with the file object's toString.
				if (values != null && values.length > 0) {
					value = values[0];
				}
				if (files != null) {
					if (files.get(paramName) != null) {
						value = files.get(paramName).toString();
					}
				}

				String dataName = paramName.toString();
				int idx = dataName.indexOf(".");
				if (idx != -1) {
					String empDataName = dataName.substring(0, idx);
					int eidx = empDataName.indexOf("[");
					// Matches a first segment of the form name[n]. For "rows[2].amount", idx is 7,
					// empDataName is "rows[2]", eidx is 4 and position 6 holds ']', so pos is
					// parsed from "2" and the collection is "rows". A segment without brackets, as
					// in "cust.name", takes the keyed branch.
					if (idx > 0 && empDataName.charAt(idx - 1) == ']' && eidx != -1) {
						int pos = 0;
						try {
							pos = Integer.parseInt(empDataName.substring(eidx + 1, idx - 1));
							// A negative index, or one that is not an integer, skips this
							// parameter entirely.
							if (pos < 0) {
								continue;
							}
						} catch (NumberFormatException e0) {
							continue;
						}
						String iCollName = empDataName.substring(0, eidx);
						IndexedCollection iColl;
						try {
							// A missing collection is built with an empty KeyedCollection as its
							// row template and pushed on adjustStack; the catch branch, taken when
							// the lookup throws, also adds it to the context.
							iColl = (IndexedCollection) context.getDataElement(iCollName);
							if (iColl == null) {
								iColl = new IndexedCollection();
								iColl.setName(iCollName);
								KeyedCollection tempKcoll = new KeyedCollection();
								iColl.setDataElement(tempKcoll);
								if (adjustStack == null) {
									adjustStack = new Stack();
								}
								adjustStack.push(iColl);
							}
						} catch (Exception e) {
							iColl = new IndexedCollection();
							iColl.setName(iCollName);
							KeyedCollection tempKcoll = new KeyedCollection();
							iColl.setDataElement(tempKcoll);
							if (adjustStack == null) {
								adjustStack = new Stack();
							}
							adjustStack.push(iColl);
							context.addDataElement(iColl);
						}
						// Records the rest of the path, such as "amount" or "addr.city", in the
						// row template so the final pass can give every row the same fields.
						adjustIndexedCollectionTemplate((KeyedCollection) iColl.getDataElement(), dataName
								.substring(idx + 1));
						int size = iColl.size();
						// A request fills no more new rows than it has parameters.
						if (pos >= size + request.getParameterMap().size()) {
							// With 2 existing rows and 5 request parameters, for example, indexes
							// 7 and above are skipped.
							continue;
						}
						// Appends empty rows up to and including pos; with size 1 and pos 3, rows
						// 1, 2 and 3 are added.
						if (size <= pos) {
							for (; size <= pos; size++) {
								KeyedCollection aKcoll = new KeyedCollection();
								iColl.add(aKcoll);
							}
						}
						KeyedCollection aKcoll = (KeyedCollection) iColl.get(pos);
						// The part after the first dot is applied inside the chosen row, one
						// segment per recursive call.
						this.updateKeyedCollectionModel(aKcoll, dataName.substring(idx + 1), value, adjustStack);
					} else {
						String kCollName = empDataName;
						KeyedCollection kColl;
						try {
							kColl = (KeyedCollection) context.getDataElement(kCollName);
							if (kColl == null) {
								kColl = new KeyedCollection();
								kColl.setName(kCollName);
							}
						} catch (Exception e1) {
							kColl = new KeyedCollection();
							kColl.setName(kCollName);
							context.addDataElement(kColl);
						}
						this.updateKeyedCollectionModel(kColl, dataName.substring(idx + 1), value, adjustStack);
					}
				} else {
					// A name without a dot is a top-level context field, updated if present and
					// added otherwise.
					if (context.containsKey(dataName)) {
						context.setDataValue(dataName, value);
					} else {
						context.addDataField(dataName, value);
					}
				}
			}
			// Runs after every parameter is applied, popping collections in reverse order of
			// creation. Each row gains a clone of every template element it lacks, so if row 0 was
			// posted with only "a" and row 1 with only "b", both rows end up with "a" and "b", and
			// each added entry is cloned from a template leaf created with a null value.
			if (adjustStack != null && adjustStack.size() > 0) {
				while (!adjustStack.isEmpty()) {
					IndexedCollection iColl = (IndexedCollection) adjustStack.pop();
					if (iColl == null || iColl.size() == 0) {
						continue;
					}
					KeyedCollection tempKcoll = (KeyedCollection) iColl.getDataElement();
					if (tempKcoll == null || tempKcoll.size() == 0) {
						continue;
					}
					for (int i = 0; i < iColl.size(); i++) {
						KeyedCollection kColl = (KeyedCollection) iColl.getElementAt(i);
						for (int j = 0; j < tempKcoll.size(); j++) {
							DataElement element = tempKcoll.getDataElement(j);
							if (!kColl.containsKey(element.getName())) {
								kColl.addDataElement((DataElement) element.clone());
							}
						}
					}
				}
			}
		} else {
			this.updateContextWithKeyedCollection(request, this.getKeyedCollection(),
					context, dataTypeDefs);
		}
	}
	/**
	 * Applies one dotted path relative to kColl, using the same segment rules as updateModel. Each
	 * call consumes the first segment and recurses on the rest until a plain name is left, which
	 * is set if present or else added. Rows are padded with empty KeyedCollections up to the
	 * index, without the parameter-count cap applied at the top level.
	 */
	protected void updateKeyedCollectionModel(KeyedCollection kColl, String dataName, String dataValue, Stack adjustStack)
			throws EMPException {
		int idx = dataName.indexOf(".");
		if (idx != -1) {
			String empDataName = dataName.substring(0, idx);
			int eidx = empDataName.indexOf("[");
			if (idx > 0 && empDataName.charAt(idx - 1) == ']' && eidx != -1) {
				int pos = 0;
				try {
					pos = Integer.parseInt(empDataName.substring(eidx + 1, idx - 1));
					if (pos < 0) {
						return;
					}
				} catch (NumberFormatException e0) {
					return;
				}
				String iCollName = empDataName.substring(0, eidx);
				IndexedCollection iColl;
				if (kColl.containsKey(iCollName)) {
					iColl = (IndexedCollection) kColl.getDataElement(iCollName);
					if (iColl == null) {
						iColl = new IndexedCollection();
						iColl.setName(iCollName);
						KeyedCollection tempKcoll = new KeyedCollection();
						iColl.setDataElement(tempKcoll);
						if (adjustStack == null) {
							adjustStack = new Stack();
						}
						adjustStack.push(iColl);
					}
				} else {
					iColl = new IndexedCollection();
					iColl.setName(iCollName);
					KeyedCollection tempKcoll = new KeyedCollection();
					iColl.setDataElement(tempKcoll);
					if (adjustStack == null) {
						adjustStack = new Stack();
					}
					adjustStack.push(iColl);
					kColl.addDataElement(iColl);
				}
				this.adjustIndexedCollectionTemplate((KeyedCollection) iColl.getDataElement(), dataName
						.substring(idx + 1));
				int size = iColl.size();
				if (size <= pos) {
					for (; size <= pos; size++) {
						KeyedCollection aKcoll = new KeyedCollection();
						iColl.add(aKcoll);
					}
				}
				KeyedCollection aKcoll = (KeyedCollection) iColl.get(pos);
				this.updateKeyedCollectionModel(aKcoll, dataName.substring(idx + 1), dataValue, adjustStack);
			} else {
				String kCollName = empDataName;
				KeyedCollection aKcoll;
				if (kColl.containsKey(kCollName)) {
					aKcoll = (KeyedCollection) kColl.getDataElement(kCollName);
					if (aKcoll == null) {
						aKcoll = new KeyedCollection();
						aKcoll.setName(kCollName);
					}
				} else {
					aKcoll = new KeyedCollection();
					aKcoll.setName(kCollName);
					kColl.addDataElement(aKcoll);
				}
				this.updateKeyedCollectionModel(aKcoll, dataName.substring(idx + 1), dataValue, adjustStack);
			}
		} else {
			if (kColl.containsKey(dataName)) {
				kColl.setDataValue(dataName, dataValue);
			} else {
				kColl.addDataField(dataName, dataValue);
			}
		}
	}

	/**
	 * Mirrors a path into a row template without values. An indexed segment adds an empty
	 * IndexedCollection of that name and stops there. A keyed segment adds a KeyedCollection and
	 * recurses into it only when it was not already present. A final plain name adds a field with
	 * a null value. Existing entries are never replaced.
	 */
	protected void adjustIndexedCollectionTemplate(KeyedCollection tempKcoll, String dataName) throws EMPException {
		int idx = dataName.indexOf(".");
		if (idx != -1) {
			String empDataName = dataName.substring(0, idx);
			int eidx = empDataName.indexOf("[");
			if (idx > 0 && empDataName.charAt(idx - 1) == ']' && eidx != -1) {
				String iCollName = empDataName.substring(0, eidx);
				if (!tempKcoll.containsKey(iCollName)) {
					IndexedCollection iColl = new IndexedCollection(iCollName);
					tempKcoll.addDataElement(iColl);
				}
			} else {
				String kCollName = empDataName;
				if (!tempKcoll.containsKey(kCollName)) {
					KeyedCollection kColl = new KeyedCollection(kCollName);
					tempKcoll.addDataElement(kColl);
					this.adjustIndexedCollectionTemplate(kColl, dataName.substring(idx + 1));
				}
			}
		} else {
			if (!tempKcoll.containsKey(dataName)) {
				tempKcoll.addDataField(dataName, null);
			}
		}
	}

	/**
	 * Walks the configured definition rather than the request. Indexed and keyed members are
	 * fetched from the context, or cloned from the definition and added when the context lookup
	 * reports them missing, and are then filled from parameters. Plain fields are read by their
	 * own name and written to a destination field, which a ViewField can redirect. Failures only
	 * set haveInputException, so every member is processed before InvalidInputException is thrown.
	 */
	protected void updateContextWithKeyedCollection(HttpServletRequest request, KeyedCollection kColl, Context context, Map dataTypeDefs) throws EMPException {
		boolean haveInputException = false;
		Map files = null;
		if (request instanceof MultipartHttpServletRequest) {
			files = ((MultipartHttpServletRequest) request).getFiles();
		}
		Object[] keys = kColl.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String name = (String) keys[i];
			DataElement field = kColl.getDataElement(name);

			if (IndexedCollection.class.isAssignableFrom(field.getClass())) {
				IndexedCollection targetIColl;
				String iCollName = field.getName();
				try {
					targetIColl = (IndexedCollection) context.getDataElement(iCollName);
				} catch (ObjectNotFoundException e) {
					targetIColl = (IndexedCollection) field.clone();
					context.addDataElement(targetIColl);
				}
				try {
					this.updateICollByRequest(request, files, targetIColl, dataTypeDefs, null);
				} catch (InvalidDataException e) {
					// Conversion errors inside nested collections set the flag but add no
					// per-field message.
					haveInputException = true;
				}
				continue;
			}
			if (KeyedCollection.class.isAssignableFrom(field.getClass())) {
				KeyedCollection targetKColl;
				String kCollName = field.getName();
				try {
					targetKColl = (KeyedCollection) context.getDataElement(kCollName);
				} catch (ObjectNotFoundException e) {
					targetKColl = (KeyedCollection) field.clone();
					context.addDataElement(targetKColl);
				}
				try {
					this.updateKCollByRequest(request, files, targetKColl, dataTypeDefs, null);
				} catch (InvalidDataException e) {
					haveInputException = true;
				}
				continue;
			}
			DataField dataField = (DataField) field;
			String dataName = field.getName();
			Object parameter = request.getParameter(dataName);
			if (files != null) {
				// Uploaded files are looked up by the definition key, text parameters by the
				// field's name; a file found here replaces the parameter as an object.
				if (files.get(name) != null) {
					parameter = files.get(name);
				}
			}

			String dstFieldName = dataField.getName();
			if (field instanceof ViewField) {
				dstFieldName = ((ViewField) field).getDstDataName();
			}
			DataField dstDataElement = (DataField) context.getDataElement(dstFieldName);
			// Skips only a required field that is absent or empty. An absent optional field
			// reaches the else branch with a null parameter, so its destination is set to null; an
			// empty optional value still goes through type conversion.
			if (!((parameter == null || "".equals(parameter)) && dataField.isRequired())) {
				String dataType = dstDataElement.getDataType();
				if (dataType != null && parameter != null) {
					try {
						// The converter is chosen by the destination field's data type, not by the
						// definition field's.
						DataType dataTypeDef = (DataType) dataTypeDefs.get(dataType);
						Object objValue = dataTypeDef.convertFromString(parameter.toString(), null);
						context.setDataValue(dstFieldName, objValue);
					} catch (InvalidDataException e0) {
						haveInputException = true;
						String msg = e0.getMessage();
						this.addErrorMessage(context, dstDataElement.getName(), msg);
						EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Invalid dataValue DataField  " + dataName + " = " + parameter, e0);
					}
				} else {
					context.setDataValue(dstFieldName, parameter);
				}
				EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Posted DataField  " + name + " = " + parameter);
			} else {
				this.addErrorMessage(context, dataName, "Required field ");
				haveInputException = true;
				EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Required field  " + dataName + "Not posted!");
			}
		}
		if (haveInputException) {
			throw new InvalidInputException();
		}
	}

	/**
	 * Fills an existing collection in place from parameters named by path. With prefix null, the
	 * collection's own name becomes the prefix, so field "name" of "cust" reads "cust.name" and
	 * field "city" of nested "addr" reads "cust.addr.city". Conversion errors are not caught here
	 * and end the whole call. A missing required field is only logged, and its previous value is
	 * kept.
	 */
	protected void updateKCollByRequest(HttpServletRequest request, Map files, KeyedCollection kColl, Map dataTypeDefs, String prefix)
			throws EMPException {
		Object[] keys = kColl.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String name = (String) keys[i];
			DataElement field = kColl.getDataElement(name);

			if (IndexedCollection.class.isAssignableFrom(field.getClass())) {
				IndexedCollection targetIColl = (IndexedCollection) field;
				if (prefix == null) {
					prefix = kColl.getName();
				}
				this.updateICollByRequest(request, files, targetIColl, dataTypeDefs, prefix);
				continue;
			}
			if (KeyedCollection.class.isAssignableFrom(field.getClass())) {
				KeyedCollection targetKColl = (KeyedCollection) field;
				if (prefix == null) {
					prefix = kColl.getName();
				}
				this.updateKCollByRequest(request, files, targetKColl, dataTypeDefs, prefix + "." + targetKColl.getName());
				continue;
			}
			DataField dataField = (DataField) field;
			String dataName = kColl.getName() + "." + field.getName();
			if (prefix != null) {
				dataName = prefix + "." + field.getName();
			}
			Object parameter = request.getParameter(dataName);
			if (files != null) {
				if (files.get(dataName) != null) {
					parameter = files.get(dataName);
				}
			}

			// With a data type, even an empty optional value is converted; without one, the raw
			// parameter, possibly null, is stored.
			if (!((parameter == null || "".equals(parameter)) && dataField.isRequired())) {
				String dataType = dataField.getDataType();
				if (dataType != null && parameter != null) {
					DataType dataTypeDef = (DataType) dataTypeDefs.get(dataType);
					Object objValue = dataTypeDef.convertFromString(parameter.toString(), null);
					dataField.setValue(objValue);
				} else {
					dataField.setValue(parameter);
				}
				EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Posted DataField  " + name + " = " + parameter);
			} else {
				EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Required field  " + dataName + "Not posted!");
			}
		}
	}

	public void updateModel(HttpServletRequest request, Context context, Map dataTypeDefs, boolean append) throws EMPException {
		this.updateModel(request, context, null, null, dataTypeDefs, append);
	}

	/**
	 * Finds every parameter of the form iCollName[n]... and writes it into row n. With prefix
	 * "cust" and collection "orders", "cust.orders[1].qty" leaves "1].qty" after the prefix, so
	 * idx is 1 and pos is 1. Indexes must be below the current size plus the parameter count, and
	 * missing rows up to pos are cloned from the collection's element template.
	 */
	protected void updateICollByRequest(HttpServletRequest request, Map files, IndexedCollection iColl, Map dataTypeDefs, String prefix)
			throws EMPException {
		DataElement element = iColl.getDataElement();

		String iCollName = iColl.getName();
		if (prefix != null) {
			iCollName = prefix + "." + iCollName;
		}
		// updateKCollByRequest runs once per matching parameter, and each run reads every field of
		// the row under a prefix such as "cust.orders[1]".
		if (KeyedCollection.class.isAssignableFrom(element.getClass())) {
			KeyedCollection collection = (KeyedCollection) element;
			Enumeration paramNames = request.getParameterNames();
			while (paramNames.hasMoreElements()) {
				Object paramName = paramNames.nextElement();
				String dataName = paramName.toString();
				if (!dataName.startsWith(iCollName + "[")) {
					continue;
				}
				String empDataName = dataName.substring(iCollName.length() + 1);
				int idx = empDataName.indexOf("].");
				if (idx != -1) {
					int pos;
					try {
						pos = Integer.parseInt(empDataName.substring(0, idx));
						if (pos < 0 || pos >= iColl.size() + request.getParameterMap().size()) {
							continue;
						}
					} catch (NumberFormatException e) {
						continue;
					}
					KeyedCollection aKColl = null;
					if (pos < iColl.size()) {
						aKColl = (KeyedCollection) iColl.getElementAt(pos);
					} else {
						for (int size = iColl.size(); size <= pos; size++) {
							aKColl = (KeyedCollection) element.clone();
							iColl.addDataElement(aKColl);
						}
					}
					this.updateKCollByRequest(request, files, aKColl, dataTypeDefs, iCollName + "[" + pos + "]");
				}
			}
		} else {
			// With a plain-field template the name must still contain "]." after the index; the
			// row receives the parameter's value directly, or by name when the row is a
			// KeyedCollection.
			DataField field = (DataField) element;
			Enumeration paramNames = request.getParameterNames();
			while (paramNames.hasMoreElements()) {
				Object paramName = paramNames.nextElement();
				String dataName = paramName.toString();
				if (!dataName.startsWith(iCollName + "[")) {
					continue;
				}
				String empDataName = dataName.substring(iCollName.length() + 1);
				int idx = empDataName.indexOf("].");
				if (idx != -1) {
					int pos;
					try {
						pos = Integer.parseInt(empDataName.substring(0, idx));
						if (pos < 0 || pos >= iColl.size() + request.getParameterMap().size()) {
							continue;
						}
					} catch (NumberFormatException e) {
						continue;
					}
					DataElement aElement = null;
					if (pos < iColl.size()) {
						aElement = iColl.getElementAt(pos);
					} else {
						for (int size = iColl.size(); size <= pos; size++) {
							aElement = (DataElement) element.clone();
							iColl.addDataElement(aElement);
						}
					}
					if (KeyedCollection.class.isAssignableFrom(aElement.getClass())) {
						((KeyedCollection) aElement).setDataValue(empDataName.substring(idx + 1),
								request.getParameter(dataName));
					} else {
						((DataField) aElement).setValue(request.getParameter(dataName));
					}
				}
			}

		}
	}

	/**
	 * Stores msg under dataName in the context's error collection, creating and adding that
	 * collection on first use. If the collection can't be created or added, or the field can't be
	 * added, the message is dropped without throwing.
	 */
	protected void addErrorMessage(Context context, String dataName, String msg) {
		KeyedCollection errorKColl;
		try {
			errorKColl = (KeyedCollection) context.getDataElement(EMPConstance.ERROR_MSG_KCOLL);
		} catch (Exception e) {
			try {
				errorKColl = new KeyedCollection(EMPConstance.ERROR_MSG_KCOLL);
				try {
					context.addDataElement(errorKColl);
				} catch (Exception e2) {
					return;
				}
			} catch (Exception e1) {
				return;
			}
		}
		try {
			errorKColl.addDataField(dataName, msg);
		} catch (Exception e) {
		}
	}
}
