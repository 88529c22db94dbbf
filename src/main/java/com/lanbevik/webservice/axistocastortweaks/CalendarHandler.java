package com.lanbevik.webservice.axistocastortweaks;

import java.util.Calendar;
import java.util.Date;

import org.exolab.castor.mapping.GeneralizedFieldHandler;

/**
 * Castor, by default, maps 'dateTime' in XML to a JAVA 'Date'. This fieldHandler
 * is for converting between 'dateTime' in XML and a JAVA 'Calendar'
 * 
 * To use it, reference it in mapping.xml as:
 * 
 * <field name="xmlCreated" type="date" handler="com.lanbevik.webservice.axistocastortweaks.CalendarHandler">
 * 		<bind-xml name="created" node="attribute" type="dateTime" />
 * </field>
 * 
 * The order of the xml elements is important. mapping elements first,
 * then fields, then 'bind-xml'
 */
public class CalendarHandler extends GeneralizedFieldHandler 
{

    /**
     * Converts the value that is stored in the object. Will convert
     * it to a Date for xml
     * @param object	the value returned from the object (a Calendar)
     * @return the converted value (a Date)
     */
    public Object convertUponGet(Object object) 
    {
        if (object == null) 
        {
            // A null Calendar is passed through as null rather than converted.
            return null;
        }
        // Only the instant is carried over; the Calendar's own time zone is not part of the Date.
        return ((Calendar)object).getTime();
    }

    /**
     * Converts the value obtained from the xml (a Date) to a Calendar
     * value.
     * @param object 	the value returned from xml (a Date)
     * @return the converted value (a Calendar)
     */
    public Object convertUponSet(Object object)
    {
        if (object == null) 
        {
            return null;
        }
        // The new Calendar uses the default time zone and locale, so the parsed dateTime's offset
        // is not kept, only its instant.
        Calendar newDate = Calendar.getInstance();
        newDate.setTime((Date)object);
        return newDate;
    }
    
    /**
     * The type of the field handled by this field handler.
     * @return the type (a Class object) this 'field' represents.
     */
    public Class getFieldType()
    {
        return Calendar.class;
    }
}
