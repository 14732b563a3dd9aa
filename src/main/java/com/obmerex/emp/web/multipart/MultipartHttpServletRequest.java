package com.obmerex.emp.web.multipart;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A multipart/form-data request, read with commons-fileupload: its form fields are its
 * parameters; each uploaded file is saved to a file of its own, named in getFiles() by its field,
 * and the field's parameter is the name the client gave the file.
 */
public class MultipartHttpServletRequest extends HttpServletRequestWrapper {

	private Map parameters = new HashMap();

	private Map files = new HashMap();

	public MultipartHttpServletRequest(HttpServletRequest request) throws Exception {
		super(request);
		parameters.putAll(request.getParameterMap());
		List items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
		for (Iterator it = items.iterator(); it.hasNext();) {
			FileItem item = (FileItem) it.next();
			String value;
			if (item.isFormField()) {
				value = item.getString(request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding());
			} else {
				value = new File(item.getName()).getName();
				if (value.length() == 0) {
					continue;
				}
				File file = File.createTempFile("upload", "-" + value);
				item.write(file);
				files.put(item.getFieldName(), file);
			}
			String[] old = (String[]) parameters.get(item.getFieldName());
			String[] values = new String[old == null ? 1 : old.length + 1];
			if (old != null) {
				System.arraycopy(old, 0, values, 0, old.length);
			}
			values[values.length - 1] = value;
			parameters.put(item.getFieldName(), values);
		}
	}

	/**
	 * Field name to the java.io.File the upload was saved in.
	 */
	public Map getFiles() {
		return files;
	}

	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		return values == null ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		return (String[]) parameters.get(name);
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	public Map getParameterMap() {
		return Collections.unmodifiableMap(parameters);
	}
}
