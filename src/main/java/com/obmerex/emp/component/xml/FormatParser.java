package com.obmerex.emp.component.xml;

/**
 * Builds a format tree as any bean: children are attached by their tag or class (a "decorator"
 * through addDecorator, the others as the format's elements), then initialize() runs. A format's
 * id names it in the settings and is not among the attributes it writes into a message.
 */
public class FormatParser extends GeneralComponentParser {

	public FormatParser() {
		super();
	}

	protected boolean isInnerAttribute(String attrName) {
		return "id".equals(attrName) || super.isInnerAttribute(attrName);
	}
}
