/*
 * Computes a lowercase hex SHA-1 fingerprint of a patch from the text of its metadata files. A
 * numeric strategy id picks one of four shared instances from a static registry. computeHash calls
 * getHashData, which asks the overridable fileList for absolute paths, sorts them, strips volatile
 * lines from each file with getContentWithFilter and concatenates the rest before digesting.
 * Subclasses change either the file list or, like InventoryAndActionOnly, the whole data assembly.
 */
package oracle.glcm.opatch.common.impl.patchhash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.impl.SingletonPatch;

public abstract class HashComputeFunction  {
	
	static Logger logger = Logger.getLogger(HashComputeFunction.class.getName());

	static String hashAlgorithm = "sha1";
	
	/**
	 * Filled once by the static block; each id maps to one instance reused by every caller, so
	 * subclasses must keep no per-call state.
	 */
	protected static HashMap<Integer, HashComputeFunction> hashFunctions = new HashMap<Integer, HashComputeFunction>() ;
  
	static {
		hashFunctions.put(1, new InventoryAndActionOnly()) ;
		hashFunctions.put(2, new IncludeAutomationXml()) ;
		hashFunctions.put(3, new InventoryAndActionOnlyV2()) ;
		hashFunctions.put(4, new AllMetadata()) ;
	}
	
	/**
	 * The id is parsed with new Integer, so a non-numeric string throws NumberFormatException and
	 * a number other than 1 to 4 yields null.
	 */
	public static HashComputeFunction getHashFunction(String s) {
		return hashFunctions.get(new Integer(s)) ;
	}
	
	
	protected byte[] getHashData(String patchLocation, List<Patch> subpatches) throws IOException {
		List<String> metaList = fileList(patchLocation, subpatches) ;
		// Sorting by path makes the hash independent of the order of the subpatches and their
		// singletons.
		Collections.sort(metaList) ;
		//Getting the contents from all these files and compute the hash out of that
		StringBuffer data = new StringBuffer() ;
		for (int j=0; j< metaList.size(); j++) {
			String[] filterWords = {"unique_patch_id", "fvalue"} ;

			StringBuffer metaContents = getContentWithFilter(new FileInputStream(new File(metaList.get(j))), filterWords) ;
			logger.info("File to be hashed:"+metaList.get(j)) ;
			logger.info("Partial hashcode:"+metaContents.hashCode()) ;
			data.append(metaContents) ;
		}
		
		// getBytes uses the platform default charset, so the same content can hash differently
		// under another default encoding.
		return data.toString().getBytes();
	}

	/*
	 * SubClasses which want to change the list , need to override this method 
	 */
	protected List<String> fileList(String patchLocation, List<Patch> listSubPatch) {
		List<String> metaList = new ArrayList<String>() ;
		for (Patch p : listSubPatch ) {
			List<Patch> subsubpatches = p.getSubPatches() ;
			for (Patch p1 : subsubpatches) {
				SingletonPatch singleton = (SingletonPatch)p1 ;
				metaList.add(new File(singleton.getActionFile()).getAbsolutePath()) ;
				metaList.add(new File(singleton.getInventoryFile()).getAbsolutePath()) ;
			}
		}
		return metaList ;
	}

	/*
	 * patchLocation - where the patch is located. This can be a patch under Repo. 
	 */
	public String computeHash(String patchLocation, List<Patch> subpatches) throws NoSuchAlgorithmException, IOException{
		byte[] hashData = getHashData(patchLocation, subpatches) ;
		return computeHash(hashData);
	}

	private String computeHash(byte[] data) throws NoSuchAlgorithmException, IOException{
		MessageDigest md = MessageDigest.getInstance(hashAlgorithm);

		byte[] hashbytes = null ;
		// Empty input gives an empty digest array and so an empty hash string, not the SHA-1 of
		// nothing.
		if (data.length == 0) {
			hashbytes = new byte[0] ;
		} else {
			hashbytes = md.digest(data) ;
		}

		final String HEXES = "0123456789ABCDEF" ;
		StringBuilder hex = new StringBuilder(2*hashbytes.length) ;
		for(int j=0; j<hashbytes.length;j++) {
			byte bit = hashbytes[j] ;
			// Each byte becomes two digits, high nibble first: 0xAF gives indexes 10 and 15, "AF",
			// later lowercased to "af".
			hex.append(HEXES.charAt((bit & 0xF0)>>4))
			.append(HEXES.charAt(bit & 0x0F)) ;
		}
		return hex.toString().toLowerCase() ;
	}

	protected StringBuffer getContentWithFilter(InputStream is, String[] filterWords) throws IOException {
		Scanner sc = new Scanner(is) ;
		sc.useDelimiter("\n") ;

		StringWriter sw = new StringWriter() ;

		String line = null ; 
		String tempLine = null ;

		// Each kept line is written one iteration late, with its newline, only once another line
		// follows; the final kept line is written after the loop, trimmed and with no newline. For
		// lines "a", "unique_patch_id=1", "b " the result is "a", a newline, then "b".
		while(sc.hasNext()) {
			if (tempLine != null) {
				sw.write(line) ;
				sw.write('\n') ;
			}
			line = sc.next() ;
			line = line.replaceAll("[\r]", "") ;

			//skip blank lines and lines containing any of the filter words
			boolean isFilter = false ;
			for (int i=0; i< filterWords.length; i++ ) {
				// A blank line counts as filtered whatever the word, so blank and matching lines
				// are both dropped.
				if (line.trim().length() == 0 || line.contains(filterWords[i])) {
					isFilter = true ;
					break ;
				}
			}

			if (!isFilter) {
				tempLine = line ;
			} else {
				tempLine = null ;
			}
		}

		if (tempLine != null) sw.write(tempLine.trim()) ;
		sw.close() ;
		sc.close() ;
		StringBuffer result =  sw.getBuffer() ;
		logger.info("Data size:"+result.length()) ;
		return result ;
	}
}
