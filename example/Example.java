import com.fenvoro.auth.AuthInfo;
import com.fenvoro.auth.FundManager;
import com.fenvoro.auth.FundPrivilege;
import com.fenvoro.auth.GateKeeper;
import com.fenvoro.auth.KeyMaster;

/**
 * Builds a GateKeeper for two users from a few authorization rows and prints their access to a
 * fund managed by alice.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // The caller answers group membership: alice belongs to EQUITY.
        KeyMaster.setInstance(new KeyMaster() {
            public boolean isUserInGroup(String userCd, String groupId) {
                return "EQUITY".equals(groupId) && "alice".equals(userCd);
            }
        });

        FundManager fund = new FundManager("GROWTH", "alice");

        // alice may view and edit the funds she manages.
        AuthInfo[] aliceRows = {
            new AuthInfo("FUND", "VIEW", "YES", "GROUP", "[owner]", "%"),
            new AuthInfo("FUND", "EDIT", "YES", "GROUP", "[owner]", "%"),
        };
        // bob may view funds managed by EQUITY members, trade GROWTH, and never edit GROWTH.
        AuthInfo[] bobRows = {
            new AuthInfo("FUND", "VIEW", "YES", "GROUP", "EQUITY", "%"),
            new AuthInfo("FUND", "TRADE", "YES", "ACCT_CD", "GROWTH", "%"),
            new AuthInfo("FUND", "EDIT", "YES", "GROUP", "EQUITY", "%"),
            new AuthInfo("FUND", "EDIT", "DENY", "ACCT_CD", "GROWTH", "%"),
        };

        print(new GateKeeper("alice", false, aliceRows), "alice", fund);
        print(new GateKeeper("bob", false, bobRows), "bob", fund);
    }

    private static void print(GateKeeper keeper, String user, FundManager fund) throws Exception {
        FundPrivilege[] privileges = { FundPrivilege.VIEW, FundPrivilege.EDIT, FundPrivilege.TRADE };
        for (FundPrivilege privilege : privileges) {
            System.out.println(user + " " + privilege + " " + fund.getAcctCd() + ": " + keeper.access(fund, privilege));
        }
    }
}
