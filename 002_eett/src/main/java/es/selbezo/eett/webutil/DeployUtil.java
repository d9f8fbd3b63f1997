/*
 * Pulls bracketed level names out of dimension paths such as "[A].[B].[C]" and keeps a title per
 * deploy in the HTTP session. The title is stored under "deployTitleName" plus the deploy number
 * and read back by getDeployTitleName with that same number.
 */
package es.selbezo.eett.webutil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeployUtil {

  public static final String DEPLOY_TITLE_NAME = "deployTitleName";

  private DeployUtil() {
    super();
  }

  public static String getNamefromDim(String strParam) {
    String strTmp ="";
    if (strParam != null){
      // Only the last bracket pair is used, so "[A].[B]" gives "B"; input without both brackets
      // gives "".
      int cntopen = strParam.lastIndexOf("[");
      int cntclose = strParam.lastIndexOf("]");
      if(cntopen != -1 && cntclose !=-1){
        strTmp = strParam.substring(cntopen+1,cntclose);
      }
    }
    return strTmp;
  }

  public static void setDeployTitleName(HttpServletRequest request, String titulo, String numDeploy) {

    HttpSession session = request.getSession(true);

    if(titulo != null){
      session.setAttribute(DEPLOY_TITLE_NAME + numDeploy,titulo);
    } else {
      // A null title is stored as "USACAPTION", so a later read for this number finds a value.
      session.setAttribute(DEPLOY_TITLE_NAME + numDeploy,"USACAPTION");
    }

  }

  public static String getDeployTitleName(HttpServletRequest request, String numDeploy) {
    return (String) request.getSession().getAttribute(DEPLOY_TITLE_NAME + numDeploy);
  }

  public static String getDimName(String strParam) {
    String strAnno="";
    String strAux="";
    if (strParam != null){
        int cntopen = strParam.lastIndexOf("[");
        int cntclose = strParam.lastIndexOf("]");

        if(cntopen > 0 && cntclose >0){
          // The -1 also drops the separator before the last "[", so "[A].[B].[C]" becomes
          // "[A].[B]" and yields "B".
          strAux = strParam.substring(0, cntopen-1);
        }
        cntopen = strAux.lastIndexOf("[");
        cntclose = strAux.lastIndexOf("]");
        if(cntopen != -1 && cntclose !=-1){
          strAnno = strAux.substring(cntopen+1,cntclose);
        }
        //Si el camino contiene Total en algún nivel lo saltamos
        while (strAnno.contains("Total") && cntopen > 0){
          // For "[A].[B Total].[C]", this step cuts to "[A]" and yields "A"; the loop then stops
          // because that level starts at index 0.
          strAux = strAux.substring(0, cntopen-1);
          cntopen = strAux.lastIndexOf("[");
          cntclose = strAux.lastIndexOf("]");
          if(cntopen != -1 && cntclose !=-1){
            strAnno = strAux.substring(cntopen+1,cntclose);
          }
        }
        return strAnno;
    }

    return strAnno;
  }
}
