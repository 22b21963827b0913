package com.evdalor.common.master.factory;

import com.evdalor.common.master.dao.CoCodeDao;
import com.evdalor.common.master.dao.DbsAutoIncrementDao;
import com.evdalor.common.master.dao.DbsConfigDao;
import com.evdalor.common.master.dao.DbsConfigElementDao;
import com.evdalor.common.master.dao.DbsConfigElementTypeDao;
import com.evdalor.common.master.dao.DbsServerAclDao;
import com.evdalor.common.master.dao.DbsServerMemberAllocationControlDao;
import com.evdalor.common.master.dao.DbsServerMemberDao;
import com.evdalor.common.master.dao.DbsServerMemberTopicDao;
import com.evdalor.common.master.dao.DbsTopicDao;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * This is the factory class for all dao objects.  It delegates to the Spring bean container
 * for object creation.
 **/
public class DaoFactory 
{
	/** the bean factory reference **/
	protected final static BeanFactory bf = new XmlBeanFactory(new ClassPathResource("dao-beans.xml"));

	/**
	 * Method 'createCoCodeDao'
	 * 
	 * @return CoCodeDao
	 */
	public static CoCodeDao createCoCodeDao()
	{
		// The bean container reads dao-beans.xml once, when this class is initialised. If that
		// file is missing or invalid, the class fails to initialise and every create method here
		// fails with it. Each bean name must match an id in that file exactly. A missing id, or a
		// bean of another type, fails at runtime rather than at compile time.
		return (CoCodeDao)bf.getBean("CoCodeDao");
	}

	/**
	 * Method 'createDbsAutoIncrementDao'
	 * 
	 * @return DbsAutoIncrementDao
	 */
	public static DbsAutoIncrementDao createDbsAutoIncrementDao()
	{
		return (DbsAutoIncrementDao)bf.getBean("DbsAutoIncrementDao");
	}

	/**
	 * Method 'createDbsServerAclDao'
	 * 
	 * @return DbsServerAclDao
	 */
	public static DbsServerAclDao createDbsServerAclDao()
	{
		return (DbsServerAclDao)bf.getBean("DbsServerAclDao");
	}

	/**
	 * Method 'createDbsConfigDao'
	 * 
	 * @return DbsConfigDao
	 */
	public static DbsConfigDao createDbsConfigDao()
	{
		return (DbsConfigDao)bf.getBean("DbsConfigDao");
	}

	/**
	 * Method 'createDbsConfigElementTypeDao'
	 * 
	 * @return DbsConfigElementTypeDao
	 */
	public static DbsConfigElementTypeDao createDbsConfigElementTypeDao()
	{
		return (DbsConfigElementTypeDao)bf.getBean("DbsConfigElementTypeDao");
	}

	/**
	 * Method 'createDbsServerMemberDao'
	 * 
	 * @return DbsServerMemberDao
	 */
	public static DbsServerMemberDao createDbsServerMemberDao()
	{
		return (DbsServerMemberDao)bf.getBean("DbsServerMemberDao");
	}

	/**
	 * Method 'createDbsServerMemberAllocationControlDao'
	 * 
	 * @return DbsServerMemberAllocationControlDao
	 */
	public static DbsServerMemberAllocationControlDao createDbsServerMemberAllocationControlDao()
	{
		return (DbsServerMemberAllocationControlDao)bf.getBean("DbsServerMemberAllocationControlDao");
	}

	/**
	 * Method 'createDbsServerMemberTopicDao'
	 * 
	 * @return DbsServerMemberTopicDao
	 */
	public static DbsServerMemberTopicDao createDbsServerMemberTopicDao()
	{
		return (DbsServerMemberTopicDao)bf.getBean("DbsServerMemberTopicDao");
	}

	/**
	 * Method 'createDbsTopicDao'
	 * 
	 * @return DbsTopicDao
	 */
	public static DbsTopicDao createDbsTopicDao()
	{
		return (DbsTopicDao)bf.getBean("DbsTopicDao");
	}

	/**
	 * Method 'createDbsConfigElementDao'
	 * 
	 * @return DbsConfigElementDao
	 */
	public static DbsConfigElementDao createDbsConfigElementDao()
	{
		// Whether each call returns a new DAO or a shared one is set by the bean's scope in
		// dao-beans.xml, not by these methods. Callers should not assume a fresh instance.
		return (DbsConfigElementDao)bf.getBean("DbsConfigElementDao");
	}

}
