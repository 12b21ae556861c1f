/*
 * A plain data holder that pairs an int id with a name and an active flag.
 */
package com.tallalin.classes;

public class AdCompany {
	public int id;
	public String mName;
	public boolean mActive;
	
	public AdCompany(int id,String name, boolean active){
		this.id = id;
		this.mName = name;
		this.mActive = active;
	}
	
}
