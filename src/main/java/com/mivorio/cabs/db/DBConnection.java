package com.mivorio.cabs.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Verbindung zu einer Datenbank mit Typ (S, O oder D), Schema und den Daten, mit denen
 * getConnection eine weitere, eigene Verbindung öffnet.
 */
public class DBConnection {
  public Connection c = null;
  public char dbType;
  public String schema = null;
  public String uri = null;
  public Properties cp = null;

  /**
   * Öffnet eine neue Verbindung mit URL und Anmeldedaten dieser Verbindung; der Aufrufer schließt
   * sie selbst.
   */
  public Connection getConnection() throws SQLException {
    return DriverManager.getConnection(uri, cp);
  }
}
