/*
 * Runs JAXB unmarshalling through a SAX parser that this code configures itself. The File,
 * InputStream and Reader overloads each wrap their input in an InputSource and delegate to the
 * InputSource overload. That overload builds a new namespace-aware parser with the
 * secure-processing feature on and hands its reader to the caller's Unmarshaller. Parser setup and
 * parse failures all surface as JAXBException.
 */
package oracle.glcm.opatch.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Secure unmarshaller from JAXB to avoid xml related vulnerabilities.
 *
 */

public class SecureUnmarshaller {

  public static Object unmarshal(Unmarshaller unmarshaller, File file) throws JAXBException {
    try {
      // Opening the file can fail before any parsing; that FileNotFoundException is rewrapped so
      // callers only handle JAXBException.
      InputSource inputSource = new InputSource(new FileInputStream(file));
      return unmarshal(unmarshaller, inputSource);
    } catch (FileNotFoundException e) {
      throw new JAXBException(e);
    }
  }

  public static Object unmarshal(Unmarshaller unmarshaller, InputStream inputStream) throws JAXBException {
    InputSource inputSource = new InputSource(inputStream);
    return unmarshal(unmarshaller, inputSource);
  }

  public static Object unmarshal(Unmarshaller unmarshaller, Reader reader) throws JAXBException {
    InputSource inputSource = new InputSource(reader);
    return unmarshal(unmarshaller, inputSource);
  }

  public static Object unmarshal(Unmarshaller unmarshaller, InputSource inputSource) throws JAXBException {
    try {
      // Build a namespace aware SAX parser with secure processing enabled
      SAXParserFactory spf = SAXParserFactory.newInstance();
      // The feature must be set on the factory before newSAXParser, because the parser takes its
      // settings from the factory at creation.
      spf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
      spf.setNamespaceAware(true);
      SAXParser sp = spf.newSAXParser();
      XMLReader reader = sp.getXMLReader();

      // Make an appropriate SAX source from the secure reader
      SAXSource source = new SAXSource(reader, inputSource);
      return unmarshaller.unmarshal(source);
    } catch (JAXBException e) {
      // Each caught type becomes a new JAXBException with the original as its cause.
      throw new JAXBException(e);
    } catch (SAXException e) {
      throw new JAXBException(e);
    } catch (ParserConfigurationException e) {
      throw new JAXBException(e);
    }
  }
}
