/*
 * Drives CetSessionManager.checkAccess directly with scripted inputs. The decide helper feeds it a
 * sequence of session ids and local VIP flags, read in order, and a server refresh that gives a
 * fixed answer and counts its calls in the shared refreshes counter. The two tests check the
 * decision for each combination. They also check that the server is asked only when a VIP unit
 * meets a session whose local flag is not VIP.
 */
package com.ixdalix.kaoyan.papers;

import com.ixdalix.kaoyan.bean.CetAccess;
import com.ixdalix.kaoyan.util.AccessDecision;
import com.ixdalix.kaoyan.util.CetSessionManager;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/** The gate of papers and units: CetSessionManager.checkAccess, with plain values for its inputs. */
public class AccessTest extends PapersBase {
    private static final CetAccess FREE = new CetAccess("free", "none");
    private static final CetAccess VIP = new CetAccess("vip", "none");
    /**
     * JUnit builds a new test instance for each test method, so each test's refresh total starts
     * at zero.
     */
    private final AtomicInteger refreshes = new AtomicInteger();

    /**
     * The decision when the session id and the local VIP flag read as the given values one after
     * another (the last one repeats) and the server's VIP refresh answers fromServer.
     */
    private AccessDecision decide(CetAccess access, String[] sessions, Boolean[] localVip, Boolean fromServer) {
        // Each supplier call reads the next value, clamped to the last one. For example, {false,
        // true} gives false on the first read and true on every later read.
        AtomicInteger sessionReads = new AtomicInteger();
        AtomicInteger vipReads = new AtomicInteger();
        return await(cont -> CetSessionManager.INSTANCE.checkAccess(access,
                () -> sessions[Math.min(sessionReads.getAndIncrement(), sessions.length - 1)],
                () -> localVip[Math.min(vipReads.getAndIncrement(), localVip.length - 1)],
                refresh -> {
                    refreshes.incrementAndGet();
                    return fromServer;
                },
                cont));
    }

    private AccessDecision decide(CetAccess access, String session, boolean localVip, Boolean fromServer) {
        return decide(access, new String[]{session}, new Boolean[]{localVip}, fromServer);
    }

    @Test
    public void noSessionNeedsLoginAndFreeOrALocalVipPassWithoutAskingTheServer() {
        assertEquals(AccessDecision.NEED_LOGIN, decide(FREE, null, false, true));
        assertEquals(AccessDecision.NEED_LOGIN, decide(VIP, null, true, true));
        assertEquals(AccessDecision.ALLOW, decide(FREE, "alice", false, false));
        assertEquals(AccessDecision.ALLOW, decide(VIP, "alice", true, false));
        // None of these four cases reaches the refresh lambda: a missing session stops first, and
        // a free unit or a local VIP needs no server answer.
        assertEquals(0, refreshes.get());
    }

    @Test
    public void aVipUnitWithoutALocalVipFollowsTheServerAndTheSessionMeanwhile() {
        assertEquals(AccessDecision.ALLOW, decide(VIP, "alice", false, true));
        assertEquals(AccessDecision.NEED_VIP, decide(VIP, "alice", false, false));
        // The server can't be reached (null): retry, unless the cache says VIP by now.
        assertEquals(AccessDecision.RETRY, decide(VIP, "alice", false, null));
        assertEquals(AccessDecision.ALLOW, decide(VIP, new String[]{"alice"}, new Boolean[]{false, true}, null));
        // Logged out, or logged in as another account, while the server was asked.
        assertEquals(AccessDecision.NEED_LOGIN, decide(VIP, new String[]{"alice", null}, new Boolean[]{false}, true));
        assertEquals(AccessDecision.RETRY, decide(VIP, new String[]{"alice", "bob"}, new Boolean[]{false}, true));
        // Six: every decide call in this test reaches the server exactly once, so the count is one
        // for each of the six assertions above.
        assertEquals(6, refreshes.get());
    }
}
