/*
 * Runs one FTP upload or download as a flow step. The transfer type, direction and service name
 * come from setters, the four file and path values are resolved against the context at run time,
 * and the transfer itself is delegated to an FtpFileService looked up by name. Any exception,
 * including a failed check or lookup, is logged and reported as "-1" rather than thrown.
 */
package com.obmerex.emp.comm.ftp;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.log.EMPLog;

public class FtpFileAction extends EMPAction {
    String localFileName = null; //本地文件名

    String localPath = null; //本地路径

    String remoteFileName = null; //远程文件名

    String remotePath = null; //远程路径

    String fileType = null; //文件传输类型

    String tranType = null; //文件传输方向

    String serviceName = null;

    /**
     * FtpFileAction 无参数构造
     */
    public FtpFileAction() {
        super();
    }

    /**
     * FTP文件上传、下载交易
     * @param context 上下文
     * @return "0" 成功, "-1" 失败
     * @throws EMPException
     */
    public String execute(Context context) throws EMPException {
        // Starts as the failure code and becomes "0" only after FtpFile returns without throwing,
        // so an exception at any earlier step leaves "-1".
        String rc = "-1";
        try {
            // These three settings are checked before the service lookup and are used only as set
            // here, while the four file and path values below are passed through getParamValue
            // together with the context.
            checkParamNull("fileType", fileType);
            checkParamNull("tranType", tranType);
            checkParamNull("serviceName", serviceName);

            FtpFileService ffs = (FtpFileService) context.getService(serviceName);
            String lFileName = (String) getParamValue(context, "localFileName", localFileName, true);
            String lPath = (String) getParamValue(context, "localPath", localPath, true);
            String rFileName = (String) getParamValue(context, "remoteFileName", remoteFileName, true);
            String rPath = (String) getParamValue(context, "remotePath", remotePath, true);
            //转换目录，必须以separator作为结束
            if (!(lPath.endsWith("\\") || lPath.endsWith("/"))) {
                lPath = lPath + System.getProperty("file.separator");
            }
            ffs.FtpFile(fileType, tranType, lFileName, lPath, rFileName, rPath);
            rc = "0";
        } catch (Exception e) {
            // The exception is swallowed here, so callers see only the "-1" return and never the
            // cause.
            EMPLog.log(EMPConstance.EMP_COMM, EMPLog.ERROR, 0,
                    "FTP file transfer failed, service: " + serviceName, e);
        }

        return rc;
    }

    /**
     * 设置文件传输类型
     * @param fileType  文件传输类型
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * 设置本地文件名
     * @param localFileName  本地文件名
     */
    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    /**
     * 设置本地文件路径
     * @param localPath  本地文件路径
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * 设置远程文件名
     * @param remoteFileName  远程文件名
     */
    public void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    /**
     * 设置远程文件路径
     * @param remotePath  远程文件路径
     */
    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    /**
     * 设置ftpService服务名
     * @param serviceName
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * 设置文件传输方向
     * @param tranType  文件传输方向
     */
    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

}
