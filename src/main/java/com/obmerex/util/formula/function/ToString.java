/*
 * Formats a formula value as text. With at least two arguments and a first value of type 4, the
 * first value's date is formatted with the SimpleDateFormat pattern given by the second argument;
 * otherwise the first value's string form is returned and any extra arguments are ignored.
 */
package com.obmerex.util.formula.function;

import com.obmerex.util.formula.CFormula;
import com.obmerex.util.formula.FormulaException;
import com.obmerex.util.formula.FormulaValue;

import java.text.SimpleDateFormat;
import java.util.List;

public class ToString extends Function {

    public ToString(){
        super();
    }
    
    public FormulaValue getValue(List argList) throws FormulaException{
        FormulaValue stResult = new FormulaValue();
        
        if (argList.size() < 1) {
            throw new FormulaException(
                    "Invalid paramater for Function ToString('src')!");
        } else {
            FormulaValue stValue1 = ((CFormula) argList.get(0)).getValue();
            if(argList.size() > 1 && (stValue1.nDataType == 4)){
            	FormulaValue fmtValue = ((CFormula)argList.get(1)).getValue();
            	SimpleDateFormat fmt;
				// An invalid pattern or a failed format is rethrown as a FormulaException that
				// carries both values.
				try {
					fmt = new SimpleDateFormat( fmtValue.sStringValue());
					String vlaue = fmt.format(stValue1.stDateValue());
	                stResult.sStringValue( vlaue );
				} catch (Exception e) {
					throw new FormulaException(
	                        "Invalid paramater for Function ToString('src', 'fmt')! ["+stValue1.sStringValue()+","+fmtValue.sStringValue()+"]!", e);
				}
            	
            }else
            	stResult.sStringValue( stValue1.sStringValue() );
        }
        
        return stResult;

    }

}
