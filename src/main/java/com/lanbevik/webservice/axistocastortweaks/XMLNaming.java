package com.lanbevik.webservice.axistocastortweaks;

import org.exolab.castor.xml.AbstractXMLNaming;

/**
 *  XMLNaming extends AbstractXMLNaming and overrides toXMLName.  When Castor marshals from Java to XML,
 *  the first letter after the last '.' of a name is turned into its uppercase equivalent, if it is
 *  lowercase.  A name of a single character is returned in uppercase.
 */

public class XMLNaming extends AbstractXMLNaming {
	public String createXMLName(Class clazz) {
		throw new UnsupportedOperationException("Method has moved to JavaNaming!");
	}

	public String toXMLName(String className) {
		if (className == null)
			return null;
		if (className.length() == 0)
			return className;
		if(className.length() == 1)
			return className.toUpperCase();

		String ret = className;

		int indexOfFirstLetter = 0;
		// A name without '.' gives lastIndexOf -1, so the first letter is at index 0. A name
		// ending in '.', such as "com.acme.", is returned unchanged.
		if (ret.length() <= className.lastIndexOf('.') + 1) {
			// nothing follows the last '.'
			return ret;
		} else {
			indexOfFirstLetter = className.lastIndexOf('.') + 1;
		}

		// Only change the case if the first letter actually is lower case
		if(Character.isLowerCase(className.charAt(indexOfFirstLetter))) {
			StringBuffer buf = new StringBuffer(className);
			buf.setCharAt(indexOfFirstLetter, Character.toUpperCase(className.charAt(indexOfFirstLetter)));
			ret = buf.toString();
		}
		return ret;
	}
}
