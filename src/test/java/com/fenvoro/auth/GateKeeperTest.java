/*
 * Exercises GateKeeper's privilege checks against AuthInfo rows built through the row and keeper
 * helpers, with anonymous implementations of each target interface supplying funds, orders, tests,
 * violations, privilege and control targets. Before each test a TestKeyMaster is swapped into the
 * process-wide KeyMaster slot, and afterwards the previous one is put back. The static
 * CplTestTargetType category and the OrderTargetType old-order-view flag are reset at the same
 * point, because these are shared settings that would otherwise leak from one test into the next.
 * The cases cover group, resource and operation rows, DENY precedence, required-privilege chains,
 * super users, attribute patterns, order ownership and the matching SQL on an in-memory HSQLDB,
 * and target-name validation.
 */
package com.fenvoro.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GateKeeperTest {

    /** Group members and test categories, as the caller's KeyMaster would know them. */
    static final Map<String, Set<String>> GROUPS = Map.of("EQUITY", Set.of("alice", "tom"));

    /**
     * Answers group membership from GROUPS and test categories from a fixed rule, so every group
     * or category outcome in these tests can be traced by hand.
     */
    static class TestKeyMaster extends KeyMaster {
        public boolean isUserInGroup(String userCd, String groupId) {
            // An unknown group id yields an empty set, so the answer is false rather than a null
            // pointer.
            return GROUPS.getOrDefault(groupId, Set.of()).contains(userCd);
        }

        public boolean isTestInCategory(String currentUser, long testId, String category) {
            // Only test 42 counts, and only for category SEC, which is why the violation and PRIV
            // cases below use id 42 for a match and id 7 for a miss.
            return testId == 42 && category.equals("SEC");
        }
    }

    /**
     * Holds the KeyMaster that setKeyMaster replaced, so restore can reinstall it; it may be null
     * if none was installed.
     */
    private KeyMaster previous;

    @BeforeEach
    void setKeyMaster() {
        // swapInstance hands back the instance it replaced, and that value is the only way restore
        // can undo the swap.
        previous = KeyMaster.swapInstance(new TestKeyMaster());
    }

    @AfterEach
    void restore() {
        KeyMaster.swapInstance(previous);
        // Puts back the defaults, category INACTIVE and old order view off, that cplTestCategories
        // and orderOwnership change, so test order doesn't matter.
        CplTestTargetType.setCategory("INACTIVE");
        OrderTargetType.setOldOrderView(false);
    }

    /**
     * Arguments follow AuthInfo's order: type, privilege, YES or DENY, name type (GROUP, ID,
     * ACCT_CD), name, and attribute pattern.
     */
    static AuthInfo row(String type, String privilege, String value, String nameType, String name, String attributes) {
        return new AuthInfo(type, privilege, value, nameType, name, attributes);
    }

    static GateKeeper keeper(String user, AuthInfo... rows) {
        // Every keeper built here passes false as the super-user flag; superUserNeedsNoRows builds
        // the true case directly.
        return new GateKeeper(user, false, rows);
    }

    static OrderPrivilegeTarget order(String type, String status, String manager, String trader, String ops) {
        return new OrderPrivilegeTarget() {
            public String getOrderType() { return type; }
            public String getStatus() { return status; }
            public String getManager() { return manager; }
            public String getTrader() { return trader; }
            public String getOpsAssign() { return ops; }
        };
    }

    static CplTestPrivilegeTarget test(long id, String reglCd) {
        return new CplTestPrivilegeTarget() {
            public long getTestId() { return id; }
            // The privilege indicator is always "Y" and every category getter returns null, so
            // only the id and the regulatory code vary between tests.
            public String getTestPrivInd() { return "Y"; }
            public String getCategory() { return null; }
            public String getCategory2() { return null; }
            public String getCategory3() { return null; }
            public String getReglCd() { return reglCd; }
            public String getReglRgn() { return null; }
            public String getTestClass() { return null; }
        };
    }

    static ViolationPrivilegeTarget violation(String type, String severity, String creator, FundPrivilegeTarget fund) {
        return new ViolationPrivilegeTarget() {
            public String getViolTyp() { return type; }
            public String getCreateUser() { return creator; }
            public String getSeverity() { return severity; }
            // The load methods do nothing because the fund is passed in, and the test is always id
            // 42 with code SEC.
            public void loadFund() { }
            public FundPrivilegeTarget getFund() { return fund; }
            public void loadTest() { }
            public CplTestPrivilegeTarget getTest() { return test(42, "SEC"); }
        };
    }

    static PrivPrivilegeTarget priv(String targetType, String targetName) {
        return new PrivPrivilegeTarget() {
            public String getTargetType() { return targetType; }
            public String getTargetName() { return targetName; }
        };
    }

    static ControlPrivilegeTarget control(String form, String control) {
        return new ControlPrivilegeTarget() {
            public String getFormName() { return form; }
            public String getControlName() { return control; }
        };
    }

    /**
     * growth is owned by alice, who is in EQUITY, and income by ivan, who is in no group; the
     * group-row cases depend on this split.
     */
    final FundManager growth = new FundManager("GROWTH", "alice");
    final FundManager income = new FundManager("INCOME", "ivan");

    @Test
    void ownerBasedGroupRowsAskTheKeyMasterAboutTheOwner() throws Exception {
        // bob is not in EQUITY himself, yet growth passes and income fails, so a GROUP row is
        // checked against the fund's owner. The row grants only VIEW, so TRADE fails.
        GateKeeper bob = keeper("bob", row("FUND", "VIEW", "YES", "GROUP", "EQUITY", "%"));
        assertTrue(bob.access(growth, FundPrivilege.VIEW));
        assertFalse(bob.access(income, FundPrivilege.VIEW));
        assertFalse(bob.access(growth, FundPrivilege.TRADE));
    }

    @Test
    void resourceBasedRowsMatchTheTargetName() throws Exception {
        GateKeeper bob = keeper("bob", row("GROUP", "JOIN_LEAVE", "YES", "ID", "G1", "%"));
        assertTrue(bob.access(new GroupName("G1"), GroupPrivilege.JOIN_LEAVE));
        assertFalse(bob.access(new GroupName("G2"), GroupPrivilege.JOIN_LEAVE));

        GateKeeper carl = keeper("carl", row("CONTROL", "VIEW", "YES", "ID", "Orders/*", "%"));
        assertTrue(carl.access(control("Orders", "Grid"), ControlPrivilege.VIEW));
        assertFalse(carl.access(control("Funds", "Grid"), ControlPrivilege.VIEW));
    }

    @Test
    void operationBasedRightsNeedAStarRowAndNoTarget() throws Exception {
        // TRADING rights are checked through hasRight with no target and need a row named "*".
        // Mixing kinds throws IllegalArgumentException: hasRight with a fund privilege, or access
        // with a trading privilege.
        GateKeeper bob = keeper("bob", row("TRADING", "FIX_RESET", "YES", "ID", "*", "%"));
        assertTrue(bob.hasRight(TradingPrivilege.FIX_RESET));
        assertFalse(bob.hasRight(TradingPrivilege.QKSEC_INP));
        assertThrows(IllegalArgumentException.class, () -> bob.hasRight(FundPrivilege.VIEW));
        assertThrows(IllegalArgumentException.class, () -> bob.access(growth, TradingPrivilege.FIX_RESET));
    }

    @Test
    void isPossibleLooksAtAttributesAndRequiredPrivileges() {
        // isPossible asks whether some target with the given attributes could pass. The VIEW row
        // only allows {OT=T}, so {OT=M} fails. EDIT with {OT=M} is expected to fail even though
        // the EDIT row is unrestricted, so the result depends on more than the EDIT row. FUND EDIT
        // fails while FUND VIEW is denied.
        GateKeeper bob = keeper("bob",
                row("ORDER", "VIEW", "YES", "GROUP", "[owner]", "%{OT=T}%"),
                row("ORDER", "EDIT", "YES", "GROUP", "[owner]", "%"),
                row("FUND", "EDIT", "YES", "GROUP", "[owner]", "%"),
                row("FUND", "VIEW", "DENY", "GROUP", "[owner]", "%"));
        assertTrue(bob.isPossible(OrderPrivilege.VIEW, "{OT=T}"));
        assertFalse(bob.isPossible(OrderPrivilege.VIEW, "{OT=M}"));
        assertTrue(bob.isPossible(OrderPrivilege.EDIT, null));
        assertFalse(bob.isPossible(OrderPrivilege.EDIT, "{OT=M}"));
        assertFalse(bob.isPossible(FundPrivilege.EDIT, null));
        // A super user passes isPossible with no rows at all.
        assertTrue(new GateKeeper("root", true, new AuthInfo[0]).isPossible(FundPrivilege.EDIT, null));
    }

    @Test
    void denyBeatsAnEarlierYes() throws Exception {
        // Row order gives the YES no advantage. For alice, who owns growth, the [owner] DENY
        // applies and wins. bob doesn't own growth, so only the ACCT_CD YES applies to him.
        AuthInfo[] rows = {
                row("FUND", "VIEW", "YES", "ACCT_CD", "GROWTH", "%"),
                row("FUND", "VIEW", "DENY", "GROUP", "[owner]", "%") };
        assertFalse(keeper("alice", rows).access(growth, FundPrivilege.VIEW));
        assertTrue(keeper("bob", rows).access(growth, FundPrivilege.VIEW));
    }

    @Test
    void requiredPrivilegesChain() throws Exception {
        AuthInfo publish = row("FUND", "PUBLISH", "YES", "GROUP", "[owner]", "%");
        AuthInfo edit = row("FUND", "EDIT", "YES", "GROUP", "[owner]", "%");
        AuthInfo view = row("FUND", "VIEW", "YES", "GROUP", "[owner]", "%");
        // PUBLISH for alice needs an EDIT and a VIEW row as well, and dropping either one fails.
        // bob isn't the owner, so none of the [owner] rows apply to him.
        assertFalse(keeper("alice", publish, edit).access(growth, FundPrivilege.PUBLISH));
        assertFalse(keeper("alice", publish, view).access(growth, FundPrivilege.PUBLISH));
        assertTrue(keeper("alice", publish, edit, view).access(growth, FundPrivilege.PUBLISH));
        assertFalse(keeper("bob", publish, edit, view).access(growth, FundPrivilege.PUBLISH));

        // With no rows of its own, a privilege implied by VIEW still needs its required SPLMRG.
        OrderPrivilege reassign = new OrderPrivilege("TEST_REASSIGN", OrderPrivilege.SPLMRG, OrderPrivilege.VIEW);
        AuthInfo orderView = row("ORDER", "VIEW", "YES", "GROUP", "[owner]", "%");
        OrderPrivilegeTarget mine = order("M", "OPEN", "alice", null, null);
        // Both access and isPossible refuse until an SPLMRG [owner] row is added, which the last
        // assert supplies.
        assertFalse(keeper("alice", orderView).access(mine, reassign));
        assertFalse(keeper("alice", orderView).isPossible(reassign, null));
        assertTrue(keeper("alice", orderView, row("ORDER", "SPLMRG", "YES", "GROUP", "[owner]", "%")).access(mine, reassign));
    }

    @Test
    void superUserNeedsNoRows() throws Exception {
        // Setting the flag to true grants everything with no rows. keeper("root") passes false, so
        // the name root by itself gives nothing.
        GateKeeper root = new GateKeeper("root", true, new AuthInfo[0]);
        assertTrue(root.access(growth, FundPrivilege.PUBLISH));
        assertTrue(root.hasRight(TradingPrivilege.FIX_RESET));
        assertFalse(keeper("root").access(growth, FundPrivilege.VIEW));
    }

    @Test
    void attributePatternsSelectOrderKinds() throws Exception {
        // tom, the trader of the X order, passes the {OT=T} pattern. The M order fails even though
        // tom is both its manager and its trader, so the order kind decides the result.
        GateKeeper tom = keeper("tom", row("ORDER", "VIEW", "YES", "GROUP", "[owner]", "%{OT=T}%"));
        assertTrue(tom.access(order("X", "OPEN", "alice", "tom", null), OrderPrivilege.VIEW));
        assertFalse(tom.access(order("M", "OPEN", "tom", "tom", null), OrderPrivilege.VIEW));
        // The pattern without a trailing % is still expected to reject the M order.
        GateKeeper trailing = keeper("tom", row("ORDER", "VIEW", "YES", "GROUP", "[owner]", "%{OT=T}"));
        assertFalse(trailing.access(order("M", "OPEN", "tom", "tom", null), OrderPrivilege.VIEW));
    }

    @Test
    void orderOwnership() throws Exception {
        // From the asserts: an M order belongs to its manager, and its trader is only
        // [associated]. An X order belongs to its trader. An M order with nobody assigned passes
        // an [owner] row for anyone. [unassigned] matches an X order with no trader but not one
        // that has one.
        AuthInfo owner = row("ORDER", "VIEW", "YES", "GROUP", "[owner]", "%");
        AuthInfo associated = row("ORDER", "VIEW", "YES", "GROUP", "[associated]", "%");
        AuthInfo unassigned = row("ORDER", "VIEW", "YES", "GROUP", "[unassigned]", "%");
        OrderPrivilegeTarget managerOrder = order("M", "OPEN", "alice", "tom", null);
        OrderPrivilegeTarget traderOrder = order("X", "OPEN", "alice", "tom", null);

        assertTrue(keeper("alice", owner).access(managerOrder, OrderPrivilege.VIEW));
        assertFalse(keeper("tom", owner).access(managerOrder, OrderPrivilege.VIEW));
        assertTrue(keeper("tom", associated).access(managerOrder, OrderPrivilege.VIEW));
        assertFalse(keeper("alice", associated).access(managerOrder, OrderPrivilege.VIEW));
        assertTrue(keeper("tom", owner).access(traderOrder, OrderPrivilege.VIEW));
        assertTrue(keeper("bob", owner).access(order("M", "OPEN", null, null, null), OrderPrivilege.VIEW));
        assertTrue(keeper("bob", unassigned).access(order("X", "OPEN", "alice", null, null), OrderPrivilege.VIEW));
        assertFalse(keeper("bob", unassigned).access(traderOrder, OrderPrivilege.VIEW));

        // The old order view lets every participant of an order VIEW it through [owner] or a group.
        OrderTargetType.setOldOrderView(true);
        // With the old view on, tom, who is only the trader of the M order, now passes through
        // [owner].
        assertTrue(keeper("tom", owner).access(managerOrder, OrderPrivilege.VIEW));
        AuthInfo group = row("ORDER", "VIEW", "YES", "GROUP", "EQUITY", "%");
        OrderPrivilegeTarget bobsOrder = order("M", "OPEN", "bob", "tom", null);
        // carl is not in EQUITY and neither is bob, the manager, but tom, the trader, is, so the
        // group row grants VIEW under the old view.
        assertTrue(keeper("carl", group).access(bobsOrder, OrderPrivilege.VIEW));
        // A DENY row still looks at the owner only.
        assertTrue(keeper("carl", group, row("ORDER", "VIEW", "DENY", "GROUP", "EQUITY", "%"))
                .access(bobsOrder, OrderPrivilege.VIEW));
    }

    @Test
    void orderOwnerAndItsSql() throws Exception {
        // Each order pairs with owners[i]. An M order goes to its manager. A P order goes to ops
        // only when it is OPEN with a trader, and to the manager otherwise. An X order goes to its
        // trader, or to null if it has none.
        OrderPrivilegeTarget[] orders = {
                order("M", "OPEN", "mgr", "tdr", "ops"), order("P", "OPEN", "mgr", null, "ops"),
                order("P", "PRELIM", "mgr", "tdr", "ops"), order("P", "OPEN", "mgr", "tdr", "ops"),
                order("X", "OPEN", "mgr", "tdr", null), order("X", "OPEN", "mgr", null, null) };
        String[] owners = { "mgr", "mgr", "mgr", "ops", "tdr", null };
        OrderTargetType type = OrderTargetType.INSTANCE;
        // A null order type with a manager comes out as {OT=M}, while orders[3], a P order owned
        // by ops, gives {OT=T}.
        assertEquals("{OT=M}", type.getAttributes(order(null, "OPEN", "mgr", "tdr", null)));
        assertEquals("{OT=T}", type.getAttributes(orders[3]));
        try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:orders", "SA", "");
                Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE TABLE TS_ORDER (ORDER_ID INT, ORDER_TYPE VARCHAR(1), STATUS VARCHAR(10),"
                    + " MANAGER VARCHAR(10), TRADER VARCHAR(10), OPS_ASSIGN VARCHAR(10))");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO TS_ORDER VALUES (?,?,?,?,?,?)");
            for (int i = 0; i < orders.length; i++) {
                insert.setInt(1, i);
                insert.setString(2, orders[i].getOrderType());
                insert.setString(3, orders[i].getStatus());
                insert.setString(4, orders[i].getManager());
                insert.setString(5, orders[i].getTrader());
                insert.setString(6, orders[i].getOpsAssign());
                insert.executeUpdate();
            }
            // All three fragments take the alias X. The one placeholder is bound to "ops", so the
            // target-name column reads [owner] only where the owner is ops, [unassigned] where
            // there is no owner, and null otherwise.
            PreparedStatement select = conn.prepareStatement("SELECT " + type.getOwnerListSql("X") + ", "
                    + type.getAttributesSql("X") + ", " + type.getOwnerTargetNameSql("X")
                    + " FROM TS_ORDER X ORDER BY ORDER_ID");
            select.setString(1, "ops");
            ResultSet rs = select.executeQuery();
            for (int i = 0; i < orders.length; i++) {
                assertTrue(rs.next());
                String owner = owners[i];
                // The Java owner, the SQL owner and both attribute values must agree for every
                // row, so the two code paths can't drift apart.
                assertEquals(owner, OrderOwner.getOwner(orders[i]));
                assertEquals(owner, rs.getString(1));
                assertEquals(type.getAttributes(orders[i]), rs.getString(2));
                // HSQLDB types the CASE as CHAR, so its shorter answers come back padded.
                String targetName = rs.getString(3);
                assertEquals(owner == null ? "[unassigned]" : "ops".equals(owner) ? "[owner]" : null,
                        targetName == null ? null : targetName.trim());
            }
        }
    }

    @Test
    void violationPrerequisites() throws Exception {
        // dave passes with both the GROWTH fund row and the alert right, but fails with the alert
        // right alone. carol, the creator, needs only the alert right. Severity S, or type D with
        // no severity, fails. A null violation type passes with no rows at all.
        AuthInfo fundView = row("FUND", "VIEW", "YES", "ACCT_CD", "GROWTH", "%");
        AuthInfo alerts = row("COMPLIANCE", "ALERT_VIEW", "YES", "ID", "*", "%");
        ViolationPrivilegeTarget alert = violation("C", "H", "carol", growth);

        assertTrue(keeper("dave", fundView, alerts).access(alert, ViolationPrivilege.VIEW));
        assertFalse(keeper("dave", alerts).access(alert, ViolationPrivilege.VIEW));
        assertTrue(keeper("carol", alerts).access(alert, ViolationPrivilege.VIEW));
        assertFalse(keeper("dave", fundView, alerts).access(violation("C", "S", "carol", growth), ViolationPrivilege.VIEW));
        assertFalse(keeper("dave", fundView, alerts).access(violation("D", null, "carol", growth), ViolationPrivilege.VIEW));
        assertTrue(keeper("dave").access(violation(null, null, "carol", growth), ViolationPrivilege.VIEW));
    }

    @Test
    void cplTestCategories() throws Exception {
        // While the category is INACTIVE, even a FINRA test passes. Once it is REGL_CD, the row
        // name SEC must equal the test's regulatory code, unless the row is named ALL.
        GateKeeper bob = keeper("bob", row("CPL_TEST", "EDIT", "YES", "ID", "SEC", "%{Z=REGL_CD}%"));
        assertTrue(bob.access(test(1, "FINRA"), CplTestPrivilege.EDIT));

        CplTestTargetType.setCategory("REGL_CD");
        assertTrue(bob.access(test(1, "SEC"), CplTestPrivilege.EDIT));
        assertFalse(bob.access(test(1, "FINRA"), CplTestPrivilege.EDIT));
        assertTrue(keeper("bob", row("CPL_TEST", "EDIT", "YES", "ID", "ALL", "%")).access(test(1, "FINRA"), CplTestPrivilege.EDIT));
        // For CPL test data the match SQL compares TARGET_NAME with 'ALL' or the alias's REGL_CD.
        // Fund data gets 1=0, which matches nothing. An unknown category throws and leaves REGL_CD
        // in place.
        assertEquals("TARGET_NAME IN ('ALL',T.REGL_CD)",
                CplTestTargetType.INSTANCE.getTargetMatchSql(new CplTestSqlPrivilegeData("T")));
        assertEquals("1=0", CplTestTargetType.INSTANCE.getTargetMatchSql(new FundSqlPrivilegeData("X")));
        assertThrows(IllegalArgumentException.class, () -> CplTestTargetType.setCategory("NOPE"));
        assertEquals("REGL_CD", CplTestTargetType.getCategory());
    }

    @Test
    void privRowsNameATargetTypeAndItsCategory() throws Exception {
        // A PRIV row name is a target type plus a category. ID:42 passes because TestKeyMaster
        // puts test 42 in SEC, while ID:7, ALL and a FUND target fail. A bare FUND name covers any
        // FUND target.
        GateKeeper bob = keeper("bob", row("PRIV", "EDIT", "YES", "ID", "VIOLATION:SEC", "%"));
        assertTrue(bob.access(priv("VIOLATION", "ID:42"), PrivPrivilege.EDIT));
        assertFalse(bob.access(priv("VIOLATION", "ID:7"), PrivPrivilege.EDIT));
        assertFalse(bob.access(priv("VIOLATION", "ALL"), PrivPrivilege.EDIT));
        assertFalse(bob.access(priv("FUND", "ID:42"), PrivPrivilege.EDIT));
        assertTrue(keeper("bob", row("PRIV", "EDIT", "YES", "ID", "FUND", "%")).access(priv("FUND", "x"), PrivPrivilege.EDIT));
    }

    @Test
    void validTargetNames() {
        // Fund names allow [owner] and group names but not [associated] or "*". Orders allow both.
        // Trading allows only "*". PRIV names need a known TYPE: prefix followed by a name valid
        // for that type.
        assertTrue(FundTargetType.INSTANCE.isValidTargetName("[owner]"));
        assertTrue(FundTargetType.INSTANCE.isValidTargetName("EQUITY"));
        assertFalse(FundTargetType.INSTANCE.isValidTargetName("[associated]"));
        assertFalse(FundTargetType.INSTANCE.isValidTargetName("*"));
        assertTrue(OrderTargetType.INSTANCE.isValidTargetName("[associated]"));
        assertTrue(OrderTargetType.INSTANCE.isValidTargetName("*"));
        assertTrue(TradingTargetType.INSTANCE.isValidTargetName("*"));
        assertFalse(TradingTargetType.INSTANCE.isValidTargetName("X"));
        assertTrue(PrivTargetType.INSTANCE.isValidTargetName("FUND:[unassigned]"));
        assertFalse(PrivTargetType.INSTANCE.isValidTargetName("FUND:*"));
        assertFalse(PrivTargetType.INSTANCE.isValidTargetName("NOPE"));
    }

    @Test
    void groupRowsFailWithoutAKeyMaster() {
        // Clearing the slot makes a GROUP row unanswerable, so access fails with this message;
        // restore still reinstalls the previous KeyMaster afterwards.
        KeyMaster.swapInstance(null);
        GateKeeper bob = keeper("bob", row("FUND", "VIEW", "YES", "GROUP", "EQUITY", "%"));
        AuthException e = assertThrows(AuthException.class, () -> bob.access(growth, FundPrivilege.VIEW));
        assertEquals("The KeyMaster has not been found.", e.getMessage());
    }
}
