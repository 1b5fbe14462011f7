package com.lanteren.xs.android.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.fragments.CoupleFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher of a phone that no study is coupled to sends the user to coupling, which shows its buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    @After
    public void stopKoin() {
        // lanterenXS started Koin for this test; the next test's application starts it again. The scopes are
        // closed first, while their own Koin scopes are still open.
        KoinJavaComponent.getKoin().unloadModules(java.util.Arrays.asList(
                DependencyInjectionKt.getDatabaseScopeModule(), DependencyInjectionKt.getStudyScopeModule()));
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void anUncoupledPhoneStartsAtCoupling() {
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CoupleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.get().isFinishing());

        CoupleActivity couple = Robolectric.buildActivity(CoupleActivity.class, next).setup().get();
        assertNotNull(couple.findViewById(R.id.couple_button_participant));
    }

    @Test
    public void aMalformedCouplingLinkEndsWithTheCouplingFailedMessage() {
        CoupleActivity couple = Robolectric.buildActivity(CoupleActivity.class,
                new Intent().putExtra(CoupleFragment.URL, "not a link")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The device lookup (which fails here) comes first; then the link starts no coupling and the alert says so.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(couple.getString(R.string.error_couple_complete, "Malformed coupling URL: not a link"), message.getText().toString());
        assertNull(((lanterenXS) couple.getApplication()).getCoupleTask());
        // The "Please wait" dialog went with the failure: the alert is the one dialog on the screen.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count());
    }

    @Test
    public void aResumeDoesNotCoupleWithTheLaunchLinkAgain() {
        ActivityController<CoupleActivity> couple = Robolectric.buildActivity(CoupleActivity.class,
                new Intent().putExtra(CoupleFragment.URL, "not a link")).setup();
        shadowOf(Looper.getMainLooper()).idle();

        couple.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The link was tried once: its failure alert is still the one dialog on the screen.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count());
    }
}
