/*
 * Declares one shared string constant holding the value "map".
 */
package es.selbezo.eett.rubik.map;

public interface MapSupportConst {
		public final static String FOLDER_MAP = "map";

}
