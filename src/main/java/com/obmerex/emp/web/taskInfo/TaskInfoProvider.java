package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.Context;

import java.util.List;

/**
 * The controller passes a null ctx or userId when the session or user id is unavailable, and it
 * treats a null list from getTaskInfos as an error.
 */
public interface TaskInfoProvider {
	
	/**
	 * 根据配置文件的根路径完成初始化工作
	 * @param rootPath
	 * @throws Exception
	 */
	public void initializeFrom(String rootPath) throws Exception;
	
	/**
	 * 按用户和父节点ID找到他的所有子节点
	 * NodeID为根节点时，传入null
	 * @param userId
	 * @param parentNodeId
	 * @return
	 */
	public List getTaskInfos(Context ctx,String userId,String parentNodeId);
	
	/**
	 * 找指定ID的TaskInfo
	 * @param ctx
	 * @param userId
	 * @param taskInfoId
	 * @return
	 */
	public TaskInfo getTaskInfo(Context ctx,String userId,String taskInfoId);

	/**
	 * The controller shows a null result to the user as "task info not found".
	 */
	public List getRelativeTasks(Context ctx,String userId,String taskInfoId);

	public List getHelpItems(Context ctx,String userId,String taskInfoId);	
}
