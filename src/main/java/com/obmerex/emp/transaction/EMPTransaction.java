package com.obmerex.emp.transaction;

/**
 * One transaction of a thread, kept in TransactionSynchronizer's list while it is open.
 */
public class EMPTransaction {

	private EMPTransactionDef transactionDef;

	public EMPTransaction(EMPTransactionDef transactionDef) {
		this.transactionDef = transactionDef;
	}

	public EMPTransactionDef getTransactionDef() {
		return transactionDef;
	}
}
