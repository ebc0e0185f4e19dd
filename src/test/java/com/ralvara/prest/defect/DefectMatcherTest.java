/*
 * Runs DefectMatcher.main end to end over a temporary folder of CSV result files and checks the
 * matched file it writes. The first test seeds three result files and runs the job for one project
 * and freeze label. It then reads back the matched CSV, checks its header and per-file rows, and
 * confirms the older file was not matched or changed. The second test checks that a short argument
 * list is refused.
 */
package com.ralvara.prest.defect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the job against the release database stand-in loaded from stubs/release-db.sql.
 */
public class DefectMatcherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String HEADER = "File Name,File Id,Method Name,Method Id,LOC,CC,Defected";

	/**
	 * Creates each file in the per-test TemporaryFolder, so names must differ within one test,
	 * since newFile fails on a name already used.
	 */
	private File write(String pName, String... pLines) throws Exception {
		File file = folder.newFile(pName);
		Files.write(file.toPath(), List.of(pLines));
		return file;
	}

	@Test
	public void matchesNewestResultFileAgainstFreeze() throws Exception {
		File older = write("parseResult_old_METHOD.csv", HEADER, "Invoice.java,1,a,1,1,1,FALSE");
		// Backdated by a minute so that the new METHOD file is the most recently modified one; the
		// test expects only that file to be matched.
		older.setLastModified(System.currentTimeMillis() - 60000);
		write("parseResult_x_CLASS.csv", HEADER);
		write("parseResult_new_METHOD.csv", HEADER,
				"Invoice.java,1,total,1,2,1,FALSE",
				"Invoice.java,1,print,2,8,4,FALSE",
				"Invoice.java,1,addLine,3,5,1,FALSE",
				"list.jsp,2,_jspService,4,40,9,NO",
				"Payment.java,3,pay,5,20,5,FALSE",
				"Parcel.java,4,weigh,6,4,1,NO");

		DefectMatcher.main(new String[] {"billing", "FRZ_R10", folder.getRoot().getPath()});

		List<String> lines = Files.readAllLines(new File(folder.getRoot(), "parseResult_new_METHOD_matched.csv").toPath());
		assertEquals("File Name,File Id,LOC MIN,LOC MAX,LOC AVG,CC MIN,CC MAX,CC AVG,Defected", lines.get(0));
		Map<String, String> rows = new HashMap<String, String>();
		for (String line : lines.subList(1, lines.size())) {
			rows.put(line.substring(0, line.indexOf(',')), line);
		}
		assertEquals(4, rows.size());
		// Invoice.java's three methods collapse into one row: LOC 2, 8, 5 give min 2.0, max 8.0,
		// avg 5.0, and CC 1, 4, 1 give min 1.0, max 4.0, avg 2.0.
		assertEquals("Invoice.java,1,2.0,8.0,5.0,1.0,4.0,2.0,TRUE", rows.get("Invoice.java"));
		assertEquals("list.jsp,2,40.0,40.0,40.0,9.0,9.0,9.0,TRUE", rows.get("list.jsp"));
		// Payment.java is in another freeze label, Parcel.java in another project.
		assertEquals("Payment.java,3,20.0,20.0,20.0,5.0,5.0,5.0,FALSE", rows.get("Payment.java"));
		assertEquals("Parcel.java,4,4.0,4.0,4.0,1.0,1.0,1.0,NO", rows.get("Parcel.java"));

		assertFalse(new File(folder.getRoot(), "parseResult_old_METHOD_matched.csv").exists());
		assertEquals(List.of(HEADER, "Invoice.java,1,a,1,1,1,FALSE"), Files.readAllLines(older.toPath()));
	}

	@Test
	public void refusesMissingArguments() throws Exception {
		try {
			// Only two of the three arguments are given; the folder path is missing.
			DefectMatcher.main(new String[] {"billing", "FRZ_R10"});
			fail("expected the missing-arguments error");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Please enter project name"));
		}
	}
}
