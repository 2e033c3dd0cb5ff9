/*
 * Tests the message store and the cloud fetch layer directly, without any screens. Messages are
 * either handed to the store singleton or fetched through the config business from a loaded cloud
 * world. The store's groups, lists and type labels are then checked. Both objects are singletons,
 * so the store is emptied before each test and the world reset after; otherwise messages would
 * leak between tests.
 */
package com.hikvision.master.msgcenter;

import static com.hikvision.master.msgcenter.MessageCenterSupport.alarm;
import static com.hikvision.master.msgcenter.MessageCenterSupport.voice;
import static com.hikvision.master.msgcenter.MessageCenterSupport.world;
import static org.junit.Assert.assertEquals;

import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.base.DateInfo;
import com.hikvision.master.msgcenter.business.CloudMessageManager;
import com.hikvision.master.msgcenter.business.MessageConfigBusiness;
import com.hikvision.master.msgcenter.interfaces.ICloudMessageManager;
import com.videogo.openapi.CloudWorld;
import com.videogo.openapi.EZOpenSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the message centre's lists rest on: grouping by date, the paging windows, the type labels. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    private final ICloudMessageManager store = CloudMessageManager.getInstance();
    private final MessageConfigBusiness cloud = MessageConfigBusiness.getInstance();

    @Before
    public void emptyStore() {
        store.clearAllAlarmMessage();
        store.clearAllVoiceMessage();
    }

    @After
    public void resetWorld() {
        CloudWorld.reset();
    }

    @Test
    public void messagesAreGroupedByDateNewestFirstAndOnlyVoiceLeaveMessagesAreListed() {
        ArrayList<CloudMessage> alarms = new ArrayList<CloudMessage>();
        alarms.add(message(1, 10005, "2024-05-01", "23:00:00"));
        alarms.add(message(1, 10004, "2024-05-02", "08:00:00"));
        alarms.add(message(1, 10002, "2024-04-28", "12:00:00"));
        alarms.add(message(1, 10006, "2024-05-02", "09:30:00"));
        store.addAlarmMessageList(alarms);
        // Dates run newest first and times newest first within each date, so the 23:00 message of
        // the earlier day comes after both messages of the later day.
        assertEquals(Arrays.asList("2024-05-02 09:30:00", "2024-05-02 08:00:00", "|", "2024-05-01 23:00:00", "|",
                "2024-04-28 12:00:00", "|"), flatten(store.getAlarmGroup()));

        ArrayList<CloudMessage> leaves = new ArrayList<CloudMessage>();
        leaves.add(message(2, 1, "2024-05-02", "10:00:00"));
        leaves.add(message(2, 2, "2024-05-02", "11:00:00"));
        leaves.add(message(2, 1, "2024-05-01", "10:00:00"));
        store.addVoiceMessageList(leaves);
        // The video leave message (child type 2) stays out of the voice page.
        assertEquals(Arrays.asList("2024-05-02 10:00:00", "|", "2024-05-01 10:00:00", "|"), flatten(store.getVoiceGroup()));
    }

    @Test
    public void pagesAreFifteenAlarmsOfTheWeekEndingNowThenOfTheWeekBeforeTheOldestShown() throws Exception {
        // OLD is 20 days back; A1 to A17 are 10 to 170 minutes old, ten minutes apart.
        StringBuilder alarms = new StringBuilder(alarm("OLD", 10005, 20 * 1440, false));
        for (int i = 1; i <= 17; i++) {
            alarms.append(',').append(alarm("A" + i, 10004, i * 10, false));
        }
        // Older than the first week, but within the week before the 17th alarm.
        alarms.append(',').append(alarm("A18", 10004, 7 * 1440 + 100, false));
        world(alarms.toString(), voice("V1", 3, 10, false) + "," + voice("V2", 4, 7 * 1440 + 5, false));
        EZOpenSDK.getInstance().setAccessToken("token");

        // The first page is the newest 15 alarms of the past week, A1 to A15.
        assertEquals(15, cloud.getLatestAlarmList());
        assertEquals("A15", store.getAllAlarmMsgWithClone().getLast().getMsgId());
        // A15 is 150 minutes old, so this window reaches back to 150 + 10080 = 10230 minutes; A18
        // at 10180 falls inside and OLD at 28800 does not.
        assertEquals(3, cloud.getEarlyAlarmList());
        assertEquals(Arrays.asList("A16", "A17", "A18"), ids(store.getAllAlarmMsgWithClone().subList(15, 18)));
        // From A18 the window ends at 10180 + 10080 = 20260 minutes, still short of OLD, so
        // nothing more loads.
        assertEquals(0, cloud.getEarlyAlarmList());
        assertEquals(15, cloud.getLatestAlarmList());
        // A new latest fetch replaces the list rather than appending to it, leaving 15 alarms.
        assertEquals(15, store.getAllAlarmMsgWithClone().size());

        // Voice messages page back from the oldest voice message, into the voice list.
        assertEquals(1, cloud.getLatestLeaveMessageList());
        // V2 at 10085 minutes lies within the week before V1 at 10 minutes, so the early fetch
        // returns exactly it.
        assertEquals(1, cloud.getEarlyLeaveMessageList());
        assertEquals(Arrays.asList("V1", "V2"), ids(store.getAllVoiceMsgWithClone()));
        // Voice paging must leave the alarm list as it was.
        assertEquals(15, store.getAllAlarmMsgWithClone().size());
    }

    @Test
    public void typeLabelsFollowTheMessageTypeAndTheAlarmKind() throws Exception {
        // 10099 is paired with the generic label, the case for a kind not in the store's table.
        int[] kinds = {10000, 10001, 10002, 10003, 10004, 10010, 10016, 10005, 10006, 10008, 10009, 10099};
        String[] labels = {"老人摔倒报警", "遥控器报警", "移动侦测报警", "宝宝哭声报警", "门窗磁报警", "儿童离位报警", "门铃",
                "烟感报警", "可燃气体报警", "水浸报警", "紧急按钮报警", "报警"};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(labels[i], store.getTypeName(message(1, kinds[i], "2024-05-02", "08:00:00")));
        }
        // A lock's door alarm carries its own text.
        CloudMessage lock = message(1, 10004, "2024-05-02", "08:00:00");
        lock.setCustomType("7");
        lock.setCustomInfo("指纹开锁");
        assertEquals("指纹开锁", store.getTypeName(lock));

        // A leave message fetched from the cloud is labelled as one.
        world("", voice("V1", 3, 10, false));
        EZOpenSDK.getInstance().setAccessToken("token");
        assertEquals(1, cloud.getLatestLeaveMessageList());
        assertEquals("留言消息", store.getTypeName(store.getAllVoiceMsgWithClone().getFirst()));
    }

    private static CloudMessage message(int type, int childType, String date, String time) {
        CloudMessage m = new CloudMessage();
        m.setMsgType(type);
        m.setMsgChildType(childType);
        m.setMsgDate(date);
        m.setMsgTime(time);
        return m;
    }

    /** Each group's messages as "date time", each group closed by "|". */
    private static List<String> flatten(List<DateInfo> groups) {
        List<String> out = new ArrayList<String>();
        for (DateInfo group : groups) {
            for (CloudMessage m : group.getChild()) {
                // Every child must carry its group's date; this is checked while flattening.
                assertEquals(group.getAlarmDate(), m.getMsgDate());
                out.add(m.getMsgDate() + " " + m.getMsgTime());
            }
            out.add("|");
        }
        return out;
    }

    private static List<String> ids(List<CloudMessage> messages) {
        List<String> out = new ArrayList<String>();
        for (CloudMessage m : messages) {
            out.add(m.getMsgId());
        }
        return out;
    }
}
