/*
 * Gathers build metadata, JVM, OS and host details, and resolves the user, database, cache and log
 * locations, then assembles them into the About text. Build fields come from one lazily loaded
 * build.properties held in c_properties: numeric fields parse to int with -1 on bad text, and text
 * fields fall back to defaults. Static setters store overrides that the path getters consult, so
 * they must run before the getters whose results they change. getUserWepsRoot caches its first
 * result, so a later setWsBuildName no longer moves it. Three helpers write, check and delete a
 * marker file in the working directory.
 */
package usda.weru.util;

import de.schlichtherle.truezip.file.TFile;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.RootLogger;

import usda.weru.resources.Resources;
import usda.weru.weps.Weps;

public class About
{
  /**
   * Keys looked up in build.properties; WS_NRCS_FLAG is also written at run time by
   * setWsNRCSModeFlag.
   */
  private static final String VERSION_MAJOR = "version.major";
  private static final String VERSION_MINOR = "version.minor";
  private static final String VERSION_RELEASE = "version.release";
  private static final String BUILD_NUMBER = "build.number";
  private static final String BUILD_RELEASE = "build.release";
  private static final String BUILD_REVISON = "build.revision";
  private static final String BUILD_DATE = "build.date";
  private static final String BUILD_BUILDER = "build.builder";
  private static final String BUILD_ID = "build.id";
  private static final String RELEASE_ID = "release.id";
  private static final String WS_NRCS_FLAG = "release.id.NRCS.flag";

  /**
   * Created once by getBuildProperties; if loading failed it stays an empty Properties and is
   * never reloaded, so every getter then returns its default.
   */
  private static Properties c_properties;

  private static final Logger LOGGER = Logger.getLogger(About.class);
  
  
  /**
   * One-shot switches for getWepsDatabases, so some of its informational messages print only on
   * the first call that reaches them; they are package-visible and not synchronized.
   */
  static boolean About_weps_db_msg_print = true;
  static boolean About_weps_db_type_msg_print = true;

  /**
   * Synchronized so two threads cannot both create and load the shared Properties on the first
   * call.
   */
  private static synchronized Properties getBuildProperties()
  {
    if (c_properties == null)
    {
      c_properties = new Properties();

      try (InputStream in = About.class.getResourceAsStream("/build.properties")) {
        if (in == null) {
          // FileNotFoundException is an IOException, so it is caught below and leaves c_properties
          // empty instead of propagating.
          throw new FileNotFoundException("/build.properties is not on the class path");
        }
        c_properties.load(in);
      }
      catch (IOException ioe)
      {
        Logger.getLogger(About.class).warn("Unable to load build.properties.", ioe);
      }
    }
    return c_properties;
  }

  /**
   * Any exception part way through stops further appending, but the lines built so far are still
   * returned; configFiles only controls the two config-file lines.
   */
  public static String getAbout(Application app, Boolean configFiles)
  {
    StringBuilder buffer = new StringBuilder();

    try {
      buffer.append("Product Version: " + app.getName() + " " + getVersion() + "\n");
      buffer.append("Product Release: " + getBuildRelease() + "\n");
      buffer.append("Weps data version: " + getWepsDataVersion() + "\n");
      buffer.append("Weps Webstart build name: " + getWsBuildName() + "\n");

      // A build number of 0 (key missing or blank) or -1 (unparsable) prints the dev placeholders
      // instead of the real build details.
      if (getBuildNumber() > 0) {
        buffer.append("Build: " + getBuildNumber() + "\n");
        Date buildDate = getBuildDate();
        String date;
        if (buildDate == null) {
          date = "";
        } else {
          date = buildDate.toString();
        }
        buffer.append("Build Date: " + date + "\n");
        buffer.append("Build Revision: " + getBuildRevision() + "\n");
        buffer.append("Build Builder: " + getBuildBuilder() + "\n");
        buffer.append("Build ID: " + getBuildID() + "\n\n");
      } else {
        buffer.append("Build: dev\n");
        buffer.append("Build Date: \n");
        buffer.append("Build Revision: \n\n");
      }

      buffer.append("Java: " + getJava() + "\n");
      buffer.append("Java Home: " + getJavaHome() + "\n");
      buffer.append("JVM Arguments: " + getJVMArgs() + "\n");

      buffer.append("System: " + getSystem() + "\n");
      buffer.append("Machine: " + getHostName() + " (" + getHostAddress() + ")\n\n");

      buffer.append("InstallWepsData: latest download speed average: " +
                             ConfigData.getDefault().getData("CD-WS-DownloadSpeedActualAverage") + " (bytes/sec)" +
                             " and elapsed time: " +
                             ConfigData.getDefault().getData("CD-WS-DownloadTimeActual") + " (sec)" +
                             "\n\n");

      buffer.append("User: " + getUserName() + "\n");
      buffer.append("User Home - ${user.home}: " + Util.getProperty("user.home") + "\n");
      buffer.append("User Documents - ${user.documents}: " + Util.getProperty("user.documents") + "\n\n");

      buffer.append("WEPS Home - ${weps.home}: " + Util.getProperty("weps.home") + "\n");
      buffer.append("WEPS Working Directory: " + getUserWorking() + "\n");
      buffer.append("WEPS Database relative_path - ${weps_db.rdir}: " + Util.getProperty("weps_db.rdir") + "\n");
      // This runs the full database lookup, so building the About text can use up the one-shot
      // database log messages.
      buffer.append("WEPS Database Directory - ${weps.databases}: " + getWepsDatabases().getAbsolutePath() + "\n\n");

      if(configFiles) {
        buffer.append("Default (Master) Config: " + nonNullFilePath(About.getConfig()) + "\n");
        buffer.append("User (Local) Config: " + nonNullFilePath(About.getUserConfig()) + "\n\n");
      }
      buffer.append("Log: " + nonNullFilePath(About.getLog()) + "\n");
      buffer.append("Log Config: " + nonNullFilePath(About.getLogConfig()) + "\n\n");

      buffer.append("Project Path - ${project.path}: " + Util.getProperty("project.path") + "\n");
      buffer.append("Project Directory: " + Util.getProperty("project.directory") + "\n\n");

      // The unparsed line prints the key name itself, not its stored value.
      buffer.append("WEPS System Operations Folder (unparsed): CD-system_oper_folder\n");
      buffer.append("WEPS System Operations Folder (parsed): " + ConfigData.getDefault().getDataParsed("CD-system_oper_folder") +
                    "\n\n");

      buffer.append("WEPS System Crop/Residue Folder (unparsed): CD-system_cropres_folder\n");
      buffer.append("WEPS System Crop/Residue Folder (parsed): " + ConfigData.getDefault().getDataParsed("CD-system_cropres_folder") +
                    "\n\n");

      // Parsed Cligen & Windgen properties
      buffer.append("Cligen Data: " + Util.getProperty("cligen.data") + "\n");
      buffer.append("Cligen Index: " + Util.getProperty("cligen.index") + "\n");
      buffer.append("Windgen Data: " + Util.getProperty("windgen.data") + "\n");
      buffer.append("Windgen Index: " + Util.getProperty("windgen.index") + "\n");

    }catch(Exception e){
      LOGGER.warn("Error creating about dialog.", e);
    }

    return buffer.toString();
  }

  /**
   * Turns a missing config or log file into a blank entry instead of a NullPointerException.
   */
  private static String nonNullFilePath(TFile file) {
    return file != null ? file.getAbsolutePath(): "";
  }
  /**
   * For example, major 2, minor 1 and release 0 give "2.1.0"; an unparsable part shows as -1.
   */
  public static String getVersion()
  {
    return getMajorVersion() + "." + getMinorVersion() + "." + getReleaseVersion();
  }

  /**
   * A missing key or empty value becomes 0, but a whitespace-only value is trimmed to "" after the
   * length check, fails Integer.valueOf and gives -1, as does text like "2b".
   */
  public static int getMajorVersion()
  {
    int result = 0;
    String v = getBuildProperties().getProperty(VERSION_MAJOR, "0");
    v = v != null && v.length() > 0 ? v.trim() : "0";

    try {
      result = Integer.valueOf(v);
    } catch (NumberFormatException nfe) {
      result = -1;
      Logger.getLogger(About.class).warn("Unable to parse build.version: " + v);
    }

    return result;
  }

  /**
   * Same parsing rules as getMajorVersion; the warning names build.version for all three parts.
   */
  public static int getMinorVersion()
  {
    int result = 0;
    String v = getBuildProperties().getProperty(VERSION_MINOR, "0");
    v = v != null && v.length() > 0 ? v.trim() : "0";

    try {
      result = Integer.valueOf(v);
    } catch (NumberFormatException nfe) {
      result = -1;
     Logger.getLogger(About.class).warn("Unable to parse build.version: " + v);
    }

    return result;
  }

  /**
   * Same parsing rules as getMajorVersion.
   */
  public static int getReleaseVersion()
  {
    int result = 0;
    String v = getBuildProperties().getProperty(VERSION_RELEASE, "0");
    v = v != null && v.length() > 0 ? v.trim() : "0";

    try {
      result = Integer.valueOf(v);
    } catch (NumberFormatException nfe) {
      result = -1;
      Logger.getLogger(About.class).warn("Unable to parse build.version: " + v);
    }

    return result;
  }

  /**
   * Same rules: missing or empty gives 0, which getAbout treats as a dev build, and bad text gives
   * -1.
   */
  public static int getBuildNumber()
  {
    int result = 0;
    String b = getBuildProperties().getProperty(BUILD_NUMBER, "0");
    b = b != null && b.length() > 0 ? b.trim() : "0";

    try {
      result = Integer.valueOf(b);
    } catch (NumberFormatException nfe) {
      result = -1;
      Logger.getLogger(About.class).warn("Unable to parse build.number: " + b);
    }

    return result;
  }

  /**
   * Missing, empty and whitespace-only values all give "development"; anything else is returned
   * trimmed.
   */
  public static String getBuildRelease()
  {
    String result = getBuildProperties().getProperty(BUILD_RELEASE, "development");
    if (result == null || result.trim().length() == 0)
      result = "development";

    return result.trim();
  }

  /**
   * Defaults to -1, so a missing key and an unparsable value cannot be told apart.
   */
  public static int getBuildRevision()
  {
    int result = -1;
    String b = getBuildProperties().getProperty(BUILD_REVISON, "-1");
    b = b != null && b.length() > 0 ? b.trim() : "-1";

    try {
      result = Integer.valueOf(b);
    } catch (NumberFormatException nfe) {
      result = -1;
      Logger.getLogger(About.class).warn("Unable to parse build.revision: " + b);
    }

    return result;
  }

  public static String getBuildBuilder()
  {
    String result = getBuildProperties().getProperty(BUILD_BUILDER, "ARS");
    if (result == null || result.trim().length() == 0)
      result = "ARS";

    return result.trim();
  }

  /**
   * A missing key reads as "" and is then reported as "unk".
   */
  public static String getBuildID()
  {
    String result = getBuildProperties().getProperty(BUILD_ID, "");
    if (result == null || result.trim().length() == 0)
      result = "unk";

    return result.trim();
  }

  /**
   * Expects dash-separated date and time fields joined by an underscore, parsed in the JVM default
   * time zone; a missing or unparsable value gives null, which getAbout prints as blank.
   */
  public static Date getBuildDate()
  {
    String b = getBuildProperties().getProperty(BUILD_DATE, null);
    if (b == null || b.trim().length() == 0)
      return null;

    DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    try {
      return format.parse(b.trim());
    }
    catch (ParseException pe) {
      Logger.getLogger(About.class).warn("Unable to parse build.date: " + b);
      return null;
    }
  }

  /**
   * Used as a folder name under .weps by getUserWepsRoot; a change after that root is cached has
   * no effect on it.
   */
  protected static String wsBuildname = "ARS_daily";
  
  public static String getWsBuildName() {
	    return wsBuildname;
	  }
  
  public static void setWsBuildName(String name) {
	  wsBuildname=name;
	  }

  public static String getJava()
  {
    return System.getProperty("java.version") + " (" + System.getProperty("sun.arch.data.model") +
           " bit) from " + System.getProperty("java.vendor");
  }

  public static String getJavaHome()
  {
    return System.getProperty("java.home");
  }
         
  /**
   * Joins the JVM input arguments, each followed by a space, so the result ends with a trailing
   * space; each argument is also logged at debug level.
   */
  public static String getJVMArgs()
  {
	    RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
	    List<String> arguments = runtimeMxBean.getInputArguments();
             StringBuilder sb = new StringBuilder();
	    for (String ar: arguments )
	    {
                    sb.append(ar + " ");
               Logger.getLogger(About.class).debug("-Xbootclasspath: " +ar);
                    }
	return sb.toString();
  }

  public static float getJavaSpecificationVersion() {
    String specVersion = System.getProperty("java.specification.version");
    return Util.parseVersionStringToFloat(specVersion);
  }

  /**
   * Produces "name version running on arch; encoding; locale".
   */
  public static String getSystem()
  {
    return System.getProperty("os.name") + " " + System.getProperty("os.version") + " running on " +
           System.getProperty("os.arch") + "; " + System.getProperty("file.encoding") + "; " +
           Locale.getDefault().toString();
  }

  public static String getOS() {
    return System.getProperty("os.name");
  }

  public static String getOSVersion() {
    return System.getProperty("os.version");
  }

  public static String getPlatform() {
    return System.getProperty("os.arch");
  }

  /**
   * A NullPointerException from the ConfigData lookup is swallowed and gives null, which getAbout
   * shows as blank.
   */
  public static TFile getConfig()
  {
    TFile result = null;

    try {
      result = ConfigData.getDefault().getMainFile();
    }
    catch (NullPointerException npe) {
    }

    return result;
  }

  public static String getUserName()
  {
    return System.getProperty("user.name");
  }

  /**
   * Returns an empty string when the local host name cannot be resolved.
   */
  public static String getHostName()
  {
    String result = null;

    try {
      result = InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e) {
      result = "";
    }

    return result;
  }

  /**
   * The suffix is added only when the flag is exactly "true"; for example, release.id "web" with
   * the flag set gives "webNRCS". Trimming happens after the suffix is appended.
   */
  public static String getReleaseId() {
    String result = getBuildProperties().getProperty(RELEASE_ID, "dev");
    if (result == null || result.trim().length() == 0)
      result = "dev";

    if ((getBuildProperties().getProperty(WS_NRCS_FLAG, "false")).contentEquals("true")) result = result + "NRCS";
    
    return result.trim();
    
  }

  public static String getHostAddress()
  {
    String result = null;

    try {
      result = InetAddress.getLocalHost().getHostAddress();
    }
    catch (UnknownHostException e) {
      result = "0.0.0.0";
    }

    return result;
  }

  /**
   * Same null-on-NullPointerException behaviour as getConfig, for the user file.
   */
  public static TFile getUserConfig()
  {
    TFile result = null;

    try {
      result = ConfigData.getDefault().getUserFile();
    }
    catch (NullPointerException npe) {
    }

    return result;
  }
  /**
   * Null until setLogConfig runs; getAbout then prints a blank Log Config line.
   */
  private static TFile c_logConfig;

  public static TFile getLogConfig()
  {
    return c_logConfig;
  }

  public static void setLogConfig(TFile file) {
    c_logConfig = file;
  }

  /**
   * Gives a file only when the root logger has an appender named "file" that is a FileAppender
   * with a file set; otherwise it returns null.
   */
  public static TFile getLog()
  {
    TFile result = null;

    Appender appender = RootLogger.getRootLogger().getAppender("file");
    if (appender instanceof FileAppender)
    {
      FileAppender fa = (FileAppender) appender;
      String log = fa.getFile();
      if (log != null)
      {
        result = new TFile(log);
      }
    }
    return result;
  }

  private static String user_Home_path = null;

  public static void setUserHome(String path){
	  user_Home_path = path;
  }

  /**
   * The override is used only if the path exists. A nonexistent path falls back silently, and an
   * exception prints a message first, then both fall back to user.home.
   */
  public static TFile getUserHome()
  {
	if(user_Home_path != null) {
	try {
		TFile userHome_file = new TFile(user_Home_path);
		if (userHome_file.exists()) {
			return userHome_file;
		}	//User home path included as parameter failed to open, fall back to default user directory
	}
	catch (Exception e) {
		System.err.println("USER HOME LOCATION SET WITH COMMAND LINE PARAMETERS: " + user_Home_path + " FAILED TO OPEN.");
	}
	}

	return new TFile(System.getProperty("user.home"));
  }

  /**
   * On Windows the result is the first writable choice among APPDATA, LOCALAPPDATA and user.home,
   * else TEMP without a write check. The first word of os.name is compared, so "Windows 10"
   * matches. Any other OS gets user.home.
   */
  public static TFile getWepsHome() {
    String env = null;
    String direct_path = null;

    String os = System.getProperty( "os.name");
    String[] osName = os.split(" ");

    if ( osName[0].equalsIgnoreCase( "Windows")) {
      env = "APPDATA";

      TFile direct = new TFile(System.getenv(env));
      if ( direct.canWrite()) {
        return direct;
      }

      env = "LOCALAPPDATA";

      direct = new TFile(System.getenv(env));
      if ( direct.canWrite()) {
        return direct;
      }

      // the Windows home dir should result in using a .weps dir under it
      direct = new TFile(System.getProperty("user.home"));
      if ( direct.canWrite()) {
        return direct;
      }

      // otherwise fall back to the Windows temp folder
      env = "TEMP";

      direct = new TFile( System.getenv( env));
      return direct;
    } else {
      direct_path = System.getProperty("user.home");
      return new TFile( direct_path);
    }
  }

  /**
   * Built from user.home and not checked for existence.
   */
  public static TFile getUserDocuments()
  {
    return new TFile( System.getProperty( "user.home") + "/" + "Documents");
  }

  private static TFile c_userWepsRoot = null;

  /**
   * Computed once as .weps/<build name> under getWepsHome and then reused until setUserWepsRoot
   * replaces it.
   */
  public static TFile getUserWepsRoot()
  {
    if (c_userWepsRoot == null) {
      c_userWepsRoot = new TFile(getWepsHome(), ".weps/" + getWsBuildName()  + "/");

    }
    return c_userWepsRoot;
  }

  /**
   * Passing null makes the next getUserWepsRoot call recompute the default.
   */
  public static void setUserWepsRoot(TFile file)
  {
    c_userWepsRoot = file;
  }

  /**
   * For example, release id "dev" and version "1.2.3" give a "dev_1.2.3" folder under the user
   * root.
   */
  public static TFile getUserWeps()
  {
    return new TFile(getUserWepsRoot(), getReleaseId() + "_" + getVersion());
  }

  public static TFile getUserWorking()
  {
    return new TFile(System.getProperty("user.dir"));
  }

  /**
   * Returns null if Resources cannot load the image.
   */
  public static Image getWeruIconImage() {

    return Resources.getImage("weruface3.gif");

  }

  /**
   * Override from setDatabases; checked first by getWepsDatabases on every call.
   */
  private static String Weps_Databases_path = null;

  public static void setDatabases(String path){
	  Weps_Databases_path = path;
  }

  /**
   * Makes the "override does not exist" message print only once.
   */
  private static boolean printDataBaseError = true;

  /**
   * Resolves in this order: an existing override path; the DataBases folder under the user root
   * when Weps.isWebstart is set; a non-blank WEPS_DATABASES variable; on Windows, the programdata
   * and then allusersprofile Databases folders if they are directories, otherwise the current
   * directory; on other systems, the current directory.
   */
  public static TFile getWepsDatabases() {
	  if(Weps_Databases_path != null) {
		  try {
			  TFile db_file = new TFile(Weps_Databases_path);
			  if (db_file.exists()) {
				  return db_file;
			  }	//Database path included as parameter failed to open, fall back to the default locations
			  if(printDataBaseError) {
				  System.err.println("\nDATABASES LOCATION SET WITH COMMAND LINE PARAMETER (-db): " + Weps_Databases_path + " FAILED TO OPEN.\n");
				  printDataBaseError = false;
			  }
		  }
		  catch (Exception e) {
			  System.err.println("DATABASES LOCATION SET WITH COMMAND LINE PARAMETERS: " + Weps_Databases_path + " FAILED TO OPEN.");
		  }
	  }
    if (Weps.isWebstart)
    {
        if (About_weps_db_msg_print)
        {
            About_weps_db_msg_print = false;
            Logger.getLogger(About.class).info("Using webstart databases");
            System.out.println("About.java: Using webstart databases");
        }
        return new TFile( getUserWepsRoot(), "DataBases/");
    }
    else
    {
        String env = System.getenv("WEPS_DATABASES");
        if (env!=null&&env.trim().length()>0)
        {
            TFile envDatabases = new TFile(env);
             if (About_weps_db_msg_print)
             {
                 About_weps_db_msg_print = false;
                 Logger.getLogger(About.class).info("Using WEPS_DATABASES environment variable for database location (Linux): " + envDatabases);
             }
                return envDatabases;
        }
         // The same switch guards all three first messages, so only the branch reached first on
         // any call logs; later branches stay silent.
         if (About_weps_db_msg_print)
         {
             About_weps_db_msg_print = false;
             Logger.getLogger(About.class).info("No WEPS_DATABASES env variable set (Linux)");
         }
     if (Util.isWindows())
     {
            TFile result = null;
            String programdataPath = System.getenv("programdata");
            if (programdataPath!=null&& programdataPath.trim().length()>0)
            {
               // Accepted only if it exists as a directory; otherwise the allusersprofile location
               // is tried next.
               result = new TFile(programdataPath,"USDA\\WEPS\\Databases");
               if (result.isDirectory())
               {
                   if (About_weps_db_type_msg_print)
                   {
                       About_weps_db_type_msg_print = false;
                       Logger.getLogger(About.class).info("Using MSI databases (Windows Vista/7/10 etc.): " + result);
                   }
                   return result;
               }
            }
            String allusersprofilePath = System.getenv("allusersprofile");
            if (allusersprofilePath!=null&& allusersprofilePath.trim().length()>0)
            {
               result = new TFile(allusersprofilePath,"Application Data\\USDA\\WEPS\\Databases");
               if (result.isDirectory())
               {
                   if (About_weps_db_type_msg_print)
                   {
                       About_weps_db_type_msg_print = false;
                       Logger.getLogger(About.class).info("Using MSI databases (Windows XP and earlier): " + result);
                   }
                   return result;
               }
            }
         // The Windows fallback resolves "." and logs on every call, with no one-shot switch.
         TFile workingDatabases = new TFile(".").getCanOrAbsFile();
        Logger.getLogger(About.class).info("Which databases(1): " + workingDatabases);
            return workingDatabases;
    }
    else
    {
        // The non-Windows fallback resolves an empty path and logs on every call.
        TFile workingDatabases = new TFile("").getCanOrAbsFile();

        Logger.getLogger(About.class).info("Which databases(2): " + workingDatabases);
        return workingDatabases;
    }
    }
  }
  
  
  
  
/**
 * Writes into the shared build properties, loading them first if needed, so later getReleaseId and
 * getUserWeps results include the suffix.
 */
public static void setWsNRCSModeFlag(){
	
//	set the new flag, then it is manufactured into the releaseID value in getReleaseId()	 
	getBuildProperties().setProperty(WS_NRCS_FLAG, "true");
}


  /**
   * Reads the first line of a file resolved against the working directory only when
   * Weps.isWebstart is set. Failures return error text instead of throwing, and an empty file
   * gives null.
   */
  public static String getWepsDataVersion()
  {
      String dataVersion = "";
      
      TFile verFile = new TFile("../dataHandler/dataHandler.csip-weps-data-version.txt");
      
      if (Weps.isWebstart)
      {

      if(verFile.exists())
      {
		try (BufferedReader reader = new BufferedReader(new FileReader(verFile))) {
	        dataVersion = reader.readLine();
		} catch (FileNotFoundException ex) {
 		  dataVersion = "Error: File not found: " + verFile.getAbsolutePath();

 	} catch (IOException ex) {
			  dataVersion = "Error: File read error: " + verFile.getAbsolutePath();
		} 
      }
      else
      {
		  dataVersion = "Error: File not found: " + verFile.getAbsolutePath();
      }
      }
      else
      {
		  dataVersion = "No data version number (yet) for non-WebStart builds";
      }
      
      
      
      
      
        Logger.getLogger(About.class).info("Which databases?: " + dataVersion);
    return dataVersion;
  }


  /**
   * Returns the files cache directory under the user WEPS root.
   */
  public static TFile getWepsCacheDir()
  {
    return new TFile( getUserWepsRoot(),"filesCache");
  }

  /**
   * Nested inside filesCache, so it moves with getUserWepsRoot as well.
   */
  public static TFile getWepsCacheDirTiles()
  {
    return new TFile(getUserWepsRoot(), "filesCache/tileCache");
  }


  /**
   * A folder inside the files cache, so it follows the user root too.
   */
  public static TFile getOpDirUncat() {
      return new TFile(getWepsCacheDir(), "CrLmod Operations uncat");
  }

    /**
     * Overwrites wepsRunning.txt in the working directory with one line holding the current time;
     * an IOException is ignored.
     */
    public static void writeWepsRunningFile() {
        File runningFile = getWepsRunningFile();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
            String line = dateFormat.format(new Date());
            FileWriter writer = new FileWriter(runningFile);
            writer.write(line + System.lineSeparator());
            writer.close();
        } catch (IOException e) {

        }
    }

    /**
     * deleteIfExists means a missing marker is not an error; other IOExceptions are ignored.
     */
    public static void clearWepsRunningFile() {
        File runningFile = getWepsRunningFile();
        try {
            Files.deleteIfExists(runningFile.toPath());
        } catch (IOException e) {

        }
    }

    /**
     * Builds the same path as getWepsRunningFile, so the two must stay in step.
     */
    public static boolean checkWepsRunningFileExists() {
        return new File(getUserWorking(), "wepsRunning.txt").exists();
    }

        public static File getWepsRunningFile() {
        return new File(getUserWorking(), "wepsRunning.txt");
    }
}
