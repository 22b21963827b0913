package com.evdalor.common.master.exceptions;

@SuppressWarnings("serial")
public class DaoException extends Exception
{

	/**	Basic constructor.  Just invokes super(s, t) to pass arguments along.
	*	@param	s String containing explanation of exception.
	*   @param  t Arbitrary Throwable object.
	*/
	public DaoException( String s, Throwable t )
	{
		super( s, t );
	}

	/**	Simple constructor.  Just invokes super(s) to pass arguments along.
	*	@param	s String containing explanation of exception.
	*/
	public DaoException( String s )
	{
		super( s );
	}
}
