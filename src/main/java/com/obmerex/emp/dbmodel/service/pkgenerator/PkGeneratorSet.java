package com.obmerex.emp.dbmodel.service.pkgenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * 主键生成器集合: the generators that table model fields name, by name.
 */
public class PkGeneratorSet {

	private Map generators = new HashMap();

	/**
	 * @return the generator, or null when none has that name
	 */
	public AbstractPkGenerator getGenerator(String name) {
		return (AbstractPkGenerator) generators.get(name);
	}

	public void addPkGenerator(AbstractPkGenerator generator) {
		generators.put(generator.getName(), generator);
	}
}
