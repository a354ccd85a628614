/*
 * Reads a whole text file into one string using the given charset name.
 */
package cn.valratia.zhiboutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

	public static String readFileToString( String fileName , String encoding ){

		StringBuffer resultBuffer = new StringBuffer("");
		FileInputStream in = null;
		try {
			File file = new File(fileName);
			in = new FileInputStream(file);
			InputStreamReader read = new InputStreamReader(in,encoding);
			BufferedReader bf = new BufferedReader(read);
			String lineTxt = null;
			// readLine strips line terminators, so lines are joined with no separator: a file
			// "a\nb" yields "ab".
			while ((lineTxt = bf.readLine()) != null) {
				resultBuffer.append(lineTxt);
			}
			bf.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing here also covers the case where an exception skipped bf.close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return resultBuffer.toString();
	}
}
