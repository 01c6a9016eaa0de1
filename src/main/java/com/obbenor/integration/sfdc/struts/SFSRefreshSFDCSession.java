/*
 * Struts action that, on each call, gets a partner SOAP binding for the current HTTP request and
 * then passes that binding to a method that reads the session user, reaching both static methods
 * by reflection. A normal return yields the outcome "success". The classes and methods are looked
 * up on the first call and kept in static fields, so later calls skip the lookup. Any reflection
 * failure, including an exception thrown inside either invoked method, is rethrown as a UI
 * exception with a localized message.
 */
package com.obbenor.integration.sfdc.struts;

import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.platform.struts.SCUIAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

public class SFSRefreshSFDCSession extends SCUIAction {

  private static final long serialVersionUID = 575693364960521251L;

  /**
   * Reflection handles shared by every instance; a non-null soapBinding is the sign that the
   * lookup has already run.
   */
  private static Class<?> soapBinding = null;
  private static Class<?> sfdcIntegrationUtils = null;
  private static Method getPartnerSoapBinding = null;
  private static Method getSFDCUserFromSession = null;
  
  @Override
  protected String onExecute(SCUIContext uiContext) {
    //need the request to get the login session info
    HttpServletRequest request = uiContext.getRequest();

    try {
      //look up the integration classes and methods by reflection, once
      synchronized (SFSRefreshSFDCSession.class) {
        if (soapBinding == null) {
          soapBinding = Class.forName("com.sforce.soap.partner.SoapBindingStub");
          sfdcIntegrationUtils = Class.forName("com.obbenor.integration.sfdc.SFDCIntegrationUtils");
          getPartnerSoapBinding = sfdcIntegrationUtils.getMethod("getPartnerSoapBinding", HttpServletRequest.class);
          // The parameter type is the binding class itself, so this lookup depends on that class
          // having been loaded just above.
          getSFDCUserFromSession = sfdcIntegrationUtils.getMethod("getSFDCUserFromSession", soapBinding);
        }
      }

      // Both targets are static, so the receiver is null; the binding returned here goes straight
      // into the second call, whose result is not used.
      Object binding = getPartnerSoapBinding.invoke(null, request);
      getSFDCUserFromSession.invoke(null, binding);
      return "success";
    }

    catch (ClassNotFoundException CNFExp) {
      throw getExceptionFor(uiContext, CNFExp);
    } catch (SecurityException SExp) {
      throw getExceptionFor(uiContext, SExp);
    } catch (NoSuchMethodException NSMExp) {
      throw getExceptionFor(uiContext, NSMExp);
    } catch (IllegalArgumentException ExpIA) {
      throw getExceptionFor(uiContext, ExpIA);
    } catch (IllegalAccessException ExpIA) {
      throw getExceptionFor(uiContext, ExpIA);
    } catch (InvocationTargetException ExpIT) {
      // InvocationTargetException wraps whatever either target method threw.
      throw getExceptionFor(uiContext, ExpIT);
    }
  }

  /**
   * Wraps the cause under the localized connection-failure message, so callers see one exception
   * type for every failure.
   */
  private SCUIException getExceptionFor(SCUIContext uiContext, Exception ex) {
    return new SCUIException(SCUILocalizationHelper.getString(uiContext,
        "b_UnableToConnectToSFDC"), ex);
  }

}
