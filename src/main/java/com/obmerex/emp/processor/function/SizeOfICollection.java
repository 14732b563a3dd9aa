/*
 * Formula function that returns the element count of the IndexedCollection given as its only
 * argument. It evaluates that argument's formula; when the value has type code 9 it must be an
 * IndexedCollection, or a FormulaException is thrown. Any other argument count or type code
 * returns a result that keeps type code 6 and has no value.
 */
package com.obmerex.emp.processor.function;

import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.util.formula.CFormula;
import com.obmerex.util.formula.FormulaException;
import com.obmerex.util.formula.FormulaValue;
import com.obmerex.util.formula.function.Function;

import java.util.List;

/**
 * 通用函数
 * 获取指定IndexedCollection所持有的元素数量
 */
public class SizeOfICollection extends Function{

    public FormulaValue getValue(List argList) throws FormulaException{
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;
        if (argList.size() == 1)
        {
            CFormula fn = (CFormula)argList.get(0);
            FormulaValue stValue1 = fn.getValue();
            if (stValue1.nDataType == 9)
            {
                DataElement element = (DataElement)stValue1.getValue();
                if(!(element instanceof IndexedCollection)){
                    throw new FormulaException("function SizeOfICollection 's paramater is not an IndexedCollection!");
                }
                IndexedCollection workList = (IndexedCollection)element;
                // The type code is changed to 0 together with storing the size through nIntValue.
                stResult.nDataType = 0;
                stResult.nIntValue(workList.size());
            }
        }
        return stResult;
    }

}
