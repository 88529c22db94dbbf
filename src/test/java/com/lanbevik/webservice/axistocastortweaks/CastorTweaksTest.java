/*
 * Tests a Castor calendar handler, an XML naming rule and a pair of SOAP fault resolvers, all
 * driven by one CastorMarshaller loaded from example/mapping.xml. Exceptions are marshalled to DOM
 * and back, or turned into a SOAP fault by CastorSoapFaultMappingExceptionResolver and then read
 * back by CastorFaultMessageResolver. The helpers fault and resolveFault build both sides fresh on
 * each call, and they share only the marshaller that setUp rebuilds before each test.
 */
package com.lanbevik.webservice.axistocastortweaks;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Properties;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.oxm.castor.CastorMarshaller;
import org.springframework.ws.context.DefaultMessageContext;
import org.springframework.ws.context.MessageContext;
import org.springframework.ws.soap.SoapFault;
import org.springframework.ws.soap.SoapMessage;
import org.springframework.ws.soap.client.SoapFaultClientException;
import org.springframework.ws.soap.saaj.SaajSoapMessageFactory;
import org.springframework.ws.soap.server.endpoint.SoapFaultDefinition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import example.OrderNotFoundException;

public class CastorTweaksTest {
	private CastorMarshaller marshaller;

	@Before
	public void setUp() throws Exception {
		marshaller = new CastorMarshaller();
		marshaller.setMappingLocation(new ClassPathResource("example/mapping.xml"));
		// The mapping is only loaded here, so marshal and unmarshal calls made before this would
		// not use example/mapping.xml.
		marshaller.afterPropertiesSet();
	}

	private static OrderNotFoundException notFound(String orderId, long millis) {
		OrderNotFoundException ex = new OrderNotFoundException();
		ex.setOrderId(orderId);
		// A millis of 0 leaves checked null, which is how the tests produce an exception without a
		// Checked attribute.
		if (millis != 0) {
			Calendar checked = Calendar.getInstance();
			checked.setTimeInMillis(millis);
			ex.setChecked(checked);
		}
		return ex;
	}

	private Element marshal(Object o) throws Exception {
		DOMResult result = new DOMResult();
		marshaller.marshal(o, result);
		// A DOMResult built without a node receives a new Document, so the cast holds and the root
		// element is the marshalled object.
		return ((org.w3c.dom.Document) result.getNode()).getDocumentElement();
	}

	@Test
	public void calendarHandlerWritesAndReadsDateTime() throws Exception {
		Element element = marshal(notFound("A-17", 1765442411123L));
		// The attribute is parsed as an xsd:dateTime, and the exact millisecond count must
		// survive, so the written value has to carry fractional seconds.
		assertEquals(1765442411123L, DatatypeFactory.newInstance().newXMLGregorianCalendar(element.getAttribute("Checked")).toGregorianCalendar().getTimeInMillis());
		OrderNotFoundException back = (OrderNotFoundException) marshaller.unmarshal(new DOMSource(element));
		assertEquals(1765442411123L, back.getChecked().getTimeInMillis());

		// A null calendar must leave the attribute out entirely rather than write an empty value,
		// and reading that back must give null.
		element = marshal(notFound("A-17", 0));
		assertFalse(element.hasAttribute("Checked"));
		assertNull(((OrderNotFoundException) marshaller.unmarshal(new DOMSource(element))).getChecked());
	}

	@Test
	public void xmlNamingGivesUpperCaseNames() throws Exception {
		// 1L rather than 0 makes notFound set a calendar, so Checked is expected to be present.
		Element element = marshal(notFound("A-17", 1L));
		assertEquals("OrderNotFoundException", element.getNodeName());
		assertEquals("A-17", element.getAttribute("OrderId"));
		assertTrue(element.hasAttribute("Checked"));

		XMLNaming naming = new XMLNaming();
		// As asserted here, toXMLName passes null and "" through, upper-cases the first letter
		// after the last dot ("com.acme.order" gives "com.acme.Order"), and leaves a trailing dot
		// or an already upper-case name unchanged.
		assertNull(naming.toXMLName(null));
		assertEquals("", naming.toXMLName(""));
		assertEquals("A", naming.toXMLName("a"));
		assertEquals("com.acme.Order", naming.toXMLName("com.acme.order"));
		assertEquals("com.acme.", naming.toXMLName("com.acme."));
		assertEquals("Order", naming.toXMLName("Order"));
	}

	private SoapMessage fault(Exception ex) throws Exception {
		MessageContext context = new DefaultMessageContext(new SaajSoapMessageFactory(MessageFactory.newInstance()));
		CastorSoapFaultMappingExceptionResolver resolver = new CastorSoapFaultMappingExceptionResolver();
		resolver.setMarshaller(marshaller);
		SoapFaultDefinition server = new SoapFaultDefinition();
		server.setFaultCode(SoapFaultDefinition.SERVER);
		resolver.setDefaultFault(server);
		Properties mappings = new Properties();
		// The value gives the fault code and then the fault string; any exception not listed falls
		// back to the SERVER default set above.
		mappings.setProperty("example.OrderNotFoundException", "CLIENT,Order not found");
		resolver.setExceptionMappings(mappings);
		// The resolver must report that it handled every exception passed in, mapped or not,
		// because the default fault covers the rest.
		assertTrue(resolver.resolveException(context, null, ex));
		return (SoapMessage) context.getResponse();
	}

	private Exception resolveFault(SoapMessage message, String detailElement) throws Exception {
		CastorFaultMessageResolver resolver = new CastorFaultMessageResolver();
		resolver.setUnmarshaller(marshaller);
		Properties xmlToException = new Properties();
		// A null detailElement leaves the mappings empty, so no detail entry can be turned back
		// into an exception.
		if (detailElement != null)
			xmlToException.setProperty(detailElement, "example.OrderNotFoundException");
		resolver.setXmlToExceptionMappings(xmlToException);
		try {
			resolver.resolveFault(message);
		} catch (RuntimeException e) {
			return e;
		}
		// resolveFault always throws on a fault message; reaching here means it returned normally.
		throw new AssertionError("no exception thrown");
	}

	@Test
	public void mappedExceptionTravelsThroughFaultDetail() throws Exception {
		SoapMessage message = fault(notFound("B-2", 1765442411123L));
		SoapFault soapFault = message.getSoapBody().getFault();
		assertEquals("Order not found", soapFault.getFaultStringOrReason());
		assertEquals("OrderNotFoundException", soapFault.getFaultDetail().getDetailEntries().next().getName().getLocalPart());

		OrderNotFoundException thrown = (OrderNotFoundException) resolveFault(message, "OrderNotFoundException");
		assertEquals("B-2", thrown.getOrderId());
		assertEquals(1765442411123L, thrown.getChecked().getTimeInMillis());

		Node detail = ((DOMSource) soapFault.getFaultDetail().getSource()).getNode();
		// A whitespace text node is put ahead of the detail entry, and the next line checks that
		// the entry is still found and mapped.
		detail.insertBefore(detail.getOwnerDocument().createTextNode("\n  "), detail.getFirstChild());
		assertTrue(resolveFault(message, "OrderNotFoundException") instanceof OrderNotFoundException);
	}

	@Test
	public void unmappedFaultsBecomeSoapFaultClientException() throws Exception {
		SoapMessage message = fault(new IllegalArgumentException("OrderId is empty"));
		// An unmapped exception yields a fault with no detail, so the client side can only raise
		// the generic SoapFaultClientException.
		assertNull(message.getSoapBody().getFault().getFaultDetail());
		assertTrue(resolveFault(message, "OrderNotFoundException") instanceof SoapFaultClientException);

		message = fault(notFound("B-2", 1L));
		// The detail is present but no mapping names its element, which also falls back to
		// SoapFaultClientException.
		assertTrue(resolveFault(message, null) instanceof SoapFaultClientException);
	}
}
