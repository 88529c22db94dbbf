package com.lanbevik.webservice.axistocastortweaks;

import java.io.IOException;
import java.util.Properties;

import javax.xml.transform.dom.DOMSource;

import org.springframework.oxm.Unmarshaller;
import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.client.core.FaultMessageResolver;
import org.springframework.ws.soap.SoapFaultDetail;
import org.springframework.ws.soap.SoapMessage;
import org.springframework.ws.soap.client.SoapFaultClientException;
import org.w3c.dom.Node;

/**
 * Resolves the fault message that was returned by the Castor-generated Web service, based
 * on the mappings set.
 */
public class CastorFaultMessageResolver implements FaultMessageResolver {
	private Unmarshaller unmarshaller;
	private Properties xmlToExceptionMappings = new Properties();

	/**
	 * Set the unmarshaller to use for turning the fault detail XML into an
	 * exception. An unmarshaller is required to be able to resolve exceptions.
	 * 
	 * @param unmarshaller
	 *            the unmarshaller
	 */
	public void setUnmarshaller(Unmarshaller unmarshaller) {
		this.unmarshaller = unmarshaller;
	}

	/**
	 * Sets the mappings between the name of the XML root element of a fault
	 * detail, and fully qualified class names of exceptions. If items are added
	 * to this mapping, a corresponding mapping must also be defined in the
	 * unmarshaller object.
	 * 
	 * @param xmlToExceptionMappings
	 *            the mappings between XML elements and exceptions
	 */
	public void setXmlToExceptionMappings(Properties xmlToExceptionMappings) {
		this.xmlToExceptionMappings = xmlToExceptionMappings;
	}

	public void resolveFault(WebServiceMessage message) throws IOException {

		Object exception = null;
		Node faultNode = null;
		String exceptionClassName = null;

		try {
			SoapMessage soapMessage = (SoapMessage) message;
			SoapFaultDetail faultDetail = soapMessage.getSoapBody().getFault()
					.getFaultDetail();

			// A fault must always be present, so if there is no detail, that
			// implies that
			// the web service threw a non-declared exception. Such faults
			// are not mapped to exceptions here; a SoapFaultClientException
			// is thrown instead.
			if (unmarshaller != null && faultDetail != null) {
				
	            faultNode = ((DOMSource)faultDetail.getSource()).getNode().getFirstChild();
	            // Skip any text or comment nodes before the detail's first element; only that
	            // first element is mapped.
	            while (faultNode != null && faultNode.getNodeType() != Node.ELEMENT_NODE)
	            	faultNode = faultNode.getNextSibling();
	            if (faultNode != null)
	            {
	    	        // The lookup key is the node name as written, including any namespace prefix.
	    	        exceptionClassName = xmlToExceptionMappings.getProperty(faultNode.getNodeName());
	    	        if (exceptionClassName != null)
	    	        {
						DOMSource domSource = new DOMSource(faultNode);
						exception = unmarshaller.unmarshal(domSource);
	    	        }
	            }
			
			}
		} catch (Exception e) {
			// Any failure here, including an unmarshalling error, is printed and ends with the
			// generic SoapFaultClientException below.
			e.printStackTrace();
		}

		// The unmarshalled object is thrown only if its class matches the mapped class name,
		// ignoring case. Mapped classes must extend RuntimeException for this cast to succeed.
		if (exception != null &&  exception.getClass().getName().equalsIgnoreCase(exceptionClassName))
			throw (RuntimeException) exception;
		else
			throw new SoapFaultClientException((SoapMessage) message);
	}
}
