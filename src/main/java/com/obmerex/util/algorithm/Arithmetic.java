/*
 * Evaluates an arithmetic expression string of decimal numbers, + - * / and parentheses to a
 * double. compute first runs prepareExpression, which removes spaces, validates characters and
 * bracket counts, inserts implied '*', adds prefixes for a leading '-' or '(' and appends the '#'
 * end marker. parseExpression then splits that string into number and operator tokens. Finally an
 * operator stack seeded with '#' and an operand stack are driven by the Sequence table until the
 * trailing '#' meets the seeded one. All working state is local to each call; the static methods
 * share only the constant tables.
 */
package com.obmerex.util.algorithm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * 表达式计算类.
 *
 */
public class Arithmetic {

    /**
     * Characters that may form a number token; the dot counts, so isNumber('.') is true.
     */
    private static final String Numbers = "1234567890.";

    /**
     * Each operator's position here selects its row and column in Sequence, so the two must stay
     * in the same order.
     */
    private static final String[] Operators = {"+", "-", "*", "/", "(", ")", "#"};

    /**
     * 操作符优先级规则二维表.
     */
    private static final byte[][] Sequence = {
            //+  -  * / （  ）  #
            {1, 1, -1, -1, -1, 1, 1},
            {1, 1, -1, -1, -1, 1, 1},
            {1, 1, 1, 1, -1, 1, 1},
            {1, 1, 1, 1, -1, 1, 1},
            {1, 1, 1, 1, 1, 0, 2},
            {1, 1, 1, 1, -1, 1, 1},
            {-1, -1, -1, -1, 2, -1, 1}
    };

    /**
     * 比较两个操作符.
     *
     * @param op1
     * @param op2
     * @return 根据二维表查找结果.
     */
    private static byte precede(String op1, String op2) {
        // Row is the operator on top of the stack and column the incoming one: -1 pushes, 1
        // reduces the top, 0 pairs '(' with ')', 2 is an error. Example: top '+' with incoming '*'
        // gives -1, so multiplication waits; top '*' with incoming '+' gives 1, so 3*4 is reduced
        // first. An operator outside Operators gives index -1 and an
        // ArrayIndexOutOfBoundsException.
        return Sequence[getOperatorIndex(op1)][getOperatorIndex(op2)];
    }

    /**
     * 获取操作符在操作符矩阵中的索引.
     *
     * @param op
     * @return 操作符索引, 未找到-1.
     */
    private static int getOperatorIndex(String op) {
        int i = -1;
        // Linear search that returns the first matching index; a null op throws
        // NullPointerException.
        for (i = 0; i < Operators.length; i++) {
            if (op.equals(Operators[i]))
                return i;
        }
        return -1;
    }

    /**
     * 进行具体的运算.
     *
     * @param op1
     * @param op
     * @param op2
     * @return
     * @throws Exception
     */
    private static double calculate(String op1, String op, String op2) throws Exception {
        double subResult = 0D;
        // Operands arrive as strings, including reduced results such as "12.0" or "-5.0"; a
        // non-numeric string throws NumberFormatException.
        double op1Double = Double.parseDouble(op1);
        double op2Double = Double.parseDouble(op2);
        // Division is floating point, so dividing by zero gives Infinity or NaN rather than an
        // exception.
        if (op.equals("+"))
            subResult = op1Double + op2Double;
        else if (op.equals("-"))
            subResult = op1Double - op2Double;
        else if (op.equals("*"))
            subResult = op1Double * op2Double;
        else if (op.equals("/"))
            subResult = op1Double / op2Double;
        else if (op.equalsIgnoreCase("max("))
            subResult = Math.max(op1Double, op2Double);
        else if (op.equalsIgnoreCase("min("))
            subResult = Math.min(op1Double, op2Double);
        else
            throw new Exception("Operator " + op + " not defined.");

        return subResult;
    }

    /**
     * 进行具体的运算.
     *
     * @param value
     * @param op
     * @return
     * @throws Exception
     */
    private static double calculate(String value, String op) throws Exception {
        double subResult = 0D;
        double valueDouble = Double.parseDouble(value);

        if (op.equals("sin("))
            subResult = Math.sin(valueDouble);
        else if (op.equalsIgnoreCase("cos("))
            subResult = Math.cos(valueDouble);
        else if (op.equalsIgnoreCase("tan("))
            subResult = Math.tan(valueDouble);
        else if (op.equalsIgnoreCase("ctg("))
            subResult = Math.atan(valueDouble);
        else if (op.equalsIgnoreCase("abs("))
            subResult = Math.abs(valueDouble);
        else
            throw new Exception("Operator " + op + " not defined.");

        return subResult;
    }


    /**
     * 得到分解后的数字运算符组成的表达式.
     *
     * @param exp
     * @return
     * @throws Exception
     */
    private static ArrayList parseExpression(String exp) throws Exception {
        ArrayList expression = new ArrayList();
        for (int i = 0; i < exp.length(); i++) {
            // One character at a time: each step either appends a new token or extends the last
            // one.
            String code = exp.substring(i, i + 1);

            if (code.trim().equals(""))
                continue;

            // Only digits, '.' and the seven operator characters pass; anything else aborts
            // parsing.
            if (Numbers.indexOf(code) < 0
                    && getOperatorIndex(code) == -1) {
                //非法操作数检查.
                throw new Exception("表达式输入错误");
            }

            int size = expression.size();
            if (size == 0)
                //空列表加入元素
                expression.add(code);
            else {
                String lastCode = (String) expression.get(size - 1);
                // Operators are always their own element, and only a digit or dot after a number
                // extends it. Example: "12+3.5#" gives [12, +, 3.5, #]. A '-' after an operator
                // other than ')' joins the number that follows it as its sign.
                if (lastCode.equals("-") && Numbers.indexOf(code) > -1 && size > 1
                        && isOperator((String) expression.get(size - 2))
                        && !expression.get(size - 2).equals(")")) {
                    // Example: "2*-3#" gives [2, *, -3, #]. After ')' the '-' stays binary, so
                    // "1*(1)-2#" keeps '-' and 2 separate.
                    expression.set(size - 1, lastCode + code);
                } else if (getOperatorIndex(lastCode) > -1) {
                    //最后一位是操作符加上code
                    expression.add(code);
                } else if(getOperatorIndex(code) > -1) {
                    //code 是运算符
                    expression.add(code);
                } else {
                    //最后一位是数字, 并且code 为数字, 需要替换最后一个元素
                    expression.set(size - 1, lastCode + code);
                }
            }
        }

        return expression;
    }

    /**
     * 判断当前字符串是否为操作符.
     *
     * @param code
     * @return
     */
    private static boolean isOperator(String code) {
        return getOperatorIndex(code) > -1;
    }

    /**
     * 判断当前字符串是否为操作符.
     *
     * @param code
     * @return
     */
    public static boolean isOperator(char code) {
        return getOperatorIndex(String.valueOf(code)) > -1;
    }

    /**
     * 为方便运算进行表达式检查及预处理：<br>
     * <p>
     * 1、 去除表达式中的空格。<br>
     * 2、 检查'('与')'数量，若左右括号数量不一致返回表达式错误。<br>
     * 3、 结尾添加'#'结束运算符。<br>
     * 4、 表达式以'-'开头时，开头加'0'；以'('开头时，开头加'1*'。<br>
     * 5、 数字与'('之间、')'与数字之间加'*'。<br>
     *
     * @param exp
     * @return
     */
    private static String prepareExpression(String exp) throws Exception {

        StringBuilder newExp = new StringBuilder();

        //(
        int leftCount = 0;
        //)
        int rightCount = 0;

        // Splitting on spaces and rejoining with "" removes every space before the index-based
        // checks below.
        String process = replace(exp, " ", "");

        for (int i = 0; i < process.length(); i++) {
            //当前字符
            char thisChar = process.charAt(i);

            //当前字符前一个，若当前字符为第一个，默认为空格
            char preChar = ' ';
            //当前字符后一个，若当前字符为最后一个，默认为空格
            char nextChar = ' ';

            //高亮出操作符前后的字符
            if (i > 0) {
                preChar = process.charAt(i - 1);
            }
            if (i < process.length() - 1) {
                nextChar = process.charAt(i + 1);
            }

            // A number ending in '.' directly before an operator, as in "3.+2", is rejected.
            if (Arithmetic.isOperator(thisChar) && i > 0
                    && preChar == '.') {
                //小数点处有错
                throw new Exception("表达式中" + preChar + thisChar + nextChar + "处有错误");
            }

            if (thisChar == '(') {
                //判断括号是否对称
                leftCount++;
                //n( 变为 n*(
                if (i > 0 && isNumber(process.charAt(i - 1))) {
                    //构造新的表达式
                    newExp = new StringBuilder(process.substring(0, i));
                    // Example: "3(4)" becomes "3*(4)". process is rebuilt, so later iterations
                    // read the lengthened string.
                    newExp.append("*").append(process.substring(i));
                    process = newExp.toString();
                    //由于添加了一位*, 屏蔽一次检查
                    i = i + 1;
                }
            } else if (thisChar == ')') {
                rightCount++;
                if (process.length() > i + 1
                        && (isNumber(process.charAt(i + 1)) || process.charAt(i + 1) == '(')) {
                    //)n 变为 )*n
                    newExp = new StringBuilder(process.substring(0, i + 1));
                    // Both ")5" and ")(" get a '*', so "(2)(3)" becomes "(2)*(3)".
                    newExp.append("*").append(process.substring(i + 1));
                    process = newExp.toString();
                    //由于添加了一位*, 屏蔽一次检查
                    i = i + 1;
                }
            } else {
                try {
                    // Single digits parse; for any other character the catch accepts only
                    // operators and '.'.
                    Double.parseDouble(String.valueOf(thisChar));
                } catch (Exception e) {
                    //错误, 非法字符
                    if (getOperatorIndex(String.valueOf(thisChar)) < 0 && thisChar != '.') {
                        throw new Exception("表达式错误，非法字符：" + thisChar + "检查表达式\n如为不可见字符检查是否有\\存在.");
                    }
                }
            }
        }
        //'(' 与 ')' 数量不匹配
        if (leftCount != rightCount) {
            throw new Exception("'(' 与 ')' 数量不匹配");
        }

        // Sequence gives 2 for '#' on top with an incoming '(', so a leading '(' needs the "1*"
        // prefix. The '(' check runs first, so "-(...)" gets only "0", which turns the leading
        // minus into a subtraction.
        if (process.startsWith("(")) {
            process = "1*" + process;
        }

        if (process.startsWith("-")) {
            process = "0" + process;
        }

        if (process.startsWith(")")) {
            throw new Exception("表达式错误，不能以)开始");
        }

        // compute's loop and the '#' row and column of Sequence rely on this terminator to flush
        // both stacks.
        return process + "#";
    }

    /**
     * 字符串替换.
     *
     * @param exp
     * @param source
     * @param replacement
     * @return
     */
    private static String replace(String exp, String source, String replacement) {
        String ret = "";
        // StringTokenizer treats source as a set of delimiter characters and drops empty tokens,
        // so runs of spaces collapse. replacement is appended after every token, including the
        // last.
        StringTokenizer tokenizer = new StringTokenizer(exp, source);
        while (tokenizer.hasMoreTokens()) {
            String s = tokenizer.nextToken();
            ret += s + replacement;
        }

        return ret;
    }

    /**
     * 检测当前字符串是不是一个数字.
     *
     * @param str
     * @return
     */
    public static boolean isNumber(char str) {
        return Numbers.indexOf(String.valueOf(str)) > -1;
    }

    /**
     * 开始算法计算得出结果.
     *
     * @param exp
     * @return
     * @throws Exception
     */
    public static double compute(String exp) throws Exception {
        // Order is required: parseExpression expects the '#' terminator and the inserted '*' that
        // prepareExpression adds.
        exp = prepareExpression(exp);
        ArrayList expression = parseExpression(exp);
        Stack operator = new Stack();
        Stack operand = new Stack();

        String op1 = null, op2 = null, op = null, subResult = null;
        String code = null;

        // The seeded '#' pairs with the trailing '#' token; the loop ends only when both are
        // current.
        operator.push("#");
        Iterator it = expression.iterator();
        // The token list is never empty here, because prepareExpression always appends '#'.
        code = (String) it.next();

        while (!code.equals("#")
                || !operator.peek().equals("#")) {

            if (getOperatorIndex(code) < 0) {
                operand.push(code);
                code = (String) it.next();
                continue;
            }

            // Trace for "2+3*4#": '+' and '*' are pushed. '#' then reduces 3*4 to "12.0" and 2+12
            // to "14.0", and the loop stops with '#' on both sides.
            switch (precede((String) operator.peek(), code)) {
                case -1:
                    //优先级低入栈
                    operator.push(code);
                    code = (String) it.next();
                    break;
                case 1:
                    //优先级高计算乘、除
                    if (((String) operator.peek()).equals("(")) {
                        operator.push(code);
                        code = (String) it.next();
                        break;
                    }
                    // The right operand is popped first, so "7-2" becomes calculate("7", "-",
                    // "2"). The incoming code is not consumed, so it is compared again with the
                    // new top. Too few operands, as in "2+*3", throws EmptyStackException.
                    op2 = (String) operand.pop();
                    op1 = (String) operand.pop();
                    op = (String) operator.pop();
                    subResult = String.valueOf(calculate(op1, op, op2));
                    operand.push(subResult);
                    break;
                //括号匹配, 出栈
                case 0:
                    // Discards the matching '('; the ')' token is consumed and never pushed.
                    operator.pop();
                    code = (String) it.next();
                    break;
                case 2:
                    //清空所有
                    expression.clear();
                    operator.clear();
                    operand.clear();
                    throw new Exception("表达式错误");
            }
        }

        // The operand stack holds the result as a String.valueOf string, which is parsed back to a
        // double.
        return Double.parseDouble(String.valueOf(operand.pop()));
    }

    public static void main(String[] args) throws Exception {
        // Covers a leading '-', a number before '(' and spaces; prepareExpression turns the input
        // into "0-(1+2+3*(4)/5*6-7)*8#".
        double ret = compute("-(1 +  2+3(4)/5*6-7)*8");
        System.out.println(ret);
    }

}
