/*
 * Builds one shared Hikari connection pool from the plugin config, using either MySQL or an SQLite
 * file in the plugin folder, and creates the user table. initDatabase must run before
 * getDataSource is used. It reports failure by logging and returning false rather than by
 * throwing. shutdown closes the pool.
 */
package com.torveto.addyauthreborn.utils;

import com.torveto.addyauthreborn.AddyAuthReborn;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DatabaseUtil {

    private static HikariDataSource dataSource;

    public static boolean initDatabase() {
        AddyAuthReborn plugin = AddyAuthReborn.getInstance();
        // The value is lowercased so that spellings such as MySQL match the cases below.
        String type = plugin.getConfig().getString("Database.Type", "sqlite").toLowerCase();
        HikariConfig config = new HikariConfig();

        try {
            switch (type) {
                case "mysql" -> {
                    config.setJdbcUrl("jdbc:mysql://" +
                            plugin.getConfig().getString("Database.Host", "localhost") + ":" +
                            plugin.getConfig().getInt("Database.Port", 3306) + "/" +
                            plugin.getConfig().getString("Database.Name", "addyauth"));
                    config.setUsername(plugin.getConfig().getString("Database.Username", "root"));
                    config.setPassword(plugin.getConfig().getString("Database.Password", ""));
                    config.setDriverClassName("com.mysql.cj.jdbc.Driver");
                }
                case "sqlite" -> {
                    config.setJdbcUrl("jdbc:sqlite:" + plugin.getDataFolder() + "/addyauth.db");
                    config.setDriverClassName("com.torveto.addyauthreborn.shaded.org.sqlite.JDBC");
                }
                // Any unrecognised type falls back to the same SQLite setup.
                default -> {
                    config.setJdbcUrl("jdbc:sqlite:" + plugin.getDataFolder() + "/addyauth.db");
                    config.setDriverClassName("com.torveto.addyauthreborn.shaded.org.sqlite.JDBC");
                }
            }

            // At most five connections are open at once across all users of the pool.
            config.setMaximumPoolSize(5);
            config.setPoolName("AddyAuthPool");

            dataSource = new HikariDataSource(config);
            // One connection is borrowed only to create the table, and try-with-resources hands it
            // back to the pool.
            try (Connection conn = dataSource.getConnection()) {
                createTables(conn);
            }

            return true;

        } catch (Exception e) {
            // Any error ends here, such as a missing driver or an unreachable server. If the pool
            // was already built before the error, dataSource stays set.
            plugin.getLogger().severe("Database initialization failed: " + e.getMessage());
            return false;
        }
    }

    private static void createTables(Connection conn) throws SQLException {
        // IF NOT EXISTS lets this run on every start without touching existing rows.
        // last_locked_at starts at 0 for new users.
        String mainTable = """
            CREATE TABLE IF NOT EXISTS addyauth_users (
                uuid VARCHAR(36) PRIMARY KEY,
                password_hash TEXT NOT NULL,
                last_locked_at BIGINT DEFAULT 0
            )
        """;

        try (Statement stmt = conn.createStatement()) {
            stmt.executeUpdate(mainTable);
        }
    }

    public static HikariDataSource getDataSource() {
        return dataSource;
    }

    public static void shutdown() {
        // This skips when no pool was built or the pool is already closed.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }
}
