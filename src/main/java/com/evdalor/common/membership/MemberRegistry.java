/*
 * Keeps members in a TreeMap keyed by a caller-supplied string, so iteration follows the keys'
 * natural sort order. Every access locks the map itself. getDefault hands out one shared instance,
 * while instances made with new stay independent of it.
 */
package com.evdalor.common.membership;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registry of members, keyed by name.
 */
public class MemberRegistry {
    private static final Logger logger = LoggerFactory.getLogger(MemberRegistry.class);
    private Map<String, Member> registry = null;
    private static final MemberRegistry _default = new MemberRegistry();
	
    public MemberRegistry() {
        try {
            registry = new TreeMap<String, Member>();
        }
        catch (Throwable th) {
            logger.error("MemberRegistry constructor error", th);
        }
    }
	
    public static MemberRegistry getDefault() {
        return _default;
    }
	
    /**
     * A TreeMap with natural ordering rejects a null key with NullPointerException, and an
     * existing key is replaced without notice.
     */
    public void addMember(String key, Member m) {
        synchronized(registry) {
            registry.put(key, m);
        }
    }
	
    public void removeMember(String key) {
        synchronized(registry) {
            registry.remove(key);
        }
    }
	
    public Member getMember(String key) {
        synchronized(registry) {
            return registry.get(key);
        }
    }
	
    /**
     * Returns a copy, so callers can iterate it without holding the lock, and later adds or
     * removes do not show up in it.
     */
    public List<Member> getAllMembers() {
        synchronized(registry) {
            return new ArrayList<Member>(registry.values());
        }
    }

}
