/*
 * Checks the library parts under Robolectric on a themed, visible plain Activity. The parts
 * covered are EndCompoundLayout end icons attached through EditTextAttachListener (mode 2, whose
 * icon clears text, and mode 3, whose icon opens a menu), the icon-less mode 0, CutoutDrawable
 * clipping, ThemeUtils.wrapContext, and ObjectPool. field puts each TextInputLayout into the
 * activity's screen so its views are attached. idle advances the main looper 500 ms so posted
 * visibility changes have run before asserting.
 */
package ui.textfield;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pool.ObjectPool;
import app.theme.ThemeUtils;
import core.Poolable;
import studio.dorvafen.platform.R;

// The library parts, each as a caller uses it.
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private Activity activity;
    private LinearLayout screen;

    @Before
    public void screen() {
        // The activity is driven through to visible, so views added later sit in a shown window
        // and can take focus.
        activity = Robolectric.buildActivity(Activity.class).create().start().resume().visible().get();
        // The app theme is set before any TextInputLayout is made, since those views read theme
        // attributes when they are constructed.
        activity.setTheme(R.style.Theme_App);
        screen = new LinearLayout(activity);
        activity.setContentView(screen);
    }

    // A TextInputLayout holding the field, with the end icon of the mode attached.
    private EndCompoundLayout field(int mode, EditText editText) {
        TextInputLayout layout = new TextInputLayout(activity);
        // The edit text goes into the layout first. EndCompoundLayout and the attach call then
        // find it already in place.
        layout.addView(editText);
        screen.addView(layout);
        EndCompoundLayout endLayout = new EndCompoundLayout(layout, mode);
        new EditTextAttachListener(endLayout).attachEditText(layout);
        return endLayout;
    }

    private static void idle() {
        // 500 ms of main-looper time lets delayed and posted view updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theClearIconShowsWithFocusAndTextAndClears() {
        EditText editText = new EditText(activity);
        EndCompoundLayout endLayout = field(2, editText);
        editText.setText("abc");
        idle();
        // With text but no focus the icon stays hidden; focus shows it. A click clears the text
        // and hides the icon again.
        assertFalse(endLayout.isEndIconVisible());
        editText.requestFocus();
        idle();
        assertTrue(endLayout.isEndIconVisible());
        endLayout.endIconView.performClick();
        idle();
        assertEquals("", editText.getText().toString());
        assertFalse(endLayout.isEndIconVisible());
    }

    @Test
    public void theDropdownIconOpensAndClosesItsMenu() {
        // Mode 3 needs an AutoCompleteTextView; a plain EditText makes the attach throw.
        assertThrows(RuntimeException.class, () -> field(3, new EditText(activity)));

        EndCompoundLayout endLayout = field(3, dropdown());
        AutoCompleteTextView menu = (AutoCompleteTextView) endLayout.editText;
        endLayout.endIconView.performClick();
        assertTrue(menu.isPopupShowing());
        endLayout.endIconView.performClick();
        assertFalse(menu.isPopupShowing());

        EndCompoundLayout touched = field(3, dropdown());
        long now = SystemClock.uptimeMillis();
        // After a touch release on the field, a click on the icon must still open the menu.
        touched.editText.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        touched.endIconView.performClick();
        assertTrue(((AutoCompleteTextView) touched.editText).isPopupShowing());
    }

    private AutoCompleteTextView dropdown() {
        AutoCompleteTextView menu = new AutoCompleteTextView(activity);
        menu.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"One", "Two"}));
        return menu;
    }

    @Test
    public void theNoIconDelegateRemovesTheLongClickListener() {
        TextInputLayout layout = new TextInputLayout(activity);
        layout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        layout.setEndIconOnLongClickListener(view -> true);
        // Mode 0 is built on a layout that already has a long-click listener, and it removes that
        // listener.
        EndCompoundLayout endLayout = new EndCompoundLayout(layout, 0);
        assertFalse(endLayout.endIconView.isLongClickable());
        assertNull(endLayout.endIconOnLongClickListener);
    }

    @Test
    public void attachingTwiceAddsOneWatcherAndKeepsAForeignFocusListener() {
        EditText first = new EditText(activity);
        EndCompoundLayout endLayout = field(2, first);
        // TextInputLayout places the edit text inside an inner frame, so the layout is the
        // grandparent.
        TextInputLayout layout = (TextInputLayout) first.getParent().getParent();
        new EditTextAttachListener(endLayout).attachEditText(layout);
        // Attaching the same layout again leaves exactly one copy of the watcher.
        assertEquals(1, shadowOf(first).getWatchers().stream().filter(w -> w == endLayout.textWatcher).count());

        EditText second = new EditText(activity);
        TextInputLayout other = new TextInputLayout(activity);
        other.addView(second);
        // A listener set from outside must survive the move to another layout, while the watcher
        // leaves the first field and goes to the second.
        first.setOnFocusChangeListener((view, hasFocus) -> { });
        new EditTextAttachListener(endLayout).attachEditText(other);
        assertNotNull(first.getOnFocusChangeListener());
        assertFalse(shadowOf(first).getWatchers().contains(endLayout.textWatcher));
        assertTrue(shadowOf(second).getWatchers().contains(endLayout.textWatcher));
    }

    @Test
    public void theCutoutClipsOnlyWhileItsBoundsAreSet() {
        CutoutDrawable drawable = (CutoutDrawable) new CutoutShapeState(new ShapeAppearanceModel(), new RectF()).newDrawable();
        drawable.setStroke(2f, Color.BLACK);
        drawable.setBounds(0, 0, 100, 40);
        List<RectF> clips = new ArrayList<>();
        // Records each clipOutRect rectangle as a copy, in case the caller reuses its object.
        Canvas canvas = new Canvas() {
            @Override
            public boolean clipOutRect(RectF rect) {
                clips.add(new RectF(rect));
                return true;
            }
        };
        drawable.draw(canvas);
        // With empty cutout bounds, drawing clips nothing.
        assertTrue(clips.isEmpty());
        drawable.setCutoutBounds(10, 0, 60, 4);
        drawable.draw(canvas);
        // The set bounds (10, 0, 60, 4) come through unchanged as the clip.
        assertEquals(new RectF(10, 0, 60, 4), clips.get(0));
    }

    @Test
    public void themeOverlaysWrapOnlyWhenSetAndNew() {
        // With no attribute set the context comes back as it was.
        Context plain = ThemeUtils.wrapContext(activity, null, 0, 0);
        assertSame(activity, plain);
        android.util.AttributeSet overlay = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark").build();
        Context wrapped = ThemeUtils.wrapContext(activity, overlay, 0, 0);
        assertTrue(wrapped instanceof ContextThemeWrapper);
        // A context that is already wrapped is returned as itself rather than wrapped a second
        // time.
        assertSame(wrapped, ThemeUtils.wrapContext(wrapped, overlay, 0, 0));
    }

    @Test
    public void theObjectPoolIsABoundedStack() {
        // A capacity of 0 is rejected.
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0));
        ObjectPool pool = new ObjectPool(2);
        Poolable a = new Poolable() { };
        Poolable b = new Poolable() { };
        pool.release(a);
        pool.release(b);
        // The third release exceeds capacity 2 and is dropped, so the size stays 2.
        pool.release(new Poolable() { });
        assertEquals(2, pool.getSize());
        // Last in, first out: b, released last, comes back first.
        assertSame(b, pool.acquire());
        // releaseUnique throws for an object already in the pool. After b is back, the pool is
        // full again, so a new object gets false. The pool then yields b, a, then null when empty.
        assertThrows(IllegalStateException.class, () -> pool.releaseUnique(a));
        assertTrue(pool.releaseUnique(b));
        assertFalse(pool.releaseUnique(new Poolable() { }));
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
    }
}
