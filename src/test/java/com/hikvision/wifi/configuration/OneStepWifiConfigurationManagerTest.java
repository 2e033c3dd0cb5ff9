package com.hikvision.wifi.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneStepWifiConfigurationManagerTest {
    /** One round for ssid "AB", key "12": 5 one-byte markers, the ssid's nibble lengths, markers, the key's. */
    private static final List<Integer> ROUND_AB_12 = Arrays.asList(
            1, 1, 1, 1, 1, 6, 83, 54, 116, 1, 1, 1, 1, 1, 5, 35, 53, 4);

    private DatagramSocket device;
    private OneStepWifiConfigurationManager manager;
    private Context context;

    @Before
    public void setUp() throws IOException {
        // the device being configured: the manager sends to port 15000 of the address it is given,
        // here the gateway of the phone's Wi-Fi, set to this machine
        device = new DatagramSocket(15000, InetAddress.getLoopbackAddress());
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        byte[] loopback = InetAddress.getLoopbackAddress().getAddress();
        dhcp.gateway = ByteBuffer.wrap(loopback).order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        // The first test reads this SSID back through BaseUtil.getWifiSSID, and the round it
        // expects is the one for "AB".
        shadowOf(connection).setSSID("AB");
        shadowOf(wifi).setConnectionInfo(connection);

        manager = new OneStepWifiConfigurationManager(context, BaseUtil.getMaskIpAddress(context));
        // The local variable above hides this field, so the field is set only here; the first test
        // needs it.
        this.context = context;
    }

    @After
    public void tearDown() {
        manager.stopConfig();
        device.close();
    }

    private List<Integer> receive(int count) throws IOException {
        // Each datagram must arrive within three seconds, or receive throws SocketTimeoutException
        // and the test fails.
        device.setSoTimeout(3000);
        List<Integer> lengths = new ArrayList<>();
        // One buffer serves every packet because only the length is kept; a datagram longer than
        // 1024 bytes would be reported as 1024.
        byte[] buffer = new byte[1024];
        for (int i = 0; i < count; i++) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            device.receive(packet);
            lengths.add(packet.getLength());
        }
        return lengths;
    }

    /** Waits for a sender that is stopping, drops what it sent, then returns a datagram that still arrives, or null. */
    private Integer nextAfterStop() throws IOException, InterruptedException {
        // The pause lets a sender that is already running notice the stop before the socket is
        // drained with a 1 ms timeout.
        Thread.sleep(300);
        device.setSoTimeout(1);
        try {
            while (true) {
                device.receive(new DatagramPacket(new byte[1024], 1024));
            }
        } catch (SocketTimeoutException drained) {
            // nothing left from before the stop
        }
        // Anything that arrives in the next 800 ms was sent after the stop should have taken
        // effect.
        device.setSoTimeout(800);
        try {
            List<Integer> late = receive(1);
            return late.get(0);
        } catch (SocketTimeoutException none) {
            return null;
        }
    }

    @Test
    public void configurationIsSentInDatagramLengthsRoundAfterRoundUntilStopped() throws Exception {
        assertEquals(OneStepWifiConfigurationManager.START_SUCESS,
                manager.startConfig(BaseUtil.getWifiSSID(context), "12"));

        // Two full rounds back to back show that the round repeats without change.
        assertEquals(ROUND_AB_12, receive(ROUND_AB_12.size()));
        assertEquals(ROUND_AB_12, receive(ROUND_AB_12.size()));

        manager.stopConfig();
        assertNull(nextAfterStop());
    }

    @Test
    public void stopRightAfterStartEndsTheSending() throws Exception {
        manager.startConfig("AB", "12");
        manager.stopConfig();

        assertNull(nextAfterStop());
    }

    @Test
    public void emptySsidIsRefusedAndEmptyKeySendsTheSsidAgain() throws Exception {
        assertEquals(OneStepWifiConfigurationManager.PARAM_ERROR, manager.startConfig("", "12"));
        // A refused start must send nothing at all.
        assertNull(nextAfterStop());

        manager.startConfig("AB", "");
        // Both halves of a round have the same shape, so with no key the second half repeats the
        // SSID's lengths 6, 83, 54, 116 instead of the key's 5, 35, 53, 4.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 6, 83, 54, 116, 1, 1, 1, 1, 1, 6, 83, 54, 116),
                receive(ROUND_AB_12.size()));
    }
}
