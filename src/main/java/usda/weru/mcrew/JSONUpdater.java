/*
 * Converts a WEPP rotation JSON file into a management skeleton XML document. Both entry points
 * validate the JSON through open_json_file and then call buildXML. buildXML reads the file into
 * RotationData with Gson, writes notes, name, rotation years and one op element per operation,
 * then serializes with an indenting Transformer. write_to_XML writes to a caller-named file and
 * reports success as a boolean; write_to_MAN writes to a temporary file and returns it. Failures
 * are reported on standard error or, for LMOD files, in a dialog, and reach callers as false or
 * null.
 */
package usda.weru.mcrew;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileReader;
import de.schlichtherle.truezip.fs.FsSyncException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import usda.weru.util.Application;

public class JSONUpdater {
	private final boolean _DEBUG = false;	
	/**
	 * ANSI escape sequences that colour console text purple and then restore the default colour,
	 * used in console diagnostics.
	 */
	public static final String PURPLE = "\u001B[0;35m";
	public static final String RESET = "\u001B[0m";

	private File temporarySkelFile;
	
	/**
	 * Parent component for the error dialog raised by isValidJSON.
	 */
	private MCREWWindow source;
	
	protected JSONUpdater(MCREWWindow source) {
		this.source = source;
	}
	
	/**
	 * Returns true only when the JSON passes validation, the output file can be opened or created,
	 * and buildXML finishes; existing content of the output file is replaced.
	 */
	protected boolean write_to_XML(String selected_filename,String new_skel_file) {
		File json_file = open_json_file(selected_filename);
		File new_file = open_or_create_file(new_skel_file);

		if(new_file == null || json_file == null) {
			return false;
		} else {
			return buildXML(new_file, json_file) != null;
		}
	}

	/**
	 * The temporary file is deleted when the JVM exits, so callers must read it during this run.
	 */
	protected File write_to_MAN(String selected_filename) {
		File json_file = open_json_file(selected_filename);
		File tempFile;
		try {
			tempFile = File.createTempFile("tempSkelFile", ".skel");
			tempFile.deleteOnExit();
		} catch (IOException io) {
			System.err.println("Temp file for conversion failed to create in 'write_to_MAN'");
			return null;
		}
		return buildXML(tempFile, json_file);
	}

	private File buildXML(File new_file, File json_file) {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.newDocumentBuilder();
			Document document = XMLDoc.createDocument("management_skeleton");

			Element root = document.getDocumentElement();
			root.setAttribute("ver", "1.0");
			root.setAttribute("prog", Application.WEPS.getName()); 
			
			// toGSON returns null when the file cannot be read; write_skel_file then throws
			// NullPointerException on it, which the first catch turns into a null result.
			RotationData rotationData = toGSON(json_file);
			write_skel_file(root, rotationData, document);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// INDENT alone does not fix the indent width; this vendor output property sets four
			// spaces per nesting level.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			
			DOMSource domSource =  new DOMSource(document);
			StreamResult xml_file = new StreamResult(new_file);
			
			transformer.transform(domSource, xml_file);
			
			return new_file;
		} catch (NullPointerException nullP) {
			if(json_file != null) System.err.println("File: " + json_file.getAbsolutePath() + " could not be converted.\n"
							+ "\tPlease check that file follows WEPP json format.");
			return null;
		}
		catch(Exception e) {
			System.err.println("Exception in write_to_XML\n");
			e.printStackTrace();
			return null;
		}
	}

	private void write_skel_file(Element root, RotationData rotationData, Document document) {

		// The date stamp uses the local clock in yyyy-MM-dd form, so output for the same input
		// differs from day to day.
		Element notes = document.createElement("notes");
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		notes.setTextContent("SKEL translated from WEPP json file on " +
				formatter.format(LocalDateTime.now()));
		root.appendChild(notes);

		Element name = document.createElement("name");
		name.setTextContent(rotationData.getName());
		root.appendChild(name);

		Element duration = document.createElement("rotationyears");
		duration.setTextContent(rotationData.getDuration().toString());
		root.appendChild(duration);

		// Operations keep the order of the parsed array; a null array or null duration throws and
		// is caught in buildXML.
		Element operations = document.createElement("operations");
		OperationData[] opData = rotationData.getOperationDataArray();
		for(int i = 0; i < opData.length; i++) {
			operations.appendChild(write_operation_element(opData[i], document));
		} root.appendChild(operations);
	}

	private Element write_operation_element(OperationData opData, Document document) {
		Element op = document.createElement("op");

		Element date = document.createElement("date");
		date.setTextContent(opData.getDate());
		op.appendChild(date);

		Element name = document.createElement("name");
		name.setTextContent(opData.getName());
		op.appendChild(name);
		
		// Null entries are skipped, so a veg element can be written with no name children; yield
		// and res_added are written only when present.
		if(opData.hasVeg_names()) {
			Element veg = document.createElement("veg");
			for(int i=0; i<opData.getVeg_names().length; i++) {
				if(opData.getVeg_names()[i] != null) {
					Element veg_name = document.createElement("name");
					veg_name.setTextContent(opData.getVeg_names()[i]);
					veg.appendChild(veg_name);
				}
			} op.appendChild(veg);
		}

		if(opData.getYield() != null) {
			Element yield = document.createElement("yield");
			yield.setTextContent(opData.getYield().toString());
			op.appendChild(yield);
		}

		if(opData.getRes_added() != null) {
			Element res_added = document.createElement("res_added");
			res_added.setTextContent(convertWEPP_residue(opData.getRes_added()).toString());
			op.appendChild(res_added);
		}
		
		return op;
	}
	
	static final Double WEPP_CONVERSION_UNIT = 8921.79;
	/**
	 * Divides by WEPP_CONVERSION_UNIT as a double, so 500 gives about 0.0560. Callers must pass a
	 * non-null value, since intValue is called on it.
	 */
	private Double convertWEPP_residue(Integer mass_g_m2) {
		return mass_g_m2.intValue() / WEPP_CONVERSION_UNIT;
	}
	
	/*
	 * translate the json file to GSON objects
	 */
	private RotationData toGSON(File json_file) {
		
		// TFileReader reads through TrueZIP's virtual file system; try-with-resources closes the
		// reader even when Gson throws.
		try (Reader reader = new BufferedReader(new TFileReader(new TFile(json_file)))) {
			Gson gson = new GsonBuilder().create();
			//convert json to RotationData class
			RotationData rotationData = gson.fromJson(reader, RotationData.class);

			return rotationData;
		} catch (FileNotFoundException notFound) {
			System.err.println("FileNotFoundException in toGSON. File: " + json_file.getAbsolutePath());
		}
		 catch (IOException io) {
			System.err.println("Reader in 'toGSON' failed to close");
		}
		return null;
	}

	/**
	 * A file that is not valid JSON, is not a WEPP rotation, or throws while being checked yields
	 * null. For example, a ClassCastException when the top level is not an object is caught here.
	 */
	private File open_json_file(final String selected_filename) {
		try {
			File file = new File(selected_filename);
			if(isValidJSON(file)) return file;
			System.err.println("JSON file not a valid WEPP managment file: "+selected_filename);
		} catch (Exception e) {
			System.err.println("Error in opening file: " + selected_filename);
		}
		return null;
	}

	/**
	 * Accepts only a top-level object whose rotation object has both duration and managements
	 * keys. A file with lmod_file but no rotation key is rejected with an error dialog; other
	 * failures only print to standard error.
	 */
	private boolean isValidJSON(File file) {
		JSONParser parser = new JSONParser();
		try (TFileReader tfileReader = new TFileReader(new TFile(file))) {
			JSONObject json = (JSONObject) parser.parse(tfileReader);
			
			if(!json.containsKey("rotation")) {
				if(json.containsKey("lmod_file")) {JOptionPane.showMessageDialog(source,
						"The file: " + file.getAbsolutePath() + "\n"
								+ "Appears to be a LMOD management file, which cannot be converted. \n"
								+ "Follow conversion instructions in WEPP to convert a WEPS compatible file.",
								"File Type Error", JOptionPane.ERROR_MESSAGE);
				return false;}
				return false;
			}
			JSONObject rotation = (JSONObject) json.get("rotation");
			if(!rotation.containsKey("duration")) 		return false;
			if(!rotation.containsKey("managements")) 		return false;
			return true;
		} catch(FsSyncException fs) {
			System.err.println("FsSync Exception in isValidJSON() - likely caused by TFileReader not closing.");
		} catch (IOException io) {
			System.err.println(PURPLE + "IOException in validating json in JSONUpdater" + RESET);
		} catch (ParseException parse) {
			System.err.println("Failed to parse json file: " + file.getAbsolutePath());
		}
		return false;
	}

	/**
	 * createNewFile makes the file only when it is absent; an existing file is returned unchanged
	 * and overwritten later by the transform. A null path throws NullPointerException from the
	 * File constructor and yields null.
	 */
	private File open_or_create_file(String new_skel_file) {
		try {
			File file = new File(new_skel_file);
			if(file.createNewFile()) {
			}

			return file;

		} catch(NullPointerException n) {
			return null;
		}
		catch (IOException e) {
			return null;
		}
	}

	//prints out read data from json file.
	private void test_GSON_output(RotationData rotationData) {
		System.out.println(PURPLE + "************************************\n" + RESET);

		System.out.println(PURPLE + "JSON to GSON DATA" + RESET);
		System.out.println(PURPLE + "DURATION: "+ rotationData.getDuration() + RESET);
		System.out.println(PURPLE + "NAME: " + rotationData.getName() + RESET + "\n");	

		OperationData[] rData = rotationData.getOperationDataArray();
		for(int i = 0; i < rData.length; i ++) {
			System.out.println(PURPLE + "	op name:         "+ rData[i].getName() + RESET);
			System.out.println(PURPLE + "	op date:         "+ rData[i].getDate() + RESET);

			if(rData[i].hasVeg_names()) {
				System.out.print(PURPLE + 	"	op veg CROP:     "+ RESET);
				// The first veg name is printed as crop and the second as residue, so this expects
				// at least two entries whenever hasVeg_names is true.
				System.out.println(PURPLE + (rData[i].getVeg_names()[0] != null ? rData[i].getVeg_names()[0] : "(none)") + RESET);
				System.out.print(PURPLE + "	op veg RESIDUE:  "+ RESET);
				System.out.println(PURPLE + (rData[i].getVeg_names()[1] != null ? rData[i].getVeg_names()[1] : "(none)") + RESET);
			}

			System.out.print(PURPLE + "		yield:           "+ RESET);
			System.out.println(PURPLE	+ (rData[i].getYield() != null ? rData[i].getYield().intValue() : "(none)") + RESET);

			System.out.print(PURPLE + "		res_added:       "+ RESET);
			System.out.println(PURPLE	+ (rData[i].getRes_added() != null ? rData[i].getRes_added().intValue() : "(none)") + RESET);

			System.out.println();

		} 
		System.out.println(PURPLE + "************************************" + RESET);
	}
}
