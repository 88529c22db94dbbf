package example;

import java.util.Calendar;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

import org.springframework.ws.server.endpoint.PayloadEndpoint;
import org.w3c.dom.Element;

/**
 * The example's order service for {@code <GetOrder OrderId="..."/>}. It holds no orders,
 * so every request ends in a fault.
 */
public class OrderEndpoint implements PayloadEndpoint {
	public Source invoke(Source request) throws Exception {
		// Assumes the request arrives as a DOMSource whose node is the GetOrder element.
		String orderId = ((Element) ((DOMSource) request).getNode()).getAttribute("OrderId");
		// A blank or whitespace-only id is rejected before any lookup.
		if (orderId.trim().isEmpty())
			throw new IllegalArgumentException("OrderId is empty");
		OrderNotFoundException ex = new OrderNotFoundException();
		ex.setOrderId(orderId);
		// Stamps the current time as the moment of the failed lookup.
		ex.setChecked(Calendar.getInstance());
		throw ex;
	}
}
