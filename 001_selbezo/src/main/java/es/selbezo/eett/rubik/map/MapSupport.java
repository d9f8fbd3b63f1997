/*
 * Connects an OLAP model to a set of SVG maps. A catalog schema file names the geographic
 * dimension, its levels and one SVG file per level, and each SVG is parsed into zones keyed by
 * name and handed to a DataMap. Model change events call update, which reloads files only when the
 * catalog path differs from the last one loaded and then decides whether a map can be shown.
 * getSvg picks the file for the active level, switching to a per-parent file for the dynamic map,
 * and fireMapChanged notifies registered listeners.
 */
package es.selbezo.eett.rubik.map;

import com.tonbeller.jpivot.core.ModelChangeEvent;
import com.tonbeller.jpivot.core.ModelChangeListener;
import com.tonbeller.jpivot.olap.model.Level;
import com.tonbeller.jpivot.olap.model.Member;
import com.tonbeller.jpivot.olap.model.OlapModel;

import es.selbezo.eett.misc.util.JDomUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;

public class MapSupport implements ModelChangeListener {
	private static final String DINAMIC_START = "spain";
	private static final String DINAMIC_CCAA_PREFIX = "_ccaa_";
	private static final String DINAMIC_PROV_PREFIX = "_prov_";
	private static final String DINAMIC_SUFIX = ".svg";
	private static final String DINAMIC_REEMPLACEMENT = "all";
	/**
	 * Evaluates to "spain_ccaa_all.svg"; a level whose configured file equals this value gets a
	 * file chosen per parent member in getSvg.
	 */
	private static final String DINAMIC = DINAMIC_START + DINAMIC_CCAA_PREFIX
			+ DINAMIC_REEMPLACEMENT + DINAMIC_SUFIX;

	/**
	 * Map file names in catalog order; index i pairs with level name i and with zone map i, and
	 * getSvg indexes it by the active level.
	 */
	private List<String> listaMapNames = new ArrayList<String>();

	private DataMap dataMap;

	private ArrayList<MapSupportListener> controladores = new ArrayList<MapSupportListener>();

	/**
	 * Absolute path of the catalog last loaded; it is set before parsing, so a catalog that fails
	 * to parse is not read again until the path changes.
	 */
	private String oldCatalogo;
	/**
	 * Result of the last update; it is read through canShowMap(), which also requires autoUpdate.
	 */
	private boolean canShowMap = false;
	private boolean hayFileMap = false; // devuelve true cuando se ha
										// inicializado los vectores.

	private File folderMap;
	private File fcatalog;
	private boolean autoUpdate = true;
	private static Logger logger = Logger.getLogger(MapSupport.class);
	
	/**
	 * Nothing is read here; the schema and maps are loaded on the first update, triggered by a
	 * model event or by setAutoUpdate.
	 */
	public MapSupport(OlapModel olapModel, File folderResources, File fcatalog) {

		this.folderMap = folderResources;
		this.fcatalog = fcatalog;
		dataMap = new DataMapImp(olapModel);
	}
	public void addListener(MapSupportListener cont) {
		controladores.add(cont);
	}

	public void removeListener(MapSupportListener cont) {
		controladores.remove(cont);
	}

	/**
	 * Calls mapChanged on each registered listener in registration order.
	 */
	public void fireMapChanged() {
		Iterator<MapSupportListener> it = controladores.iterator();
		while (it.hasNext()) {
			MapSupportListener lis = it.next();
			lis.mapChanged();
		}
	}
	/**
	 * The DataMap is cleared on every call, but the catalog and SVG files are read only when the
	 * catalog path changed; otherwise hayFileMap keeps its previous value. A null catalog path
	 * sets hayFileMap to false.
	 */
	private void iniVars() throws Exception {
		this.dataMap.clear();
		String catalogo = getCatalogName();
		if (catalogo == null) {
			hayFileMap = false;
			return;
		}
		// si el catalago esta modificado , tenemos que cragar los mapas
		if (!catalogo.equals(oldCatalogo)) {
			oldCatalogo = catalogo;
			listaMapNames.clear();
			try {
				List<String> listaLevelNames = new ArrayList<String>();

				// obtenemos el nombre de los mapas y de los niveles a los que
				// van asociados
				String dimensionGeografica = getParameters(catalogo,
						listaLevelNames, this.listaMapNames);
				// A schema with no Parameter elements yields null here, so no zones are loaded and
				// no map can be shown.
				if(dimensionGeografica != null){
					List<Map<String, Zone>> zones = loadZones(listaMapNames);

					this.dataMap.inizialize(dimensionGeografica,listaLevelNames, zones);
					hayFileMap = true;
				}else{
					logger.info("dimensionGeografica=null");
					hayFileMap = false;
				}
			} catch (Exception e) {
				// Parse and load errors are logged, not rethrown, so update sees only hayFileMap
				// false.
				hayFileMap = false;
				logger.error(e);
			}
		}
	}

	private String getCatalogName() {
		if(this.fcatalog != null)
			return fcatalog.getAbsolutePath();
		return null;
	}
	/**
	 * Obtiene de los parametros el archivo a cargar y el nombre del nivel para
	 * asociar el archivo con los datos
	 * <p>
	 * Parametros:<br>
	 * <parameter value="spain_ccaa_all.svg" name="Ssvg" /><br>
	 * <parameter value="regions" name="Nccaa" />
	 * <p>
	 * 
	 * @param ruta
	 * @param listaLevels
	 * @param listaMapNames
	 * @return el nombre de la dimension geografica
	 * @throws Exception
	 */
	private String getParameters(String ruta, List<String> listaLevels,
			List<String> listaMapNames) throws Exception {
		// The dimension is the name attribute of the grandparent of the first Parameter in
		// document order; later Parameters are kept only when their grandparent has that same
		// name, so those of other dimensions are ignored. Each kept Parameter adds its name to the
		// level list and its value to the map list, keeping both lists aligned by index.
		String nameDim = null;
		File f = new File(ruta);
		logger.info("Schema file: "+f.getAbsolutePath());
		Document schemaDoc = JDomUtil.read(f, "Schema");

		Iterator<?> it = schemaDoc.getDescendants(new ElementFilter(
				"Parameter"));
		while (it.hasNext()) {
			Element e = (Element) it.next();
			if (nameDim == null) {
				nameDim = ((Element) e.getParent().getParent())
						.getAttributeValue("name");
			}
			if (nameDim.equals(((Element) e.getParent().getParent())
					.getAttributeValue("name"))) {
				listaLevels.add(e.getAttributeValue("name"));
				listaMapNames.add(e.getAttributeValue("value"));
			}
		}
		return nameDim;
	}

	private List<Map<String, Zone>> loadZones(List<String> listaMapNames)
			throws Exception {
		this.dataMap.clear();
		// One zone map per file name, in the same order, so the result lines up with the level
		// list; one unreadable or malformed file aborts the whole load.
		List<Map<String, Zone>> zones = new ArrayList<Map<String, Zone>>();
		for (int i = 0; i < listaMapNames.size(); i++) {
			Map<String, Zone> mZone = new HashMap<String, Zone>();
			loadMap(listaMapNames.get(i), mZone);
			zones.add(mZone);
		}
		return zones;
	}

	private void loadMap(String nameMap, Map<String, Zone> zone)
			throws Exception {
		// Expects a root whose first element child is a g, whose first element child is another g
		// carrying the id prefix, whose first element child is a path. That path and every
		// following element sibling become Zones keyed by their nombre attribute, so a repeated
		// nombre keeps only the last. Any other structure throws with the message of the step
		// reached.
		File fMap = new File(folderMap, nameMap);
		logger.info("SVG ma file: "+fMap.getAbsolutePath());
		String parser = XMLResourceDescriptor.getXMLParserClassName();
		SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
		URL url = fMap.toURI().toURL();
		org.w3c.dom.Document doc = f.createDocument(url
				.toString());

		// Obtenemos el elemento raiz
		org.w3c.dom.Element eRoot = doc.getDocumentElement();

		// Obtenemos el primer y unico Hijo
		org.w3c.dom.Element eG = Util.getFirstChild(eRoot);
		String msg = "Element g no found";
		if (eG != null && "g".equals(eG.getNodeName())) {
			eG = Util.getFirstChild(eG);
			if (eG != null && "g".equals(eG.getNodeName())) {
				// el prefijo comun de los id
				String comunId = eG.getAttribute("id") + "f";

				// El hijo es un path
				org.w3c.dom.Element ePath = Util.getFirstChild(eG);
				// Example: with group id "p", a path id "pf07" gives zone id "07"; replaceAll
				// treats the prefix as a regular expression and removes every match.
				msg = "Element path no found";
				if (ePath != null && "path".equals(ePath.getNodeName())) {
					do {
						// Nombre que representa la ComAutonoma o Provincia
						String name = ePath.getAttribute("nombre");
						// Id comun
						String allId = ePath.getAttribute("id");
						// Id que representa la ComAutonoma o Provincia
						String id = allId.replaceAll(comunId, "");
						Zone zona = new ZoneImp(id, name);
						zone.put(name, zona);
						ePath = Util.getElementSibling(ePath);
					} while (ePath != null);
					return;
				}
				throw new Exception(msg);
			}
			throw new Exception(msg);
		}
		throw new Exception(msg);
	}

	// devuelve el prefijo del nombre del fichero del mapa
	private String getDinamicPrefix(Member mParent) {
		// A null parent, or a parent whose level label contains "AUTONOMIA" in any letter case,
		// gives the region prefix; every other level gives the province prefix.
		String prefix;
		if (mParent == null) {
			prefix = DINAMIC_CCAA_PREFIX;
		} else {
			Level l = mParent.getLevel();
			if (l.getLabel().toUpperCase().contains("AUTONOMIA")){
				prefix = DINAMIC_CCAA_PREFIX;
			}else{
				prefix = DINAMIC_PROV_PREFIX;
			}
		}
		return prefix;
	}

	/**
	 * Throws unless canShowMap() is true. A non-dynamic level returns its configured file
	 * unchanged. For the dynamic file with a parent, e.g. name "13" in a level labelled
	 * "Autonomia", it builds "spain_ccaa_13.svg", uses it if it exists in the map folder and
	 * otherwise the generic file, and reloads that file's zones.
	 */
	public File getSvg()throws Exception {
		if(canShowMap()){
		String fileName = listaMapNames.get(dataMap.getActiveLevel());
			if (DINAMIC.equals(fileName)) {
				Member mParent = dataMap.getParentMember();
				if (mParent != null) {
					String id = Util.getName(mParent);
					String prefix = getDinamicPrefix(mParent);
					fileName = DINAMIC_START + prefix + id
							+ DINAMIC_SUFIX;
					File f = new File(folderMap, fileName);

					if (!f.exists()) {
						fileName = DINAMIC;
					}
					Map<String, Zone> mZone = new HashMap<String, Zone>();
					loadMap(fileName, mZone);
					// The new zone map takes the active level's place, since levels and zone maps
					// are paired by index.
					dataMap.getZones().set(dataMap.getActiveLevel(), mZone);
				} else {
					// Without a parent member the generic file is reloaded, so zones left over
					// from an earlier per-parent file are replaced.
					fileName = DINAMIC;
					Map<String, Zone> mZone = new HashMap<String, Zone>();
					loadMap(listaMapNames.get(dataMap.getActiveLevel()), mZone);
					dataMap.getZones().set(dataMap.getActiveLevel(), mZone);
				}
			}
			return new File(folderMap, fileName);
		}
		throw new Exception("No can show map");
	}
	
	public DataMap getDataMap() {
		return dataMap;
	}

	public String getActiveLevelName() {
		return dataMap.getActiveLevelName();
	}

	public List<Map<String, Zone>> getZones() {
		return dataMap.getZones();
	}
	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	/**
	 * Switching on runs update at once. Switching off makes update return without work; listeners
	 * are then told and the data is cleared, and canShowMap() reports false until it is switched
	 * back on.
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		if(this.autoUpdate != autoUpdate){
			this.autoUpdate = autoUpdate;
			update();
			if(!autoUpdate){
				fireMapChanged();
				dataMap.clear();
			}
		}
	}
	public boolean canShowMap() {
		if(autoUpdate && canShowMap){
			return true;
		}
		return false;
	}
	/**
	 * Does nothing while auto update is off, so the flag keeps its last value. Showing a map needs
	 * both the loaded files and the DataMap's own check.
	 */
	void update() {
		if(autoUpdate){
			try {
				iniVars();
				this.canShowMap = hayFileMap && this.dataMap.canShowMap();
			} catch (Exception e) {
				logger.error(e);
				this.canShowMap = false;
			}
		}
	}
	@Override
	public void modelChanged(ModelChangeEvent event) {
		update();
	}
	
	@Override
	public void structureChanged(ModelChangeEvent event) {
		update();
	}
	/**
	 * Only stored; it takes effect at the next update, and only if the new path differs from the
	 * one last loaded.
	 */
	public void setFcatalog(File fcatalog) {
		this.fcatalog = fcatalog;
	}
	/**
	 * Later loadMap and getSvg calls use the new folder; zones already loaded are not reread.
	 */
	public void setFolderMap(File folderMap) {
		this.folderMap = folderMap;
	}
}
