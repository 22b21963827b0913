/*
 * Unchecked exception carrying only a message; throwers need not declare it.
 */
package com.evdalor.jingo;

public class JingoRegistryException extends RuntimeException
{

    public JingoRegistryException(String msg)
    {
        super(msg);
    }

}
