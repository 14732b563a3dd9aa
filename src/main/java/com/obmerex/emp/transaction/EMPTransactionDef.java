package com.obmerex.emp.transaction;

/**
 * What an action needs of a transaction: TRX_REQUIRED (0) joins the thread's transaction,
 * TRX_REQUIRE_NEW (1) takes one of its own, committed as soon as the action ends.
 */
public class EMPTransactionDef {

	public static final int TRX_REQUIRED = 0;

	public static final int TRX_REQUIRE_NEW = 1;

	private int trxType;

	public EMPTransactionDef(int trxType) {
		this.trxType = trxType;
	}

	public int getTrsactionReq() {
		return trxType;
	}
}
