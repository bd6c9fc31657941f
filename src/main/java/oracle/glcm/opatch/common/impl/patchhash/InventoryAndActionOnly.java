/*
 * Builds the hash data from the same sorted action and inventory files as the base list, but
 * removes only lines containing unique_patch_id. Each file is read twice, once whole to learn
 * whether it ends in a newline and once line by line, so a trailing newline survives the
 * filtering.
 */
package oracle.glcm.opatch.common.impl.patchhash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import oracle.glcm.opatch.common.api.Patch;

public class InventoryAndActionOnly extends HashComputeFunction {

	protected byte[] getHashData(String patchLocation, List<Patch> subpatches) throws IOException {
		List<String> metaList = fileList(patchLocation, subpatches) ;
		Collections.sort(metaList) ;
		//Getting the contents from all these files and compute the hash out of that
		StringBuffer data = new StringBuffer() ;
		for (int j=0; j< metaList.size(); j++) {

			String tempContents = getContent(new FileInputStream(new File(metaList.get(j)))).toString() ;
			boolean newLine = (tempContents.endsWith("\n")) ;
			StringBuffer metaContents = getContentWithFilter(new FileInputStream(new File(metaList.get(j))),
          "unique_patch_id", newLine) ;

			data.append(metaContents) ;
		}
		return data.toString().getBytes();
	}

	/*
	 * Reads the stream line by line, dropping lines that contain the filter word.
	 */
	private StringBuffer getContentWithFilter(InputStream is, String filterWord, boolean newLine) throws IOException {
		// Unlike the base filter, carriage returns and blank lines are kept and the last kept line
		// is not trimmed; it gets a newline only when newLine says the file had one.
		Scanner sc = new Scanner(is) ;
		sc.useDelimiter("\n") ;
		StringWriter sw = new StringWriter() ;

		String line = null ; 
		String tempLine = null ;

		while(sc.hasNext()) {
			if (tempLine != null) {
				sw.write(line) ;
				sw.write('\n') ;
			}
			line = sc.next() ;
			if (!line.contains(filterWord)) {
				tempLine = line ;
			} else {
				tempLine = null ;
			}
		}
		if ( tempLine != null) {
			sw.write(tempLine) ;
			if (newLine) 
				sw.write('\n') ;
		}
		sw.close() ;
		sc.close() ;
		return sw.getBuffer() ;
	}

	/**
	 * Reads the whole stream in 1024-char chunks with the platform default charset and closes the
	 * reader even when reading fails.
	 */
	private StringBuffer getContent(InputStream is) throws IOException{
		InputStreamReader isr = new InputStreamReader(is) ;
		StringWriter sw = new StringWriter() ;
		char[] buff = new char[1024] ;
		int len = 0 ;
		try {
			while ((len = isr.read(buff, 0, buff.length)) != -1) {
				sw.write(buff, 0, len) ;
			}
		} finally {
		  sw.close() ;
		  isr.close() ;
		}
		  return sw.getBuffer() ;		
	}

}
