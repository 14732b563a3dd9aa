package com.obmerex.emp.component.xml;

/**
 * Builds a format tree as any bean: children are attached by their tag or class (a "decorator"
 * through addDecorator, the others as the format's elements), then initialize() runs.
 */
public class FormatParser extends GeneralComponentParser {

	public FormatParser() {
		super();
	}
}
