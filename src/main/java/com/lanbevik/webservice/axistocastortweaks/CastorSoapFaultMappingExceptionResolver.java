package com.lanbevik.webservice.axistocastortweaks;

import java.io.IOException;
import java.util.Properties;

import org.springframework.oxm.Marshaller;
import org.springframework.oxm.XmlMappingException;
import org.springframework.ws.soap.SoapFault;
import org.springframework.ws.soap.server.endpoint.SoapFaultMappingExceptionResolver;

/**
 * Resolves exceptions to SOAP Faults by checking if any custom mapping properties matches the
 * exception's fully qualified classname, or if the fully qualified classname of any of its superclasses exist.
 * If found, customizeFault(Object, Exception, SoapFault) is called to further customizing the SoapFault by filling in the SOAP
 * Body or Header Elements.
 */

public class CastorSoapFaultMappingExceptionResolver extends SoapFaultMappingExceptionResolver
{
	private Marshaller marshaller; 
	private Properties mappings; 
	
	public void setMarshaller(Marshaller marshaller)
	{
		this.marshaller = marshaller;
	}

	/**
	 * Overridden to keep a reference to the mapping properties.
	 */
	@Override
	public void setExceptionMappings(Properties exceptionMappings) 
	{
		super.setExceptionMappings(exceptionMappings);
		// A reference is kept here so that customizeFault can check which class names are mapped.
		this.mappings = exceptionMappings;
	}
	
	/**
	 * Customize the fault by marshalling the exception into the fault detail,
	 * if the exception's class name is one of the mapped exceptions.
	 * 
	 * @param endpoint the current MessageEndpoint
	 * @param ex the exception that was thrown to the endpoint
	 * @param fault the SOAP Fault to further customize
	 */
	protected void customizeFault(Object endpoint, Exception ex, SoapFault fault) 
	{
		try
		{
			// Only an exact class-name match gets a detail. A subclass resolved through its
			// superclass's mapping gets a fault with no detail. Mappings must be set before any
			// fault is customized.
			if (this.mappings.containsKey(ex.getClass().getName()))
			{
				marshaller.marshal(ex, fault.addFaultDetail().getResult());	
			}
		}
		
		catch(XmlMappingException exc)
		{
			// Marshalling errors are printed, and the fault is still returned.
			exc.printStackTrace();
		}
		catch(IOException exc)
		{
			exc.printStackTrace();
		}
	}
}
