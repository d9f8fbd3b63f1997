/*
 * Builds a MenuComponent from JSP tag attributes. createComponent looks up the OLAP model named by
 * the query attribute, then gives the new component the tag id, the type name and the parsed
 * submenu size.
 */
package es.selbezo.sete.deploy;

import com.tonbeller.jpivot.olap.model.OlapModel;
import com.tonbeller.wcf.component.Component;
import com.tonbeller.wcf.component.ComponentTag;
import com.tonbeller.wcf.controller.RequestContext;

import javax.servlet.jsp.JspException;

public class MenuComponentTag extends ComponentTag {

  String query;
  /**
   * Defaults to the name of the PLAIN menu type.
   */
  String type = MenuComponent.Type.PLAIN.name();
  /**
   * Kept as a string and defaults to "10".
   */
  String sizeSubmenu = Integer.toString(10);

  /**
   * @see com.tonbeller.wcf.component.ComponentTag#createComponent(com.tonbeller.wcf.controller.RequestContext)
   */
  @Override
  public Component createComponent(RequestContext context) throws Exception {
    // query names a model reference. A missing model stops rendering with a JspException.
    OlapModel model = (OlapModel) context.getModelReference(query);
    if (model == null)
      throw new JspException("query \"" + query + "\" not found");
    MenuComponent cmp = new MenuComponent(id, null);
    cmp.setOlapModel(model);
    cmp.setId(id);
    cmp.setTypeName(type);
    // Values set through setSizeSubmenu always parse as an int, so this parse does not throw for
    // them.
    cmp.setSizeSubmenu(Integer.parseInt(sizeSubmenu));
    return cmp;
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(String string) {
    query = string;
  }



  /**
   * @return the typeName
   */
  public String getType() {
    return type;
  }

  /**
   * @param typeName the typeName to set
   */
  public void setType(String typeName) {
    this.type = typeName;
  }

  public String getSizeSubmenu() {
    return sizeSubmenu;
  }

  public void setSizeSubmenu(String sizeSubmenu) {
    // Null or non-numeric input such as "abc" resets the value to "10" rather than keeping the
    // previous one.
    if (sizeSubmenu != null) { 
      try {
        Integer.parseInt(sizeSubmenu);
        this.sizeSubmenu = sizeSubmenu;
        return;
      }
      catch (NumberFormatException e) {
        // don't set
      }
    }
    this.sizeSubmenu = Integer.toString(10);
  }


}
