// Stand-in for the server runtime's logging library, which can't be had here: only the members
// this project calls.
package com.tibco.ep.dtm.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A set of messages held in a class's public static String fields.
 */
public class MessageBundle
{
    
    /**
     * Sets each public static String field of a bundle class to the value under the field's name
     * in the properties resource named after the class.
     * 
     * @param bundleClass
     *            The bundle class.
     */
    protected static void initializeMessages(Class<?> bundleClass)
    {
        final Properties messages = new Properties();
        final String resource = bundleClass.getSimpleName() + ".properties";
        try (InputStream in = bundleClass.getResourceAsStream(resource))
        {
            if (in == null)
            {
                throw new IllegalStateException("missing message resource " + resource);
            }
            messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (Field field : bundleClass.getFields())
            {
                final int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && field.getType() == String.class)
                {
                    field.set(null, messages.getProperty(field.getName()));
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }
    
}
