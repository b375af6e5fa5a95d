package app.window.fold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.WindowManager;

import androidx.window.sidecar.SidecarDevice;
import androidx.window.sidecar.SidecarDisplayFeature;

import app.window.insets.WindowInsetsProvider;

import java.util.ArrayList;
import java.util.List;

import layout.WindowLayoutConsumer;
import layout.WindowLayoutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WindowLayoutTest {
    private final SidecarDisplayFeature fold = new SidecarDisplayFeature(1, new Rect(0, 300, 0, 1100));
    private final SidecarDisplayFeature hinge = new SidecarDisplayFeature(2, new Rect(0, 0, 20, 800));
    private final SidecarDisplayFeature wideFold = new SidecarDisplayFeature(1, new Rect(10, 10, 20, 810));
    private final SidecarDisplayFeature otherType = new SidecarDisplayFeature(3, new Rect(0, 0, 0, 800));
    private final SidecarDisplayFeature emptyHinge = new SidecarDisplayFeature(2, new Rect(0, 0, 0, 0));
    private final SidecarDisplayFeature wideFoldAtOrigin = new SidecarDisplayFeature(1, new Rect(0, 0, 10, 800));
    private final SidecarDisplayFeature innerHinge = new SidecarDisplayFeature(2, new Rect(10, 10, 30, 810));
    private final SidecarDevice device = new SidecarDevice(List.of(fold, hinge, wideFold, otherType, emptyHinge, wideFoldAtOrigin, innerHinge));
    private final SidecarWindowLayoutManager manager = new SidecarWindowLayoutManager(new SidecarAdapter(device));
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static List<Object> features(List<WindowLayoutInfo> layouts, int index) {
        return new ArrayList<Object>(layouts.get(index).displayFeatures);
    }

    @Test
    public void consumerGetsTheValidFoldsAndHingesAndTheirChanges() {
        List<WindowLayoutInfo> layouts = new ArrayList<>();
        manager.registerListener(activity, Runnable::run, layouts::add);

        device.setDisplayFeatures(List.of(hinge, otherType));

        assertEquals(2, layouts.size());
        assertEquals(List.of(fold, hinge), features(layouts, 0));
        assertEquals(List.of(hinge), features(layouts, 1));
    }

    @Test
    public void laterConsumerOfTheSameActivityGetsTheLastLayoutWithoutABind() {
        List<WindowLayoutInfo> first = new ArrayList<>();
        List<WindowLayoutInfo> second = new ArrayList<>();
        manager.registerListener(activity, Runnable::run, first::add);
        manager.registerListener(activity, Runnable::run, second::add);

        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertSame(first.get(0), second.get(0));
    }

    @Test
    public void windowWithoutATokenIsBoundWhenItsDecorViewAttaches() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        List<WindowLayoutInfo> layouts = new ArrayList<>();
        manager.registerListener(controller.get(), Runnable::run, layouts::add);
        assertEquals(0, layouts.size());

        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(fold, hinge), features(layouts, 0));
    }

    @Test
    public void removedConsumerGetsNoMoreAndTheActivityIsUnboundWithTheLastRecord() {
        List<WindowLayoutInfo> first = new ArrayList<>();
        List<WindowLayoutInfo> second = new ArrayList<>();
        WindowLayoutConsumer firstConsumer = first::add;
        WindowLayoutConsumer secondConsumer = second::add;
        manager.registerListener(activity, Runnable::run, firstConsumer);
        manager.registerListener(activity, Runnable::run, firstConsumer);
        manager.registerListener(activity, Runnable::run, secondConsumer);

        manager.removeListener(firstConsumer);
        device.setDisplayFeatures(List.of(hinge));
        assertEquals(2, first.size());
        assertEquals(List.of(hinge), features(second, 1));

        manager.removeListener(secondConsumer);
        device.setDisplayFeatures(List.of(fold));
        assertEquals(2, second.size());
        assertTrue(manager.sidecar.windows.isEmpty());
    }

    @Test
    public void removalWaitsWhileRegistrationHoldsTheLock() throws Exception {
        WindowLayoutConsumer consumer = layout -> { };
        manager.registerListener(activity, Runnable::run, consumer);
        Thread remover = new Thread(() -> manager.removeListener(consumer));
        SidecarWindowLayoutManager.reentrantLock.lock();
        try {
            remover.start();
            remover.join(300);
            assertEquals(1, manager.listeners.size());
        } finally {
            SidecarWindowLayoutManager.reentrantLock.unlock();
        }
        remover.join();
        assertTrue(manager.listeners.isEmpty());
    }

    @Test
    public void nonActivityContextOrNoSidecarGetsOneEmptyLayout() {
        List<WindowLayoutInfo> layouts = new ArrayList<>();
        manager.registerListener(activity.getApplicationContext(), Runnable::run, layouts::add);
        new SidecarWindowLayoutManager(null).registerListener(activity, Runnable::run, layouts::add);

        assertEquals(2, layouts.size());
        assertTrue(layouts.get(0).displayFeatures.isEmpty());
        assertTrue(layouts.get(1).displayFeatures.isEmpty());
    }

    @Test
    public void insetsAreThoseOfTheCurrentWindowMetrics() {
        assertEquals(activity.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets(),
                WindowInsetsProvider.instance.getCurrentInsets(activity).insets);
    }
}
