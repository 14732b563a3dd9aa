package com.obmerex.emp.dbmodel.service.pkgenerator;

import java.util.UUID;

/**
 * Makes keys of 32 hexadecimal digits from random UUIDs.
 */
public class UUIDPkGenerator extends AbstractPkGenerator {

	public String generatePkValue(Object arg) {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
