package com.mivorio.cabs.db;

/**
 * Fehler beim Einrichten der Datenbankwerkzeuge.
 */
public class DBException extends Exception {
  private static final long serialVersionUID = 1L;

  public DBException(String message) {
    super(message);
  }
}
