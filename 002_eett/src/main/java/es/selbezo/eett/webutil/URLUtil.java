/*
 * Keeps per-deploy choices in the HTTP session. A request parameter "paramDeploy" plus N is copied
 * into the session attribute "deploy" plus N, falling back to a default, and getStrDesglose reads
 * it back by the same number. It also counts request parameters named "deploy" followed by an
 * integer.
 */
package es.selbezo.eett.webutil;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class URLUtil {

  public static final String PARAM_DEPLOY = "paramDeploy";
  public static final String DEPLOY = "deploy";

  public static String getParamDeployName(String deployNumberStr) {
    // For "2" this gives "paramDeploy2={0}", with the {0} placeholder left in the text.
    return PARAM_DEPLOY + deployNumberStr + "={0}";
  }

  public static String getStrDesglose(HttpServletRequest request, String numDeploy) {

    HttpSession session = request.getSession(true);
    // Returns null for a number that setDeployfromParam has not stored yet.
    return (String) session.getAttribute(DEPLOY+numDeploy);
  }

  public static void setDeployfromParam(HttpServletRequest request, String defaultValue, String numDeploy) {

    HttpSession session = request.getSession(true);

    // Se obtiene el valor de paramDeploy.
    String valorParam = request.getParameter(PARAM_DEPLOY + numDeploy);
    // Si no se ha indicado, se usa el valor por defecto.
    if(valorParam == null){
      session.setAttribute(DEPLOY+numDeploy,defaultValue);
    } else {
      // Se almacena en una variable tipo sesión.
      session.setAttribute(DEPLOY+numDeploy,valorParam);
    }
  }

  public static int getDeployCount(HttpServletRequest request) {

    Map<?,?> paramMap = request.getParameterMap();
    String strName = null;
    int countDeploy = 0;


    for (Iterator<?> i = paramMap.keySet().iterator(); i.hasNext(); ) {
      strName = (String)i.next();
      // "deploy3" counts, while "deploy" or "deployX" fail parseInt and are skipped;
      // "paramDeploy3" does not start with "deploy".
      if( strName.indexOf( DEPLOY ) == 0) {
        try {
          Integer.parseInt( strName.substring( DEPLOY.length(), strName.length() ) );
          countDeploy++;
        } catch (Exception e) {
          // No se incrementa...
        }
      }
    }
    return countDeploy;
  }
}
