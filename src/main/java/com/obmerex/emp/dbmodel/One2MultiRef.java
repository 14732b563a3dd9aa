package com.obmerex.emp.dbmodel;

/**
 * 一对多关联: a row of the owning model goes with many rows of the model refModelId, joined as a
 * One2OneRef is. The ref rows are a sub-IndexedCollection named refModelId.
 */
public class One2MultiRef extends One2OneRef {
}
