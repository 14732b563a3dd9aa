/*
 * Encodes one numbered ISO 8583 field into bytes and decodes it back into the data model. format
 * takes its value from a preset value, a named data field in the Context or a referenced format.
 * It then writes either a decimal length prefix plus the data, for types containing "VAR", or a
 * padded or cut fixed-width block, converting to EBCDIC when the resolved code set asks for it.
 * extract finds how many bytes the field takes at an offset. Both unformat overloads call it, copy
 * those bytes, drop the prefix or padding and store the result through setDataValue. A type or
 * length set on the field wins; when unset, both come from the ISO8583Define by field index.
 */
package com.obmerex.emp.format.ISO8583;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.format.EMPFormatException;
import com.obmerex.emp.format.FormatElement;
import com.obmerex.emp.format.FormatField;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.util.EBCDIC2GBKConvertor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Per-field settings; format and both unformat overloads share the instance's alignment and
 * padchar, and for AN, N and FN types they overwrite them, so those values stay changed after the
 * first call.
 */
public class ISO8583Field extends FormatField {

	/**
	 * Type code such as "H", "AN", "N", "FN" or one containing "VAR"; when null, iso8583Define
	 * supplies it for fieldIdx.
	 */
	private String fieldType;

	/**
	 * Only the value 'M' is checked, making a missing outgoing value an error in getDataValue.
	 */
	private char fieldState;

	/**
	 * Lookup of type, length and name by field index, replaced through setFormatDefine.
	 */
	private ISO8583Define iso8583Define = new ISO8583Define();

	/**
	 * Must be between 1 and 192 before format or extract run, so the default 0 is rejected.
	 */
	private int fieldIdx = 0;

	/**
	 * The mandatory check in getDataValue applies only while this contains "O", as the default
	 * "IO" does.
	 */
	private String iOType = "IO";

	/**
	 * Preset value; when non-null, getDataValue returns it without any lookup or mandatory check.
	 */
	private Object value;
	
	/**
	 * Id of another format in the Context that produces or consumes the value instead of the data
	 * field named by dataName.
	 */
	private String refFormat;

	private char padchar = ' ';

	private String alignment = "left";

	/**
	 * Used only when codeConvert is true; otherwise defaultCodeSet applies, and "H" fields are
	 * never converted.
	 */
	private String codeSet;

	private String defaultCodeSet = "ASCII";

	private boolean codeConvert = false;

	/**
	 * Zero means the length comes from iso8583Define.
	 */
	private int fieldLength;

	/**
	 * Extra attributes echoed by toString, which calls keySet on it and so needs this set first.
	 */
	private Map appendAttrs;
	
	public void setAttributes(Map attrs) {
		this.appendAttrs = attrs;
	}
	
	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public void setCodeConvert(boolean codeConvert) {
		this.codeConvert = codeConvert;
	}

	public void setCodeSet(String codeSet) {
		this.codeSet = codeSet;
	}

	public void setDefaultCodeSet(String defaultCodeSet) {
		this.defaultCodeSet = defaultCodeSet;
	}

	public void setFieldIdx(int fieldIdx) {
		this.fieldIdx = fieldIdx;
	}

	public void setFieldValue(String value) {
		this.value = value;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public int getFieldIdx() {
		return fieldIdx;
	}

	public void setFieldLength(int fieldLength) {
		this.fieldLength = fieldLength;
	}

	/**
	 * Keeps only the first character, so an empty string throws StringIndexOutOfBoundsException.
	 */
	public void setFieldState(String state) {
		fieldState = state.charAt(0);
	}

	public char getFieldState() {
		return fieldState;
	}

	public void setIOType(String type){
		iOType = type;
	}
	
	public String getIOType(){
		return iOType;
	}
	
	/**
	 * Only the first character is used as the padding byte.
	 */
	public void setPadchar(String chr) {

		padchar = chr.charAt(0);
	}
	
	public void setRefFormat(String fmtId){
		refFormat = fmtId;
	}

	public void setFormatDefine(ISO8583Define define) {

		iso8583Define = define;
	}
	
	/**
	 * Resolves the outgoing value: the preset value, else the named DataField's value, else the
	 * output of the referenced format.
	 */
	public Object getDataValue(Context context)throws EMPFormatException{
		
		Object fieldValue = value;
		if (fieldValue == null) {
			if(refFormat == null){
				DataElement de = new DataElement();
				try{
					de = context.getDataElement(this.getDataName());
				}catch (EMPException ee){
					EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field format failed! EMP data field" + this.getDataName() + " not exists!",null);
					throw new EMPFormatException("ISO8583Field format failed! EMP data field" + this.getDataName() + " not exists!");
				}
				// A lookup that finds a non-field element, such as a collection, is reported the
				// same way as a missing one.
				if (!DataField.class.isAssignableFrom(de.getClass())){
					EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field format failed! EMP data field" + this.getDataName() + " not exists!",null);
					throw new EMPFormatException("ISO8583Field format failed! EMP data field" + this.getDataName() + " not exists!");
				}
				fieldValue = ((DataField) de).getValue();
			}else{
				FormatElement fe = context.getFormat(refFormat);
				fieldValue = fe.format(context);
			}
			// A null is allowed unless the field is mandatory and used for output; a null returned
			// here makes format produce nothing.
			if (fieldValue == null && fieldState == 'M' && (iOType.indexOf("O") != -1)) {
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field format failed! Mandatory field ["
								+ fieldIdx	+ "] [" + this.getDataName() + "] not defined or with null value!",null);
				throw new EMPFormatException("ISO8583Field format failed! Mandatory field ["
						+ fieldIdx	+ "] [" + this.getDataName() + "] not defined or with null value!");
			}
		}
		return fieldValue;
	}

	/**
	 * Stores a decoded field: "H" fields keep the raw bytes, other types become a String built
	 * with the platform default charset.
	 */
	public void setDataValue(Object value, Context context)throws EMPFormatException{
		
		Object fieldValue = null;
		String fldType = this.fieldType;				
		if(fldType==null){
			fldType = iso8583Define.getFieldType(fieldIdx);
		}
		if("H".equals(fldType)){
			fieldValue = value;
		}else{
			fieldValue = new String((byte[]) value);
		}
		
		if(refFormat == null){
			DataElement de = new DataElement();
			try {
				de = context.getDataElement(this.getDataName(), DataField.class);
			} catch (EMPException e) {				
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! EMP data field" + this.getDataName() + " not exists!",null);
				throw new EMPFormatException("ISO8583Field unformat failed! EMP data field" + this.getDataName() + " not exists!");
			}
			if (!DataField.class.isAssignableFrom(de.getClass())){
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! EMP data field" + this.getDataName() + " not exists!",null);
				throw new EMPFormatException("ISO8583Field unformat failed! EMP data field" + this.getDataName() + " not exists!");
			}
			((DataField) de).setValue(fieldValue);
		}else{
			FormatElement fe = context.getFormat(refFormat);
			try{
				// Any failure of the referenced format is reported as an EMPFormatException naming
				// refFormat.
				fe.unFormat(fieldValue, context);
			}catch(Exception ex){
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! refFormat [" +
								refFormat + "] unformat ERROR!",null);
				throw new EMPFormatException("ISO8583Field unformat failed! refFormat [" +
											refFormat + "] unformat ERROR!");
			}
		}
	}
	
	/**
	 * Returns the field's wire bytes, or null when there is no value and the field is not
	 * mandatory for output.
	 */
	public Object format(Context context) throws EMPFormatException {
		if(fieldIdx<1 || fieldIdx>192){
			EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field format failed! fieldIdx unavailable!",null);
			throw new EMPFormatException("ISO8583Field format failed! fieldIdx unavailable!");
		}
		Object fieldValue = getDataValue(context);
		if(fieldValue == null){
			return null;
		}
		byte[] src = null;
		// A byte array is sent as-is; any other value goes through toString and the platform
		// default charset.
		if(byte[].class.isAssignableFrom(fieldValue.getClass())){
			src = (byte[])fieldValue;
		}else{
			src = fieldValue.toString().getBytes();
		}
		int fldLength = fieldLength;
		if(fldLength == 0){
			fldLength = iso8583Define.getFieldLength(fieldIdx);
		}
		String fldType = fieldType;		
		if(fldType==null){
			fldType = iso8583Define.getFieldType(fieldIdx);
		}
		String codeSet = "ASCII";
		if(!fldType.equals("H")){
			codeSet = defaultCodeSet;
			if(codeConvert)
				codeSet = this.codeSet;
		}
		// variable-length field: the length prefix has as many digits as characters before "VAR"
		if(fldType!=null && fldType.length()>2){
			byte[] ebcdicTmpBuf = (byte[])null;
			if(codeSet.equals("EBCDIC")){
				ebcdicTmpBuf = EBCDIC2GBKConvertor.GBK2EBCDIC(src);
			}
			// For "LLVAR" this gives 2 prefix digits and for "LLLVAR" 3, so the value "ABC" in an
			// LLVAR field becomes "03ABC".
			int len = fldType.indexOf("VAR");
			byte[] buf = new byte[src.length + len];
			// Fills the prefix with ASCII '0' so the length digits copied next end up left-padded
			// with zeros.
			for (int i = 0; i < len; i++) {
				buf[i] = 0x30;
			}
			String srcLength = null;
			// With EBCDIC the prefix counts the converted bytes, since the value is sent after
			// conversion.
			if(ebcdicTmpBuf == null){
				srcLength = String.valueOf(src.length);
			}else{
				srcLength = String.valueOf(ebcdicTmpBuf.length);
			}
			// A 120-byte value in an LLVAR field has a 3-digit length, more than the 2 digits
			// allowed, so this throws with a maximum of 99.
			if(len < srcLength.length()){
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field format failed! " + fldType + " field's max length (" +
								(int)(Math.pow(10,len)-1) + ") < value's length (" + srcLength + ") !",null);
				throw new EMPFormatException("ISO8583Field format failed! " + fldType + " field's max length (" +
						(int)(Math.pow(10,len)-1) + ") < value's length (" + srcLength + ") !");
			}
			System.arraycopy(srcLength.getBytes(),0,buf,len-srcLength.length(),srcLength.length());
			System.arraycopy(src,0, buf, len, src.length);
			// The whole buffer, prefix included, is converted, so the length digits are sent in
			// EBCDIC too.
			if(codeSet.equals("EBCDIC")){
				buf = EBCDIC2GBKConvertor.GBK2EBCDIC(buf);
			}
			return buf;
		}
		int ebcdicLengthLess = 0;
		int srcLength = src.length;
		if(codeSet.equals("EBCDIC")){					
			// Difference between the EBCDIC and source lengths; the fixed buffer below is resized
			// by it.
			ebcdicLengthLess = EBCDIC2GBKConvertor.GBK2EBCDIC(src).length - srcLength;
		}
		if ("AN".equals(fldType)) {//字母数字混合域
			alignment = "left";
			padchar = ' ';
		}
		if ("N".equals(fldType)) {//全数字域
			alignment = "right";
			padchar = '0';
		}
		if ("FN".equals(fldType)) {
			alignment = "left";
			padchar = 0;
		}
		// With fldLength 6 and no EBCDIC change, an N value "42" becomes "000042" and an AN value
		// "AB" becomes "AB    ".
		byte[] buf = new byte[fldLength - ebcdicLengthLess];
		if (srcLength < fldLength - ebcdicLengthLess) {
			for (int i = 0; i < fldLength - ebcdicLengthLess; i++) {
				buf[i] = (byte) padchar;
			}
			if (alignment != null && "left".equalsIgnoreCase(alignment)) {
				System.arraycopy(src, 0, buf, 0, srcLength);
			} else if (alignment != null && "right".equalsIgnoreCase(alignment)) {
				System.arraycopy(src, 0, buf, fldLength - ebcdicLengthLess - srcLength, srcLength);
			} else if (alignment != null && "center".equalsIgnoreCase(alignment)) {
				// Puts any odd padding byte on the right: with a 7-byte buffer and a 2-byte value
				// the value starts at index 2.
				System.arraycopy(src, 0, buf, (buf.length - srcLength) / 2, srcLength);
			} else {
				// 默认左对齐
				System.arraycopy(src, 0, buf, 0, srcLength);
			}
		} else {
			// A value as long as or longer than the field keeps only its first bytes.
			System.arraycopy(src, 0, buf, 0, fldLength - ebcdicLengthLess);
		}
		if(codeSet.equals("EBCDIC")){
			buf = EBCDIC2GBKConvertor.GBK2EBCDIC(buf);
		}					
		return buf;
	}

	/**
	 * Appends the formatted bytes to out, writing nothing when format returns null.
	 */
	public void format(ByteArrayOutputStream out, Context context)throws EMPFormatException {
		
		byte[] buf = (byte[])format(context);
		if(buf != null){
			try {
				out.write(buf);
			} catch (IOException ioe) {
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583field format failed! I/O ERROR in writting to ByteArrayOutputStream!",null);
				throw new EMPFormatException("ISO8583field format failed! I/O ERROR in writting to ByteArrayOutputStream!");
			}
		}		
	}
	
	/**
	 * Returns the number of bytes the field takes at offset, counting the length prefix of
	 * variable types, without reading the data itself.
	 */
	public int extract(byte[] buf, int offset)throws EMPFormatException{
		
		int fldLength = 0;
		if(fieldIdx<1 || fieldIdx>192){
			EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! fieldIdx unavailable!",null);
			throw new EMPFormatException("ISO8583Field unformat failed! fieldIdx unavailable!");
		}			
		int fLength = fieldLength;
		if(fLength == 0){
			fLength = iso8583Define.getFieldLength(fieldIdx);
		}
		String fldType = fieldType;		
		if(fldType==null){
			fldType = iso8583Define.getFieldType(fieldIdx);
		}
		String codeSet = "ASCII";
		if(!fldType.equals("H")){
			codeSet = defaultCodeSet;
			if(codeConvert)
				codeSet = this.codeSet;
		}
		if(fldType!=null && fldType.length()>2){
			int len = fldType.indexOf("VAR");
			// The prefix itself must fit in the buffer before it is read.
			if(offset < 0 || offset > buf.length || len > buf.length - offset){
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! ERROR in reading the length of " + 
						fldType + " field [" + fieldIdx + "] !",null);
				throw new EMPFormatException("ISO8583Field unformat failed! ERROR in reading the length of " + fldType + " field [" +
						fieldIdx + "] !");
			}
			byte[] realLength = new byte[len];
			System.arraycopy(buf,offset,realLength,0,len);
			
			if(codeSet.equals("EBCDIC")){
				realLength = EBCDIC2GBKConvertor.EBCDIC2GBK(realLength);
			}
			try{
				// A prefix that is not all digits throws NumberFormatException and is reported as
				// a length error.
				int realLen = Integer.parseInt(new String(realLength));
				// The stated length must be non-negative and fit in the bytes left after the
				// prefix; for "05HELLO" in an LLVAR field the result is 2 + 5 = 7.
				if(realLen < 0 || realLen > buf.length - offset - len){
					throw new NumberFormatException();
				}
				fldLength = realLen + len;
			}catch(NumberFormatException nfe){
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! ERROR in reading the length of " + 
						fldType + " field [" + fieldIdx + "] !",null);
				throw new EMPFormatException("ISO8583Field unformat failed! ERROR in reading the length of " + fldType + " field [" +
						fieldIdx + "] !");
			}
		}else{
			fldLength = fLength;
			// A fixed field must fit wholly in the bytes left after offset.
			if(offset < 0 || offset > buf.length || fldLength < 0 || fldLength > buf.length - offset){
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! field [" + fieldIdx + "] exceeds the message length!",null);
				throw new EMPFormatException("ISO8583Field unformat failed! field [" + fieldIdx + "] exceeds the message length!");
			}
		}		
		return fldLength;
	}
	
	/**
	 * Decodes the field at offset into the Context and returns the number of wire bytes it took,
	 * so the caller can step to the next field.
	 */
	public int unformat(byte[] buf, int offset, Context context)throws EMPFormatException {
		
		int retLength = 0;
		byte[] src = null;
		int srcLength = 0;
		int length = extract(buf,offset);
		retLength = length;
		srcLength = length;
		src = new byte[srcLength];
		// Copies the exact wire bytes; EBCDIC decoding below can change their count, but the
		// returned length stays the wire length.
		System.arraycopy(buf, offset, src, 0, srcLength);
		String fldType = fieldType;				
		if(fldType==null){
			fldType = iso8583Define.getFieldType(fieldIdx);
		}
		String codeSet = "ASCII";
		if(!fldType.equals("H")){
			codeSet = defaultCodeSet;
			if(codeConvert)
				codeSet = this.codeSet;
		}
		if(codeSet.equals("EBCDIC")){
			src = EBCDIC2GBKConvertor.EBCDIC2GBK(src);			
			srcLength = src.length;
		}
		if(fldType!=null && fldType.length()>2){
			int len = fldType.indexOf("VAR");
			if(srcLength < len){
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! ERROR in reading the length of " + 
						fldType + " field [" + fieldIdx + "] !",null);
				throw new EMPFormatException("ISO8583Field unformat failed! ERROR in reading the length of " + fldType + " field [" +
						fieldIdx + "] !");
			}
			// Skips the length digits, which are already checked by extract, and keeps only the
			// data.
			byte[] fValue = new byte[srcLength - len];
			System.arraycopy(src, len, fValue, 0, srcLength - len);
			setDataValue(fValue, context);
		}else{
			if ("AN".equals(fldType)) {
				alignment = "left";
				padchar = ' ';
			}
			if ("N".equals(fldType)) {
				alignment = "right";
				padchar = '0';
			}
			if ("FN".equals(fldType)) {
				alignment = "left";
				padchar = 0;
			}			
			
			// strip the padding according to the alignment
			int endPos = srcLength - 1;
			// Left and center strip trailing padchar bytes; right and center then strip leading
			// ones up to endPos.
			int startPos = 0;
			if (alignment != null && ("left".equalsIgnoreCase(alignment) || "center".equalsIgnoreCase(alignment))) {
				// If every byte is padding, endPos stays -1 and the stored value is empty.
				endPos = -1;
				for (int i = srcLength - 1; i >= 0; i--) {
					if (src[i] != padchar) {
						endPos = i;
						break;
					}
				}
			}
			if (alignment != null && ("right".equalsIgnoreCase(alignment) || "center".equalsIgnoreCase(alignment))) {
				// Starting past endPos makes an all-padding right-aligned field decode as empty,
				// so an N field "000000" decodes to "" while "000042" decodes to "42".
				startPos = endPos + 1;
				for (int i = 0; i <= endPos; i++) {
					if (src[i] != padchar) {
						startPos = i;
						break;
					}
				}
			}
			byte[] fValue = new byte[endPos - startPos + 1];
			System.arraycopy(src, startPos, fValue, 0, endPos - startPos + 1);
			setDataValue(fValue, context);
		}
		return retLength;
	}

	/**
	 * Builds an XML-like line for this field, indented by tabs, followed by each decorator's own
	 * text.
	 */
	public String toString(int tabs) {

		StringBuffer sBuf = new StringBuffer();
		for(int i=0;i<tabs;i++){
			sBuf.append("\t");
		}
		sBuf.append("<ISO8583Field dataName=\"");
		sBuf.append(this.getDataName());
		sBuf.append("\" fieldIdx=\"");
		sBuf.append(fieldIdx);
		sBuf.append("\" fieldName=\"");
		sBuf.append(iso8583Define.getFieldName(fieldIdx)).append("\"");
		Iterator iter = appendAttrs.keySet().iterator();
		while(iter.hasNext()){
			String attrId = iter.next().toString();
			// fieldIdx and dataName are skipped here because they were already written above.
			if("fieldIdx".equals(attrId)||"dataName".equals(attrId))
				continue;
			String attrValue = appendAttrs.get(attrId).toString();
			sBuf.append(" ").append(attrId).append("=\"");
			sBuf.append(attrValue).append("\"");			
		}
		sBuf.append("/>");
		for(int i=0;i<this.getDecorators().size();i++){
			FormatElement fmt = (FormatElement)this.getDecorators().get(i);		
			sBuf.append(fmt.toString(tabs));
		}
		return sBuf.toString();
	}
	
	/**
	 * Same decoding as the Context overload, but stores the value in the given element, which must
	 * be a KeyedCollection.
	 */
	public int unformat(byte[] buf, int offset, DataElement dElement)throws EMPFormatException {
		
		int retLength = 0;
		byte[] src = null;
		int srcLength = 0;
		int length = extract(buf,offset);
		retLength = length;
		srcLength = length;
		src = new byte[srcLength];
		System.arraycopy(buf, offset, src, 0, srcLength);
		String fldType = fieldType;		
		if(fldType==null){
			fldType = iso8583Define.getFieldType(fieldIdx);
		}
		String codeSet = "ASCII";
		if(!fldType.equals("H")){
			codeSet = defaultCodeSet;
			if(codeConvert)
				codeSet = this.codeSet;
		}
		if(codeSet.equals("EBCDIC")){
			src = EBCDIC2GBKConvertor.EBCDIC2GBK(src);			
			srcLength = src.length;
		}
		if(fldType!=null && fldType.length()>2){
			int len = fldType.indexOf("VAR");
			if(srcLength < len){
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! ERROR in reading the length of " + 
						fldType + " field [" + fieldIdx + "] !",null);
				throw new EMPFormatException("ISO8583Field unformat failed! ERROR in reading the length of " + fldType + " field [" +
						fieldIdx + "] !");
			}
			byte[] fValue = new byte[srcLength - len];
			System.arraycopy(src, len, fValue, 0, srcLength - len);
			setDataValue(fValue, dElement);
		}else{
			if ("AN".equals(fldType)) {
				alignment = "left";
				padchar = ' ';
			}
			if ("N".equals(fldType)) {
				alignment = "right";
				padchar = '0';
			}
			if ("FN".equals(fldType)) {
				alignment = "left";
				padchar = 0;
			}			
			
			// strip the padding according to the alignment
			int endPos = srcLength - 1;
			int startPos = 0;
			if (alignment != null && ("left".equalsIgnoreCase(alignment) || "center".equalsIgnoreCase(alignment))) {
				endPos = -1;
				for (int i = srcLength - 1; i >= 0; i--) {
					if (src[i] != padchar) {
						endPos = i;
						break;
					}
				}
			}
			if (alignment != null && ("right".equalsIgnoreCase(alignment) || "center".equalsIgnoreCase(alignment))) {
				startPos = endPos + 1;
				for (int i = 0; i <= endPos; i++) {
					if (src[i] != padchar) {
						startPos = i;
						break;
					}
				}
			}
			byte[] fValue = new byte[endPos - startPos + 1];
			System.arraycopy(src, startPos, fValue, 0, endPos - startPos + 1);
			setDataValue(fValue, dElement);
		}
		return retLength;
	}
	
	/**
	 * Stores into the DataField named dataName inside the given element, which is cast to
	 * KeyedCollection and throws ClassCastException for other types.
	 */
	public void setDataValue(Object value, DataElement element)throws EMPFormatException{
		
		KeyedCollection kcoll = (KeyedCollection)element;
		
		Object fieldValue = null;
		String fldType = this.fieldType;				
		if(fldType==null){
			fldType = iso8583Define.getFieldType(fieldIdx);
		}
		// As in the Context overload, "H" keeps raw bytes and other types become a default-charset
		// String.
		if("H".equals(fldType)){
			fieldValue = value;
		}else{
			fieldValue = new String((byte[]) value);
		}
		
		// The value is written only in this branch, when no refFormat is set.
		if(refFormat == null){
			DataElement de = new DataElement();
			try {
				de = kcoll.getDataElement(this.getDataName(), DataField.class);
			} catch (EMPException e) {				
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! EMP data field" + this.getDataName() + " not exists!",null);
				throw new EMPFormatException("ISO8583Field unformat failed! EMP data field" + this.getDataName() + " not exists!");
			}
			if (!DataField.class.isAssignableFrom(de.getClass())){
				EMPLog.log(EMPConstance.EMP_FORMAT,EMPLog.ERROR,0,"ISO8583Field unformat failed! EMP data field" + this.getDataName() + " not exists!",null);
				throw new EMPFormatException("ISO8583Field unformat failed! EMP data field" + this.getDataName() + " not exists!");
			}
			((DataField) de).setValue(fieldValue);
		}
	}
}
