/*
 * Builds the seed rows for the mocks table. reqs, descs and resps are parallel arrays: entry i of
 * each describes the same request code, its description and its canned JSON response.
 * generateMocks walks reqs by index and creates one MockEntity per code. Each entity gets the
 * fixed USER_ID, a freshly built seq and the current time. AppDatabase inserts the returned list
 * when the database is first created.
 */
package com.elronex.carconnect.db;

import com.elronex.carconnect.db.entity.MockEntity;
import com.elronex.carconnect.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataGenerator {

    /**
     * Every generated row is stored with this uid.
     */
    public static final String USER_ID = "0001";

    /**
     * generateMocks loops over reqs.length, so descs and resps must have at least as many entries,
     * or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] reqs = new String[]{
            "1001", "1002", "1003", "1004", "1005",
            "1006", "1007", "1008", "1009", "1010"
    };

    private final static String resp1001 = "{ \"interInfo\": { \"res\": \"0\", \"msg\": \"success\", \"seq\": \"20180613133434111111\" }, \"busInfo\": { \"busRes\": \"0000\", \"busMsg\": \"success\", \"uInfo\": { \"uid\": \"1\" } } } ";
    private final static String resp1002 = "{ \"interInfo\": { \"res\": \"0\", \"msg\": \"success\", \"seq\": \"20180613133434111111\" }, \"busInfo\": { \"busRes\": \"0000\", \"busMsg\": \"success\", \"uInfo\": { \"uid\": \"1\", \"account\": \"13311111111\", \"name\": \"car\" }, \"vInfo\": [{ \"vin\": \"LFV3A28W2G3001070\", \"plateNum\": \"JHUDL11\", \"brand\": \"AudiA6\", \"vCondition\": [{ \"onlineStatus\": \"1\", \"mileage\": \"4021\", \"lat\": \"23.118\", \"lon\": \"113.318\" }] }, { \"vin\": \"LFV3A28W2G3001071\", \"plateNum\": \"JHUD23L\", \"brand\": \"AudiC7\", \"vCondition\": [{ \"onlineStatus\": \"1\", \"mileage\": \"4021\", \"lat\": \"23.118\", \"lon\": \"113.318\" }] }, { \"vin\": \"ABC123654789\", \"plateNum\": \"XYZ8888\", \"brand\": \"BMW530\", \"vCondition\": [{ \"onlineStatus\": \"1\", \"mileage\": \"4021\", \"lat\": \"23.118\", \"lon\": \"113.318\" }] }] } }";
    private final static String resp1003 = "{ \"interInfo\": { \"res\": \"0\", \"msg\": \"success\", \"seq\": \"20180613133434111111\" }, \"busInfo\": { \"busRes\": \"0000\", \"busMsg\": \"success\" } } ";
    private final static String resp1004 = "{ \"interInfo\": { \"res\": \"0\", \"msg\": \"success\", \"seq\": \"20180613133434111111\" }, \"busInfo\": { \"busRes\": \"0000\", \"busMsg\": \"success\" } } ";
    private final static String resp1005 = "{ \"interInfo\": { \"res\": \"0\", \"msg\": \"success\", \"seq\": \"20180613133434111111\" }, \"busInfo\": { \"busRes\": \"0000\", \"busMsg\": \"success\" } } ";
    private final static String resp1006 = "{ \"interInfo\": { \"res\": \"0\", \"msg\": \"success\", \"seq\": \"20180613133434111111\" }, \"busInfo\": { \"busRes\": \"0000\", \"busMsg\": \"success\" } } ";
    private final static String resp1007 = "";
    private final static String resp1008 = "";
    private final static String resp1009 = "";
    private final static String resp1010 = "";

    /**
     * descs[i] describes reqs[i]; for example, index 1 pairs request "1002" with "login".
     */
    private static final String[] descs = new String[]{
            "registration", "login", "verification code verification", "reset Password", "Binding vehicle",
            "Unbinding vehicle", "File acquisition", "File upload", "File upload status check", "delete user"
    };

    /**
     * resps[i] is the response stored for reqs[i], in the same order.
     */
    private static final String[] resps = new String[]{
            resp1001, resp1002, resp1003, resp1004, resp1005,
            resp1006, resp1007, resp1008, resp1009, resp1010
    };

    public static List<MockEntity> generateMocks() {

        // There are ten request codes, so ten entities are built.
        int count = reqs.length;

        String req;
        String seq;
        String resp;
        String desc;
        Date date;

        List<MockEntity> mocks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            req = reqs[i];
            // seq is whatever DateUtil.getDate() returns, followed by a six-digit random number.
            // Math.random() is in [0,1), so (x*9+1)*100000 is in [100000,1000000), and the int
            // cast truncates it to 100000–999999. For example, x = 0.5 gives 5.5*100000 = 550000.
            seq = DateUtil.getDate() + ((int) ((Math.random() * 9 + 1) * 100000));
            resp = resps[i];
            desc = descs[i];
            // Each row gets its own Date, taken at the moment that row is built.
            date = new Date();

            // No id is set here, because the table's id column is AUTOINCREMENT.
            MockEntity mock = new MockEntity();
            mock.setUid(USER_ID);
            mock.setReq(req);
            mock.setSeq(seq);
            mock.setResp(resp);
            mock.setDesc(desc);
            mock.setDate(date);

            mocks.add(mock);
        }
        // The result is an ArrayList holding count entries in reqs order.
        return mocks;
    }
}
