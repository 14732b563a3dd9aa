/*
 * Contract for turning task data into menu markup strings: a menu along a task path, a help menu
 * for one leaf task and a menu of related tasks, each given the request, response and calling
 * controller.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.web.servlet.mvc.AbstractController;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface TaskMenuMaker {
    
    public String getTaskMenu(HttpServletRequest request,
            HttpServletResponse response,AbstractController source,
            List taskPath);
    
    public String getHelpMenu(HttpServletRequest request,
            HttpServletResponse response,AbstractController source,
            TaskInfo leafTask);
    
    public String getRelativeTaskMenu(HttpServletRequest request,
            HttpServletResponse response,AbstractController source,
            List relativeTaskInfo);

}
