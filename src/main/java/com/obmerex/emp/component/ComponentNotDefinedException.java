/*
 * Checked exception that ComponentFactory.getComponent throws when no direct child of the root
 * element carries the requested id.
 */
package com.obmerex.emp.component;

import com.obmerex.emp.core.EMPException;

public class ComponentNotDefinedException extends EMPException {
    private static final long serialVersionUID = 1L;

    public ComponentNotDefinedException(){
        super();
    }

    public ComponentNotDefinedException(String msg){
        super(msg);
    }
}
