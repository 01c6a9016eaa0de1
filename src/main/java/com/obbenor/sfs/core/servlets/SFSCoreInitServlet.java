/*
 * Runs once at servlet startup and loads configuration resources into the UI framework's
 * registries: mashup XMLs, JS library XMLs, DB-localized attribute convertors, element display
 * convertors, dashboards and dashlets, the valid request-parameter characters, and the APIs
 * allowed for file download. Most loaders follow the same path. A context init parameter names a
 * context-relative resource, which is opened through ServletContext.getResourceAsStream and parsed
 * to DOM by SCXmlUtil. The loader then walks the root's direct children of one tag and passes each
 * child's Path, Name or Class attribute to a framework helper. A missing or unparsable definition
 * file raises an SCUIException that carries the path under filePath, so init fails. The service
 * method does nothing, so a request routed to this servlet gets no output.
 */
package com.obbenor.sfs.core.servlets;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;
import com.obbenor.sfs.core.presentation.ItemDisplayConverter;
import com.obbenor.sfs.helpers.SFSUIValidationDataHelper;
import com.obbenor.ui.logging.SCUILoggerHelper;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.dashboard.SCUIDashboardManager;
import com.obbenor.ui.web.framework.helpers.SCUIJSLibraryHelper;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.helpers.SCUIPresentationDataConversionHelper;
import com.obbenor.ui.web.framework.presentation.data.ISCUIDataConvertor;
import com.obbenor.ui.web.framework.presentation.data.SCUIDBLocalizedDataConvertor;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.ycp.core.PLTFileDownloadAPIRegistry;
import com.yantra.ycp.sys.admin.YantraServer;
import com.yantra.yfc.ui.backend.YFCContextParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SFSCoreInitServlet extends HttpServlet {

	private static final long serialVersionUID = 5671226978347064090L;

	/**
	 * Names of context init parameters whose values are resource paths of the mashup and JS
	 * library definition XMLs.
	 */
	private static final String MASH_DEF_PARAMTER_NAME = "sfs-mashup-def";
	private static final String JSB_DEF_PARAMTER_NAME = "sfs-jsb-def";
	
	
	/**
	 * Names of context init parameters pointing at the XML lists of DB-localizable attributes and
	 * element display convertors.
	 */
	private static final String SFS_DBLOCALIZE_ATTRIB_LIST = "sfs-dblocalize-attrib-list";
	private static final String SFS_DISPLAY_CONVERTOR_LIST = "sfs-display-convertor-list";

	/**
	 * Key under which each thrown SCUIException records the path of the file that failed to load.
	 */
	private static final String FILE_PATH_ATTR = "filePath";

	/**
	 * Tag names read from the definition XMLs, and the attribute on each tag that holds the path
	 * to load.
	 */
	private static final String MASHUP_FILE_NAME = "MashupFile";
	private static final String JSB_FILE_NAME = "JSBFile";
	private static final String PATH = "Path";

	private static final String LOCALIZEATTR = "LocalizeAttr";
	private static final String Name = "Name";
	private static final String PRIORITY = "Priority";
	/**
	 * The init parameter names a properties file, and the value of its validchars key becomes the
	 * request-parameter character list.
	 */
	private static final String SFS_REQUEST_PARAM_CHAR_LIST="sfs-request-param-char-list";
	private static final String SFS_REQUEST_PARAM_PROPERTY="validchars";
	
	/**
	 * Context init parameter that holds a comma-separated list of API names to register for
	 * download.
	 */
	private static final String REGISTER_API_FOR_DOWNLOAD="register_api_for_download";
	private static final String COMM_SEPARATOR	= ",";

    /**
     * Extra JS library resource, loaded only when the flag below is "true" and the framework is
     * not in dev mode.
     */
    private static final String SFS_OPTIMIZED_JSB_PATH = "/builder/sfs/sfs_generated_jsb.optimized";

    private static final String SFS_ENABLE_OPTIMIZED_JSB = "sfs-enable-optimized-jsb";
    
    /**
     * Instance logger used by loadJSBFromDoc, while the other loaders fetch a logger by class name
     * on each call.
     */
    private Logger _logger = SCUILoggerHelper.getLogger(SFSCoreInitServlet.class);
    
	/**
	 * Empty override, so no response body is written for any request.
	 */
	public void service(ServletRequest arg0, ServletResponse arg1)
			throws ServletException, IOException {
	}

	@Override
	public synchronized void init(ServletConfig config) throws ServletException {
        // Must run first so the servlet's own config is stored before any loading starts. Any
        // SCUIException thrown below propagates out of init and fails servlet startup.
        super.init(config);

        createTraceComponent();
		ServletContext servletContext = config.getServletContext();
		
		loadMashupFromDef(servletContext.getInitParameter(MASH_DEF_PARAMTER_NAME), servletContext);
		loadJSBFromDef(servletContext.getInitParameter(JSB_DEF_PARAMTER_NAME), servletContext);

		registerDBLocalizableFields(servletContext);
		registerDisplayConvertor(servletContext);
		// Registered with priority 1 after the file-driven convertors, under the fixed key
		// "DisplayItemDescription".
		SCUIPresentationDataConversionHelper.registerConvertor("DisplayItemDescription", new ItemDisplayConverter(), 1, servletContext);

		//load sfs dashboard xmls
		
		/*load dashboard xml */
		String dashboardFilePath = "/sfs/metadata/home/dashboard.xml";
		InputStream isDb = servletContext.getResourceAsStream(dashboardFilePath);
        // Dashboards and dashlets register against the same manager instance key, so they end up
        // in one manager.
        SCUIDashboardManager.getInstance("SFSSYS00001").registerDashboard(isDb);

		/*load dashlet xml */
        String dashletsFilePath = "/sfs/metadata/home/dashlets.xml";
		InputStream isDlts = servletContext.getResourceAsStream(dashletsFilePath);
        SCUIDashboardManager.getInstance("SFSSYS00001").registerDashlet(isDlts);

		// Skipped when request validation is suppressed. Otherwise a missing file or empty value
		// aborts startup.
		loadRequestParamCharList(config.getServletContext());

		registerAPIForDownloadAttachment(config.getServletContext());
	}

	private void loadRequestParamCharList(ServletContext servletContext) {

		boolean isSuppressed = SCUIWebValidationUtils.suppressRequestValidation(servletContext);
		if(isSuppressed)
		{
			return;
		}
		// The path stays null if the init parameter is absent, and the thrown exception then
		// records a null filePath.
		String requestParamCharListFile = null;
		// Three separate failures (no parameter, no resource, no usable value) all set this flag,
		// so they end in the same exception.
		boolean error = false;
		requestParamCharListFile = servletContext.getInitParameter(SFS_REQUEST_PARAM_CHAR_LIST);
		if(SCUIUtils.isVoid(requestParamCharListFile))
		{
			error = true;
		}
		else
		{
			InputStream inputStream = servletContext.getResourceAsStream(requestParamCharListFile);
			if(SCUIUtils.isVoid(inputStream))
			{
				error = true;
			}
			else
			{
				String chars = getRequestParamProperty(inputStream);
				// An unreadable file, a file without the validchars key, or an empty value all
				// count as failure here, because getRequestParamProperty returns "" in each of
				// those cases.
				if(SCUIUtils.isVoid(chars) )
				{
					error = true;
				}
				else
				{
					SFSUIValidationDataHelper validationHelper = SFSUIValidationDataHelper.getSFSUIValidationDataHelper();
					validationHelper.setRequestParamCharList(chars);
				}
			}
		}
		if(error)
		{
			SCUIException ex = new SCUIException("request_param_char_list_file_not_found");
			ex.setAttribute(FILE_PATH_ATTR, requestParamCharListFile);
			throw ex;
		}
	}

	private String getRequestParamProperty(InputStream inputStream) {
		Properties props = new Properties();
		// try-with-resources on the existing stream closes it whether or not loading succeeds.
		try (inputStream) {
			props.load(inputStream);
		} catch (Exception e) {
			// unreadable properties: treated as no valid chars
			return "";
		}

		// Scans the keys for an exact match of validchars and returns its value, or "" if there is
		// none. For example, a file with validchars=abc- gives "abc-".
		Enumeration<String> propKeys = (Enumeration<String>)props.propertyNames();
		while(propKeys.hasMoreElements())
		{
			String propKey = propKeys.nextElement();

			if(SCUIUtils.equals(propKey,SFS_REQUEST_PARAM_PROPERTY))
			{
				return props.getProperty(propKey);
			}
		}

		return "";
	}

	private void createTraceComponent() {	
		// Adds the "FieldSales" component name to the server's list of traceable components.
		YantraServer.addTraceableComponentsForWUFConsole("FieldSales");
		}
	
	/**
	 * Load the list of mashup xmls
	 * @param mashupDefFile - mashup definition xml path
	 * @param servletContext - Servlet Context
	 **/
	private void loadMashupFromDef(String mashupDefFile,
			ServletContext servletContext) {
		Logger logger = SCUILoggerHelper.getLogger(SFSCoreInitServlet.class.getName());
		InputStream inputStream = servletContext
				.getResourceAsStream(mashupDefFile);
		// A null stream means the init parameter was missing or the path did not resolve to a
		// resource.
		if (inputStream == null) {
			if (logger.isErrorEnabled()) {
				logger.error("Not able to found File. File path - "
						+ mashupDefFile);
				logger
						.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(FILE_PATH_ATTR, mashupDefFile);
			throw ex;
		}
		// A null document from createFromStream is treated as a file that is not valid XML.
		Document doc = SCXmlUtil.createFromStream(inputStream);
		if (doc == null) {
			if (logger.isErrorEnabled()) {
				logger
						.error("Found file is not a valid xml file. File path - "
								+ mashupDefFile);
				logger
						.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(FILE_PATH_ATTR, mashupDefFile);
			throw ex;
		}
		loadMashupXmlsFromDoc(doc, servletContext);
	}


	/**
	 * From the list of xmls load each mashup xml into host console
	 * @param doc - Mashup definition document
	 * @param servletContext - servlet context
	 **/
	private void loadMashupXmlsFromDoc(Document doc, ServletContext servletContext) {
		// Only direct children of the root named MashupFile are used, and they are loaded in
		// document order.
		ArrayList<Element> mashupList = SCXmlUtil.getChildren(doc.getDocumentElement(), MASHUP_FILE_NAME);
		ListIterator<Element> it = mashupList.listIterator();
		while(it.hasNext()){
			Element mashupEl = it.next();
			loadMashupXml(mashupEl, servletContext);
		}
		
		
	}

	/**
	 * @param mashupElem
	 * @param servletContext
	 */
	private void loadMashupXml(Element mashupElem, ServletContext servletContext) {
		String fileName = mashupElem.getAttribute(PATH);
		SCUIMashupHelper.loadMashupXml(fileName, servletContext);
	}
	
	
	
	
	/**
	 * Load the list of JSB xmls
	 * @param jsbDefFile - JSB definition xml path
	 * @param servletContext - Servlet Context
	 **/
	private void loadJSBFromDef(String jsbDefFile,
			ServletContext servletContext) {
		Logger logger = SCUILoggerHelper.getLogger(SFSCoreInitServlet.class.getName());
		InputStream inputStream = servletContext
				.getResourceAsStream(jsbDefFile);
		if (inputStream == null) {
			if (logger.isErrorEnabled()) {
				logger.error("Not able to found File. File path - "
						+ jsbDefFile);
				logger
						.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(FILE_PATH_ATTR, jsbDefFile);
			throw ex;
		}
		Document doc = SCXmlUtil.createFromStream(inputStream);
		if (doc == null) {
			if (logger.isErrorEnabled()) {
				logger
						.error("Found file is not a valid xml file. File path - "
								+ jsbDefFile);
				logger
						.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(FILE_PATH_ATTR, jsbDefFile);
			throw ex;
		}
		loadJSBFromDoc(doc, servletContext);
	}


	/**
	 * From the list of xmls load each JSB xml into host console
	 * @param doc - JSB definition document
	 * @param servletContext - servlet context
	 **/
	private void loadJSBFromDoc(Document doc, ServletContext servletContext) {
        
        // Boolean.parseBoolean gives false for a missing parameter or any value other than "true"
        // (in any case), so the optimized bundle is opt-in.
        boolean optimizedJsbEnabled = Boolean.parseBoolean(servletContext.getInitParameter(SFS_ENABLE_OPTIMIZED_JSB));
        if(_logger.isDebugEnabled()){
            _logger.debug("optimized jsb enabled for sfs:"+optimizedJsbEnabled);
        }
        // The optimized bundle is loaded before the listed JSB files, and the listed files are
        // still loaded afterwards in every case.
        if((!SCUIUtils.isDevMode()) && optimizedJsbEnabled){
            _logger.debug("optimized jsb path for sfs:"+SFS_OPTIMIZED_JSB_PATH);
            SCUIJSLibraryHelper.loadJSLibraryXml(SFS_OPTIMIZED_JSB_PATH, servletContext);
        }
        
		ArrayList<Element> jsbList = SCXmlUtil.getChildren(doc.getDocumentElement(), JSB_FILE_NAME);
		ListIterator<Element> it = jsbList.listIterator();
		while(it.hasNext()){
			Element jsbEl = it.next();
			loadJSLibraryXml(jsbEl, servletContext);
		}
		
		
	}

	/**
	 * @param jsbEl
	 * @param servletContext
	 */
	private void loadJSLibraryXml(Element jsbEl, ServletContext servletContext) {
		String fileName = jsbEl.getAttribute(PATH);
		SCUIJSLibraryHelper.loadJSLibraryXml(fileName, servletContext);
	}
	
	
	
	
	/**
	 * Load the list of DB localizable attributes
	 * @param servletContext
	 **/
	private void registerDBLocalizableFields(ServletContext servletContext) {
		Logger logger = SCUILoggerHelper.getLogger(SFSCoreInitServlet.class.getName());
		// The same missing-file and bad-XML checks apply as for the mashup definition, with the
		// same error keys.
		String listfile = servletContext.getInitParameter(SFS_DBLOCALIZE_ATTRIB_LIST);
		InputStream inputStream = servletContext
				.getResourceAsStream(listfile);
		if (inputStream == null) {
			if (logger.isErrorEnabled()) {
				logger.error("Not able to found File. File path - "
						+ listfile);
				logger
						.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(FILE_PATH_ATTR, listfile);
			throw ex;
		}
		Document doc = SCXmlUtil.createFromStream(inputStream);
		if (doc == null) {
			if (logger.isErrorEnabled()) {
				logger
						.error("Found file is not a valid xml file. File path - "
								+ listfile);
				logger
						.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(FILE_PATH_ATTR, listfile);
			throw ex;
		}
		loadLocalizableFieldFromDoc(doc, servletContext);
	}


	/**
	 * Register a DB localized data convertor for each listed attribute
	 * @param doc - localizable attribute list document
	 * @param servletContext - servlet context
	 **/
	private void loadLocalizableFieldFromDoc(Document doc, ServletContext servletContext) {
		ArrayList<Element> localizeAttrList = SCXmlUtil.getChildren(doc.getDocumentElement(), LOCALIZEATTR);
		ListIterator<Element> it = localizeAttrList.listIterator();
		// One convertor instance is shared by every listed attribute, each registered under its
		// own name.
		SCUIDBLocalizedDataConvertor convertor = new SCUIDBLocalizedDataConvertor();
		while(it.hasNext()){
			Element localizeAttrEl = it.next();
			registerDBLocalizableField(localizeAttrEl, convertor, servletContext);
		}
	}

	private void registerDBLocalizableField(Element localizeAttrEl,
			SCUIDBLocalizedDataConvertor convertor, 
			ServletContext servletContext) {
		Logger logger = SCUILoggerHelper.getLogger(SFSCoreInitServlet.class.getName());
		String attrName = localizeAttrEl.getAttribute(Name);
		String priorityStr = localizeAttrEl.getAttribute(PRIORITY);
		
		// Priority defaults to 1. A non-numeric value is ignored, so Priority="3" gives 3, while
		// "high" or an absent attribute gives 1.
		int priority = 1;
		if(!SCUIUtils.isVoid(priorityStr)){
			try{
				priority = Integer.parseInt(priorityStr);
			}
			catch(NumberFormatException ex){
				//ignore it
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("attrName - " + attrName);
			logger.debug("priority - " + priority);
		}
		// Registers under the Name attribute of the LocalizeAttr element.
		SCUIPresentationDataConversionHelper.registerConvertor(attrName, convertor, priority, servletContext);
	}
	
	
	
	/**
	 * Load the list of element display convertors
	 * @param servletContext
	 **/
	private void registerDisplayConvertor(ServletContext servletContext) {
		Logger logger = SCUILoggerHelper.getLogger(SFSCoreInitServlet.class.getName());
		String listfile = servletContext.getInitParameter(SFS_DISPLAY_CONVERTOR_LIST);
		InputStream inputStream = servletContext
				.getResourceAsStream(listfile);
		if (inputStream == null) {
			if (logger.isErrorEnabled()) {
				logger.error("Not able to found File. File path - "
						+ listfile);
				logger
						.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(FILE_PATH_ATTR, listfile);
			throw ex;
		}
		Document doc = SCXmlUtil.createFromStream(inputStream);
		if (doc == null) {
			if (logger.isErrorEnabled()) {
				logger
						.error("Found file is not a valid xml file. File path - "
								+ listfile);
				logger
						.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(FILE_PATH_ATTR, listfile);
			throw ex;
		}
		registerElementConvertorFromDoc(doc, servletContext);
	}


	/**
	 * Instantiate each listed display convertor class and register it for its element paths
	 * @param doc - display convertor list document
	 * @param servletContext - servlet context
	 **/
	private void registerElementConvertorFromDoc(Document doc, ServletContext servletContext) {
		Logger logger = SCUILoggerHelper.getLogger(SFSCoreInitServlet.class.getName());
		// Each ElementDisplayConvertor child names an implementation class in Class and lists its
		// target paths in ElementPath children.
		ArrayList<Element> localizeAttrList = SCXmlUtil.getChildren(doc.getDocumentElement(), "ElementDisplayConvertor");
		ListIterator<Element> it = localizeAttrList.listIterator();
		
		while(it.hasNext()){
			Element localizeAttrEl = it.next();
			String className = localizeAttrEl.getAttribute("Class");
			
			
			try {
				// The class is loaded through this servlet's class loader and built with
				// newInstance, which needs an accessible no-arg constructor. A class that does not
				// implement ISCUIDataConvertor fails the cast with a ClassCastException, and that
				// exception is not among the ones caught below.
				@SuppressWarnings("unchecked")
				ISCUIDataConvertor<Element> convertor = (ISCUIDataConvertor<Element> ) SFSCoreInitServlet.class
						.getClassLoader().loadClass(className).newInstance();

				// Same priority rule as for localizable fields: the default is 1 and unparsable
				// values keep that default.
				int priority = 1;
				String priorityStr = localizeAttrEl.getAttribute(PRIORITY);
				if (!SCUIUtils.isVoid(priorityStr)) {
					try{
						priority = Integer.parseInt(priorityStr);
					}
					catch(NumberFormatException ex){
						//ignore it
					}
				}
				
				// One convertor instance is shared by all ElementPath entries under this element.
				registerElementPathFromElem(localizeAttrEl, convertor, priority, servletContext);
				
			} catch (ClassNotFoundException ex) {
				if (logger.isErrorEnabled()) {
					logger.error("Classa Not Found for - " + className);
					logger
							.error("Throwing exception.");
				}
				throw new SCUIException("display_convertor_not_loaded", ex);
			} catch (InstantiationException e) {
				throw new SCUIException("display_convertor_not_loaded", e);
			} catch (IllegalAccessException e) {
				throw new SCUIException("display_convertor_not_loaded", e);
			}
		}
	}

	
	
	private void registerElementPathFromElem(Element elem,
			ISCUIDataConvertor<Element> convertor,
			int priority,
			ServletContext servletContext) {
		// An entry with no ElementPath children creates its convertor but registers nothing.
		ArrayList<Element> elemPathList = SCXmlUtil.getChildren(elem, "ElementPath");
		ListIterator<Element> it = elemPathList.listIterator();
		while(it.hasNext()){
			Element pathEl = it.next();
			String path = pathEl.getAttribute(PATH);
			SCUIPresentationDataConversionHelper.registerElementConvertor(path, convertor, priority, servletContext);
		}
		
	}

	private void registerAPIForDownloadAttachment(ServletContext servletContext) {
		// Every API is registered under the console application id taken from the context
		// parameters.
		String appCode = YFCContextParams.getInstance(servletContext).getConsoleApplicationId();
		String apiToReg = servletContext.getInitParameter(REGISTER_API_FOR_DOWNLOAD);
		// Without the init parameter nothing is registered. Entries are not trimmed, so "a, b"
		// registers "a" and " b".
		if(apiToReg!=null){
			String [] api = apiToReg.split(COMM_SEPARATOR);
			for(int i=0;i<api.length;i++){
				PLTFileDownloadAPIRegistry.getInstance().registerAPI(appCode, api[i]);
			}
		}
	}
}
