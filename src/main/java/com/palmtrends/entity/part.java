/*
 * One sub-column entry from part_list: part_type is the parent column, and part_sa is the id used
 * to load the entry's list.
 */
package com.palmtrends.entity;

public class part {
	public String part_name;
	public String part_sa;
	public int part_index;
	public String part_type;
}
