package tools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;

/**
 * Not a stand-in: the build tool that writes a string file res_*.zlang from its plain text list
 * (lines "id=text", ids from 1000, '#' lines are comments). The file is zlib data of a big-endian
 * u16 entry count and then each entry as UTF-16BE text ended by a TAB; entry i is id 1000+i, and
 * ids missing from the list are empty.
 * Run: java tools/ZlangWriter.java src/main/resources/res_en.txt src/main/resources/res_en.zlang
 */
public final class ZlangWriter {
	public static void main(String[] args) throws Exception {
		TreeMap<Integer, String> texts = new TreeMap<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				int eq = line.indexOf('=');
				if (!line.startsWith("#") && eq > 0) {
					texts.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1));
				}
			}
		}
		int count = texts.lastKey() - 1000 + 1;
		try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(new FileOutputStream(args[1])))) {
			out.writeShort(count);
			for (int i = 0; i < count; i++) {
				out.writeChars(texts.getOrDefault(1000 + i, ""));
				out.writeChar('\t');
			}
		}
	}
}
