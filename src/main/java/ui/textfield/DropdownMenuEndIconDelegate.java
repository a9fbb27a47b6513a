package ui.textfield;

import L.J_2;
import L.K_2;

import O1.A_2;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;

public final class DropdownMenuEndIconDelegate extends o_2 {

    public final int fadeInDuration;
    public final int fadeOutDuration;
    public final TimeInterpolator interpolator;
    public ValueAnimator fadeInAnimator;
    public ValueAnimator fadeOutAnimator;
    public AutoCompleteTextView autoCompleteView;
    public boolean isEditable;
    public boolean touchHappened;
    public boolean isDropdownShown;
    public AccessibilityManager accessibilityManager;

    public final com.google.android.material.datepicker.l_2 clickListener = new com.google.android.material.datepicker.l_2(3, this);
    public final a_2 focusListener = new a_2(this, 1);
    public final N.a_2 accessibilityDelegate = new N.a_2(7, this);
    /**
     * Starting at Long.MAX_VALUE makes "now minus this" negative, so the first touch is never
     * inside the 300 ms window.
     */
    public long lastTouchTime = Long.MAX_VALUE;

    public DropdownMenuEndIconDelegate(n_2 endLayout) {
        super(endLayout);
        int context = 2130903815;
        fadeInDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), context, 67);
        fadeOutDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), context, 50);
        interpolator = MotionUtils.resolveThemeInterpolator(endLayout.getContext(), 2130903824, AnimationUtils.LINEAR_INTERPOLATOR);
    }

    @Override
    public final void a() {
        // With touch exploration on, an open dropdown is dismissed unless d has focus.
        if (accessibilityManager.isTouchExplorationEnabled() && g0.z_2.p(autoCompleteView) && !d.hasFocus()) {
            autoCompleteView.dismissDropDown();
        }
        autoCompleteView.post(new A_2(11, this));
    }

    @Override
    public final int c() {
        return 2131755096;
    }

    @Override
    public final int d() {
        return 2131165409;
    }

    @Override
    public final View.OnFocusChangeListener e() {
        return focusListener;
    }

    @Override
    public final View.OnClickListener f() {
        return clickListener;
    }

    @Override
    public final N.a_2 h() {
        return accessibilityDelegate;
    }

    @Override
    public final boolean i(int iconVisibility) {
        // Any visibility other than 0 (View.VISIBLE) returns true.
        return iconVisibility != 0;
    }

    @Override
    public final boolean j() {
        return isEditable;
    }

    @Override
    public final boolean l() {
        return isDropdownShown;
    }

    @Override
    public final void m(EditText editText) {
        if (!(editText instanceof AutoCompleteTextView)) {
            // Attaching any other kind of EditText fails immediately.
            throw new RuntimeException("EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being used.");
        }
        autoCompleteView = (AutoCompleteTextView) editText;
        autoCompleteView.setOnTouchListener(new DropdownTouchListener(this));
        autoCompleteView.setOnDismissListener(new i_2(this));
        // A threshold of 0 lets the dropdown open with no typed text.
        autoCompleteView.setThreshold(0);
        a.setErrorIconDrawable(null);
        if (!g0.z_2.p(editText) && accessibilityManager.isTouchExplorationEnabled()) {
            // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO.
            d.setImportantForAccessibility(2);
        }
        a.setEndIconVisible(true);
    }

    @Override
    public final void n(AccessibilityNodeInfoCompat nodeInfoCompat) {
        AccessibilityNodeInfo info = nodeInfoCompat.unwrap();
        if (!g0.z_2.p(autoCompleteView)) {
            info.setClassName(Spinner.class.getName());
        }
        if (info.isShowingHintText()) {
            info.setHintText(null);
        }
    }

    @Override
    public final void o(AccessibilityEvent event) {
        if (accessibilityManager.isEnabled() && !g0.z_2.p(autoCompleteView)) {
            boolean isExpanded;
            // 32768 is TYPE_VIEW_ACCESSIBILITY_FOCUSED, 8 is TYPE_VIEW_FOCUSED, and the 1 below is
            // TYPE_VIEW_CLICKED.
            boolean isStateChange = event.getEventType() == 32768
                || event.getEventType() == 8;
            // A focus event while isDropdownShown is true but no popup is showing triggers a
            // toggle.
            if (isStateChange
                && isDropdownShown
                && !autoCompleteView.isPopupShowing()) {
                isExpanded = true;
            } else {
                isExpanded = false;
            }
            if (event.getEventType() == 1 || isExpanded) {
                toggleDropdownMenu();
                // Recording a touch here makes a toggle arriving within 300 ms get skipped once.
                touchHappened = true;
                lastTouchTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public final void r() {
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        TimeInterpolator interpolator = this.interpolator;
        va.setInterpolator(interpolator);
        int duration = this.fadeInDuration;
        va.setDuration(duration);
        va.addUpdateListener(new J_2(this));
        fadeInAnimator = va;

        ValueAnimator vao = ValueAnimator.ofFloat(1.0f, 0.0f);
        vao.setInterpolator(interpolator);
        (vao).setDuration(this.fadeOutDuration);
        (vao).addUpdateListener(new J_2(this));
        fadeOutAnimator = vao;
        (vao).addListener(new K_2(5, this));
        // a() and m() both use accessibilityManager, so r() must run before either of them.
        accessibilityManager = (AccessibilityManager) c.getSystemService("accessibility");
    }

    @Override
    public final void s() {
        View view = autoCompleteView;
        // Only the two listeners that m set are removed.
        if (view != null) {
            view.setOnTouchListener(null);
            autoCompleteView.setOnDismissListener(null);
        }
    }

    public final void setPopupShown(boolean shown) {
        // Calling this with the current value does nothing.
        if (isDropdownShown != shown) {
            isDropdownShown = shown;
            (fadeInAnimator).cancel();
            (fadeOutAnimator).start();
        }
    }

    public final void toggleDropdownMenu() {
        // Nothing happens until an AutoCompleteTextView has been attached.
        if (autoCompleteView == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - lastTouchTime;
        boolean isInTouchWindow = elapsed >= 0 && elapsed <= 300;
        // Outside the window, a stale touch flag is dropped. Inside it, one toggle is skipped. For
        // example, a touch at t and a click at t+120 ms toggle only once.
        if (!isInTouchWindow) {
            touchHappened = false;
        }
        if (!touchHappened) {
            boolean z = !isDropdownShown;
            setPopupShown(z);
            if (isDropdownShown) {
                autoCompleteView.requestFocus();
                autoCompleteView.showDropDown();
            } else {
                autoCompleteView.dismissDropDown();
            }
        } else {
            touchHappened = false;
        }
    }
}
