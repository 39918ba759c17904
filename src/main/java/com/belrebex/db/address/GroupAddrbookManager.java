/*
 * Declares a group address-book manager that adds nothing to AddrbookManager.
 */
package com.belrebex.db.address;

public class GroupAddrbookManager
	extends AddrbookManager
{
}
