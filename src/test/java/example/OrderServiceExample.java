/*
 * Runs the example end to end over HTTP: an embedded Jetty server hosts a MessageDispatcherServlet
 * configured from example/server.xml, and a WebServiceTemplate on the same JVM sends one GetOrder
 * request for each argument. Its CastorFaultMessageResolver turns an OrderNotFoundException detail
 * back into that exception, and other faults surface as SoapFaultClientException. The server is
 * started before any request is sent and is stopped even if a request fails.
 */
package example;

import java.net.InetSocketAddress;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.core.io.ClassPathResource;
import org.springframework.oxm.castor.CastorMarshaller;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.soap.client.SoapFaultClientException;
import org.springframework.ws.transport.http.MessageDispatcherServlet;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

import com.lanbevik.webservice.axistocastortweaks.CastorFaultMessageResolver;

/**
 * Starts the order service (example/server.xml) in embedded Jetty, asks it for each order id
 * given as an argument, and prints the fault that comes back.
 */
public class OrderServiceExample {
	public static void main(String[] args) throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the connector once the
		// server has started.
		Server server = new Server(new InetSocketAddress("localhost", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(MessageDispatcherServlet.class, "/*").setInitParameter("contextConfigLocation", "classpath:example/server.xml");
		server.setHandler(context);
		server.start();
		try {
			CastorMarshaller unmarshaller = new CastorMarshaller();
			unmarshaller.setMappingLocation(new ClassPathResource("example/mapping.xml"));
			unmarshaller.afterPropertiesSet();
			Properties mappings = new Properties();
			// The key is the local name of the fault's detail element, and the value is the class
			// that the Castor mapping unmarshals it into.
			mappings.setProperty("OrderNotFoundException", "example.OrderNotFoundException");
			CastorFaultMessageResolver faultMessageResolver = new CastorFaultMessageResolver();
			faultMessageResolver.setUnmarshaller(unmarshaller);
			faultMessageResolver.setXmlToExceptionMappings(mappings);
			WebServiceTemplate template = new WebServiceTemplate();
			template.setDefaultUri("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/orders");
			template.setFaultMessageResolver(faultMessageResolver);
			for (String orderId : args) {
				try {
					// The reply is never used, because the endpoint answers every request with a
					// fault and the template raises that fault as an exception.
					template.sendSourceAndReceiveToResult(new StringSource("<GetOrder OrderId=\"" + orderId + "\"/>"), new StringResult());
				} catch (OrderNotFoundException e) {
					// %<tT reuses the previous argument, so the same Calendar is printed as date,
					// then time.
					System.out.printf("OrderNotFoundException: order %s, checked %tF %<tT%n", e.getOrderId(), e.getChecked());
				} catch (SoapFaultClientException e) {
					System.out.println("Fault: " + e.getFaultStringOrReason());
				}
			}
		} finally {
			server.stop();
		}
	}
}
