package com.obmerex.emp.transaction;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.jdbc.ConnectionHolder;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 事务管理服务, held by a context under EMPConstance.TRX_SVC_NAME. It is shared by all requests, so
 * its state is the thread's: the transactions and the connections that ConnectionManager binds
 * to them in TransactionSynchronizer. The caller of a flow ends the thread's work with commit()
 * or rollback().
 */
public class EMPTransactionManager extends EMPService {

	private static ThreadLocal rollBackOnly = new ThreadLocal();

	/**
	 * TRX_REQUIRED joins the thread's open transaction; otherwise, or when none is open, a new one
	 * begins.
	 */
	public EMPTransaction getTransaction(EMPTransactionDef transactionDef) throws EMPException {
		EMPTransaction transaction = TransactionSynchronizer.getTransaction();
		if (transaction == null || transactionDef.getTrsactionReq() != EMPTransactionDef.TRX_REQUIRED) {
			transaction = new EMPTransaction(transactionDef);
			TransactionSynchronizer.addTransaction(transaction);
		}
		return transaction;
	}

	/**
	 * Commits the thread's connections and ends the transaction, which releases them.
	 */
	public void commit(EMPTransaction transaction) throws EMPException {
		try {
			commitConnections();
		} finally {
			TransactionSynchronizer.removeTransaction(transaction);
		}
	}

	/**
	 * Commits the thread's work and ends its transactions; work marked rollback-only is rolled
	 * back instead.
	 */
	public void commit() throws EMPException {
		if (rollBackOnly.get() != null) {
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.WARNING, 0, "Transaction marked rollback only, roll it back!");
			rollback();
			return;
		}
		try {
			commitConnections();
		} finally {
			endTransactions();
		}
	}

	public void rollback() {
		Map holders = TransactionSynchronizer.getConnectionResources();
		if (holders != null) {
			for (Iterator it = holders.values().iterator(); it.hasNext();) {
				try {
					((ConnectionHolder) it.next()).rollback();
				} catch (Exception e) {
					EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.ERROR, 0, "Failed to rollback the transaction!", e);
				}
			}
		}
		endTransactions();
	}

	public void setRollBackOnly() {
		rollBackOnly.set(Boolean.TRUE);
	}

	private void commitConnections() throws EMPException {
		Map holders = TransactionSynchronizer.getConnectionResources();
		if (holders != null) {
			for (Iterator it = holders.values().iterator(); it.hasNext();) {
				try {
					((ConnectionHolder) it.next()).commit();
				} catch (Exception e) {
					throw new EMPJDBCException("Failed to commit the transaction!", e);
				}
			}
		}
	}

	private void endTransactions() {
		rollBackOnly.set(null);
		List transactions = TransactionSynchronizer.getTransactions();
		while (transactions != null && !transactions.isEmpty()) {
			TransactionSynchronizer.removeTransaction((EMPTransaction) transactions.get(transactions.size() - 1));
		}
	}
}
