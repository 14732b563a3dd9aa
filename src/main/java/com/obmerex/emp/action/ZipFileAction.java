/*
 * Zips the single file named by a context field into an archive at the same path with ".zip"
 * appended, then overwrites that field with the archive path. The entry name is the text after the
 * last backslash, or after the last slash when there is no backslash. Returns "0" on success and
 * "1" if anything throws.
 */
package com.obmerex.emp.action;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileAction extends EMPAction {

	String fileNameField = null;

	public String execute(Context context) throws EMPException {
		String ret = "1";
		ZipOutputStream zipOutput = null;
		FileInputStream input = null;
		try {
			String fileName = (String) context.getDataValue(fileNameField);
			String zipFileName = fileName + ".zip";

			try {
				FileOutputStream output = new FileOutputStream(zipFileName);
				zipOutput = new ZipOutputStream(output);
			} catch (Exception e) {
			}
			String entryName = fileName;
			// A slash is searched only when the name has no backslash at all.
			int idx = fileName.lastIndexOf("\\");
			if (idx == -1) {
				idx = fileName.lastIndexOf("/");
			}
			if (idx != -1) {
				entryName = fileName.substring(idx + 1);
			}
			ZipEntry entry = new ZipEntry(entryName);
			File ff = new File(fileName);
			// Size and timestamp are read from the file on disk before it is copied.
			entry.setSize(ff.length());
			entry.setTime(ff.lastModified());
			entry.setCrc(0);
			CRC32 crc = new CRC32();
			crc.reset();
			zipOutput.putNextEntry(entry);
			input = new FileInputStream(fileName);
			byte[] buffer = new byte[2048];
			int len, bufferLen = 2048;
			// Copies in 2048-byte chunks and feeds each chunk to the CRC as it goes.
			while ((len = input.read(buffer, 0, bufferLen)) != -1) {
				zipOutput.write(buffer, 0, len);
				crc.update(buffer, 0, len);
			}
			entry.setCrc(crc.getValue());
			input.close();
			zipOutput.close();
			// Replaces the original file name in the same field that supplied it.
			context.setDataValue(fileNameField, zipFileName);
			ret = "0";
		} catch (Exception e) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (zipOutput != null) {
				try {
					zipOutput.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}

	public void setFileNameField(String field) {
		this.fileNameField = field;
	}
}
