/*
 * Tests device discovery in OneStepWifiConfigurationManager on both of its paths. From API 16 it
 * browses with NsdManager, and the test calls the discovery and resolve callbacks through
 * Robolectric's shadow. Below 16 it browses with jmdns, and the test registers a real service on
 * loopback. Events queues every listener call, and next waits for a matching one. Device names
 * carry type, serial and state as &-separated parts, which assertDevice checks on the reported
 * DeviceInfo.
 */
package com.hikvision.wifi.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BonjourDiscoveryTest {
    /**
     * The second, third and fourth parts give the type IPC, the serial and the WIFI state.
     */
    private static final String DEVICE = "DS-2CD2T&IPC&C12345678&WIFI";
    private static final String SERIAL = "C12345678";

    /** Collects the events as "found ip", "lost" with the device. */
    private static class Events implements DeviceDiscoveryListener {
        /**
         * A blocking queue lets the test thread wait for events that may be delivered from other
         * threads.
         */
        final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        @Override
        public void onDeviceFound(DeviceInfo deviceInfo) {
            queue.add(new Object[] { "found", deviceInfo });
        }

        @Override
        public void onDeviceLost(DeviceInfo deviceInfo) {
            queue.add(new Object[] { "lost", deviceInfo });
        }

        @Override
        public void onError(String errorInfo, int errorCode) {
            // Errors carry a string instead of a DeviceInfo; next never asks for the error kind,
            // so their null device is never read.
            queue.add(new Object[] { "error", errorInfo });
        }

        /**
         * The next event of this kind for this device (others are skipped), or null. jmdns reports
         * a loss when its cache reaper, every 10 s, finds the record expired: 35 s leave three.
         */
        DeviceInfo next(String kind, String serial, boolean withIp) throws InterruptedException {
            // One deadline covers the whole call, not each poll, so skipped events do not lengthen
            // the wait.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(35);
            Object[] event;
            while ((event = queue.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null) {
                DeviceInfo info = (DeviceInfo) (event[1] instanceof DeviceInfo ? event[1] : null);
                // The kind is compared first, so an error's null device is never read; withIp
                // skips found events delivered before the address is known.
                if (kind.equals(event[0]) && serial.equals(info.getSerialNo()) && (!withIp || info.getIp() != null)) {
                    return info;
                }
            }
            // Returns null once the deadline passes; callers assert on the result.
            return null;
        }
    }

    private static void assertDevice(DeviceInfo info, String name, int port) {
        assertNotNull(info);
        assertEquals(name, info.getName());
        assertEquals("IPC", info.getType());
        assertEquals(DeviceInfo.DevceState.WIFI, info.getState());
        assertEquals(port, info.getPort());
    }

    @Test
    public void nsdEventsReachTheListenerAfterTheCacheWindowUntilStopped() throws Exception {
        // From API 16 the manager browses with NsdManager: the system's discovery events are fed in.
        Context context = RuntimeEnvironment.getApplication();
        ShadowNsdManager nsd = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE));
        OneStepWifiConfigurationManager manager = new OneStepWifiConfigurationManager(context, null);
        Events events = new Events();
        manager.startBonjour(events);
        // The manager browses both service types, with one discovery listener for each.
        assertEquals(1, nsd.getDiscoveryListeners("_http._tcp.").size());
        NsdManager.DiscoveryListener smart = nsd.getDiscoveryListeners("_smart._tcp.").get(0);
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(DEVICE);
        service.setServiceType("_smart._tcp.");

        // startBonjour drops what the system reports from its cache in the first two seconds
        smart.onServiceFound(service);
        // A service found within the first two seconds after start is ignored.
        assertTrue(events.queue.isEmpty());
        // 2100 ms clears the two-second window with 100 ms to spare.
        Thread.sleep(2100);
        smart.onServiceFound(service);
        DeviceInfo found = events.next("found", SERIAL, false);
        assertDevice(found, DEVICE, 0);
        // Before resolution, a found device has port 0 and no address.
        assertNull(found.getIp());

        // the address comes by resolving the service
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(DEVICE);
        resolved.setServiceType("_smart._tcp.");
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(8000);
        // The found event started a resolve; feeding the resolved info delivers a second found
        // event with host and port.
        nsd.getResolveListeners(service).get(0).onServiceResolved(resolved);
        found = events.next("found", SERIAL, false);
        assertDevice(found, DEVICE, 8000);
        assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), found.getIp());

        smart.onServiceLost(service);
        assertNotNull(events.next("lost", SERIAL, false));

        manager.stopBonjour();
        // Stopping unregisters the listeners, so the shadow holds none for the type, and calling
        // the old listener reports nothing.
        assertNull(nsd.getDiscoveryListeners("_smart._tcp."));
        smart.onServiceFound(service);
        assertTrue(events.queue.isEmpty());
    }

    @Test
    public void serviceRegisteredOnThisMachineIsFoundThenLost() throws Exception {
        // Below API 16 the manager browses with jmdns; this machine carries multicast on its
        // loopback interface, where the setting points jmdns.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT 15 sends the manager down the jmdns path; the real value is restored in finally
        // so other tests keep it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        // Points jmdns at the loopback address; the property is cleared in finally.
        System.setProperty("net.mdns.interface", InetAddress.getLoopbackAddress().getHostAddress());
        OneStepWifiConfigurationManager manager =
                new OneStepWifiConfigurationManager(RuntimeEnvironment.getApplication(), null);
        JmDNS device = JmDNS.create(InetAddress.getLoopbackAddress());
        try {
            Events events = new Events();
            manager.startBonjour(events);
            // a serial of its own, apart from devices of other runs on this machine
            String serial = "C" + System.nanoTime();
            String name = "DS-2CD2T&IPC&" + serial + "&WIFI";
            ServiceInfo service = ServiceInfo.create("_smart._tcp.local.", name, 8000, "");
            device.registerService(service);

            // Waits for the found event that already has an address.
            DeviceInfo found = events.next("found", serial, true);
            assertDevice(found, name, 8000);
            assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), found.getIp());

            device.unregisterService(service);
            assertNotNull(events.next("lost", serial, false));
        } finally {
            // each jmdns takes seconds to close
            Thread closing = new Thread(() -> {
                try {
                    device.close();
                } catch (IOException ignored) {
                }
            });
            closing.start();
            manager.stopBonjour();
            closing.join();
            System.clearProperty("net.mdns.interface");
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
