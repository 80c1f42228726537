/*
 * Declares an empty marker interface with no methods.
 */
package com.fs.util.common;

public abstract interface Symbol
{
	
}
