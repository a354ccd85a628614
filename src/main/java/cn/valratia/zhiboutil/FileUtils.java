package cn.valratia.zhiboutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FileUtils {

	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab". On any error it returns
	 * whatever was read so far, possibly "", and never null.
	 */
	public static String readFileToString( String fileName , String encoding ){

		StringBuffer resultBuffer = new StringBuffer("");
		try {
			File file = new File(fileName);
			InputStreamReader read = new InputStreamReader(new FileInputStream(file),encoding);
			BufferedReader bf = new BufferedReader(read);
			String lineTxt = null;
			while ((lineTxt = bf.readLine()) != null) {
				resultBuffer.append(lineTxt);
			}
			bf.close();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		return resultBuffer.toString();
	}
}
