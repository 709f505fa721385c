package com.valbedor.paper;

/**
 * The patient line of a report header, printed as given.
 */
public class UserInfo {
	public String id;
	public String name;
	public String sex;
	public String age;
	public String hr;
	/**
	 * The record time shown under the ID.
	 */
	public String time;
}
