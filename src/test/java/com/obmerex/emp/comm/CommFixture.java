package com.obmerex.emp.comm;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.flow.EMPFlow;

/**
 * The example EMP application loaded once for the format and communication tests, and a fresh
 * context of its commFlow (operations/commFlow.xml).
 */
public class CommFixture
{
	private static EMPFlowComponentFactory factory;

	public static synchronized EMPFlowComponentFactory factory()
	{
		if (factory == null)
		{
			factory = new EMPFlowComponentFactory();
			factory.setRootContextName("rootCtx");
			factory.initializeComponentFactory("EMPComm", "src/main/webapp/WEB-INF/emp/emp.xml");
		}
		return factory;
	}

	public static EMPFlow commFlow() throws Exception
	{
		return factory().getEMPFlow("commFlow");
	}

	public static Context context() throws Exception
	{
		return (Context) commFlow().getContext().clone();
	}

	/**
	 * An order of member m1 with a remark and two items.
	 */
	public static Context order() throws Exception
	{
		Context ctx = context();
		ctx.setDataValue("memberId", "m1");
		ctx.setDataValue("remark", "fresh & fast");
		IndexedCollection orders = (IndexedCollection) ctx.getDataElement("orders");
		for (String shop : new String[] { "s1", "s2" })
		{
			KeyedCollection item = (KeyedCollection) orders.getDataElement().clone();
			item.setDataValue("shop", shop);
			item.setDataValue("note", "note of " + shop);
			orders.addDataElement(item);
		}
		return ctx;
	}
}
