/*
 * Emits a script tag that loads a common-code cache script built for the current session and
 * selected organization, then skips the tag body. The selected organization code comes from the UI
 * context; it is trimmed, URL-encoded and appended to the session id to name the script. SCUIUtils
 * turns that relative name into a cacheable, localizable path, which is prefixed with the context
 * path and extended with the request's additional parameters. IOException and SCEncodingException
 * are logged at error level and turned into JspException.
 */
package com.obbenor.sfs.taglib;

import com.obbenor.security.dv.SCEncoder;
import com.obbenor.security.dv.SCEncodingException;
import com.obbenor.sfs.helpers.SFSUserOrgListHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogLevel;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag implementation to include js containing common code.
 */
public class SFSIncludeCommonCodeCacheTag extends TagSupport{
	/**
	 * Generated serial version id
	 */
	private static final long serialVersionUID = 1L;

	/** YFCLogCategory instance */
	private static YFCLogCategory logger = YFCLogCategory.instance(SFSIncludeCommonCodeCacheTag.class); 
	
	/**  
     *
     * Start the tag.   
     *  
     */ 
	@Override
	public int doStartTag() throws JspException {
		HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse res = (HttpServletResponse) pageContext.getResponse();
		SCUIContext uiContext = SCUIContextHelper.getUIContext(req, res);
		
		String orgCode = SFSUserOrgListHelper.getSelectedOrganizationCode(uiContext);
        // Trimming makes codes that differ only by surrounding whitespace map to the same script
        // name.
        orgCode = orgCode.trim();
        
		final SCEncoder encoder = SCEncoder.getEncoder();
		// With session id ABC and organization ORG1, the raw name is
		// includeCodeCache/commoncodecache_ABCORG1.js, and SCUIUtils then rewrites it.
		try {
			// Define the file name
			String fileName = "includeCodeCache/commoncodecache_"+pageContext.getSession().getId()+encoder.encodeForURL(orgCode)+".js";
			// Adding the additional params to the file name
			fileName = SCUIUtils.addAdditionalParams(req.getContextPath() + SCUIUtils.makeCacheableAndLocalizabel(fileName, false, "always", uiContext), req);
			JspWriter out = pageContext.getOut();
			out.print("<script type=\"text/javascript\" src=\"");
			out.print(fileName);
			out.println("\"></script>");
		} catch (IOException e) {
			if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
				logger.error("SFSIncludeCommonCodeCacheTag: IOException has occurred.");
				logger.error("SFSIncludeCommonCodeCacheTag: Throwing Exception");
			}
			
			// The thrown JspException's message is just the exception type name.
			throw new JspException("IOException");
		}
		catch (SCEncodingException e) {
			if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
				logger.error("SFSIncludeCommonCodeCacheTag: SCEncodingException has occurred.");
				logger.error("SFSIncludeCommonCodeCacheTag: Throwing Exception");
			}
			
			throw new JspException("SCEncodingException");
		}
		
		// Returning SKIP_BODY means the tag body, if present, is never processed.
		return SKIP_BODY;
	}
}
