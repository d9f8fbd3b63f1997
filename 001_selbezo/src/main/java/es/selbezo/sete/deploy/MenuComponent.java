/*
 * Holds the settings of one query menu: the OlapModel it works on, its presentation type and its
 * submenu size, with the parent component kept from construction.
 */
package es.selbezo.sete.deploy;

import com.tonbeller.jpivot.olap.model.OlapModel;
import com.tonbeller.wcf.component.Component;

/**
 * The menu of an OLAP query, built by MenuComponentTag.
 */
public class MenuComponent implements Component {

  /**
   * PLAIN is the only constant and also the default.
   */
  public enum Type {
    PLAIN
  }

  private String id;
  private Component parent;
  private OlapModel olapModel;
  private Type type = Type.PLAIN;
  private int sizeSubmenu;

  public MenuComponent(String id, Component parent) {
    this.id = id;
    this.parent = parent;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public OlapModel getOlapModel() {
    return olapModel;
  }

  public void setOlapModel(OlapModel olapModel) {
    this.olapModel = olapModel;
  }

  public Type getType() {
    return type;
  }

  /**
   * The name of a Type constant, e.g. "PLAIN".
   */
  public void setTypeName(String typeName) {
    // Enum.valueOf throws IllegalArgumentException for a name matching no constant and
    // NullPointerException for null, leaving the type unchanged.
    this.type = Type.valueOf(typeName);
  }

  public int getSizeSubmenu() {
    return sizeSubmenu;
  }

  public void setSizeSubmenu(int sizeSubmenu) {
    this.sizeSubmenu = sizeSubmenu;
  }
}
