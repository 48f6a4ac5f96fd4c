/*
 * Keeps passwords as bcrypt hashes in AuthStorage and tracks locked players in an in-memory set.
 * Registration hashes and saves at most once per UUID. A successful password check also clears the
 * lock, and lock() both adds the UUID and records the lock time in storage.
 */
package com.torveto.addyauthreborn.auth;

import com.torveto.addyauthreborn.shaded.bcrypt.crypto.bcrypt.BCrypt;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthManager {

    private final AuthStorage storage;
    /**
     * A concurrent set because it is read from event handlers, including the asynchronous chat
     * event.
     */
    private final Set<UUID> lockedPlayers = ConcurrentHashMap.newKeySet();

    public AuthManager() {
        this.storage = new AuthStorage();
    }

    public boolean isRegistered(UUID uuid) {
        return storage.isRegistered(uuid);
    }

    public boolean registerPassword(UUID uuid, String plainPassword) {
        if (isRegistered(uuid)) {
            return false;
        }
        // Cost factor 12 means 2^12 key-expansion rounds per hash.
        String hash = BCrypt.withDefaults().hashToString(12, plainPassword.toCharArray());
        return storage.savePassword(uuid, hash);
    }

    /**
     * Returns false when no hash is stored; a match unlocks the player as a side effect, which
     * LoginCommand relies on.
     */
    public boolean verifyPassword(UUID uuid, String attempt) {
        String hash = storage.getPasswordHash(uuid);
        if (hash != null) {
            BCrypt.Result result = BCrypt.verifyer().verify(attempt.toCharArray(), hash);
            if (result.verified) {
                unlock(uuid);
                return true;
            }
        }
        return false;
    }

    /**
     * The locked flag lives only in memory, while the lock timestamp is written to storage.
     */
    public void lock(UUID uuid) {
        lockedPlayers.add(uuid);
        storage.setLastLockTime(uuid, System.currentTimeMillis());
    }

    public void unlock(UUID uuid) {
        lockedPlayers.remove(uuid);
    }

    public boolean isLocked(UUID uuid) {
        return lockedPlayers.contains(uuid);
    }

    public long getLastLockTime(UUID uuid) {
        return storage.getLastLockTime(uuid);
    }

    public AuthStorage getStorage() {
        return storage;
    }
}
