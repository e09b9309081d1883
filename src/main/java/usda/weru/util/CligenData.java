/*
 * Extends CligenData_PropertyBoilerPlate with one property-name constant, for elevation.
 */
package usda.weru.util;

public class CligenData extends CligenData_PropertyBoilerPlate {

  public static final String PROP_ELEVATION = "elevation";
  
}
