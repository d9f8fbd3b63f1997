/*
 * Holds the miscellaneous chart display settings: size, tick-label rotation, slicer, per-series
 * gradient paints, exploded items, URL prefix, pie label styling, line rounding, sub-plot titles
 * and spider-web axis styling. It also keeps two default name lists, series captions and axis
 * names, each with a map of user overrides keyed by the default name; getSeriesCaptions and
 * getAxisNames build the displayed names by applying the overrides. setType and initialize
 * exchange the caption and axis-name collections whenever a Type's requestSwap() differs from the
 * current swap flag. initialize also drops exploded names and override keys that no longer match
 * any name. copy pulls every field from another instance, giving this one its own copies of the
 * lists and maps.
 */
package es.selbezo.eett.rubik.chart.setting;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.title.TextTitle;

public class ConfiMisc {

    private static final int DEFAULT_CHART_WIDTH = 500;
    private static final int DEFAULT_CHART_HEIGHT = 300;
    private static final int DEFAULT_FACTOR_ROTATE = 30;
    private boolean showTickLabelRotate = true;
    /**
     * Starts at 30, the same value getDEFAULT_FACTOR_ROTATE returns widened to a double.
     */
    private int tickLabelRotate = DEFAULT_FACTOR_ROTATE;
    private int width = DEFAULT_CHART_WIDTH;
    private int height = DEFAULT_CHART_HEIGHT;
    private boolean showSlicer = false;
    private int slicerPosition = 1;
    private int slicerAlignment = 3;
    private Font slicerFont = new Font("SansSerif", Font.PLAIN, 12);
    /**
     * Fallback paints indexed by series position; getGradientPaint reads it only when
     * userSeriesPaints has no entry for that index.
     */
    private List<GradientPaint> defaultSeriesPaints;
    /**
     * Per-index overrides that win over defaultSeriesPaints; setUserSeriesPaints can leave it
     * null, and getUserSeriesPaints then replaces it with an empty map.
     */
    private Map<Integer, GradientPaint> userSeriesPaints = new HashMap<Integer, GradientPaint>();
    /**
     * Holds displayed names (after user overrides), not default names; initialize removes entries
     * that no longer match a displayed caption or axis name.
     */
    private List<String> explodeNames = new ArrayList<String>();
    private String urlPrefix = new String();
    /**
     * True while defaultSeriesCaption/userSeriesCaption hold what were the axis-name collections
     * and the reverse; only setType, initialize and copy change it.
     */
    private boolean swapNames;

    /* Pie plot */
    private int pieLabelItemType = 0;
    private boolean labelLinksVisible = true;
    private Color labelLinkPaint = Color.black;
    private Color labelOutlinePaint = (Color) PiePlot.DEFAULT_LABEL_OUTLINE_PAINT;
    private boolean showPieLabelItem = true;
    private boolean showBorderPieLabelItem = false;
    private boolean showShadowPieLabelItem = true;
    private Color pieLabelItemBackground = (Color) PiePlot.DEFAULT_LABEL_BACKGROUND_PAINT;
    private Font labelFont = PiePlot.DEFAULT_LABEL_FONT;
    private Color labelFontColor = (Color) PiePlot.DEFAULT_LABEL_PAINT;
    private int labelNumberFractionDigits = 0;
    private int labelPercentFractionDigits = 0;
    private boolean shapesVisible = false;

    /*Line plot */
    private boolean useRound;
    public static final int DEFAULT_ROUND_PASS = 10;
    private int roundPass = DEFAULT_ROUND_PASS;

    /* Combined plot */
    public static final int DEFAULT_FUNTION_ID = 0;
    private int funtionId = DEFAULT_FUNTION_ID;

    public final static Font DEFAULT_SUB_PLOT_TITLE_FONT = new Font("SansSerif", Font.BOLD, 12);
    private Font subPlotTitleFont = DEFAULT_SUB_PLOT_TITLE_FONT;
    private Color subPlotTileColor = (Color) TextTitle.DEFAULT_TEXT_PAINT;

    /* Spider Web plot */
    private boolean webFilled = true;
    private boolean webAxisVisible = true;
    private int webAxisStroke = 1;
    private Color webAxisColor = Color.black;
    private Font webAxisLabelFont = SpiderWebPlot.DEFAULT_LABEL_FONT;
    private Color webAxisLabelForeground = (Color) SpiderWebPlot.DEFAULT_LABEL_PAINT;
    /**
     * Override maps are keyed by the default name and give the name to show; swapNames exchanges
     * the two maps along with the two default lists.
     */
    private Map<String, String> userSeriesCaption = new HashMap<String, String>();
    private List<String> defaultSeriesCaption = new ArrayList<String>();
    private Map<String, String> userAxisNames = new HashMap<String, String>();
    private List<String> defaultAxisNames = new ArrayList<String>();

    public ConfiMisc() {
        defaultSeriesPaints = new ArrayList<GradientPaint>();
    }

    /**
     * Builds the label pattern from pieLabelItemType: 0 gives "{0}", 1 gives "{0} {1}" and 2 gives
     * "{0} {2}". Any other value falls back to "{0}", though the setter never lets one in.
     */
    public String getLabelFormat() {
        String labelFormat = "{0} {";
        switch (pieLabelItemType) {
        case 0:
            labelFormat = "{0}";
            break;
        case 1:
            labelFormat += "1}";
            break;
        case 2:
            labelFormat += "2}";
            break;
        default:
            labelFormat = "{0}";
            break;
        }
        return labelFormat;
    }

    /**
     * Toggles only on a change: if the flag is false and type.requestSwap() is true, the lists and
     * maps are exchanged once and the flag becomes true. A second call with the same type does
     * nothing, so repeated calls never undo the swap.
     */
    public void setType(Type type) {
        if (type.requestSwap() != swapNames) {
            swapNames();
            swapNames = type.requestSwap();
        }
    }

    /**
     * The flag is forced to false before the comparison, so a swap happens only when
     * type.requestSwap() is true. If the type requests no swap, nothing is exchanged and the flag
     * ends false whatever it was before. The pruning in clear always runs last, against the
     * arrangement just set up.
     */
    public void initialize(Type type) {
        boolean previousSwap = swapNames;
        swapNames = false;
        if (type.requestSwap() != swapNames) {
            // When the collections were already swapped, only the two default lists are exchanged
            // here and the override maps stay where they are; otherwise the full swapNames()
            // exchanges both lists and both maps.
            if (previousSwap) {
                List<String> tmpList = defaultSeriesCaption;
                defaultSeriesCaption = defaultAxisNames;
                defaultAxisNames = tmpList;
            } else {
                swapNames();
            }
            swapNames = type.requestSwap();
        }
        // Prunes after the swap, so exploded names and override keys are checked against the final
        // caption and axis-name lists.
        clear();
    }

    private void clear() {
        clearExplodeNames();
        clearBadKeys();
    }

    /**
     * Drops override entries whose key is in neither default list. Each key is tested against both
     * lists because swaps move the maps between the two roles, so an override stays valid under
     * either role.
     */
    private void clearBadKeys() {
        List<String> toRemove = new ArrayList<String>();

        // The keys are read into an array first, so the removals below do not change the key set
        // while it is being walked.
        String[] keys = userSeriesCaption.keySet().toArray(new String[userSeriesCaption.size()]);
        List<String> captions = getDefaultSeriesCaption();
        List<String> domanins = getDefaultAxisNames();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (!captions.contains(key) && !domanins.contains(key)) {
                toRemove.add(key);
            }
        }
        for (String key : toRemove) {
            userSeriesCaption.remove(key);
        }
        // Reusing the same list for the axis-name map needs it emptied, or caption keys would be
        // removed from userAxisNames too.
        toRemove.clear();

        keys = userAxisNames.keySet().toArray(new String[userAxisNames.size()]);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (!captions.contains(key) && !domanins.contains(key)) {
                toRemove.add(key);
            }
        }
        for (String key : toRemove) {
            userAxisNames.remove(key);
        }
    }

    public boolean isSwapNames() {
        return swapNames;
    }

    //Clear the list of items to detached from the chart.
    private void clearExplodeNames() {
        // Going through the getter makes sure the list is not null before it is indexed.
        explodeNames = getExplodeNames();
        int size = explodeNames.size();
        List<String> captions = getSeriesCaptions();
        List<String> domanins = getAxisNames();
        // Walking from the last index down lets remove(i) shift only elements that were already
        // visited.
        for (int i = size - 1; i > -1; i--) {
            String name = explodeNames.get(i);
            // Matching is against displayed names: with defaults ["A","B"], override {"A":"Alpha"}
            // and explode ["Alpha","A","C"], captions are ["Alpha","B"]. So "Alpha" stays, while
            // "A" and "C" go unless an axis name matches them.
            if (!captions.contains(name) && !domanins.contains(name)) {
                explodeNames.remove(i);
            }
        }
    }

    /**
     * Exchanges both default lists and both override maps but leaves the swapNames flag alone;
     * each caller sets the flag itself right after.
     */
    private void swapNames() {
        List<String> tmpList = defaultSeriesCaption;
        defaultSeriesCaption = defaultAxisNames;
        defaultAxisNames = tmpList;

        Map<String, String> tmpMap = userSeriesCaption;
        userSeriesCaption = userAxisNames;
        userAxisNames = tmpMap;
    }

    //The chart's series caption.
    public List<String> getDefaultSeriesCaption() {
        // Creates the list on first use if it is null, so callers such as clearBadKeys and copy
        // get an empty list rather than null.
        if (defaultSeriesCaption == null) {
            defaultSeriesCaption = new ArrayList<String>();
        }
        return defaultSeriesCaption;
    }

    //Chart Legends
    public List<LegendItem> getLegendItems(JFreeChart chart) {
        // Copies the plot's legend items into a new list in collection order; a null chart gives
        // an empty list.
        List<LegendItem> list = new ArrayList<LegendItem>();
        if (chart != null) {
            Plot plot = chart.getPlot();
            LegendItemCollection items = plot.getLegendItems();
            for (int i = 0; i < items.getItemCount(); i++) {
                list.add(items.get(i));
            }
            return list;
        }
        return list;
    }

    /**
     * Returns a new list the same size and order as defaultSeriesCaption, each entry replaced by
     * its override when one exists. With defaults ["Q1","Q2"] and override {"Q2":"Second"} the
     * result is ["Q1","Second"]; changing it does not touch stored state.
     */
    public List<String> getSeriesCaptions() {
        List<String> list = new ArrayList<String>();
        String key;
        if (defaultSeriesCaption != null) {
            for (int i = 0; i < defaultSeriesCaption.size(); i++) {
                key = defaultSeriesCaption.get(i);
                if (userSeriesCaption.containsKey(key)) {
                    key = userSeriesCaption.get(key);
                }
                list.add(key);
            }
            return list;
        }
        return list;
    }

    /**
     * Builds the displayed axis names the same way getSeriesCaptions builds captions, from
     * defaultAxisNames and userAxisNames.
     */
    public List<String> getAxisNames() {
        List<String> list = new ArrayList<String>();
        String name;
        if (defaultAxisNames != null) {
            for (int i = 0; i < defaultAxisNames.size(); i++) {
                name = defaultAxisNames.get(i);
                if (userAxisNames.containsKey(name)) {
                    name = userAxisNames.get(name);
                }
                list.add(name);
            }
            return list;
        }
        return list;
    }

    /**
     * Returns false as soon as any non-null value appears more than once, e.g. ["A","B","A"]. The
     * repeated counting is quadratic in the list size, and an empty list is valid.
     */
    public boolean isValid(List<String> list) {
        String value;
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
            value = iterator.next();
            if (repetitionCount(list, value) > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null key counts as 0, so repeated nulls never make isValid fail.
     */
    private int repetitionCount(List<String> list, String key) {
        int repetition = 0;
        if (key != null) {
            for (String value : list) {
                if (key.equals(value)) {
                    repetition++;
                }
            }
            return repetition;
        }
        return repetition;
    }

    public static int getDEFAULT_CHART_HEIGHT() {
        return DEFAULT_CHART_HEIGHT;
    }

    public static int getDEFAULT_CHART_WIDTH() {
        return DEFAULT_CHART_WIDTH;
    }

    /**
     * Returns the int constant 30 widened to 30.0.
     */
    public static double getDEFAULT_FACTOR_ROTATE() {
        return DEFAULT_FACTOR_ROTATE;
    }

    public boolean isShowTickLabelRotate() {
        return showTickLabelRotate;
    }

    public int getTickLabelRotate() {
        return tickLabelRotate;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isShowSlicer() {
        return showSlicer;
    }

    public void setShowTickLabelRotate(boolean showTickLabelRotate) {
        this.showTickLabelRotate = showTickLabelRotate;
    }

    public void setTickLabelRotate(int tickLabelRotate) {
        this.tickLabelRotate = tickLabelRotate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Font getSlicerFont() {
        return slicerFont;
    }

    public void setSlicerFont(Font slicerFont) {
        this.slicerFont = slicerFont;
    }

    public int getSlicerPosition() {
        return slicerPosition;
    }

    public void setSlicerPosition(int slicerPosition) {
        this.slicerPosition = slicerPosition;
    }

    public int getSlicerAlignment() {
        return slicerAlignment;
    }

    public void setSlicerAlignment(int slicerAlignment) {
        this.slicerAlignment = slicerAlignment;
    }

    public void setShowSlicer(boolean showSlicer) {
        this.showSlicer = showSlicer;
    }

    public List<GradientPaint> getDefaultSeriesPaints() {
        return defaultSeriesPaints;
    }

    public Map<Integer, GradientPaint> getUserSeriesPaints() {
        if (userSeriesPaints == null) {
            userSeriesPaints = new HashMap<Integer, GradientPaint>();
        }
        return userSeriesPaints;
    }

    /**
     * Passing null first empties the current map, so anyone else holding that map sees it emptied.
     * The field then becomes null until getUserSeriesPaints creates a new map.
     */
    public void setUserSeriesPaints(Map<Integer, GradientPaint> userSeriesPaints) {
        if (userSeriesPaints == null && this.userSeriesPaints != null) {
            this.userSeriesPaints.clear();
        }
        this.userSeriesPaints = userSeriesPaints;
    }

    /**
     * Looks up the user paint for the index first, then the default paint at that position if the
     * index is below the list size; if neither exists the result is null. For example, with 3
     * defaults and no overrides, index 5 gives null.
     */
    public GradientPaint getGradientPaint(int index) {
        GradientPaint gp = getUserSeriesPaints().get(index);
        if (gp == null) {
            if (index < getDefaultSeriesPaints().size()) {
                gp = getDefaultSeriesPaints().get(index);
            }
        }
        return gp;
    }

    public List<String> getExplodeNames() {
        if (explodeNames == null) {
            explodeNames = new ArrayList<String>();
        }
        return explodeNames;
    }

    /**
     * Rejects null; the list is kept by reference, so later pruning in initialize changes the
     * caller's list too.
     */
    public void setExplodeNames(List<String> explodeNames) {
        if (explodeNames == null) {
            throw new IllegalArgumentException();
        }
        this.explodeNames = explodeNames;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    /**
     * Null becomes an empty string, so getUrlPrefix never returns null after a set.
     */
    public void setUrlPrefix(String urlPrefix) {
        if (urlPrefix == null) {
            this.urlPrefix = new String();
        } else {
            this.urlPrefix = urlPrefix;
        }
    }

    public Color getPieLabelItemBackground() {
        return pieLabelItemBackground;
    }

    public void setPieLabelItemBackground(Color pieLabelItemBackground) {
        this.pieLabelItemBackground = pieLabelItemBackground;
    }

    public int getPieLabelItemType() {
        return pieLabelItemType;
    }

    /**
     * The range 0 to 2 matches the cases handled in getLabelFormat.
     */
    public void setPieLabelItemType(int pieLabelItemType) {
        if (pieLabelItemType < 0 || pieLabelItemType > 2)
            throw new IllegalArgumentException("Invalid value.");
        this.pieLabelItemType = pieLabelItemType;
    }

    public boolean isShowBorderPieLabelItem() {
        return showBorderPieLabelItem;
    }

    public boolean isShowShadowPieLabelItem() {
        return showShadowPieLabelItem;
    }

    public void setShowShadowPieLabelItem(boolean showShadowPieLabelItem) {
        this.showShadowPieLabelItem = showShadowPieLabelItem;
    }

    public void setShowBorderPieLabelItem(boolean showBorderPieLabelItem) {
        this.showBorderPieLabelItem = showBorderPieLabelItem;
    }

    public boolean isShowPieLabelItem() {
        return showPieLabelItem;
    }

    public void setShowPieLabelItem(boolean showPieLabelItem) {
        this.showPieLabelItem = showPieLabelItem;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }

    public boolean isShapesVisible() {
        return shapesVisible;
    }

    public int getRoundPass() {
        return roundPass;
    }

    public void setRoundPass(int splinePass) {
        this.roundPass = splinePass;
    }

    public boolean isUseRound() {
        return useRound;
    }

    public void setUseRound(boolean useSpline) {
        this.useRound = useSpline;
    }

    public void setShapesVisible(boolean shapesVisible) {
        this.shapesVisible = shapesVisible;
    }

    public int getFuntionId() {
        return funtionId;
    }

    public void setFuntionId(int funtionId) {
        this.funtionId = funtionId;
    }

    public Color getSubPlotTileColor() {
        return subPlotTileColor;
    }

    public void setSubPlotTileColor(Color subPlotTileColor) {
        this.subPlotTileColor = subPlotTileColor;
    }

    public Font getSubPlotTitleFont() {
        return subPlotTitleFont;
    }

    public void setSubPlotTitleFont(Font subPlotTitleFont) {
        this.subPlotTitleFont = subPlotTitleFont;
    }

    public Color getLabelFontColor() {
        return labelFontColor;
    }

    public void setLabelFontColor(Color labelFontColor) {
        this.labelFontColor = labelFontColor;
    }

    public int getLabelNumberFractionDigits() {
        return labelNumberFractionDigits;
    }

    public void setLabelNumberFractionDigits(int labelNumberFractionDigits) {
        this.labelNumberFractionDigits = labelNumberFractionDigits;
    }

    public int getLabelPercentFractionDigits() {
        return labelPercentFractionDigits;
    }

    public void setLabelPercentFractionDigits(int labelPercentFractionDigits) {
        this.labelPercentFractionDigits = labelPercentFractionDigits;
    }

    public Color getLabelLinkPaint() {
        return labelLinkPaint;
    }

    public void setLabelLinkPaint(Color labelLinkPaint) {
        this.labelLinkPaint = labelLinkPaint;
    }

    public boolean isLabelLinksVisible() {
        return labelLinksVisible;
    }

    public void setLabelLinksVisible(boolean labelLinksVisible) {
        this.labelLinksVisible = labelLinksVisible;
    }

    public Color getLabelOutlinePaint() {
        return labelOutlinePaint;
    }

    public void setLabelOutlinePaint(Color labelOutlinePaint) {
        this.labelOutlinePaint = labelOutlinePaint;
    }

    public Color getWebAxisColor() {
        return webAxisColor;
    }

    public void setWebAxisColor(Color webAxisColor) {
        this.webAxisColor = webAxisColor;
    }

    public Font getWebAxisLabelFont() {
        return webAxisLabelFont;
    }

    public void setWebAxisLabelFont(Font webAxisLabelFont) {
        this.webAxisLabelFont = webAxisLabelFont;
    }

    public Color getWebAxisLabelForeground() {
        return webAxisLabelForeground;
    }

    public void setWebAxisLabelForeground(Color webAxisLabelForeground) {
        this.webAxisLabelForeground = webAxisLabelForeground;
    }

    public int getWebAxisStroke() {
        return webAxisStroke;
    }

    public void setWebAxisStroke(int webAxisStroke) {
        this.webAxisStroke = webAxisStroke;
    }

    public boolean isWebAxisVisible() {
        return webAxisVisible;
    }

    public void setWebAxisVisible(boolean webAxisVisible) {
        this.webAxisVisible = webAxisVisible;
    }

    public boolean isWebFilled() {
        return webFilled;
    }

    public void setWebFilled(boolean webFilled) {
        this.webFilled = webFilled;
    }

    public Map<String, String> getUserSeriesCaption() {
        return userSeriesCaption;
    }

    /**
     * Null becomes a fresh empty map, keeping containsKey lookups in getSeriesCaptions and
     * clearBadKeys from failing.
     */
    public void setUserSeriesCaption(Map<String, String> series) {
        if (series == null) {
            this.userSeriesCaption = new HashMap<String, String>();
        } else {
            this.userSeriesCaption = series;
        }
    }

    public Map<String, String> getUserAxisNames() {
        return userAxisNames;
    }

    public void setUserAxisNames(Map<String, String> userAxisNames) {
        this.userAxisNames = userAxisNames;
    }

    public List<String> getDefaultAxisNames() {
        return defaultAxisNames;
    }

    /**
     * Overwrites every field of this instance with the argument's values. Fonts, colours and the
     * URL prefix are shared by reference.
     */
    public ConfiMisc copy(ConfiMisc confiMisc) {
        this.showTickLabelRotate = confiMisc.isShowTickLabelRotate();
        this.tickLabelRotate = confiMisc.getTickLabelRotate();
        this.width = confiMisc.getWidth();
        this.height = confiMisc.getHeight();
        this.labelLinksVisible = confiMisc.isLabelLinksVisible();
        this.labelLinkPaint = confiMisc.getLabelLinkPaint();
        this.labelOutlinePaint = confiMisc.getLabelOutlinePaint();
        this.showSlicer = confiMisc.isShowSlicer();
        this.slicerPosition = confiMisc.getSlicerPosition();
        this.slicerAlignment = confiMisc.getSlicerAlignment();
        this.shapesVisible = confiMisc.isShapesVisible();
        this.useRound = confiMisc.isUseRound();
        this.roundPass = confiMisc.getRoundPass();
        this.funtionId = confiMisc.getFuntionId();
        this.slicerFont = confiMisc.getSlicerFont();
        // Lists and maps are copied into new collections, so later edits on either instance do not
        // reach the other.
        this.defaultSeriesPaints = new ArrayList<GradientPaint>(confiMisc.getDefaultSeriesPaints());
        this.userSeriesPaints = new HashMap<Integer, GradientPaint>(confiMisc.getUserSeriesPaints());
        this.explodeNames = new ArrayList<String>(confiMisc.getExplodeNames());
        this.urlPrefix = confiMisc.getUrlPrefix();

        this.pieLabelItemType = confiMisc.getPieLabelItemType();
        this.showPieLabelItem = confiMisc.isShowPieLabelItem();
        this.labelFont = confiMisc.getLabelFont();
        this.labelFontColor = confiMisc.getLabelFontColor();
        this.labelNumberFractionDigits = confiMisc.getLabelNumberFractionDigits();
        this.labelPercentFractionDigits = confiMisc.getLabelPercentFractionDigits();
        this.showBorderPieLabelItem = confiMisc.isShowBorderPieLabelItem();
        this.showShadowPieLabelItem = confiMisc.isShowShadowPieLabelItem();
        this.pieLabelItemBackground = confiMisc.getPieLabelItemBackground();
        this.subPlotTitleFont = confiMisc.getSubPlotTitleFont();
        this.subPlotTileColor = confiMisc.getSubPlotTileColor();
        this.webFilled = confiMisc.isWebFilled();
        this.webAxisVisible = confiMisc.isWebAxisVisible();
        this.webAxisStroke = confiMisc.getWebAxisStroke();
        this.webAxisColor = confiMisc.getWebAxisColor();
        this.webAxisLabelFont = confiMisc.getWebAxisLabelFont();
        this.webAxisLabelForeground = confiMisc.getWebAxisLabelForeground();

        this.defaultSeriesCaption = new ArrayList<String>(confiMisc.getDefaultSeriesCaption());
        this.userSeriesCaption = new HashMap<String, String>(confiMisc.getUserSeriesCaption());
        this.defaultAxisNames = new ArrayList<String>(confiMisc.getDefaultAxisNames());
        this.userAxisNames = new HashMap<String, String>(confiMisc.getUserAxisNames());

        // Read straight from the field so the flag matches the caption and axis-name arrangement
        // just copied.
        this.swapNames = confiMisc.swapNames;
        // Returns the argument passed in, not this instance.
        return confiMisc;
    }
}
