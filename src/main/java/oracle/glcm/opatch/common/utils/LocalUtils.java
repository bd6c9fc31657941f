/*
 * Static helpers that read patch metadata from a parsed DOM document, plus date, string and list
 * checks. Queries use getElementsByTagName, which matches at any depth in document order, and most
 * read only the first match; a missing element is logged with the metadata label and answered with
 * an empty list, null or false, while getDate throws.
 */
package oracle.glcm.opatch.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalUtils {
  private static final Logger logger = Logger.getLogger("LocalUtils");

  /**
   * Returns one row of attribute values per inner element under any outer element, flattened into
   * one list. Lookups cover all descendants, so nested outer elements repeat shared rows: for a b
   * inside an a inside another a, with outer a and inner b, the b row appears twice.
   */
  public static List<ArrayList<String>> getAttributes(Document doc, String outerElement,
    String elementName, List<String> attributeNames, String metadata) {
    // Query attributes of the inner element of the outer element.
    List<ArrayList<String>> listoflist = new ArrayList<ArrayList<String>>();
    NodeList nList = doc.getElementsByTagName(outerElement);

    if(nList.getLength() == 0) {
      logger.info(outerElement + " does not exist in " + metadata);
      return listoflist;
    }

    for(int i = 0; i < nList.getLength(); i++) {
      Node nNode = nList.item(i);
      if(nNode.getNodeType() == Node.ELEMENT_NODE) {
        Element eElement = (Element)nNode;
        NodeList cList = eElement.getElementsByTagName(elementName);
        for(int j = 0; j < cList.getLength(); j++) {
          Node n = cList.item(j);
          if(n.getNodeType() == Node.ELEMENT_NODE) {
            Element e = (Element)n;
            ArrayList<String> aList = new ArrayList<String>();
            for(String s : attributeNames) {
              // getAttribute gives an empty string, not null, for an absent attribute, so every
              // row has one entry per requested name.
              aList.add(e.getAttribute(s));
            }
            listoflist.add(aList);
          }
        }
      }
    }

    return listoflist;
  }
  
  /*
   * Query attributes of the inner elements, grouped per outer element.
   */
  public static List<List<ArrayList<String>>> getAttributesMultiple(Document doc, String outerElement,
    String elementName, List<String> attributeNames, String metadata) {
    
    // Rows stay grouped here: result gets one inner list per outer match, in document order, even
    // when it has no matching children, so result indexes line up with the outer elements.
    List<List<ArrayList<String>>> result = new ArrayList<List<ArrayList<String>>>() ;
    
    NodeList nList = doc.getElementsByTagName(outerElement);

    if(nList.getLength() == 0) {
      logger.info(outerElement + " does not exist in " + metadata);
      return result ;
    }

    for(int i = 0; i < nList.getLength(); i++) {
      Node nNode = nList.item(i);
      List<ArrayList<String>> level2 = new ArrayList<ArrayList<String>>() ;
      if(nNode.getNodeType() == Node.ELEMENT_NODE) {
        Element eElement = (Element)nNode;
        NodeList cList = eElement.getElementsByTagName(elementName);
        for(int j = 0; j < cList.getLength(); j++) {
          Node n = cList.item(j);
          if(n.getNodeType() == Node.ELEMENT_NODE) {
            Element e = (Element)n;
            ArrayList<String> aList = new ArrayList<String>();
            for(String s : attributeNames) {
              aList.add(e.getAttribute(s));
            }
            level2.add(aList);
          }
        }
      }
      result.add(level2) ;
    }

    return result;
  }

  /**
   * Reads the named attributes from the first matching element only.
   */
  public static List<String> getAttributes(Document doc, String elementName,
    List<String> attributeNames, String metadata) {
    // Query attributes of an element
    List<String> strList = new ArrayList<String>();
    NodeList nList = doc.getElementsByTagName(elementName);

    if(nList.getLength() == 0) {
      logger.info(elementName + " does not exist in " + metadata);
      return strList;
    }

    Node nNode = nList.item(0);
    if(nNode.getNodeType() == Node.ELEMENT_NODE) {
      Element e = (Element)nNode;
      for(String s : attributeNames) {
        strList.add(e.getAttribute(s));
      }
    }

    return strList;
  }

  /**
   * Returns null when the element is missing but an empty string when it exists without the
   * attribute.
   */
  public static String getAttribute(Document doc, String elementName, String attributeName,
    String metadata) {

    // Query attributes of an element
    String result = null;
    NodeList nList = doc.getElementsByTagName(elementName);

    if(nList.getLength() == 0) {
      logger.info(elementName + " does not exist in " + metadata);
      return null;
    }

    Node nNode = nList.item(0);
    if(nNode.getNodeType() == Node.ELEMENT_NODE) {
      Element e = (Element)nNode;
      result = e.getAttribute(attributeName);
    }

    return result;
  }

  /**
   * new Boolean yields true only for "true" in any case, so a missing element, an empty element or
   * any other text gives false.
   */
  public static Boolean getBooleanValue(Document doc, String elementName, String metadata) {

    Boolean result = new Boolean(false);
    NodeList nList = doc.getElementsByTagName(elementName);

    if(nList.getLength() == 0) {
      logger.info(elementName + " does not exist in " + metadata);
      return result;
    }

    Node node = nList.item(0);
    Node textNode = node.getFirstChild();
    if(textNode != null) {
      return new Boolean(textNode.getNodeValue());
    }

    return result;
  }

  /**
   * Returns the first matching element's first child value, or null when either is absent or that
   * child is itself an element.
   */
  public static String getValue(Document doc, String elementName, String metadata) {
    NodeList nList = doc.getElementsByTagName(elementName);

    if(nList.getLength() == 0) {
      logger.info(elementName + " does not exist in " + metadata);
      return null;
    }

    Node node = nList.item(0);
    Node textNode = node.getFirstChild();
    if(textNode != null) {
      return textNode.getNodeValue();
    }

    return null;
  }

  /**
   * Each inner name must match a descendant of the first outer element that has a child node;
   * otherwise the chained calls throw NullPointerException.
   */
  public static List<String> getValues(Document doc, String outerElement,
    List<String> innerElements, String metadata) {

    List<String> result = new ArrayList<String>();
    NodeList nList = doc.getElementsByTagName(outerElement);

    if(nList.getLength() == 0) {
      logger.info(outerElement + " does not exist in " + metadata);
      return result;
    }

    Node nNode = nList.item(0);
    if(nNode.getNodeType() == Node.ELEMENT_NODE) {
      Element eElement = (Element)nNode;
      for(String s : innerElements) {
        Node node = eElement.getElementsByTagName(s).item(0);
        result.add(node.getFirstChild().getNodeValue());
      }
    }

    return result;
  }

  public static Calendar getDate(Document doc, String elementName, String metadata) {

    List<String> attrNames = new ArrayList<String>(Arrays.asList("year", "month", "day", "time",
        "zone"));
    // An empty list means the element is absent; otherwise it holds five values in year, month,
    // day, time, zone order.
    List<String> attrValues = getAttributes(doc, elementName, attrNames, metadata);

    if(attrValues.size() == 0) {
      throw new RuntimeException("Error: The patch creation date is missing");
    }

    StringBuffer errMesg = new StringBuffer();
    // Collects every blank attribute before failing: with month and time blank the text is
    // "month","time", and the substring below drops the trailing comma.
    for(int i = 0; i < attrValues.size(); i++) {
      String v = attrValues.get(i);
      if(v.length() == 0) {
        errMesg.append(getDateErrorMesg(i));
      }
    }

    if(errMesg.length() > 0) {
      throw new RuntimeException("Error: The patch creation date does not have " +
        errMesg.substring(0, errMesg.length() - 1) + " element(s)");
    }

    String timezone = attrValues.get(attrValues.size() - 1);
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timezone));
    int[] timeComponents = getTimeComponents(attrValues.get(3));
    c.set(Integer.parseInt(attrValues.get(0)), getMonth(attrValues.get(1)),
      Integer.parseInt(attrValues.get(2)), timeComponents[0], timeComponents[1], timeComponents[2]);
    // Calendar.getInstance starts from the current time, so without this the milliseconds would
    // carry over and two identical patch dates would not compare equal.
    c.set(Calendar.MILLISECOND, 0);

    return c;
  }

  /**
   * Maps an attribute index to its quoted name plus a comma; index 4 reports "timezone" for the
   * zone attribute, and any other index adds nothing.
   */
  private static String getDateErrorMesg(int i) {

    String missingElement = null;

    switch(i) {
    case 0:
      missingElement = "\"year\",";
      break;
    case 1:
      missingElement = "\"month\",";
      break;
    case 2:
      missingElement = "\"day\",";
      break;
    case 3:
      missingElement = "\"time\",";
      break;
    case 4:
      missingElement = "\"timezone\",";
      break;
    default:
      missingElement = "";
      break;
    }

    return missingElement;
  }

  public static List<String> getAttributes(Element element, List<String> attributeNames,
    String metadata) {

    List<String> strList = new ArrayList<String>();

    for(String s : attributeNames) {
      strList.add(element.getAttribute(s));
    }

    return strList;
  }

  /**
   * Matches three-letter English month abbreviations case-insensitively and returns the zero-based
   * Calendar constant; other text logs and returns -1, which getDate passes straight to
   * Calendar.set.
   */
  private static int getMonth(String month) {

    if(month.equalsIgnoreCase("Jan")) {
      return Calendar.JANUARY;
    } else if(month.equalsIgnoreCase("Feb")) {
      return Calendar.FEBRUARY;
    } else if(month.equalsIgnoreCase("Mar")) {
      return Calendar.MARCH;
    } else if(month.equalsIgnoreCase("Apr")) {
      return Calendar.APRIL;
    } else if(month.equalsIgnoreCase("May")) {
      return Calendar.MAY;
    } else if(month.equalsIgnoreCase("Jun")) {
      return Calendar.JUNE;
    } else if(month.equalsIgnoreCase("Jul")) {
      return Calendar.JULY;
    } else if(month.equalsIgnoreCase("Aug")) {
      return Calendar.AUGUST;
    } else if(month.equalsIgnoreCase("Sep")) {
      return Calendar.SEPTEMBER;
    } else if(month.equalsIgnoreCase("Oct")) {
      return Calendar.OCTOBER;
    } else if(month.equalsIgnoreCase("Nov")) {
      return Calendar.NOVEMBER;
    } else if(month.equalsIgnoreCase("Dec")) {
      return Calendar.DECEMBER;
    } else {
      logger.info("Invalid month string in date");
      return -1;
    }
  }

  /**
   * Splits on colons and parses each field cut to two characters, so "09:05:07" gives 9, 5, 7 and
   * "12:30:45Z" gives 12, 30, 45. Missing fields stay 0; a fourth field overruns the array and
   * non-numeric text throws NumberFormatException.
   */
  private static int[] getTimeComponents(String time) {
    int[] result = new int[3];
    if(time == null || time.equals("")) return result;
    StringTokenizer st = new StringTokenizer(time, ":");
    logger.info("Tokens in time:" + st.countTokens());
    int i = 0;
    while(st.hasMoreElements()) {
      String token = st.nextToken();
      if(token.length() > 2) {
        token = token.substring(0, 2);
      }
      result[i++] = Integer.parseInt(token);
    }
    return result;
  }

  /**
   * Formats the instant in UTC as fourteen digits, year down to seconds, then a literal Z; a new
   * formatter per call avoids sharing a SimpleDateFormat between threads.
   */
  public static String convertDate(Date date) {
    
    String TIME_ZONE = "UTC" ;
    String FORMAT = "yyyyMMddHHmmss'Z'" ;
    
    TimeZone utcZone = null;
    DateFormat isoFormat = null;
    utcZone = TimeZone.getTimeZone(TIME_ZONE);
    isoFormat = new SimpleDateFormat(FORMAT) ;
    isoFormat.setTimeZone(utcZone) ;
    return isoFormat.format(date) ;
  }

  /**
   * A null list gives false and null entries never match, but a null s throws once the list has an
   * element.
   */
  public static boolean checkStringExistsInListIgnoreCase(String s, List<String> list) {
    boolean result = false;
    if(list != null) {
      Iterator<String> iterator = list.iterator();
      while(iterator.hasNext()) {
        String str = iterator.next();
        if(s.equalsIgnoreCase(str)) {
          result = true;
          break;
        }
      }
    }

    return result;
  }

  /**
   * With trim set, whitespace-only text counts as empty: "  " gives true with trim and false
   * without.
   */
  public static boolean isNullOrEmpty(String str, boolean trim) {
    if(str == null)
      return true;
    int length = trim ? str.trim().length() : str.length();
    return (length < 1);
  }
}
