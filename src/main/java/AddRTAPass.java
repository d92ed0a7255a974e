/*
 * Command-line tool that sets or clears the batch password entry in a bin file. main reads a plain
 * password argument, a -remove flag and an optional -binfile: path, checks that the file exists
 * and that the two choices don't conflict, then passes the file to rewritePassword. That method
 * splits the file's lines around any batchpass entry and rewrites the file with one new entry,
 * holding either the SHA.compute hash of the password or a bare "[batchpass]" marker when
 * removing.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class AddRTAPass {

	/**
	 * Prints the message and ends the process with status -1, so callers never continue past it.
	 */
	private static void fail(String message) {
		System.out.println(message);
		System.exit(-1);
	}

	private static void rewritePassword(File file, String pass) {
		StringBuffer preData = new StringBuffer();
		StringBuffer postData = new StringBuffer();
		BufferedReader r = null;
		FileOutputStream fileOut = null;
		try {
			// Open the bin file
			r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Unicode"));

			// Split the file around the batchpass line
			boolean past = false;

			for (String line; (line = r.readLine()) != null;) {
				// Every batchpass line is dropped, with lines before the first one going to
				// preData and all later ones to postData; with no such line everything lands in
				// preData and the new entry is appended at the end.
				if (!line.startsWith("batchpass=") && !line.equals("[batchpass]")) {
					StringBuffer buf = past ? postData : preData;
					buf.append(line);
					buf.append("\r\n");

				} else
					past = true;
			}

			// Close the file
			r.close();

			// Build the new password line
			String newPassLine = (pass == null ? "[batchpass]" : ("batchpass=" + SHA.compute(pass)));
			newPassLine += "\r\n";

			// Recreate file
			file.delete();
			// The old file is deleted and recreated, so its content lives only in the two buffers
			// until the writes finish.
			fileOut = new FileOutputStream(file);
			OutputStreamWriter w = new OutputStreamWriter(fileOut, "Unicode");
			w.write(preData.toString());
			w.write(newPassLine);
			w.write(postData.toString());
			w.close();
			fileOut.close();

			System.out.println("Password changed OK");

		} catch (Exception e) {
			System.out.println("ERROR: " + e);
			e.printStackTrace();
		} finally {
			// Either stream may still be null or already closed here; the empty catches absorb
			// both cases.
			try {
				r.close();
			} catch (Exception e) {
			}
			try {
				fileOut.close();
			} catch (Exception f) {
			}
		}
	}

	private static void printUsage() {
		System.out.println("Usage:");
		System.out.println("");
		System.out.println("AddRTAPass [password] [-remove] [-binfile:< file>]");
		System.out.println("");
		System.out.println("file:    myspeed.bin file name/path (default: myspeed.bin)");
		System.out.println("password: new password to sign into nospeed.bin file");
		System.out.println("-remove:  remove password from bin file");
		System.out.println("");
		System.out.println("You must specify either [password] or [-remove]");
		System.out.println("");
		System.exit(-1);
	}

	/**
	 * With name null, returns the first argument not starting with "-"; otherwise it returns the
	 * text after "-name:", e.g. "-binfile:a.bin" gives "a.bin" by skipping name.length() + 2
	 * characters.
	 */
	private static String getArgValue(String[] args, String name, String def) {
		for (int i = 0; i < args.length; i++) {
			if ((name != null && args[i].startsWith("-" + name + ":"))
					|| (name == null && !args[i].startsWith("-"))) {
				// Found the named value, or the first plain argument
				return (name == null ? args[i] : args[i].substring(name.length() + 2));
			}
		}
		return def;
	}

	private static boolean hasArgFlag(String[] args, String name, boolean def) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(name))
				return true;
			if (args[i].equals("-" + name))
				return true;
		}
		return def;
	}

	public static void main(String[] args) {

		System.out.println("ExampleSoft AddRTAPass 1.0a");
		System.out.println("Copyright (c) 2006, ExampleSoft Inc.");
		System.out.println("");

		// Get arguments
		String pass = getArgValue(args, null, null);
		boolean remove = hasArgFlag(args, "remove", false);
		String binFileName = getArgValue(args, "binfile", "myspeed.bin");

		// Show usage when neither a password nor -remove is given
		if (pass == null && !remove)
			printUsage();

		// Check that bin file exists
		File binFile = new File(binFileName);
		if (!binFile.exists())
			fail("ERROR: Can't find file " + binFileName);

		// Reject a password given together with -remove (a bare "remove" is the flag)
		if (remove && pass != null && !pass.equals("remove"))
			fail("ERROR: Please either specify a password or '-remove', not both");

		// Add the password
		rewritePassword(binFile, (remove ? null : pass));
	}
}
