/*
 * Inflates each generated view binding, in portrait and in landscape, and fails when a binding's
 * bind cannot find a view it requires. inflateAll calls each binding's static inflate through
 * reflection. It uses inflate(LayoutInflater) when there is one; otherwise it uses the
 * inflater-and-parent form that merge layouts have, with a FrameLayout as the parent. Every
 * inflate goes through an inflater with a Material theme and a factory that turns fragment tags
 * into plain views, so no activity or fragment manager is needed. The bindings holding web views
 * run in their own test under lanterenXS, which starts Koin. That test unloads the modules and
 * stops Koin afterwards.
 */
package com.lanteren.xs.android.core.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentContainerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewbinding.ViewBinding;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Inflates every built binding over its layout: bind throws when the layout lacks a required view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingsTest {

    /**
     * These bindings inflate under a plain Application, and everyBindingBindsItsLayout and
     * landscapeLayoutsLackOnlyOptionalViews both run them.
     */
    private static final Class<?>[] BINDINGS = {
            ActionbarCustomBinding.class,
            ActionbarIndeterminateProgressBinding.class,
            ActivityBluetoothDiscoveryBinding.class,
            ActivityEditVariablesBinding.class,
            ActivityGamificationBinding.class,
            ActivityInformedConsentHostBinding.class,
            ActivityInformedConsentNestedHostBinding.class,
            ActivityScanDevicesBinding.class,
            ActivitySendDebugLogsHostBinding.class,
            ActivityVideoplaybackBinding.class,
            AddCalendarItemDialogBinding.class,
            CardBleDeviceBinding.class,
            ColorpickerItemformatBinding.class,
            ControlServiceBinding.class,
            ControlServiceFragmentBinding.class,
            CoupleBinding.class,
            CoupleFragmentBinding.class,
            CoupleSensorEditTextBinding.class,
            CoupleSensorSpinnerBinding.class,
            DebugBinding.class,
            DeviceListItemBinding.class,
            DialogBluetoothDiscoveryBinding.class,
            DialogEditVariablesBinding.class,
            DividerBinding.class,
            ExpandableListCardviewBinding.class,
            FormCardviewBinding.class,
            FormEntryBinding.class,
            FormTesterActivityBinding.class,
            FormTesterFragmentBinding.class,
            FragmentDebugLogGenerateFilesBinding.class,
            FragmentDebugLogInformedConsentBinding.class,
            FragmentDebugLogIssueDescriptionBinding.class,
            FragmentEditVariablesBinding.class,
            FragmentPermissionSensorBinding.class,
            FragmentPreferencesBinding.class,
            FragmentScanDevicesBinding.class,
            FragmentVideoplaybackBinding.class,
            Geopointmapv2LayoutBinding.class,
            HomescreenBinding.class,
            IndefiniteFinishableBinding.class,
            ItemCalendarAddEntryBinding.class,
            ItemCalendarBinding.class,
            ItemChronorecordSleepBinding.class,
            ItemChronorecordSleepBoxBinding.class,
            ItemDisplayGamificationScoreBinding.class,
            ItemFormBinding.class,
            ItemFormatEq5dBinding.class,
            ItemFormatLabelNewStaticLocationBinding.class,
            ItemFormatPatternBinding.class,
            ItemFormatRepeatSoundBinding.class,
            ItemMedilistAdapterMedicineBinding.class,
            ItemMedilistDialogFragmentEnterTakenMedicineBinding.class,
            ItemMedilistDialogFragmentNewMedicineBinding.class,
            ItemMedilistLayoutBinding.class,
            ItemVariableBinding.class,
            LanterenTagViewBinding.class,
            LanterenWebviewBinding.class,
            LevelUpViewBinding.class,
            MaterialExpandableRecyclerViewBinding.class,
            MaterialExpandableViewBinding.class,
            OverlayBinding.class,
            PinDialogBinding.class,
            PopupBinding.class,
            ProbandTypeBinding.class,
            SamplingNotRunningCardviewBinding.class,
            ScaleLabelsBinding.class,
            SensorContentBinding.class,
            SensorValueViewItemBinding.class,
            StatusTextviewBinding.class,
            StudyWarningViewItemBinding.class,
            SupportSimpleSpinnerDropdownItemDisabledBinding.class,
    };

    /** Bindings holding a LanterenWebView, which needs the app's own application (lanterenXS) and its Koin. */
    private static final Class<?>[] WEB_BINDINGS = {
            FragmentCoupleSensorOverviewBinding.class,
            InformedConsentDeviceCompatibilityBinding.class,
            InformedConsentDeviceCompatibilityOverviewBinding.class,
            ItemFormatDisplayWebPageBinding.class,
            MessageBinding.class,
            WebviewBinding.class,
            WebviewInformedconsentBackgroundLocationBinding.class,
            WebviewInformedconsentBinding.class,
            WebviewInformedconsentLanterenBinding.class,
    };

    @Test
    public void everyBindingBindsItsLayout() {
        // Besides showing that each binding binds, this checks in the default configuration that
        // controlStudyId sits directly inside constraintLayout3.
        inflateAll(BINDINGS);
        ControlServiceFragmentBinding control = ControlServiceFragmentBinding.inflate(inflater());
        assertSame(control.constraintLayout3, control.controlStudyId.getParent());
    }

    @Test
    @Config(application = lanterenXS.class)
    public void webViewBindingsBindTheirLayouts() {
        try {
            // Starting lanterenXS starts Koin, which is why these bindings need this application.
            inflateAll(WEB_BINDINGS);
        } finally {
            // The modules are unloaded and Koin is stopped even when an inflate fails, so the next
            // test can start Koin again without finding it running.
            KoinJavaComponent.getKoin().unloadModules(Arrays.asList(
                    DependencyInjectionKt.getDatabaseScopeModule(), DependencyInjectionKt.getStudyScopeModule()));
            GlobalContext.INSTANCE.stopKoin();
        }
    }

    @Test
    public void landscapeLayoutsLackOnlyOptionalViews() {
        // +land adds the landscape qualifier, so layouts with a landscape variant inflate that
        // variant.
        RuntimeEnvironment.setQualifiers("+land");
        inflateAll(BINDINGS);
        ControlServiceFragmentBinding control = ControlServiceFragmentBinding.inflate(inflater());
        // These views are missing from the landscape layout, so their fields are null there. The
        // sync button is in both layouts and stays non-null.
        assertNull(control.constraintLayout3);
        assertNull(control.guideline9);
        assertNotNull(control.homeBtnSync);
    }

    private static void inflateAll(Class<?>[] bindings) {
        LayoutInflater inflater = inflater();
        for (Class<?> type : bindings) {
            Method inflate = method(type, LayoutInflater.class);
            if (inflate != null) {
                // The class name is the assertion message, so a failing binding is named in the
                // report.
                assertNotNull(type.getSimpleName(), invoke(inflate, inflater).getRoot());
            } else {
                // A <merge> layout is inflated into its parent, which becomes the root.
                ViewGroup parent = new FrameLayout(inflater.getContext());
                // Bindings for merge layouts have only the inflate(LayoutInflater, ViewGroup)
                // form, so the parent is passed in and must come back as the binding's root.
                ViewBinding binding = invoke(method(type, LayoutInflater.class, ViewGroup.class), inflater, parent);
                assertSame(type.getSimpleName(), parent, binding.getRoot());
            }
        }
    }

    /**
     * Returns null instead of throwing when the class has no public inflate with these parameter
     * types; inflateAll takes that as the sign of a merge layout.
     */
    private static Method method(Class<?> type, Class<?>... parameters) {
        try {
            return type.getMethod("inflate", parameters);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static ViewBinding invoke(Method method, Object... args) {
        try {
            // inflate is static, so the receiver is null.
            return (ViewBinding) method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            // For a failing inflate the cause is the binding's own exception, such as the one bind
            // throws for a missing view. It is rethrown as an AssertionError led by the binding's
            // name.
            throw new AssertionError(method.getDeclaringClass().getSimpleName() + ": " + e.getCause(), e.getCause());
        }
    }

    /**
     * A Material Components theme, so material views inflate; <fragment> tags become plain views, and a
     * FragmentContainerView naming a fragment (which needs a FragmentActivity) an empty one with its id.
     */
    private static LayoutInflater inflater() {
        // Material views fail to inflate without a Material Components theme, so the context wraps
        // the application with one.
        Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light);
        // The inflater is built new for each call from a new themed context, and the factory is
        // set on that inflater alone.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context viewContext, AttributeSet attrs) {
                // Delegates to the three-argument form, so both ways the inflater calls the
                // factory get the same handling.
                return onCreateView(name, viewContext, attrs);
            }

            @Override
            public View onCreateView(String name, Context viewContext, AttributeSet attrs) {
                // Only a container that names a fragment is replaced; one without android:name
                // falls through to null and is inflated normally.
                if (FragmentContainerView.class.getName().equals(name)
                        && attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name") != null) {
                    View container = new FragmentContainerView(viewContext);
                    // Keeps the container's id, or NO_ID when it has none, so a binding looking
                    // for the container still finds it.
                    container.setId(attrs.getIdAttributeResourceValue(View.NO_ID));
                    return container;
                }
                // Null lets the inflater create the view itself. A fragment tag becomes a plain
                // View built from its attributes, so its id is kept without a fragment being
                // created.
                return "fragment".equals(name) ? new View(viewContext, attrs) : null;
            }
        });
        return inflater;
    }
}
