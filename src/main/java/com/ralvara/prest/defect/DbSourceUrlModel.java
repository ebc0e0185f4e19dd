/*
 * Holds one database's JDBC url, user and password as set at construction; there are no setters,
 * so a model is only read through its getters.
 */
package com.ralvara.prest.defect;

/**
 * The connection data of a database: JDBC url, user and password, as read from prest.properties.
 */
public class DbSourceUrlModel {

	private String url;
	private String user;
	private String pass;

	public DbSourceUrlModel(String pUrl, String pUser, String pPass) {
		this.url = pUrl;
		this.user = pUser;
		this.pass = pPass;
	}

	//-------------------------------------------------------------------------
	// Getters
	//-------------------------------------------------------------------------

	public String getUrl() {
		return url;
	}
	public String getUser() {
		return user;
	}
	public String getPass() {
		return pass;
	}
}
