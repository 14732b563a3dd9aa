/*
 * Renders a password input plus a hidden on-screen keyboard: an image map whose clickable areas
 * call a per-field JavaScript object, and a script that creates that object when the input gets
 * focus. doStartTag drives everything in order: it may store a random key order in the session,
 * writes the input, opens the keyboard div and image, hands the area map to outFullKeyboardMap or
 * outNumKeyboardMap (which also close the div), writes any field error, and then emits the script
 * through doScriptOut. The keyboard width and height feed both the image URL and the pixel
 * coordinates of every area, so the map lines up only with an image drawn at the same size. The
 * FULL layout has 47 numbered keys and the numeric layout 10, the same lengths doStartTag passes
 * to generateRadomSerial.
 */
package com.obmerex.emp.web.jsptags;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.web.dynpassword.DynamicPasswordBean;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * 
 * 功能：动态密码域标签，生成动态密码控制和小键盘代码。调用外部JS类实现软键盘功能。
 * 
 */
public class EMPDynPasswordFieldTag extends EMPTagSupport {

	/**
	 * Enclosing form tag set by setParent; when it is present and required is true, doStartTag
	 * registers the field name with it as a required field.
	 */
	private EMPFormTag form;
	/**
	 * Keyboard size in pixels; sent as width and height in the image URL and divided into key
	 * cells by the map builders, e.g. 400/15 gives 26-pixel columns for the FULL layout.
	 */
	private int keyBoardWidth = 400;
	private int keyBoardHeight = 120;
	private boolean required = true;

	private String keyBoardTitle = "EMP Soft keyboard";

	//domain attributes
	private String dataName;
	/**
	 * Written as the input's size and maxlength attributes; unrelated to the key-order length
	 * chosen in doStartTag.
	 */
	private int size = 10;
	private int maxLength = 10;

	/**
	 * Shared by all instances of the tag; each render appends its current value as sn and
	 * increments it, so successive image URLs differ.
	 */
	private static int serial = 0;
	private String nextFieldName; // 软键盘输入完毕后，接着选中的下一个要输入的Field
	private String keyboardType; // 软键盘的类型
	private String valueDataName;

	/** 是否加密软键盘输入的数据字符串 */
	private boolean encodeKey;

	/**
	 * 用于显示生成的小键盘的img的url
	 */
	private String imgSrc = "dynPassword.do";

	/**
	 * 加密密码需要用户选择
	 */
	private String choiceFieldName;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#setParent(Tag)
	 */
	public void setParent(Tag parentTag) {
		// Any other parent clears form.
		if (parentTag instanceof EMPFormTag) {
			this.form = (EMPFormTag) parentTag;
		} else {
			this.form = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// The image URL is built in this local copy, so imgSrc itself keeps the same base value
		// across renders.
		String temp = imgSrc;
		try {
			JspWriter writer = pageContext.getOut();

			// dataName wins when set; otherwise the inherited name is used for the input's name
			// and id and for required-field registration.
			String name = this.dataName;
			if (this.dataName == null)
				name = this.name;
			
			// 设置安全的密码校验码
			if(encodeKey){				
				HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
				HttpServletResponse response = (HttpServletResponse) pageContext
				.getResponse();
				// Nothing is stored when the request carries no session manager attribute.
				SessionManager mgr = (SessionManager)request.getAttribute(EMPConstance.ATTR_SESSION_MGR);
				if(mgr!=null){
					// An existing session is reused; a new one is opened only when none exists.
					Session session = mgr.getSession(request, response,false);
					if(session==null){
						session = mgr.getSession(request, response,true);
					}
					DynamicPasswordBean dynpass = new DynamicPasswordBean();
					int[] key = null;
					// This local size is the key-order length and shadows the size field: 10 for
					// the numeric keypad, 47 for the FULL layout, the same counts as the numbered
					// areas the map builders emit.
					int size = 10;
					
					if("FULL".equals(keyboardType)){
						size = 47;
					}
					key = dynpass.generateRadomSerial(size);
					// Stored on every render, replacing any order left in the same session by an
					// earlier render.
					session.setAttribute(EMPConstance.ATTR_DYN_PASS_ORDER,key);
				}
			}
			
			// Without a name or dataName the input gets no name or id attribute.
			if (name != null) {
				writer.write("<input name=\"");
				writer.write(name);
				writer.write("\" id =\"");
				writer.write(name);
				writer.write("\" size =\"");
				writer.write(String.valueOf(this.size));
				writer.write("\" maxlength=\"");
				writer.write(String.valueOf(this.maxLength));
			} else {
				writer.write("<INPUT size=\"");
				writer.write(String.valueOf(this.size));
				writer.write("\" maxlength=\"");
				writer.write(String.valueOf(this.maxLength));
			}
			writer.write("\" ");

			String softKeyBoard = this.name + "KeyBoard";
			String js = softKeyBoard + ".showKeyboard();";
			// The onfocus handler calls the global showKeyboard function that doScriptOut defines
			// after the keyboard markup.
			writer.write("TYPE=\"PASSWORD\" onfocus=\"showKeyboard();\" ");

			if (required && form != null) {
				form.addRequiredField(name);
			}

			// customAttr is appended as-is inside the tag, after the generated attributes and
			// before the closing slash.
			if (customAttr != null)
				writer.write(customAttr);
			
			writer.write("/>");

			//	 -------------------------------------------------------------------		
			//		以下是生成小键盘的html map标签和一些按钮图标		
			//	 -------------------------------------------------------------------		
			
			writer.write("<div  id=\"empSoftKeyboard\" style=\"display:none\">\n");
			// The div opened above is not closed here; whichever map builder runs writes the
			// closing div.
			writer.write("<img src=\"");
			// Example: with default size, no type and serial at 5, temp becomes
			// dynPassword.do?width=400&height=120&sn=5; with type FULL, &type=FULL comes before
			// sn. The text goes through getGetURL before being written.
			temp += "?width=" + String.valueOf(keyBoardWidth) + "&height="
					+ String.valueOf(keyBoardHeight);
			
			if( this.keyboardType != null ){
				temp += "&type="+keyboardType;
			}
			// 在url中追加递增序号
			temp += "&sn="+(serial++);
			writer.write(getGetURL(temp));
		
			writer
					.write("\" id=\"EMPKeyBoardImg\" name=\"EMPKeyBoardImg\" alt=\"EMP soft Keyboard\" usemap=\"#EMPMap\"");
			// Only the exact string FULL selects the 47-key map; any other type, including null,
			// gets the numeric keypad.
			writer.write("/>");

			// 生成按键对应的区域的map标签对象
			if( "FULL".equals(this.keyboardType))
				outFullKeyboardMap(writer,temp);
			else
				outNumKeyboardMap(writer);

			//输出域数据错误信息
			String errMsg = getDataValue(EMPConstance.ERROR_MSG_KCOLL + "." + this.name);
			// The key is ERROR_MSG_KCOLL plus "." plus name. The value is resolved as a resource key and
			// then HTML-escaped.
			if (errMsg != null && errMsg.length() > 0) {
				errMsg = getResourceValue(errMsg);
				writer.write("<span class=\"error\">");
				writer.write(escapeHtml(errMsg));
				writer.write("</span>");				
			}

			// Runs last so the script block comes after the input and keyboard markup.
			doScriptOut();

		} catch (Exception ioe) {
			// Any failure is only logged; markup already written stays in the output and the body
			// is still included.
			EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0,
					"Failed to reader password tag:", ioe);
		}

		return Tag.EVAL_BODY_INCLUDE;
	}
	
	/**
	 * 生成完整的软键盘map
	 * @param writer
	 * @param temp
	 * @throws IOException 
	 */
	private void outFullKeyboardMap(JspWriter writer,String temp) throws IOException{
		// Markup is collected in a buffer and written in one call at the end, unlike the numeric
		// builder, which writes each piece directly.
		StringBuffer content = new StringBuffer();
		content.append("\n<map name=\"EMPMap\">\n");

		// Cells form a 15-column by 4-row grid, and each key is a cell minus a 2-pixel gap. At
		// 400x120: areaWidth = 26-2 = 24 and areaHeight = 30-2 = 28, so keys start every 26 pixels
		// across and every 30 down.
		int padWidth = 2;
		int areaWidth = keyBoardWidth / 15 - padWidth;
		int wSpace = (areaWidth + padWidth) * 15 + 2;

		int areaHeight = keyBoardHeight / 4 - padWidth;
		int hSpace = (areaHeight + padWidth) * 4 + 2;

		int startW = 1;
		int startH = 1;

		// Runs from 0 to 46 across the four rows (13+13+11+10 keys) and is passed to setKeyValue;
		// the count matches the 47-entry order generated for FULL in doStartTag.
		int idx_serial = 0;
		String calcStr = name + "KeyBoard";
		String calcFn = calcStr + ".setKeyValue(";

		// First row: at default size key i spans x = 1+26i to 25+26i, e.g. i=0 gives coords
		// 1,1,25,29.
		for (int i = 0; i < 13; i++) {
			String coords = String.valueOf(i * (areaWidth + padWidth)
					+ startW)
					+ ","
					+ String.valueOf(startH)
					+ ","
					+ String.valueOf(i * (areaWidth + padWidth) + startW
							+ areaWidth) + "," + String.valueOf(startH + areaHeight);
			content.append("\n<area shape=\"rect\" coords=\"");
			content.append(coords);
			content.append("\" href=\"#\" onClick=\"return ");
			content.append(calcFn);
			content.append(String.valueOf(idx_serial));
			content.append(");\"/>");
			idx_serial++;
		}

		// the last: backspace key
		String coords = String.valueOf(13 * (areaWidth + padWidth) + startW) + ","
				+ String.valueOf(startH) + ","
				+ String.valueOf(13 * (areaWidth + padWidth) + startW + (areaWidth + padWidth) *2) + ","
				+ String.valueOf(startH + areaHeight);
		// Backspace starts after the 13th key and is two cells wide, from 339 to 391 at default
		// size.
		content.append("\n<area shape=\"rect\" coords=\"");
		content.append(coords);
		content.append("\" href=\"#\" onClick=\"");
		content.append(calcStr);
		content.append(".backspace()\"/>");

		// ----------------------- next line
		startW = areaWidth / 2 + 1;
		// Each row moves down one cell pitch; the second row is shifted right by half a key
		// (startW 13 at default size) and holds keys 13 to 25.
		startH += areaHeight + padWidth;

		for (int i = 0; i < 13; i++) {
			coords = String.valueOf(i * (areaWidth + padWidth) + startW)
					+ "," + String.valueOf(startH) + ","
					+ String.valueOf(i * (areaWidth + padWidth) + startW + areaWidth)
					+ "," + String.valueOf(startH + areaHeight);
			content.append("\n<area shape=\"rect\" coords=\"");
			content.append(coords);
			content.append("\" href=\"#\" onClick=\" return ");
			content.append(calcFn);
			content.append(String.valueOf(idx_serial));
			content.append(");\"/>");
			idx_serial++;
		}

		// --------------------------- next line
		startW = areaWidth + 1;
		// The third row starts one key width in (startW 25, startH 61 at default size) and holds
		// keys 26 to 36.
		startH += areaHeight + padWidth;

		for (int i = 0; i < 11; i++) {
			coords = String.valueOf(i * (areaWidth + padWidth) + startW)
					+ "," + String.valueOf(startH) + ","
					+ String.valueOf(i * (areaWidth + padWidth) + startW + areaWidth)
					+ "," + String.valueOf(startH + areaHeight);
			content.append("\n<area shape=\"rect\" coords=\"");
			content.append(coords);
			content.append("\" href=\"#\" onClick=\"return ");
			content.append(calcFn);
			content.append(String.valueOf(idx_serial));
			content.append(");\">");

			idx_serial++;
		}

		// the last: capslock key
		coords = String.valueOf(11 * (areaWidth + padWidth)+ startW) + ","
				+ String.valueOf(startH) + ","
				+ String.valueOf(11 * (areaWidth + padWidth) + startW + 3*(areaWidth + padWidth)) + ","
				+ String.valueOf(startH + areaHeight);
		// Caps lock spans three cells, from 311 to 389 at default size. It gets two image URLs
		// built from the same temp, the second with capsLock=true, so both keep the current sn
		// value.
		content.append("\n<area shape=\"rect\" coords=\"");
		content.append(coords);
		content.append("\" href=\"#\" onClick=\"");
		content.append(calcStr);
		content
				.append(".setCapsLock('");
		content.append(getGetURL(temp));
		content.append("', '");
		content.append(getGetURL(temp+"&capsLock=true"));
		content.append("')\"/>");

		// ----------------------------- the last row
		startW = areaWidth + 1 + areaWidth / 2;
		// The last row begins at startW 37 (24+1+12) and y 91 at default size, and holds keys 37
		// to 46.
		startH += areaHeight + padWidth;

		for (int i = 0; i < 10; i++) {
			coords = String.valueOf(i * (areaWidth + padWidth) + startW)
					+ "," + String.valueOf(startH) + ","
					+ String.valueOf(i * (areaWidth + padWidth) + startW + areaWidth)
					+ "," + String.valueOf(startH + areaHeight);
			content.append("\n<area shape=\"rect\" coords=\"");
			content.append(coords);
			content.append("\" href=\"#\" onClick=\"return ");
			content.append(calcFn);
			content.append(String.valueOf(idx_serial));
			content.append(");\">");
			idx_serial++;
		}

		// the last: close button
		coords = String.valueOf(10 * (areaWidth + padWidth) + startW) + ","
				+ String.valueOf(startH) + ","
				+ String.valueOf(10 * (areaWidth + padWidth) + startW
						+ (areaWidth + padWidth) * 3 + areaWidth / 2) + ","
				+ String.valueOf(startH + areaHeight);
		// The close key covers three and a half cells, from 297 to 387 at default size.
		content.append("\n<area shape=\"rect\" coords=\"");
		content.append(coords);
		content.append("\" href=\"#\" onClick=\"");
		content.append(calcStr);
		content.append(".closeKeyboard()\"/>");
		
		content.append("</map>\n");

		// Closes the keyboard div opened in doStartTag.
		content.append("</div>");

		writer.write(content.toString());		
	}
	
	/**
	 * 生成数字软键盘的map
	 * @param writer
	 * @throws IOException 
	 */
	private void outNumKeyboardMap(JspWriter writer) throws IOException{
		// The same object name as the variable declared in doScriptOut, so clicks reach the
		// keyboard object created there.
		String calcStr = name + "KeyBoard";
		String calcFn = calcStr + ".setNumKeyValue(";
		writer.write("\n<map name=\"EMPMap\">\n");

		int padWidth = 2;
		// 4 columns by 3 rows: at 400x120 keys are 98 wide and 38 high on a 100 by 40 pitch.
		int areaWidth = keyBoardWidth / 4 - padWidth;
		int areaHeight = keyBoardHeight / 3 - padWidth;
		int startW = 1;
		int startH = 1;
		int idx_serial = 0;

		// The rows give keys 0-3, 4-7 and then 8-9, so setNumKeyValue receives 0 to 9, matching
		// the 10-entry order from doStartTag.
		for (int i = 0; i < 4; i++) {
			String coords = String.valueOf(i * (areaWidth + padWidth) + startW)
					+ "," + String.valueOf(startH) + ","
					+ String.valueOf(i * (areaWidth + padWidth) + startW + areaWidth)
					+ "," + String.valueOf(startH + areaHeight);
			writer.write("\n<area shape=\"rect\" coords=\"");
			writer.write(coords);
			writer.write("\" href=\"#\" onClick=\"return ");
			writer.write(calcFn);
			writer.write(String.valueOf(idx_serial));
			writer.write(");\"/>");
			idx_serial++;
		}

		startW = 1;
		startH += areaHeight + padWidth;
		for (int i = 0; i < 4; i++) {
			String coords = String.valueOf(i * (areaWidth + padWidth) + startW)
					+ "," + String.valueOf(startH) + ","
					+ String.valueOf(i * (areaWidth + padWidth) + startW + areaWidth)
					+ "," + String.valueOf(startH + areaHeight);
			writer.write("\n<area shape=\"rect\" coords=\"");
			writer.write(coords);
			writer.write("\" href=\"#\" onClick=\"return ");
			writer.write(calcFn);
			writer.write(String.valueOf(idx_serial));
			writer.write(");\"/>");
			idx_serial++;
		}

		startW = 1;
		startH += areaHeight + padWidth;
		for (int i = 0; i < 2; i++) {
			String coords = String.valueOf(i * (areaWidth + padWidth) + startW)
					+ "," + String.valueOf(startH) + ","
					+ String.valueOf(i * (areaWidth + padWidth) + startW + areaWidth)
					+ "," + String.valueOf(startH + areaHeight);
			writer.write("\n<area shape=\"rect\" coords=\"");
			writer.write(coords);
			writer.write("\" href=\"#\" onClick=\"return ");
			writer.write(calcFn);
			writer.write(String.valueOf(idx_serial));
			writer.write(");\">");
			idx_serial++;
		}

		// Backspace and close fill the last two cells of the third row at full pitch with no gap:
		// 201 to 301 and 301 to 401 at default width.
		String coords = String.valueOf(2 * (areaWidth + padWidth) + startW) + ","
				+ String.valueOf(startH) + ","
				+ String.valueOf(3 * (areaWidth + padWidth) + startW) + ","
				+ String.valueOf(startH + areaHeight);
		writer.write("\n<area shape=\"rect\" coords=\"");
		writer.write(coords);
		writer.write("\" href=\"#\" onClick=\"");
		writer.write(calcStr);
		writer.write(".backspace()\"/>");

		coords = String.valueOf(3 * (areaWidth + padWidth) + startW) + ","
				+ String.valueOf(startH) + ","
				+ String.valueOf(4 * (areaWidth + padWidth) + startW) + ","
				+ String.valueOf(startH + areaHeight);
		writer.write("\n<area shape=\"rect\" coords=\"");
		writer.write(coords);
		writer.write("\" href=\"#\" onClick=\"");
		writer.write(calcStr);
		writer.write(".closeKeyboard()\"/>");
		
		writer.write("</map>\n");
		// Closes the keyboard div opened in doStartTag.
		writer.write("</div>");
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int width) {
		this.size = width;
	}

	public String getValueDataName() {
		return valueDataName;
	}

	public void setValueDataName(String valueDataName) {
		this.valueDataName = valueDataName;
	}

	// 输出外部js，show keyboard
	private void doScriptOut() {
		StringBuffer sb = new StringBuffer("<script language=\"JavaScript\" defer >\r\n");
		// 声明软键盘对象变量
		sb.append("\nvar ");
		// Declares a page-level variable named after name plus KeyBoard, the same identifier the
		// map areas call.
		sb.append(this.name);
		sb.append("KeyBoard = null;\n");

		// Defines the page-level showKeyboard() that the input's onfocus attribute calls.
		sb.append("function showKeyboard(){\n");
		
		// When a choice field is configured, the keyboard opens only while that element is
		// checked.
		if( this.choiceFieldName != null ){
			sb.append( "var choiceField =  document.getElementById('"+this.choiceFieldName+"');\n" );
			sb.append( "if( !choiceField.checked ) return;\n" );
		}
		
		// 软键盘对象尚未创建时创建 SoftKeyboard 对象
		sb.append( "if( "+this.name+"KeyBoard == null )");
		
		// The keyboard object is created on the first call only; later calls reuse it.
		sb.append(this.name);
		sb.append("KeyBoard = new EMP.widget.SoftKeyboard(");

		// The widget is 5 pixels wider and 25 taller than the image, e.g. 405px by 145px at
		// default size.
		String newKeyBoardWidth = String.valueOf(keyBoardWidth + 5) + "px";
		String newKeyBoardHeight = String.valueOf(keyBoardHeight + 25) + "px";
		
		sb.append("{width:'");
		sb.append(newKeyBoardWidth);
		sb.append("', height:'");
		sb.append(newKeyBoardHeight);
		sb.append("', passwordField:'");
		// passwordField follows the same dataName-or-name rule as the input's id in doStartTag;
		// nextField is appended as-is, so a null nextFieldName appears as the text null.
		sb.append(this.dataName != null ? this.dataName : this.name);
		sb.append("', nextField:'");
		sb.append(this.nextFieldName);
		sb.append("', bodyDiv:'empSoftKeyboard'}");
		
		sb.append(");\r\n");

		// 显示软键盘
		
		String js = this.name + "KeyBoard.showKeyboard();";
		sb.append(js);
		
		sb.append("}");
		sb.append("\r\n</script>\r\n");
		// Write errors here are dropped without logging, unlike the handler in doStartTag.
		try {
			JspWriter out = this.pageContext.getOut();
			out.write(sb.toString());
		} catch (Exception ex) {

		}
	}

	/**
	 * Replaces the five HTML-special characters with entities; the text must be non-null because
	 * its length is read first.
	 */
	private static String escapeHtml(String text) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/* 只拷贝id、name和dataName */
	public java.lang.Object clone() {
		// Other attributes keep their field defaults in the copy, e.g. keyBoardWidth 400 and
		// required true, and form stays null until setParent runs.
		EMPDynPasswordFieldTag obj = new EMPDynPasswordFieldTag();
		obj.id = this.id;
		obj.name = this.name;
		obj.dataName = this.dataName;

		return obj;
	}

	/**
	 * @return Returns the required.
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * @param required
	 *            The required to set.
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	public int getKeyBoardHeight() {
		return keyBoardHeight;
	}

	public void setKeyBoardHeight(int keyBoardHeight) {
		this.keyBoardHeight = keyBoardHeight;
	}

	public int getKeyBoardWidth() {
		return keyBoardWidth;
	}

	public void setKeyBoardWidth(int keyBoardWidth) {
		this.keyBoardWidth = keyBoardWidth;
	}

	public String getKeyBoardTitle() {
		return keyBoardTitle;
	}

	public void setKeyBoardTitle(String keyBoardTitle) {
		this.keyBoardTitle = keyBoardTitle;
	}

	public String getNextFieldName() {
		return nextFieldName;
	}

	public void setNextFieldName(String nextFieldName) {
		this.nextFieldName = nextFieldName;
	}

	public String getKeyboardType() {
		return keyboardType;
	}

	public void setKeyboardType(String keyboardType) {
		this.keyboardType = keyboardType;
	}

	public boolean isEncodeKey() {
		return encodeKey;
	}

	public void setEncodeKey(boolean encodeKey) {
		this.encodeKey = encodeKey;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getChoiceFieldName() {
		return choiceFieldName;
	}

	public void setChoiceFieldName(String choiceFieldName) {
		this.choiceFieldName = choiceFieldName;
	}

}
