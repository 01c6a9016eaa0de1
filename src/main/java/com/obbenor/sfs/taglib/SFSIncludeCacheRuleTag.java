/*
 * Writes a script tag into the JSP output and skips the tag body. The tag's src points to a rule
 * cache script for the current session and the selected organization. The organization code is
 * read from the UI context, trimmed and URL-encoded, then joined with the session id to form a
 * relative file name. That name is made cacheable and localizable, prefixed with the context path
 * and given the request's additional parameters before it is printed. Write or encoding failures
 * are logged at error level and rethrown as JspException.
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
 * Tag implementation to include the script for the cache rules of the session and selected organization.
 */
public class SFSIncludeCacheRuleTag extends TagSupport{
	/**
	 * Generated serial version id
	 */
	private static final long serialVersionUID = 1L;

	/** YFCLogCategory instance */
	private static YFCLogCategory logger = YFCLogCategory.instance(SFSIncludeCacheRuleTag.class); 
	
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
        // Trimming keeps whitespace around the stored code from producing a different file name
        // for the same organization.
        orgCode = orgCode.trim();
        
		final SCEncoder encoder = SCEncoder.getEncoder();
		// For session id ABC and organization ORG1, the name starts as
		// includeRuleCache/rulecache_ABCORG1.js before SCUIUtils processing. No separator is
		// placed between the session id and the code.
		try {
			// Define the file name
			String fileName = "includeRuleCache/rulecache_"+pageContext.getSession().getId()+encoder.encodeForURL(orgCode)+".js";
			// Adding the additional params to the file name
			fileName = SCUIUtils.addAdditionalParams(req.getContextPath() + SCUIUtils.makeCacheableAndLocalizabel(fileName, false, "always", uiContext), req);
			JspWriter out = pageContext.getOut();
			out.print("<script type=\"text/javascript\" src=\"");
			out.print(fileName);
			out.println("\"></script>");
			
		} catch (IOException e) {
			if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
				logger.error("SFSIncludeCacheRuleTag: IOException has occurred.");
				logger.error("SFSIncludeCacheRuleTag: Throwing Exception");
			}
			
			// The new JspException carries only the exception type name as its message, not the
			// caught exception.
			throw new JspException("IOException");
		}
		catch (SCEncodingException e) {
			if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
				logger.error("SFSIncludeCacheRuleTag: SCEncodingException has occurred.");
				logger.error("SFSIncludeCacheRuleTag: Throwing Exception");
			}
			
			throw new JspException("SCEncodingException");
		}
		
		// The tag's body, if any, is never evaluated.
		return SKIP_BODY;
	}
}
