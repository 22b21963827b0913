/*
 * Declares an empty class with no fields or methods.
 */
package com.evdalor.common.jdbc;

public class ConnectionValidator
{
}
