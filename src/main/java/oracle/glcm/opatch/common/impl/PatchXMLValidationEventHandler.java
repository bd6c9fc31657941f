/*
 * Prints each JAXB validation event's severity, message, linked exception and location to standard
 * output, then tells JAXB to stop on errors and to continue on warnings.
 */
package oracle.glcm.opatch.common.impl;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

public class PatchXMLValidationEventHandler implements ValidationEventHandler {

	   public boolean handleEvent(ValidationEvent event) {
		      int severity = event.getSeverity();
		      System.out.println("SEVERITY:  " + event.getSeverity());
		      System.out.println("ERROR:\n");
		      System.out.println("MESSAGE:  " + event.getMessage());
		      if (event.getLinkedException() != null)
		         System.out.println(
		            "LINKED EXCEPTION:  " + event.getLinkedException().getMessage());
		      System.out.println("LOCATOR");
		      System.out.println("    LINE NUMBER:  " + event.getLocator().getLineNumber());
		      System.out.println("    COLUMN NUMBER:  " + event.getLocator().getColumnNumber());
		      // Returning false makes JAXB abort the current operation; a warning returns true, so
		      // processing goes on.
		      if (severity == ValidationEvent.ERROR || severity == ValidationEvent.FATAL_ERROR)
		         return false;
		      return true;
		   }

}
