/*
 * Base64-encodes and decodes values of character SQL column types (CHAR, VARCHAR, LONGVARCHAR),
 * and returns nulls and values of other column types unchanged.
 */
package com.obmerex.emp.dbmodel.service;

import com.obmerex.emp.service.EMPService;
import com.obmerex.util.crypt.Base64;

public class EncryptService extends EMPService {

	public Object encrypt(Object srcObj, int columnType) {
		if (srcObj == null) {
			srcObj = null;
		} else if (columnType == java.sql.Types.CHAR || columnType == java.sql.Types.VARCHAR || columnType == java.sql.Types.LONGVARCHAR) {
			String src = srcObj.toString();
			// Bytes come from the platform default charset here and in decrypt, so a value
			// round-trips only under the same default.
			byte[] encryptBuf = Base64.encode(src.getBytes());
			String dest = new String(encryptBuf);
			srcObj = dest;
		}
		return srcObj;
	}

	public String decrypt(String srcObj, int columnType) {
		// Null and all-blank strings are returned as given rather than decoded.
		if (srcObj != null && srcObj.trim().length() >= 1) {
			if (columnType == java.sql.Types.CHAR || columnType == java.sql.Types.VARCHAR || columnType == java.sql.Types.LONGVARCHAR) {
				String src = srcObj.toString();
				byte[] encryptBuf = Base64.decode(src.getBytes());
				String dest = new String(encryptBuf);
				srcObj = dest;
			}
		}
		return srcObj;
	}

}
