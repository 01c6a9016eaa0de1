/*
 * Struts action that returns a mashup's output as JSON and caches that JSON in the UI local
 * session. This lets later requests with the same key skip the mashup call. onExecute validates
 * the configured mashup id against the current action name and then calls invokeMashup under a
 * lock on the class. processOutput publishes the JSON as a request attribute named by the output
 * namespace, and the action then returns success. The cache key is the mashup id, or the mashup id
 * followed by the selected organization code when the orgnaizationCache flag is true. Mashup
 * failures become the MASHUPERROR or APIERROR results.
 */
package com.obbenor.sfs.core.struts;

import com.obbenor.sfs.core.utils.SFSJSONUtils;
import com.obbenor.sfs.helpers.SFSUserOrgListHelper;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupHandler;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogLevel;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.apache.struts2.ServletActionContext;
import org.w3c.dom.Element;

public class SFSSessionCacheAction extends SCUIAction {
		
    /**
     * Registered under SCUIXAPIMashupAction's class, so this action's log entries appear under
     * that name.
     */
    private final YFCLogCategory logger =
        YFCLogCategory.instance(SCUIXAPIMashupAction.class);
    
    public static final long serialVersionUID = -8168476287032205925L;

    private String mashupId = null;
    private String inputNs = null;
    private String outputNs = null;
    /**
     * Held as a string and read through SCUIUtils.isTrue, not as a boolean.
     */
    private String orgnaizationCache = null;
    
    private static final String PARAMETER_MASHUPID = "mashupId";
	
    @Override
    protected final String onExecute(final SCUIContext uiContext) {
		
		String result = null;
		
		// Called before the try, so an exception it raises is not turned into MASHUPERROR or
		// APIERROR by the handlers below.
		validateMashup(uiContext, true);
		
		try {
			if (logger.isDebugEnabled()) {
			}
			String json = null;
			// Locking on the class object serialises cache lookups and mashup calls across all
			// instances and sessions. This stops two concurrent requests from both missing the
			// cache and invoking the mashup, but it also makes unrelated users wait on each other.
			synchronized (SFSSessionCacheAction.class) {
			    json = invokeMashup(null, uiContext);	            
			}
			if (logger.isDebugEnabled()) {
	            logger.debug("SCUIXAPIMashupAction: Massaged output " + json);
	        }
			processOutput(json, uiContext);
			result = fetchActionResult(null, json, uiContext);
			// fetchActionResult here always returns success; this fallback covers a subclass
			// override that returns null or an empty result.
			if(SCUIUtils.isVoid(result)){
				result = "success";				
			}
            if (logger.isDebugEnabled()) {
                logger.debug("SCUIXAPIMashupAction: ActionResult: " + result);
            }
            return result;
			
		} catch (SCUIMashupException mashupEx) {
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);

            if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
                logger.error("SCUIXAPIMashupAction: SCUIMashupException has occurred."
                    + mashupEx.getExceptionString());
                logger.error("SCUIXAPIMashupAction: Throwing Exception.");
            }

            return "MASHUPERROR";
        } catch (APIManager.XMLExceptionWrapper xme) {
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);

            if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
                logger.error("SCUIXAPIMashupAction: XMLExceptionWrapper has occurred."
                    + xme.getMessage());
                logger.error("SCUIXAPIMashupAction: Throwing Exception.");
            }

            return "APIERROR";
        }
	}
    
    protected String fetchActionResult(final Element inputEl, 
			String outputJson, final SCUIContext context) {
		return "success";
	}
    
	protected String invokeMashup(final Element inputEl, final SCUIContext uiContext) {
	    String mashupId = getMashupId();
	    // session cache key, per selected organization when organization caching is on
	    String key = mashupId;
	    // With mashup id m1 and organization ORG1, the key is "m1ORG1" when the flag is true.
	    // Otherwise it is "m1", and one cached value serves every organization in that session.
	    if(SCUIUtils.isTrue(this.getOrgnaizationCache())){
	    	 String orgCode = SFSUserOrgListHelper.getSelectedOrganizationCode(uiContext);
	    	 key = mashupId+orgCode;
	    	}
	    String json = (String) uiContext.getLocalSession().getAttribute(key);
		// A void mashup output is not stored, so the empty string returned here leads the next
		// request to invoke the mashup again.
		if (SCUIUtils.isVoid(json)) {
			Element output = (Element) SCUIMashupHelper.invokeMashup(mashupId, inputEl, uiContext);
			if (!SCUIUtils.isVoid(output)) {
				json = SFSJSONUtils.getJSONFromXML(output, uiContext);
				uiContext.getLocalSession().setAttribute(key, json);
			}else{
				json = "";
			}
		}
		return json;
	}
	
	protected boolean validateMashup(final SCUIContext uiContext, 
			final boolean throwEx) {
		// Checks the configured mashup id against the name of the action now being executed.
		return SCUIXAPIActionUtils.validateMashup(getMashupId(),
				ServletActionContext.getContext().getName(), true);
	}

	/**
	 * Resolves the input namespace from the mashup on first use and keeps it in the field, then
	 * builds the input element from the request under that namespace.
	 */
	Element getInput(final SCUIContext uiContext) {
		String inpNS = getInputNs();
		if (SCUIUtils.isVoid(inpNS)) {
			inpNS = SCUIXAPIMashupHandler.getInputNs(uiContext, getMashupId());
			if (logger.isDebugEnabled()) {
                logger.debug("SCUIXAPIMashupAction: Input namespace is " + inpNS
                    + " for mashup " + getMashupId());
            }
			if (!SCUIUtils.isVoid(inpNS)) {
				setInputNs(inpNS);
			}
		}
		return SCUIXAPIActionUtils.getInputElement(uiContext, getInputNs());
	}
    
	protected Element massageInput(final Element inputEl, final SCUIContext uiContext) {
		return inputEl;
	}
	
	/**
	 * The JSON is published as a request attribute whose name is the output namespace; when no
	 * namespace can be resolved, nothing is published.
	 */
	private String processOutput(final String outputJson, final SCUIContext uiContext) {
		String outNS = getOutputNs();
		if (SCUIUtils.isVoid(outNS)) {
			outNS = SCUIXAPIMashupHandler.getOutputNs(uiContext, getMashupId());
			if (logger.isDebugEnabled()) {
                logger.debug("SCUIXAPIMashupAction: Output namespace is " + outNS
                    + " for mashup " + getMashupId());
            }
			// Stored even when void, so a void result is looked up again on the next call.
			setOutputNs(outNS);
		}
		if (!SCUIUtils.isVoid(getOutputNs())) {
			uiContext.getRequest().setAttribute(getOutputNs(), outputJson);
		}
		
		return outputJson;
	}
	
	protected Element massageOutput(final Element outputEl, 
			final SCUIContext context) {
		return outputEl;
	}

	//Getters and Setters
    /**
     * @return the inputNs
     */
    public String getInputNs() {
        return inputNs;
    }

    /**
     * @param inputNs the inputNs to set
     */
    public void setInputNs(String inputNs) {
        this.inputNs = inputNs;
    }

    /**
     * @return the outputNs
     */
    public String getOutputNs() {
        return outputNs;
    }

    /**
     * @param outputNs the outputNs to set
     */
    public void setOutputNs(String outputNs) {
        this.outputNs = outputNs;
    }

    /**
     * @return the mashupId
     */
    public String getMashupId() {
        return mashupId;
    }

    /**
     * @param mashupId the mashupId to set
     */
    public void setMashupId(String mashupId) {
        this.mashupId = mashupId;
    }

    /**
     * @return the orgnaizationCache
     */
    public String getOrgnaizationCache() {
        return orgnaizationCache;
    }

    /**
     * @param orgnaizationCache the orgnaizationCache to set
     */
    public void setOrgnaizationCache(String orgnaizationCache) {
        this.orgnaizationCache = orgnaizationCache;
    }

    @Override
	public boolean acceptableParameterName(final String parameterName) {
    	boolean isParamAcceptable = super.acceptableParameterName(parameterName);
		
		if (!isParamAcceptable) {
            return false;
        }
       
        // The check ignores case, so "MASHUPID" is rejected too; a request parameter therefore
        // cannot choose which mashup runs.
        if (PARAMETER_MASHUPID.equalsIgnoreCase(parameterName)) {
        	return false;
        }
        return true;
	}
}
