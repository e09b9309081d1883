/*
 * Each constant holds a fixed short name and a longer text; About.getAbout prints the name, and
 * AboutDialog shows both in its title and message.
 */
package usda.weru.util;

/**
 * Defines the application name and description
 */
public enum  Application
{
  WEPS("WEPS", "Wind Erosion Prediction System"),
  MCREW("MCREW", "Management Crop Rotation Editor for WEPS"),
  SWEEP("SWEEP","Single-event Wind Erosion Evaluation Program"),
  SOILUI("SOILUI","Soil User Interface Editor for WEPS"),
  WEPSDBVIEWER("WEPSDBVIEWER","WEPS Database Viewer/Editor"),
  WMRM("WMRM","WEPS Multiple Run Manager");

  private final String c_name;
  private final String c_description;

  Application(String name, String description) {
    c_name=name;
    c_description=description;
  }

  public String getName()
  {
    return c_name;
  }
  public String getDescription()
  {
    return c_description;
  }
}
