/*
 * Parses and evaluates a formula made of one expression, optionally followed by one of six
 * relational operator codes and a further CFormula, so a chain of operators nests to the right.
 * setContent reads tokens from a LexicalAnalyser, builds pLeft, and when it finds an operator it
 * records the code and parses pRight recursively; any failure clears the whole node and returns
 * false. getValue evaluates both sides and compares them according to their data type codes, while
 * getId and getVar gather items from every expression in the chain. Both controllers are handed to
 * child nodes at parse time, so they must be set before setContent runs.
 */
package com.obmerex.util.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
   Description:<br>
   
   This class is the class for parsing formula.
   Set the formula string to <code>LexicalAnalyser</code>.
   You then can get the <code>FormulaValue</code> from this class.<br>
   <code>getId</code> can list all the variables used in this formula.
   <pre><code>
   CFormula -&gt; CExpression [[relop] CFormula]<br>
   relop -&gt; = | &lt; | &gt; | &lt;= | &gt;= | !=<br>
   </code></pre>
 */
public class CFormula {
  /**
   * Holds only the type code of the relational operator found after pLeft. setContent builds it as
   * a fresh Token and calls setType on it, and it is read only while bHaveRight is true.
   */
  Token pOperator;
  /**
   * The formula after the operator, parsed by a recursive setContent call. In a chain of two
   * operators the leftmost expression is compared with the value of the whole formula after its
   * operator, so the comparisons further right are evaluated first.
   */
  CFormula pRight;
  /**
   * Handed to the child CExpression and CFormula when setContent creates them. Calling the setter
   * later changes only this field and does not reach children that are already built.
   */
  private VariableController variableCtrl = null;
  /**
   * Handed on to children at parse time in the same way as variableCtrl. It stays null unless
   * setFunctionController is called before setContent.
   */
  private FunctionController functionCtrl = null;
  
  /**
     Sub CExpression on the left of the formula .
   */
  CExpression pLeft = null;
  /**
   * Tells getValue, getId and getVar whether pRight and pOperator exist. When it is false the node
   * passes pLeft's results through unchanged, and getValue returns pLeft's value without forcing
   * it to type 3.
   */
  boolean bHaveRight = false;

  /**
     Empty constructor
   */
  public CFormula() {
    
  }
  /**
     The constructor is to fetch the structure of the formula
     from the LexicalAnalyser rTokens
     @param rTokens LexicalAnalyser
   */
  public CFormula(LexicalAnalyser rTokens) {
    // Parsing runs here, before either controller setter can be called, so the children receive
    // null controllers. On failure a message goes to standard output and the node is left cleared
    // with pLeft null. A later getValue then throws a wrapped FormulaException, and getId or
    // getVar throw NullPointerException.
    if (!setContent(rTokens)) {
      System.out.println("General error in formula!");
    }
  }

  /**
   * Drops both operands and the operator so a failed or repeated parse leaves no stale parts. The
   * controllers are not touched, so a node can be reparsed with the same ones.
   */
  private void clearContent() {
    if (pLeft != null) {
      pLeft = null;
    }
    // pRight and pOperator are nulled only when the flag is set. This covers every case because
    // setContent assigns all three together.
    if (bHaveRight) {
      pRight = null;
      pOperator = null;
    }

    pLeft = null;
    bHaveRight = false;
  }

  /**
     Return the list of all Ids used in this formula
     @return IdArray
   */
  public IdArray getId() {
    IdArray lIds;
    // A successful parse is required first. After a failed or absent setContent, pLeft is null and
    // this call throws NullPointerException; unlike getValue, nothing here wraps that exception.
    lIds = pLeft.getId();
    if (bHaveRight) {
      IdArray rIds;
      rIds = pRight.getId();
      // Appends the right-hand ids onto the array returned by the left expression. Because pRight
      // is itself a CFormula, its getId has already merged everything further along the chain, so
      // the result covers every expression in order from left to right.
      lIds.addArray(rIds);
    }
    return lIds;
  }

  /**
     Return the value of this formula
     @return FormulaValue
     @throws FormulaException
   */
  public FormulaValue getValue() throws FormulaException {

      FormulaValue stLValue;
      FormulaValue stRValue;
      // Constants for the ternaries below. Most tests are written as the condition that makes the
      // comparison fail, followed by ? bFalse : bTrue, so read each test as its own negation.
      boolean bFalse = false;
      boolean bTrue = true;
      // Receives the comparison result when there is a right side. In the single-expression case
      // it is replaced by the object pLeft.getValue returns.
      FormulaValue stResult = new FormulaValue();
      try {
          // Set by each operator case and used only to build the text of the "Invalid operation"
          // messages.
          String Operator;
          if (bHaveRight) {
              stLValue = new FormulaValue();
              stRValue = new FormulaValue();
              // Both sides are evaluated, left first, before any type is checked. An exception
              // from either side therefore escapes even when the two types could never be
              // compared.
              stLValue = pLeft.getValue();
              stRValue = pRight.getValue();
              // Type codes 6 and 5 are passed on as the result type with no comparison and no
              // exception, and 6 wins over 5. For example, left type 5 with right type 6 gives 6,
              // and left 5 with right 0 gives 5.
              if (stLValue.nDataType == 6 || stRValue.nDataType == 6) {
                  stResult.nDataType = 6;
              } else if (stLValue.nDataType == 5 || stRValue.nDataType == 5) {
                  stResult.nDataType = 5;
              } else {
                  // boolean type as Result
                  stResult.nDataType = 3;
                  // Character literals switch on their int values. The negative codes get their
                  // meaning from the Operator text each case assigns.
                  switch (pOperator.getType()) {
                      // Equal type codes compare in their own representation. Mixed pairs drawn
                      // from codes 0, 1, 7 and 8 are converted before comparing. Any other mixed
                      // pair throws FormulaException.
                      case '<': {
                          Operator = " < ";
                          if (stLValue.nDataType == stRValue.nDataType) {
                              switch (stLValue.nDataType) {
                                  case 0:
                                      // With left 3 and right 5, the test 3 >= 5 is false, so the
                                      // result is true. With equal values the test is true and the
                                      // result is false.
                                      stResult.bBooleanValue(stLValue.nIntValue() >= stRValue.nIntValue() ? bFalse : bTrue);
                                      break;
                                  case 1:
                                      // Because the test negates l < r instead of checking l >= r,
                                      // a NaN on either side makes l < r false and so gives false.
                                      stResult.bBooleanValue(!(stLValue.dFloatValue() < stRValue.dFloatValue()) ? bFalse : bTrue);
                                      break;
                                  case 2:
                                      // String.compareTo orders by UTF-16 code units, so the test
                                      // is case-sensitive. "Z" < "a" is true because 'Z' has the
                                      // lower code, and "ab" < "abc" is true because a prefix
                                      // sorts first.
                                      stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) >= 0 ? bFalse : bTrue);
                                      break;
                                  case 3:
                                      // Ordering two booleans gives no boolean value. The result
                                      // type becomes 6 and is returned without an exception.
                                      stResult.nDataType = 6;
                                      break;
                                  case 4:
                                      // Calls before on the left stDateValue. A null left date
                                      // raises NullPointerException, which the generic catch below
                                      // wraps as "Exception in formula!".
                                      stResult.bBooleanValue(stLValue.stDateValue().before(stRValue.stDateValue()));
                                      break;
                                  case 7:
                                      // BigDecimal.compareTo returns exactly -1, 0 or 1, so != -1
                                      // means "not less". compareTo ignores scale, so 1.0 < 1.00
                                      // gives false.
                                      stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) != -1 ? bFalse : bTrue);
                                      break;
                                  case 8:
                                      // BigInteger.compareTo also returns exactly -1, 0 or 1. For
                                      // example, 10 against 11 gives -1, so the result is true.
                                      stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) != -1 ? bFalse : bTrue);
                                      break;
                                  // Any other equal type code sets no boolean. The result keeps
                                  // type 3 with whatever boolean value a new FormulaValue holds.
                                  default:
                                      break;
                              }
                          } else if (stLValue.nDataType == 0) {
                              if (stRValue.nDataType == 1) {
                                  // The integer operand is widened to floating point by Java's
                                  // numeric promotion. A NaN right side gives false.
                                  stResult.bBooleanValue(!(stLValue.nIntValue() < stRValue.dFloatValue()) ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue = stRValue.decimalValue();
                                  // The right BigDecimal is the receiver here, so the test is
                                  // reversed: the result is true only when right.compareTo(left)
                                  // is 1. With left 2 and right 2.5 that gives 1, so the result is
                                  // true. The integer goes through its string form, which must
                                  // parse as a BigDecimal.
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stLValue.sStringValue())) != 1 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  BigInteger bigValue = stRValue.bigIntegerValue();
                                  // The integer operand is rebuilt as a BigInteger from its string
                                  // form. As above, the result is true only when the right value
                                  // is greater.
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stLValue.sStringValue())) != 1 ? bFalse : bTrue);
                              } else {
                                  // Reached for left type 0 against any other right type, such as
                                  // 2 or 4. The message joins the dataTypeStr entries for both
                                  // codes around the operator text.
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 1) {
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(!(stLValue.dFloatValue() < stRValue.nIntValue()) ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  // The floating value is converted through its string form rather
                                  // than its binary value. If that string is not one BigDecimal
                                  // accepts, the NumberFormatException is wrapped by the generic
                                  // catch.
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = stRValue.decimalValue();
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) != -1 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  // Both operands become BigDecimal, so a fractional left value is
                                  // kept: 2.5 against 3 gives -1, and the result is true.
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) != -1 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 7) {
                              // The left BigDecimal is read once. It is then compared with the
                              // string form of the right side, whether that side is an integer, a
                              // floating value or a big integer.
                              BigDecimal bigValue = stLValue.decimalValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) != -1 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 1) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) != -1 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) != -1 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 8) {
                              // Against an integer, the right side is parsed as a BigInteger.
                              // Against a floating value, both sides become BigDecimal so the
                              // fraction is not dropped: 3 against 3.5 gives -1, and the result is
                              // true.
                              BigInteger bigValue = stLValue.bigIntegerValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stRValue.sStringValue())) != -1 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 1) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) != -1 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(stRValue.decimalValue()) != -1 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else {
                              // Any other left type against a different right type throws here,
                              // for example a string against a date or a boolean against an
                              // integer.
                              throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                          }
                          break;
                      }
                      case '>': {
                          // Mirrors the '<' case with each test reversed. The decimal and big
                          // integer branches test == 1 directly, with no negation.
                          Operator = " > ";
                          if (stLValue.nDataType == stRValue.nDataType) {
                              switch (stLValue.nDataType) {
                                  case 0:
                                      // With left 5 and right 5, the test 5 <= 5 is true, so the
                                      // result is false. Left 6 against right 5 gives true.
                                      stResult.bBooleanValue(stLValue.nIntValue() <= stRValue.nIntValue() ? bFalse : bTrue);
                                      break;
                                  case 1:
                                      // Negating l > r means a NaN on either side gives false.
                                      stResult.bBooleanValue(!(stLValue.dFloatValue() > stRValue.dFloatValue()) ? bFalse : bTrue);
                                      break;
                                  case 2:
                                      // "b" > "abc" is true because comparison stops at the first
                                      // differing character, where 'b' follows 'a'.
                                      stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) <= 0 ? bFalse : bTrue);
                                      break;
                                  case 3:
                                      stResult.nDataType = 6;
                                      break;
                                  case 4:
                                      // Calls after on the left stDateValue. A null left date is
                                      // wrapped by the generic catch, as in the '<' case.
                                      stResult.bBooleanValue(stLValue.stDateValue().after(stRValue.stDateValue()));
                                      break;
                                  case 7:
                                      stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) == 1 ? bTrue : bFalse);
                                      break;
                                  case 8:
                                      stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) == 1 ? bTrue : bFalse);
                                      break;
                                  default:
                                      break;
                              }
                          } else if (stLValue.nDataType == 0) {
                              if (stRValue.nDataType == 1) {
                                  stResult.bBooleanValue(!(stLValue.nIntValue() > stRValue.dFloatValue()) ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue = stRValue.decimalValue();
                                  // The right side is the receiver, so left > right holds when
                                  // right.compareTo(left) is -1. With left 3 and right 2.5 that
                                  // gives -1, so the result is true.
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stLValue.sStringValue())) == -1 ? bTrue : bFalse);
                              } else if (stRValue.nDataType == 8) {
                                  BigInteger bigValue = stRValue.bigIntegerValue();
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stLValue.sStringValue())) == -1 ? bTrue : bFalse);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 1) {
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(!(stLValue.dFloatValue() > stRValue.nIntValue()) ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = stRValue.decimalValue();
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) == 1 ? bTrue : bFalse);
                              } else if (stRValue.nDataType == 8) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) == 1 ? bTrue : bFalse);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 7) {
                              BigDecimal bigValue = stLValue.decimalValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) == 1 ? bTrue : bFalse);
                              } else if (stRValue.nDataType == 1) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) == 1 ? bTrue : bFalse);
                              } else if (stRValue.nDataType == 8) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) == 1 ? bTrue : bFalse);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 8) {
                              BigInteger bigValue = stLValue.bigIntegerValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stRValue.sStringValue())) == 1 ? bTrue : bFalse);
                              } else if (stRValue.nDataType == 1) {
                                  // Both sides go through their string forms into BigDecimal. With
                                  // left 4 and right 3.9 the compare gives 1, so the result is
                                  // true.
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) == 1 ? bTrue : bFalse);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(stRValue.decimalValue()) == 1 ? bTrue : bFalse);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else {
                              // Catches every remaining mixed pair, in the same way as the '<'
                              // case.
                              throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                          }
                          break;
                      }
                      case '=': {
                          // Unlike the ordering cases, equality is defined for type 3. Two
                          // booleans compare directly instead of turning the result into type 6.
                          Operator = " = ";
                          if (stLValue.nDataType == stRValue.nDataType) {
                              switch (stLValue.nDataType) {
                                  case 0:
                                      stResult.bBooleanValue(stLValue.nIntValue() != stRValue.nIntValue() ? bFalse : bTrue);
                                      break;
                                  case 1:
                                      // A NaN makes the != test true, so the result is false even
                                      // for NaN against NaN. 0.0 and -0.0 count as equal under
                                      // primitive comparison.
                                      stResult.bBooleanValue(stLValue.dFloatValue() != stRValue.dFloatValue() ? bFalse : bTrue);
                                      break;
                                  case 2:
                                      // compareTo gives 0 only for identical character sequences,
                                      // so "A" = "a" is false.
                                      stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) != 0 ? bFalse : bTrue);
                                      break;
                                  case 3:
                                      stResult.bBooleanValue(stLValue.bBooleanValue() != stRValue.bBooleanValue() ? bFalse : bTrue);
                                      break;
                                  case 4:
                                      // Objects.equals never throws here. Two null dates are
                                      // equal, and a null against a non-null date is not.
                                      stResult.bBooleanValue(!Objects.equals(stLValue.stDateValue(), stRValue.stDateValue()) ? bFalse : bTrue);
                                      break;
                                  case 7:
                                      // compareTo ignores scale, so 2.0 = 2.00 gives true, whereas
                                      // BigDecimal.equals would say false.
                                      stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) != 0 ? bFalse : bTrue);
                                      break;
                                  case 8:
                                      stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) != 0 ? bFalse : bTrue);
                                      break;
                                  default:
                                      break;
                              }
                          } else if (stLValue.nDataType == 0) {
                              if (stRValue.nDataType == 1) {
                                  // The integer is promoted to floating point, so 2 = 2.0 gives
                                  // true.
                                  stResult.bBooleanValue(stLValue.nIntValue() != stRValue.dFloatValue() ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue = stRValue.decimalValue();
                                  // Equality is symmetric, so taking the right side as the
                                  // receiver does not change the result here.
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stLValue.sStringValue())) != 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  BigInteger bigValue = stRValue.bigIntegerValue();
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stLValue.sStringValue())) != 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 1) {
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(stLValue.dFloatValue() != stRValue.nIntValue() ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue = stRValue.decimalValue();
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stLValue.sStringValue())) != 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  // Both operands go through their string forms into BigDecimal,
                                  // so a floating 2.0 equals a big integer 2 because scale is
                                  // ignored.
                                  BigDecimal bigValue = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stLValue.sStringValue())) != 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 7) {
                              BigDecimal bigValue = stLValue.decimalValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) != 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 1) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) != 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) != 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 8) {
                              BigInteger bigValue = stLValue.bigIntegerValue();
                              if (stRValue.nDataType == 0) {
                                  // An integer against a big integer is compared as two
                                  // BigIntegers, with the integer parsed from its string form.
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stRValue.sStringValue())) != 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 1) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) != 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(stRValue.decimalValue()) != 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else {
                              throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                          }
                          break;
                      }
                      case -12: {
                          // Each branch in this case is the exact negation of the matching '='
                          // branch.
                          Operator = " != ";
                          if (stLValue.nDataType == stRValue.nDataType) {
                              switch (stLValue.nDataType) {
                                  case 0:
                                      stResult.bBooleanValue(stLValue.nIntValue() == stRValue.nIntValue() ? bFalse : bTrue);
                                      break;
                                  case 1:
                                      // Any NaN makes == false, so the result is true, even for
                                      // NaN against NaN.
                                      stResult.bBooleanValue(stLValue.dFloatValue() == stRValue.dFloatValue() ? bFalse : bTrue);
                                      break;
                                  case 2:
                                      stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) == 0 ? bFalse : bTrue);
                                      break;
                                  case 3:
                                      // Exclusive or: the result is true exactly when the two
                                      // booleans differ.
                                      stResult.bBooleanValue(stLValue.bBooleanValue() ^ stRValue.bBooleanValue());
                                      break;
                                  case 4:
                                      // Objects.equals makes two null dates not unequal, and a
                                      // null against a non-null date unequal, without throwing.
                                      stResult.bBooleanValue(Objects.equals(stLValue.stDateValue(), stRValue.stDateValue()) ? bFalse : bTrue);
                                      break;
                                  case 7:
                                      stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) == 0 ? bFalse : bTrue);
                                      break;
                                  case 8:
                                      stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) == 0 ? bFalse : bTrue);
                                      break;
                                  default:
                                      break;
                              }
                          } else if (stLValue.nDataType == 0) {
                              if (stRValue.nDataType == 1) {
                                  // A NaN right side gives true, because == fails for NaN.
                                  stResult.bBooleanValue(stLValue.nIntValue() == stRValue.dFloatValue() ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue = stRValue.decimalValue();
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stLValue.sStringValue())) == 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  BigInteger bigValue = stRValue.bigIntegerValue();
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stLValue.sStringValue())) == 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 1) {
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(stLValue.dFloatValue() == stRValue.nIntValue() ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = stRValue.decimalValue();
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) == 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) == 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 7) {
                              BigDecimal bigValue = stLValue.decimalValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) == 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 1) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) == 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) == 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 8) {
                              BigInteger bigValue = stLValue.bigIntegerValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stRValue.sStringValue())) == 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 1) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) == 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(stRValue.decimalValue()) == 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else {
                              throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                          }
                          break;
                      }
                      case -10: {
                          // Behaves like the '<' case but accepts equality.
                          Operator = " <= ";
                          if (stLValue.nDataType == stRValue.nDataType) {
                              switch (stLValue.nDataType) {
                                  case 0:
                                      stResult.bBooleanValue(stLValue.nIntValue() > stRValue.nIntValue() ? bFalse : bTrue);
                                      break;
                                  case 1:
                                      // Negating l <= r means a NaN on either side gives false.
                                      stResult.bBooleanValue(!(stLValue.dFloatValue() <= stRValue.dFloatValue()) ? bFalse : bTrue);
                                      break;
                                  case 2:
                                      stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) > 0 ? bFalse : bTrue);
                                      break;
                                  case 3:
                                      stResult.nDataType = 6;
                                      break;
                                  case 4:
                                      // Equal dates give true through equals. stDateValue is
                                      // called twice on each side, and a null left date is wrapped
                                      // by the generic catch.
                                      stResult.bBooleanValue(stLValue.stDateValue().before(stRValue.stDateValue()) || stLValue.stDateValue().equals(stRValue.stDateValue()));
                                      break;
                                  case 7:
                                      stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) > 0 ? bFalse : bTrue);
                                      break;
                                  case 8:
                                      stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) > 0 ? bFalse : bTrue);
                                      break;
                                  default:
                                      break;
                              }
                          } else if (stLValue.nDataType == 0) {
                              if (stRValue.nDataType == 1) {
                                  stResult.bBooleanValue(!(stLValue.nIntValue() <= stRValue.dFloatValue()) ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue = stRValue.decimalValue();
                                  // The right side is the receiver, so the result is true when
                                  // right.compareTo(left) is 0 or 1. With left 2 and right 2 that
                                  // gives 0, so the result is true.
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stLValue.sStringValue())) < 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  BigInteger bigValue = stRValue.bigIntegerValue();
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stLValue.sStringValue())) < 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 1) {
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(!(stLValue.dFloatValue() <= stRValue.nIntValue()) ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = stRValue.decimalValue();
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) > 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) > 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 7) {
                              BigDecimal bigValue = stLValue.decimalValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) > 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 1) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) > 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) > 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 8) {
                              BigInteger bigValue = stLValue.bigIntegerValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stRValue.sStringValue())) > 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 1) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) > 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(stRValue.decimalValue()) > 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else {
                              throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                          }
                          break;
                      }
                      case -11: {
                          // Behaves like the '>' case but accepts equality.
                          Operator = " >= ";
                          if (stLValue.nDataType == stRValue.nDataType) {
                              switch (stLValue.nDataType) {
                                  case 0:
                                      stResult.bBooleanValue(stLValue.nIntValue() < stRValue.nIntValue() ? bFalse : bTrue);
                                      break;
                                  case 1:
                                      // Tested directly rather than negated, which also gives
                                      // false for a NaN.
                                      stResult.bBooleanValue(stLValue.dFloatValue() >= stRValue.dFloatValue() ? bTrue : bFalse);
                                      break;
                                  case 2:
                                      stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) < 0 ? bFalse : bTrue);
                                      break;
                                  case 3:
                                      stResult.nDataType = 6;
                                      break;
                                  case 4:
                                      // Equal dates give true through equals, in the same way as
                                      // the '<=' case.
                                      stResult.bBooleanValue(stLValue.stDateValue().after(stRValue.stDateValue()) || stLValue.stDateValue().equals(stRValue.stDateValue()));
                                      break;
                                  case 7:
                                      stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) < 0 ? bFalse : bTrue);
                                      break;
                                  case 8:
                                      stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) < 0 ? bFalse : bTrue);
                                      break;
                                  default:
                                      break;
                              }
                          } else if (stLValue.nDataType == 0) {
                              if (stRValue.nDataType == 1) {
                                  stResult.bBooleanValue(stLValue.nIntValue() >= stRValue.dFloatValue() ? bTrue : bFalse);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue = stRValue.decimalValue();
                                  // The right side is the receiver, so the result is false only
                                  // when right.compareTo(left) is 1. With left 3 and right 3 that
                                  // gives 0, so the result is true.
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stLValue.sStringValue())) > 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  BigInteger bigValue = stRValue.bigIntegerValue();
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stLValue.sStringValue())) > 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 1) {
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(stLValue.dFloatValue() >= stRValue.nIntValue() ? bTrue : bFalse);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = stRValue.decimalValue();
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) < 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) < 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 7) {
                              BigDecimal bigValue = stLValue.decimalValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) < 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 1) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) < 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 8) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigDecimal(stRValue.sStringValue())) < 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else if (stLValue.nDataType == 8) {
                              BigInteger bigValue = stLValue.bigIntegerValue();
                              if (stRValue.nDataType == 0) {
                                  stResult.bBooleanValue(bigValue.compareTo(new BigInteger(stRValue.sStringValue())) < 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 1) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  BigDecimal bigValue2 = new BigDecimal(stRValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(bigValue2) < 0 ? bFalse : bTrue);
                              } else if (stRValue.nDataType == 7) {
                                  BigDecimal bigValue1 = new BigDecimal(stLValue.sStringValue());
                                  stResult.bBooleanValue(bigValue1.compareTo(stRValue.decimalValue()) < 0 ? bFalse : bTrue);
                              } else {
                                  throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                              }
                          } else {
                              throw new FormulaException("Invalid operation " + FormulaValue.dataTypeStr[stLValue.nDataType] + Operator + FormulaValue.dataTypeStr[stRValue.nDataType]);
                          }
                          break;
                      }
                      default:
                          // setContent stores only the six codes above, so this branch runs only
                          // when pOperator was set some other way. It gives result type 6.
                          stResult.nDataType = 6;
                          break;
                  }
              }
          } else {
              // Returns whatever pLeft.getValue produces without converting it, so the result may
              // carry any type code.
              stResult = pLeft.getValue();
          }
      } catch (FormulaException fe) {
          // Rethrown unchanged so "Invalid operation" messages reach the caller without a second
          // wrapper.
          throw fe;
      } catch (Exception e) {
          // Any other failure is wrapped with the original exception as its cause. Examples are a
          // NumberFormatException from a string that BigDecimal or BigInteger cannot parse, or a
          // NullPointerException when pLeft is null because parsing failed.
          throw new FormulaException("Exception in formula!", e);
      }
      return stResult;
  }

  /**
     Return all Var used in this formula
   */
  public Var getVar() {
    Var lVar;
    // pLeft must be set, as in getId. Otherwise a NullPointerException escapes unwrapped.
    lVar = pLeft.getVar();
    if (bHaveRight) {
      Var rVar;
      rVar = pRight.getVar();
      // Appends the right-hand variables onto the Var from the left expression. The recursion in
      // pRight has already merged the rest of the chain.
      lVar.addArray(rVar);
    }
    return lVar;
  }

  /**
     Read the structure of the CFormula from the <code>LexicalAnalyser</code>
     @param rTokens LexicalAnalyser
     @return false if the formula could not be parsed
   */
  public boolean setContent(LexicalAnalyser rTokens) {
    boolean bFalse = false;

    // Clears any earlier parse so the node can be reparsed. The controllers survive because
    // clearContent leaves them in place.
    clearContent();

    pLeft = new CExpression();
      // The controllers are copied into the new expression at this point. Setting them after
      // setContent returns does not reach pLeft.
      pLeft.setVariableController(variableCtrl);
      pLeft.setFunctionController(functionCtrl);
    // If the left operand fails to parse, control falls through to the final clear and the method
    // returns false.
    boolean bNoError = pLeft.setContent(rTokens);
    if (bNoError) {
      // Skips any run of tokens of type -21 before looking for an operator.
      while (rTokens.getCurrentToken().getType() == -21) {
        rTokens.nextToken();
      }
      Token oOperator = rTokens.getCurrentToken();
      int nOperator = oOperator.getType();
      // Codes -9 and -19 after a complete expression reject the whole formula.
      if (nOperator == -9 ||
          nOperator == -19) {

        clearContent();
        return bFalse;
      } else if (nOperator == -1 ||
                 nOperator == ',' ||
                 nOperator == ')') {
        // Codes -1, ',' and ')' end the formula with no operator. They are not consumed here, so
        // the caller still sees that token as current.
        return true;
      } else if (nOperator == '=' ||
                 nOperator == '<' ||
                 nOperator == '>' ||
                 nOperator == -10 ||
                 nOperator == -11 ||
                 nOperator == -12) {

        // relational operator: parse the right-hand formula
        pOperator = new Token();
        // Only the type code is kept, in a new Token; nothing else from the lexer's token is
        // carried over.
        pOperator.setType(nOperator);
        pRight = new CFormula();
        // The child formula gets the same controllers, so every level of a chain shares them.
        pRight.setVariableController(variableCtrl);
        pRight.setFunctionController(functionCtrl);
        // The flag is set before the right side is parsed, so clearContent also nulls pRight and
        // pOperator if that parse fails.
        bHaveRight = true;

        // Moves past the operator so the recursive parse starts on the first token of the right
        // formula. Recursion depth grows by one for each operator in a chain.
        rTokens.nextToken();
        if (!pRight.setContent(rTokens)) {
          // A right-hand failure also discards the left side that was already parsed, so the node
          // is never left half-built.
          clearContent();
          return bFalse;
        } else {
          return true;
        }
      } else {
        // Any other token type after a complete expression is rejected, and the node is cleared.
        clearContent();
        return bFalse;
      }

    }
    // Reached only when pLeft.setContent returned false.
    clearContent();
    return bFalse;
  }

  /**
     Set the FunctionController to CFormula
     @param functionCtrl
   */
  public void setFunctionController(FunctionController functionCtrl) {
    // Affects only children created by a later setContent, which copies this reference into them.
    this.functionCtrl=functionCtrl;
  }

  /**
     Set the VariableController to CFormula
     @param variableCtrl
   */
  public void setVariableController(VariableController variableCtrl) {
    // Like the function controller, this must be set before setContent to reach pLeft and pRight.
    this.variableCtrl=variableCtrl;
  }

}
