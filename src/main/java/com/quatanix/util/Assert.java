package com.quatanix.util;

/**
 *   A class with common assertion methods.
 */	
public class Assert
{
	/**
	 *   Throws an IllegalArgumentException with the given detail message,
	 *   if the given condition is false.
	 *
	 *   @param msg the detail message.
	 *   @param cond the condition which should evaluate to true.
	 *   @throws IllegalArgumentException when cond is false.
	 */
	public static void checkArg(String msg, boolean cond)
		throws IllegalArgumentException
	{
		// Any false condition is reported as IllegalArgumentException carrying msg unchanged.
		if(!cond)
			throw new IllegalArgumentException(msg);
	}

	/**
	 *   Throws an NullPointerException with the given detail message,
	 *   if the given reference is null.
	 *
	 *   @param msg the detail message.
	 *   @param ref the reference which should not be null.
	 *   @throws NullPointerException when ref is null.
	 */
	public static void checkRef(String msg, Object ref)
		throws IllegalArgumentException
	{
		// Only a null ref throws; every other value, of any type, passes.
		if(ref == null)
			throw new NullPointerException(msg);
	}
}
