/*
 * Base for parsers that turn DOM elements into objects; subclasses supply parseTheElement and say
 * which attribute names are reserved through isInnerAttribute. The shared helpers work by
 * reflection: setBeanAttributes copies each ordinary attribute to a matching setter and, if the
 * bean has the map method named by EMPConstance.SET_ATTR_METHOD, also passes all of them in one
 * map; addComponentToBean attaches a parsed child to its parent through a set or add method chosen
 * from type names, or puts it into a List or Map. getNodeAttributeValue goes through the bound
 * ComponentFactory, so a factory must be bound before it is used.
 */
package com.obmerex.emp.component.xml;

import com.obmerex.emp.component.factory.ComponentFactory;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class ComponentParser {

	/**
	 * Needed by getNodeAttributeValue; left null by the no-argument constructor until
	 * setComponentFactory or ComponentFactory.setComponentParser sets it.
	 */
	protected ComponentFactory componentFactory;

	public ComponentParser() {
		super();	
	}

	public ComponentParser(ComponentFactory componentFactory) {
		super();
		
		this.componentFactory = componentFactory;
	}

	
	public abstract Object parseTheElement(Document document, Node elementNode)
	throws Exception;
	/**
	 * Attribute names for which this returns true are skipped by setBeanAttributes and are neither
	 * set nor put into the attribute map.
	 */
	protected abstract boolean isInnerAttribute(String attrName);


	/**
	 * Looks up the public method named EMPConstance.SET_ATTR_METHOD that takes one Map; if the
	 * lookup throws, the method reference simply stays null. Each ordinary attribute is then tried
	 * against a setter, and setter failures are not logged when the map method exists, because
	 * that method afterwards receives every ordinary name and value. An exception from the map
	 * method is logged, not thrown.
	 */
	@SuppressWarnings("unchecked")
	public void setBeanAttributes(Object bean, Node elementNode) {
		
		
		NamedNodeMap attrs = elementNode.getAttributes();
		HashMap attrMap = new HashMap();
		Method setAttrsMethod = null;
		
		try{
			String methodName = EMPConstance.SET_ATTR_METHOD;
			Class[] params = new Class[]{ Map.class};
			setAttrsMethod = bean.getClass().getMethod(methodName , params );
		}
		catch(Exception e){
		}
		// Values are the raw attribute text; this path does not apply '@' parameter substitution.
		for (int i=0; i<attrs.getLength(); i++) {
		
		  Node attr = attrs.item(i);
		  
		  String name = attr.getNodeName();
		  
		  
		  String value = attr.getNodeValue();
		  if (isInnerAttribute(name)){
			  continue;
		  }
		  
		  if(setAttrsMethod != null){
			  setBeanProperty(bean,name,value,true);
		  }
		  else{
			  setBeanProperty(bean,name,value,false);
		  }
		  attrMap.put(name, value);
		}
		if(setAttrsMethod != null){
			try{
				setAttrsMethod.invoke(bean, new Object[]{attrMap});
			}
			catch(Exception e){
				EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.ERROR, 0, "Invok bean " + bean.getClass().getName() + 
						" 's methos " + setAttrsMethod.getName() + " with " + attrMap + " failed!", e);
			}
		} 
	}
	/**
	 * Builds the setter name by capitalising the first letter, so "timeout" gives setTimeout. A
	 * public setter that takes String is tried first. Otherwise each public method with that name
	 * and one parameter is scanned: an exact class match is invoked directly, or else a java.beans
	 * PropertyEditor for the parameter type converts the value, so "30" becomes 30 for an int
	 * parameter. Reflection exceptions are caught and logged, and only when the bean lacks the map
	 * method.
	 */
	protected void setBeanProperty(Object bean,String name,Object value,boolean hasSetAttrsMethod){
		String methodName = "set" + name.substring(0,1).toUpperCase()+name.substring(1);
		try{
			Method setterMethod = bean.getClass().getMethod(methodName , new Class[]{String.class} );
			if(setterMethod != null){
				setterMethod.invoke(bean, new Object[]{value});
				EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.DEBUG, 0, "Invok bean " + bean.getClass().getName() + 
													" 's methos " + setterMethod.getName()+" with "+value, null);
				return;
			}
		}
		catch(NoSuchMethodException e){
		}
		catch(Exception e){
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.DEBUG, 0, "Invok bean " + bean.getClass().getName() + 
										" 's methos " + methodName+" with "+value + " failed!", e);
		}
		// Reached when there is no public String setter or when invoking it threw.
		try{
			java.lang.reflect.Method[] methods = bean.getClass().getMethods();
			int i=0;
			for(i=0;i<methods.length;i++){
				if(methods[i].getName().equals(methodName)){
					Class[] parameterTypes = methods[i].getParameterTypes();
					if(parameterTypes.length==1){
						if(parameterTypes[0].equals(value.getClass())){
							Object[] params = new Object[]{value};
							methods[i].invoke(bean, params);
							EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.DEBUG, 0, "Invok bean " + bean.getClass().getName() + 
									" 's methos " + methods[i].getName()+" with "+value, null);
							return;
						}
						else{
							// When no editor exists for the parameter type, the loop moves on to
							// the next method with that name.
							PropertyEditor editor = PropertyEditorManager.findEditor(parameterTypes[0]);
							if(editor != null){
								if(String.class.isAssignableFrom(value.getClass())){
									editor.setAsText((String)value);
								}
								else{
									editor.setValue(value);
								}
								Object[] params = new Object[]{editor.getValue()};
								methods[i].invoke(bean, params);
								EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.DEBUG, 0, "Invok bean " + bean.getClass().getName() + 
										" 's methos " + methods[i].getName()+" with "+value, null);
								return;
							}
						}
					}
				}
			}
			// Logged only after no method accepted the value, and skipped when the map method
			// receives the value anyway.
			if(!hasSetAttrsMethod){
				EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.DEBUG, 0, "Failed to set Bean [" 
						+ bean.getClass().getName() + "] 's property [" + name + "] value [" + value + "]!", null);
			}
		}
		catch(Exception e){
			if(!hasSetAttrsMethod){
				EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.ERROR, 0, "Failed to set Bean [" 
						+ bean.getClass().getName() + "] 's property [" + name + "] value [" + value + "]!", e);
			}
		}
	}
	
	/**
	 * Tries a set or add method found by foundAddOrSetBeanMethod first. Without one, a List parent
	 * gets a ListEntry's value or else the child itself, and a Map parent gets a MapEntry's key
	 * and value, or else the child under the string from its getId, getName or getKey, tried in
	 * that order. A null key skips the put without logging; other failures are logged, not thrown.
	 */
	public void addComponentToBean(Object bean, Object _bean, String _tagName, String _nameAttr) {
		Method method = foundAddOrSetBeanMethod(bean, _bean, _tagName, _nameAttr);
		
		if (method != null) {
			try {
				method.invoke(bean, _bean);	
			} 
			catch (Exception e) {			
				EMPLog.log(	EMPConstance.EMP_COMP_FACTORY, 
							EMPLog.ERROR,
							0,
							"Failed to add Component" + 
							_bean.getClass().getName() + " to bean " + 
							bean.getClass().getName(), 
							e);
			}
		} 
		else {
			if(bean instanceof List){
				if(_bean instanceof ListEntry){
					((List)bean).add(((ListEntry)_bean).getValue());
				}
				else{
					((List)bean).add(_bean);
				}
			}
			else if(bean instanceof Map){
				if(_bean instanceof MapEntry){
					((Map)bean).put(((MapEntry)_bean).getKey(), ((MapEntry)_bean).getValue());
				}
				else{
					Class aclass = _bean.getClass();
					Method getMethod = null;
					try{
						getMethod  = aclass.getMethod("getId", null);
					}
					catch(Exception e){}
					if(getMethod == null){
						try{
							getMethod  = aclass.getMethod("getName", null);
						}
						catch(Exception e){}
					}
					if(getMethod == null){
						try{
							getMethod  = aclass.getMethod("getKey", null);
						}
						catch(Exception e){}
					}
					if(getMethod != null){
						try{
							String key = (String)getMethod.invoke(_bean, null);
							if(key != null){
								((Map)bean).put(key,_bean);
							}
						}
						catch(Exception e){
							EMPLog.log(EMPConstance.EMP_COMP_FACTORY,EMPLog.ERROR,0,"Failed to add Component" + _bean.getClass().getName() + " to bean " + 
									bean.getClass().getName(), null);							
						}
					}
					else{
						EMPLog.log(EMPConstance.EMP_COMP_FACTORY,EMPLog.ERROR,0,"Failed to add Component" + _bean.getClass().getName() + " to bean " + 
								bean.getClass().getName(), null);
					}
				}
			}
			else{
				EMPLog.log(EMPConstance.EMP_COMP_FACTORY,EMPLog.ERROR,0,"Failed to add Component" + _bean.getClass().getName() + " to bean " + 
						bean.getClass().getName(), null);
			}
		}

	}
	/**
	 * Builds an ordered list of candidate names: the child's class, the capitalised tag name, the
	 * class's own interfaces, the capitalised name attribute, then each superclass followed by its
	 * interfaces, ending with Object. Each name, cut to the part after its last dot, is tried as
	 * setX and then addX, and the first public one-argument method whose parameter accepts the
	 * child wins. Example: a child of class a.b.Foo under tag item tries setFoo, addFoo, setItem,
	 * addItem, then the interface names, and so on.
	 */
	protected Method foundAddOrSetBeanMethod(Object bean, Object value, String _tagName, String _nameAttr){
		Method[] methods = bean.getClass().getMethods();
		
		ArrayList classes = new ArrayList();
		Method method = null;
		String className = null;
		
		classes.add(value.getClass().getName());
		if(_tagName != null){
			String tmp = _tagName.substring(0,1).toUpperCase()+_tagName.substring(1);
			classes.add(tmp);
		}
		
		Class aClass = value.getClass();
		Class[] interfaces = aClass.getInterfaces();
		int i;
		for (i = 0; i < interfaces.length; i++) {			
			classes.add(interfaces[i].getName());
		}
		if(_nameAttr != null){
			String tmp = _nameAttr.substring(0,1).toUpperCase()+_nameAttr.substring(1);
			classes.add(tmp);
		}
		while(aClass.getSuperclass() != null){
			aClass = aClass.getSuperclass();
			classes.add(aClass.getName());
			interfaces = aClass.getInterfaces();
			for (i = 0; i < interfaces.length; i++) {			
				classes.add(interfaces[i].getName());
			}
		}
		
		for (i = 0; i < classes.size(); i++) {
			className = (String)classes.get(i);
			
			int idx = className.lastIndexOf(".");
			if(idx != -1){
				className = className.substring(idx+1);
			}
			String methodName = "set"+className;
			method = getMethodMatch( value, methods, methodName);	
			if(method != null){
				return method;
			}

			methodName = "add"+className;
			method = getMethodMatch( value, methods, methodName);	
			if(method != null){
				return method;
			}
		}

		return null;

	}

	/**
	 * Same candidate order as foundAddOrSetBeanMethod without the name attribute, and only addX
	 * names are tried.
	 */
	protected Method foundAddBeanMethod(Object bean, Object value, String _tagName) {
		Method[] methods = bean.getClass().getMethods();
		
		ArrayList classes = new ArrayList();
		Method method = null;
		String className = null;
		
		classes.add(value.getClass().getName());
		if(_tagName != null){
			String tmp = _tagName.substring(0,1).toUpperCase()+_tagName.substring(1);
			classes.add(tmp);
		}
		
		Class aClass = value.getClass();
		Class[] interfaces = aClass.getInterfaces();
		int i;
		for (i = 0; i < interfaces.length; i++) {			
			classes.add(interfaces[i].getName());
		}
		
		while(aClass.getSuperclass() != null){
			aClass = aClass.getSuperclass();
			classes.add(aClass.getName());
			interfaces = aClass.getInterfaces();
			for (i = 0; i < interfaces.length; i++) {			
				classes.add(interfaces[i].getName());
			}
		}
		
		for (i = 0; i < classes.size(); i++) {
			className = (String)classes.get(i);
			
			int idx = className.lastIndexOf(".");
			if(idx != -1){
				className = className.substring(idx+1);
			}
						
			String methodName = "add"+className;
			method = getMethodMatch( value, methods, methodName);	
			if(method != null){
				return method;
			}
		}

		return null;

	}
	/**
	 * Returns the first method in array order that has the exact name and one parameter assignable
	 * from the value's runtime class. getMethods returns methods in no particular order, so when
	 * several overloads match, which one is picked is not fixed.
	 */
	protected Method getMethodMatch(Object value, Method[] methods, String methodName) {
		int i;
		for (i = 0; i < methods.length; i++) {
			String aMethodName = methods[i].getName();
			
			if (aMethodName.equals(methodName)) {	
				Class[] params = methods[i].getParameterTypes();
				
				if (params.length == 1 && params[0].isAssignableFrom(value.getClass())) {
					return methods[i];
				}	
			}
		}	
		return null;	
	}
	
	/**
	 * Looks up a public method by the value's exact class, then by its direct superclass only; if
	 * both lookups fail, NoSuchMethodException propagates, and exceptions from the invocation
	 * propagate too.
	 */
	protected void invokBeanMethod(Object bean, String methodName, Object value) throws Exception{
		Method method = null;
		try{
			method = bean.getClass().getMethod(methodName, new Class[]{value.getClass()} );
		}
		catch(Exception e){
			method = bean.getClass().getMethod(methodName, new Class[]{value.getClass().getSuperclass()} );			
		}
		if(method != null){
			method.invoke(bean, new Object[]{value});
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.DEBUG, 0, "Invok bean " + bean.getClass().getName() + 
					" 's methos " + method.getName(), null);
		}
	}
	
	/**
	 * Delegates to the bound factory, so '@' parameter references are resolved; throws
	 * NullPointerException when no factory is bound.
	 */
	public String getNodeAttributeValue(String attrName, Node node) {
		return componentFactory.getNodeAttributeValue(attrName, node);
	}
	
	public ComponentFactory getComponentFactory() {
		return componentFactory;
	}
	public void setComponentFactory(ComponentFactory componentFactory) {
		this.componentFactory = componentFactory;
	}
}
