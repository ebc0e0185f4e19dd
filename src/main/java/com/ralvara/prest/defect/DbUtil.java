/*
 * Opens a JDBC connection through DriverManager from a connection model, and later closes a
 * statement and connection pair, statement first.
 */
package com.ralvara.prest.defect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Opens and closes JDBC connections described by a {@link DbSourceUrlModel}.
 */
public class DbUtil {

	/**
	 * Open a connection with the model's url, user and password
	 * @param pModel The connection data
	 * @return The open connection
	 * @throws SQLException
	 */
	public static Connection getConnection(DbSourceUrlModel pModel) throws SQLException {
		return DriverManager.getConnection(pModel.getUrl(), pModel.getUser(), pModel.getPass());
	}

	/**
	 * Close the statement, then the connection; either may be null
	 * @param pStmt The statement
	 * @param pConnection The connection
	 * @throws SQLException
	 */
	public static void closeDBConnection(PreparedStatement pStmt, Connection pConnection) throws SQLException {
		// The finally block closes the connection even when closing the statement throws; if both
		// throw, the connection's exception is the one that propagates.
		try {
			if (pStmt != null)
				pStmt.close();
		} finally {
			if (pConnection != null)
				pConnection.close();
		}
	}
}
