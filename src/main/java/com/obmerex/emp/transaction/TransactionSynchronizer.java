/*
 * Keeps per-thread transaction state in two ThreadLocals: a list of the thread's transactions and
 * a map from keys to connection holders. Each is created on the first add or bind, so a thread
 * that has done neither sees null. Transactions pile up in the order they are added, and
 * getTransaction returns the newest. Removing any transaction releases and clears every connection
 * holder bound on that thread, even if other transactions are still listed.
 */
package com.obmerex.emp.transaction;

import com.obmerex.emp.jdbc.ConnectionHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransactionSynchronizer {
	
	/**
	 * Per-thread HashMap from key to ConnectionHolder; stays null until the first bind or a call
	 * to setConnectionResources.
	 */
	private static ThreadLocal resources = new ThreadLocal();
	/**
	 * Per-thread list of EMPTransaction in the order they were added; stays null until the first
	 * addTransaction.
	 */
	private static ThreadLocal transactions = new ThreadLocal();
	
	/**
	 * 返回事务信息
	 * @return
	 */
	public static String getTransactionInfos()
	{
		// Both counts report 0 when the thread has no list or map yet, and they are joined by an
		// HTML line break, for example "Trx count: 2<br>Res hold count: 1".
		List trxs = (List)transactions.get();
		HashMap map = (HashMap)resources.get();
		StringBuffer strBuf = new StringBuffer();
		if(trxs!=null)
			strBuf.append("Trx count: "+trxs.size());
		else
			strBuf.append("Trx count: 0");
		if(map!=null)
			strBuf.append("<br>Res hold count: "+map.size());
		else
			strBuf.append("<br>Res hold count: 0");
		return strBuf.toString();
	}
    /**
     * 返回资源列表
     * @return Map
     */
    public static Map getConnectionResources() {
        // Returns the thread's own map object, so a change the caller makes to it is seen by later
        // lookups; null if nothing was ever bound.
        return (Map)resources.get();
    }
    
    /**
     * 设置资源列表
     * @param res
     */
    public static void setConnectionResources(Map res) {
        // Replaces the whole map for this thread; passing null puts the thread back in the unbound
        // state.
        resources.set(res);
    }
    
    /**
     * 返回一个数据库连接持有器
     * @param key 数据库连接持有器绑定的key
     * @return 数据库连接持有器
     */
    public static ConnectionHolder getConnectionResource(Object key) {
    	HashMap map = (HashMap)resources.get();
        // Null either when the thread has no map or when the key is not bound.
        return (map==null)?null:(ConnectionHolder)map.get(key);
    }
    
    /**
     * 绑定一个数据库连接持有器
     * @param key 数据库连接持有器绑定的key
     * @param resource 数据库连接持有器
     */
    public static void bindConnectionResource(Object key,ConnectionHolder resource) {
    	HashMap map = (HashMap)resources.get();
    	if(map==null)
    	{
    		map = new HashMap();
    		resources.set(map);
    	}
        // Binding a key that is already bound replaces the earlier holder in the map.
        map.put(key, resource);
    }
    
    /**
     * 解除数据库连接持有器的绑定
     * @param key 数据库连接持有器绑定的key
     * @param resource 数据库连接持有器
     */
    public static void unbindConnectionResource(Object key,ConnectionHolder resource) {
    	HashMap map = (HashMap)resources.get();
    	// Does nothing when the thread has never bound a holder.
    	if(map!=null)
    		map.remove(key);
    }
    
    /**
     * 把一个事务添加到列表中
     * @param transaction 事务
     */
    public static void addTransaction(EMPTransaction transaction)
    {
    	List trxs = (List)transactions.get();
    	if(trxs==null)
    	{
    		trxs = new ArrayList();
    		transactions.set(trxs);
    	}
    	trxs.add(transaction);
    }
    
    /**
     * 从列表中移除一个事务
     * @param transaction 事务
     */
    public static void removeTransaction(EMPTransaction transaction)
    {
    	List trxs = (List)transactions.get();
    	if(trxs!=null)
    	{
    		// List.remove drops the first element equal to the argument; if there is none, the
    		// list is left as it was.
    		trxs.remove(transaction);
    		// The release below runs whenever the thread has a list, whether or not the given
    		// transaction was found, and clearing the map afterwards leaves no holder bound for
    		// the next transaction.
    		HashMap map = (HashMap)resources.get();
    		if(map!=null)
    		{
    			Iterator chs = map.values().iterator();
    			while(chs.hasNext())
    			{
    				ConnectionHolder ch = (ConnectionHolder)chs.next();
    				ch.releaseConnection();
    			}
    			map.clear();
    		}
    	}
    	    	
    	return;
    }
    
    public static boolean isHaveTransaction()
    {
    	List trxs = (List)transactions.get();
    	if(trxs!=null&&trxs.size()>0)
    		return true;
    	return false;
    }
    
    public static List getTransactions()
    {
    	List trxs = (List)transactions.get();
    	return trxs;
    }
    
    /**
     * 返回列表中最新的事务
     * @return 事务
     */
    public static EMPTransaction getTransaction()
    {
    	List trxs = (List)transactions.get();
    	// The newest transaction is the last one added; this returns null when the list is missing
    	// or empty.
    	if(trxs!=null&&trxs.size()>0)
    		return (EMPTransaction)trxs.get(trxs.size()-1);
    	return null;
    }
}
