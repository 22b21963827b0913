/*
 * Stand-in for part of the FireStorm runtime (com.evdalor.firestorm.runtime.util), another
 * product that this source does not hold: only what this library calls.
 */
package com.evdalor.firestorm.runtime.util;

import java.sql.SQLException;

/**
 * Hands out the next primary key for a table.
 */
public interface IDGenerator {

	long getNextId(String tableName) throws SQLException;
}
