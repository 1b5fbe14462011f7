package com.lanteren.xs.android.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanteren.xs.android.core.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}
