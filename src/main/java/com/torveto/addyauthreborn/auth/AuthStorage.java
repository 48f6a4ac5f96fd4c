package com.torveto.addyauthreborn.auth;

import com.torveto.addyauthreborn.AddyAuthReborn;
import com.torveto.addyauthreborn.utils.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Reads and writes addyauth_users through the shared pool; the SQL runs on SQLite and MySQL
 * alike. A failed statement is logged and answers false, null or 0.
 */
public class AuthStorage {

    /**
     * A failed query also answers false, so a database error reads as not registered.
     */
    public boolean isRegistered(UUID uuid) {
        return getPasswordHash(uuid) != null;
    }

    public boolean savePassword(UUID uuid, String hash) {
        // Boolean.TRUE.equals turns the null of a failed statement into false.
        return Boolean.TRUE.equals(execute("INSERT INTO addyauth_users (uuid, password_hash) VALUES (?, ?)",
                uuid.toString(), hash));
    }

    public String getPasswordHash(UUID uuid) {
        return (String) execute("SELECT password_hash FROM addyauth_users WHERE uuid = ?", uuid.toString());
    }

    /**
     * Only updates an existing row, so an unregistered player's lock time is not kept.
     */
    public void setLastLockTime(UUID uuid, long time) {
        execute("UPDATE addyauth_users SET last_locked_at = ? WHERE uuid = ?", time, uuid.toString());
    }

    public long getLastLockTime(UUID uuid) {
        // No row, a NULL column and a failed query all give 0; any Number type the driver returns
        // is accepted.
        return execute("SELECT last_locked_at FROM addyauth_users WHERE uuid = ?", uuid.toString())
                instanceof Number time ? time.longValue() : 0;
    }

    /**
     * A query answers the first column of its first row, or null when there is none; an update
     * answers whether it changed a row. A failure answers null.
     */
    private Object execute(String sql, Object... params) {
        try (Connection conn = DatabaseUtil.getDataSource().getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters count from 1.
                stmt.setObject(i + 1, params[i]);
            }
            // false from execute() means there is no result set, as for an INSERT or UPDATE.
            if (!stmt.execute()) return stmt.getUpdateCount() > 0;
            try (ResultSet rs = stmt.getResultSet()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        } catch (SQLException e) {
            AddyAuthReborn.getInstance().getLogger().severe("Database statement failed: " + e.getMessage());
            return null;
        }
    }
}
