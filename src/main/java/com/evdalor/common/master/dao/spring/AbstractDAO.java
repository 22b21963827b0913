package com.evdalor.common.master.dao.spring;

/**
 * The common superclass of the Spring DAO implementations.
 */
public abstract class AbstractDAO
{
}
