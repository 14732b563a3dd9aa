package com.obmerex.util.formula.function;

import java.util.HashMap;
import java.util.Map;

/**
 * The functions a formula can call by name, "@" included, e.g. "@ToString(x)". They are loaded
 * by class name, so a function whose class is not in the build is left out.
 */
public class FunctionManager {

    private static Map functions = new HashMap();

    static {
        register("@ToString", "com.obmerex.util.formula.function.ToString");
        register("@ToChinessCurrencyStr", "com.obmerex.util.formula.function.ToChinessCurrencyStr");
        register("@SizeOfICollection", "com.obmerex.emp.processor.function.SizeOfICollection");
    }

    private static void register(String name, String className) {
        try {
            functions.put(name, Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception | LinkageError e) {
        }
    }

    /**
     * The function of that name, or null.
     */
    public static Function getFunction(String name) {
        return (Function) functions.get(name);
    }

}
