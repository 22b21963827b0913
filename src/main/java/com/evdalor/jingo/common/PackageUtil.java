package com.evdalor.jingo.common;

import java.util.ArrayList;
import java.util.List;

/** 
 * Utility class to convert a fully qualified Java package/class name into
 * an array of package names.
 *
 * @description    Class datatype to hold reusable utilites.
 *
 */
public class PackageUtil
{


    /**
     * Helper method to convert the provided fully qualified class name
     * into a string array specifying all of the package folder structures
     * where the initial element in the array is the primary package
     * eg. for helloworld/message/MessageUtil,
     * corresponding array would have: {helloworld, message}.
     */
    public static String[] getPackageStructure(String fqClassName)
    {
        // Slash and dot separators are treated the same. A null name throws NullPointerException.
        fqClassName = fqClassName.replace('/', '.');

        if(fqClassName.startsWith(".") ||
           fqClassName.endsWith("."))
        {
            throw new IllegalArgumentException("Invalid class name: " + fqClassName);
        }

        List list = new ArrayList();

        // Example: "helloworld.message.MessageUtil" gives {helloworld, message}. The last segment
        // is always dropped, a name without a dot gives an empty array, and "a..B" gives {"a",
        // ""}.
        for(int i=0, pos=0; i<fqClassName.length(); )
        {
            pos = fqClassName.indexOf('.', i);

            // A leading dot was rejected above, so in practice this stops only on -1.
            if(pos <= 0)
            {
                break;
            }

            list.add(fqClassName.substring(i, pos));

            i = pos + 1;
        }

        String[] ret = new String[list.size()];
        list.toArray(ret);

        return(ret);
    }


    /**
     * Helper method equivalent to Class#getSimpleName().
     */
    public static String getClassNameWithoutPackage(String fqClassName)
    {
        // Slashes are not converted here, so "a/b/C" is returned unchanged.
        int pos = fqClassName.lastIndexOf('.');

        return(pos>0) ? fqClassName.substring(pos + 1) : fqClassName;
    }


}
