package com.ralvara.prest.defect;

import com.ralvara.prest.defect.model.LineObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class DefectMatcher {

	//-------------------------------------------------------------------------
	// VARIABLES
	//-------------------------------------------------------------------------

	/**	The newline character. */
	public static final String EOL =  String.valueOf('\n');

	// from prest.properties
	public static DbSourceUrlModel defectUrlModel = null;

	// from args
	/**The name of the project to define defect properties (.java/.jsp) */
	private String project;
	/** The freeze label to be used for defect search */
	private String freezeLabel;
	/** The directory of the relevant results */
	private String inputDir;

	/** Object Map to choose relevant objects */
	private Map<String, String> objectMap = new HashMap<String, String>(20);
	
	private Map<String, List<LineObject>> lineMap = new HashMap<String, List<LineObject>>(2000);
	private Map<String, LineObject> resultLineMap = new HashMap<String, LineObject>(2000);
	
	private String resultHeader;
	
	
	//-------------------------------------------------------------------------
	// Constructer
	//-------------------------------------------------------------------------

	public DefectMatcher (String pProject, String pFreezeLabel, String pInputDir) {
		this.project = pProject;
		this.freezeLabel = pFreezeLabel;
		this.inputDir = pInputDir;

	}

	//-------------------------------------------------------------------------
	// Main function
	//-------------------------------------------------------------------------

	public static void main(String[] args) throws Exception {

		// Any arguments after the third are ignored.
		if ((args == null ) || (args.length < 3)) {
			throw new Exception("Please enter project name, freeze label and input directory for parser result files.");
		}

		// Initiate program
		DefectMatcher defectMatcher = new DefectMatcher(args[0], args[1], args[2]);
		defectMatcher.execute();
	}

	/**
	 * The main algorithm to match defects and results
	 * 
	 * @throws Exception
	 */
	public void execute() throws Exception {

		// Configuration data
		getConfiguration();

		// Take defect data from DB
		takeDefects();

		// Select the appropriate parser result file
		File chosenFile = choseResultFile();

		// Read parser result file
		readPrestResults(chosenFile);

		// Calculate Results (Min,Max,Avg)
		calculateResults();

		// Write Results to a csv file
		writeResultFile(chosenFile);
	}

	
	
	//-------------------------------------------------------------------------
	// Internal Functions
	//-------------------------------------------------------------------------

	/**
	 * Get configuration from prest.properties, file from classpath
	 * @throws Exception
	 */
	private void getConfiguration() throws Exception {

		Properties config = new Properties();
		// The file must sit at the classpath root; if it is missing, the stream is null and load
		// fails.
		try (InputStream configStream = DefectMatcher.class.getResourceAsStream("/prest.properties")) {
			config.load(configStream);
		}
		String cmdbURL = config.getProperty("release.db.url");
		String cmdbUser = config.getProperty("release.db.user");
		String cmdbPass = config.getProperty("release.db.pass");
		// Static, so each execute() call replaces the model for every instance.
		defectUrlModel  = new DbSourceUrlModel(cmdbURL, cmdbUser, cmdbPass);
	}


	/**
	 * Take defects from DB
	 * @throws Exception / sql exception
	 */
	private void takeDefects () throws Exception {

		PreparedStatement stmt = null;
		Connection connection = null;

		try {
			connection = DbUtil.getConnection(defectUrlModel);

			String query = "SELECT a.OBJEC_NAME,b.DESCRIPTION,a.LABEL_TYPE " +
			"FROM SRM.FREEZE_DETAIL a, SRM.FREEZE_MAIN b " +
			"WHERE a.LABEL_TYPE = ? " +
			"and a.OBJEC_NAME like ? "+ 
			"AND a.MAIN_ID = b.ID " + 
			"and (a.OBJEC_NAME like '%.java' or " +
			"a.OBJEC_NAME like '%.jsp')";

			stmt = connection.prepareStatement(query);
			stmt.setString(1, freezeLabel);
			// The project name matches anywhere in the object path, so a short name can also match
			// longer project names.
			stmt.setString(2, "%" + project + "%");

			ResultSet resultSet = stmt.executeQuery();

			while (resultSet.next()) {
				String objectName = resultSet.getString("OBJEC_NAME");
				
				// Only the part after the last '/' is kept, because the parser file names rows by
				// bare file name. Duplicate names across folders collapse into one entry.
				int index = objectName.lastIndexOf('/');
				if (index >= 0)
					objectName = objectName.substring(index + 1);

				if (!objectMap.containsKey(objectName)) {
					objectMap.put(objectName, objectName);
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			DbUtil.closeDBConnection(stmt, connection);
		}

	}


	/** 
	 * Read parser result csv files line by line.<br/>
	 * Seperate csv lines to tokens using ',' delimeter<br/>
	 * Fill fileId, functionId, functionMethod, etc. to LineObject<br/>
	 * 
	 * @param pChosenFile The relevant parser result
	 * @throws Exception .csv file reading
	 */
	private void readPrestResults(File pChosenFile) throws Exception {

		// Read file line by line
		try (BufferedReader bin = new BufferedReader(new FileReader(pChosenFile))) {
			String line = ""; 

			// Read header -- do not calculate results
			String header = bin.readLine();
			// The first line is always treated as the header, never as data.
			resultHeader = modifyHeader(header);

			line = bin.readLine();
			// Reading stops at end of file or at the first blank line; any rows after a blank line are
			// dropped.
			while (line != null && line.trim().length() > 0 ) {
				// StringTokenizer skips empty fields, so an empty cell shifts every later column left.
				// A row with fewer than four fields throws NoSuchElementException.
				StringTokenizer st = new StringTokenizer(line, ",");

				LineObject lineObject = new LineObject();
				lineObject.setFileName(st.nextToken());
				lineObject.setFileId(st.nextToken());
				lineObject.setMethodName(st.nextToken());
				lineObject.setMethodId(st.nextToken());				

				while (st.hasMoreTokens()) {
					String nextToken = st.nextToken();
					double parseResult = 0.0; 
					try {
						parseResult = Double.parseDouble(nextToken);
						lineObject.addParseResult(parseResult);
					} catch (Exception e) {
						// Defected field
						String objectName = objectMap.get(lineObject.getFileName());
						if (objectName != null) {
							lineObject.setDefected("TRUE");
						} else {
							lineObject.setDefected(nextToken);
						}
					}

				}

				// Add lineObject to result map
				List<LineObject> lineList = lineMap.get(lineObject.getFileName());
				if (lineList == null) {
					lineList = new ArrayList<LineObject>(10);
					lineMap.put(lineObject.getFileName(), lineList);
				}

				lineList.add(lineObject);

				line = bin.readLine();
			}
		}


	}

	/**
	 * Calculate Min, Max and Avg
	 */
	private void calculateResults() {
		Set<String> fileSet = lineMap.keySet();

		for (String fileName: fileSet) {

			List<LineObject> lineList = lineMap.get(fileName);

			// Group result according to fileName
			LineObject resultLine = new LineObject();
			resultLine.setFileName(fileName);
			// The id and defect flag come from the file's first row only.
			resultLine.setFileId(lineList.get(0).getFileId());
			resultLine.setDefected(lineList.get(0).getDefected());

			int resultIndex = 0;
			// Calculate Min, Max and Avg
			while (lineList.get(0).getParseResultList().size() > resultIndex) {
				// -1 marks "no minimum yet". Max starts at 0, so it is never below 0. Example:
				// values 2, 5, 8 give min 2, max 8, avg 5.
				double minValue = -1.0, maxValue = 0.0;
				double total =0.0;

				for (LineObject lineObject : lineList) {

					double parseResult = lineObject.getParseResultList().get(resultIndex);

					if (parseResult < minValue || minValue < 0.0)
						minValue = parseResult;

					if (parseResult > maxValue)
						maxValue = parseResult;

					total += parseResult;
				}

				double averageValue = total/lineList.size();

				// Each input metric becomes three output values, in the same order as
				// modifyHeader's MIN, MAX, AVG columns.
				resultLine.addParseResult(minValue);
				resultLine.addParseResult(maxValue);
				resultLine.addParseResult(averageValue);


				// Increase resultIndex
				resultIndex++;
			}

			// Add file line to result Map
			resultLineMap.put(fileName, resultLine);

		}
	}

	
	/**
	 * Write results to an output file: parseResult_METHOD_matched.csv
	 * @param chosenFile The parser result file that has been chosen to calculate defect results 
	 * @throws FileNotFoundException
	 */
	private void writeResultFile(File chosenFile) throws FileNotFoundException {

		// Write results to a file
		PrintWriter printWriter = new PrintWriter(chosenFile.getPath().replace("METHOD.csv", "METHOD_matched.csv"));
		printWriter.println(resultHeader);

		Set<String> fileSet = resultLineMap.keySet();

		// Rows come out in HashMap order, not in input order.
		for (String fileName : fileSet) {
			printWriter.println(resultLineMap.get(fileName).toString());
			printWriter.flush();
		}
		
		printWriter.close();
	}
	
	
	/**
	 * Drops the third and fourth columns (method name and id), because aggregated rows have no
	 * methodName and toString omits them. Each metric column expands to three; a "Defected" column
	 * stays single.
	 */
	private String modifyHeader(String header) {
		String resHeader = "";
				
		StringTokenizer st = new StringTokenizer(header, ",");
		
		resHeader += st.nextToken();
		resHeader += "," + st.nextToken();
		st.nextToken();
		st.nextToken();
		
		while (st.hasMoreTokens()) {
			String nextToken = st.nextToken();
			if (nextToken.startsWith("Defected")) {
				resHeader += "," + nextToken;
				
			} else {
				resHeader += "," + nextToken + " MIN";
				resHeader += "," + nextToken + " MAX";
				resHeader += "," + nextToken + " AVG";
			}
		}
		
		return resHeader;
	}

	/**
	 * The procedure to select the appropriate result file (from parseResult folder) that has been most recently created
	 */
	private File choseResultFile() {
		File inputDirFile = new File(inputDir);

		// listFiles returns null when inputDir is not a readable directory.
		File[] files = inputDirFile.listFiles();
		File chosenFile = null;

		for (File file : files) {
			// The appropriate result file starts with parseResult and ends with METHOD.csv
			if (file.getName().endsWith("METHOD.csv") && file.getName().startsWith("parseResult")) {
				if (chosenFile == null || file.lastModified() > chosenFile.lastModified())
					chosenFile = file;
			}
		}

		// Null when no file matches; the caller then fails on opening it.
		return chosenFile;
	}


}
