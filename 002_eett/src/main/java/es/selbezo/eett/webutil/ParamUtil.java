package es.selbezo.eett.webutil;

public class ParamUtil {

  public static String getParamName(String strParam, String replace) {

    // The pattern is a regex. "Year: Total" with replace "2020" becomes "Year: 2020".
    return strParam.replaceAll(": Total", ": " + replace);
  }

  public static String borraAnterior(String strParam) {

    // Cuts at the last ":", e.g. "a:b:c" gives "a:b". Text without ":" is returned unchanged.
    if(strParam.lastIndexOf(":") != -1){
      return strParam.substring(0, strParam.lastIndexOf(":"));
    } else {
      return strParam;
    }
  }

  /**
   * Also drops the character before the name: "a?x=1&y=2&z=3" without "y" gives "a?x=1&z=3", and
   * without "x" gives "a?y=2&z=3". Null input yields "".
   */
  public static String removeParam(String strURL, String paramName) {

    String strURLtmp = "";
    if (strURL != null && paramName != null) {

        int cntini = strURL.indexOf("&"+paramName+"=") + 1;
        if(cntini == 0) {
          cntini = strURL.indexOf("?"+paramName+"=") + 1;
        }
        if(cntini == 0) {
          return strURL;
        }
        int cntfin = strURL.indexOf("&",cntini);
        if(cntfin == -1){
           cntfin = strURL.length();
        } else if(strURL.charAt(cntini-1) == '?') {
           // the first parameter keeps the "?" and drops the "&" after it
           cntini++;
           cntfin++;
        }

        strURLtmp = strURLtmp.concat(strURL.substring(0,cntini-1));
        strURLtmp = strURLtmp.concat(strURL.substring(cntfin,strURL.length()));
    }

    return strURLtmp;
  }

  public static String addParam(String strURL, String paramValue, String paramName) {

    String strURLtmp = strURL;
    if (paramValue != null) {
      strURLtmp = strURLtmp.concat("&" + paramName + "=" + paramValue);
    }

    return strURLtmp;
  }

}
